package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedMelnevexMeRequest;

/**
 * Avatar request to obtain an upload target
 *
 */
public class AvatarUploadTargetRequest extends AuthorizedMelnevexMeRequest {

    /**
     * The URL from RequestFactory already carries the session's app id and the jpg image format
     * query.
     */
    public AvatarUploadTargetRequest(String url, String host, AuthorInfo session) {
        super(UploadTargetResponse.class, url, session);
    }

    /**
     * Obtains an upload target from the account service
     *
     * @return an upload target response
     */
    public UploadTargetResponse fetchUploadTarget() throws Exception {
        // The reply is mapped straight to UploadTargetResponse. No request body is built here.
        return buildRestTemplate().getForObject(getUrl(), UploadTargetResponse.class);
    }


    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchUploadTarget();
    }
}
