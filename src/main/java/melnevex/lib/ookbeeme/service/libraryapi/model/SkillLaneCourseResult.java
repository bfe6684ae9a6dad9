package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response envelope carrying a course with its parts and chapters under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneCourseResult extends BaseResponse<SkillLaneCourseInfo> {

}
