package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response envelope carrying the last-read page record under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSyncLastPageCore extends BaseResponse<UserSyncLastPageInfo> {

}
