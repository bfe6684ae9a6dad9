package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response envelope carrying the synced bookmark list under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSyncBookMarkCore extends BaseResponse<ListUserSyncBookMarkInfo> {

}
