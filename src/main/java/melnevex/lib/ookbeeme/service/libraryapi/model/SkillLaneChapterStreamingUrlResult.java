package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response envelope carrying a course chapter's streaming URLs under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneChapterStreamingUrlResult extends BaseResponse<SkillLaneChapterStreamingUrlInfo> {

}
