package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * BaseResponse carrying MelnevexMeUser; no behaviour of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MelnevexMeUserResponse extends BaseResponse<MelnevexMeUser> {
    
}
