/*
 * Builds the account-service requests, each pointed at a URL made from ServiceUrls.getAccountUrl()
 * plus a path. Login and Facebook login come in app and website forms that differ only in the
 * device id: the app form prefixes "deva/", and the website form sends a fixed value. Flags and
 * profile reads are anonymous AuthorizedMelnevexMeRequest subclasses doing a GET, while the
 * avatar, password and profile-update calls use dedicated request classes. The factory keeps no
 * per-request state.
 */
package melnevex.lib.ookbeeme.service.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.RegisterResponse;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleAuthRequest;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.user.AuthorizedMelnevexMeRequest;
import melnevex.lib.ookbeeme.service.user.ProfileResponse;
import melnevex.lib.v3.config.LibraryManager;

public class RequestFactory {

    public RequestFactory() {
    }

    /**
     * This is evaluated when the class is first initialized, so LibraryManager must be ready
     * before RequestFactory is first used.
     */
    private static final String basePath = "/app/" + LibraryManager.getInstance().getAppKey();

    private String getBaseUrl() {
        // Paths are appended with no separator, so this base must end with a slash.
        return ServiceUrls.getAccountUrl();
    }

    public SpringAndroidSpiceRequest<AuthorInfoResponse> createAuthRequest(String accountId, String password , String deviceId, String platform, String appCode) {
        String url = getBaseUrl() + "auth";
        // A null deviceId is sent as "deva/null", because string concatenation does not reject it.
        return new LoginRequest(url, accountId, password, "deva/" + deviceId, platform, appCode);
    }
    public SpringAndroidSpiceRequest<AuthorInfoResponse> createWebsiteAuthRequest(String accountId, String password , String platform, String appCode) {
        String url = getBaseUrl() + "auth";
        return new LoginRequest(url, accountId, password, "website/portal.example", platform, appCode);
    }

    /**
     * accountId goes into the path as given, with no URL encoding, so characters such as "/"
     * change the path.
     */
    public SpringAndroidSpiceRequest<FeatureFlagsRequest> createFlagsRequest(String accountId
    , String host, AuthorInfo session) {
        String url = getBaseUrl() + "melnevex/" + accountId + "/flags";
        return new AuthorizedMelnevexMeRequest(FeatureFlagsRequest.class, url, session) {
            @Override
            public Object loadDataFromNetwork() throws Exception {
                return fetchFlags();
            }

            public FeatureFlagsRequest fetchFlags() throws Exception {
                return buildRestTemplate().getForObject(getUrl(), FeatureFlagsRequest.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<AuthorInfoResponse> createFacebookAuthRequest(String fbAccessToken, String fbAppId, String platform, String appCode, boolean autoConnect) {
        // The format call only inserts the boolean text, so true gives
        // "auth/facebook?autoConnect=true".
        String url = getBaseUrl() + String.format("auth/facebook?autoConnect="+"%s"
                , Boolean.toString(autoConnect));
        // Unlike createAuthRequest, this reads the device id from StorageConfig.deviceId instead
        // of taking it as a parameter.
        return new FacebookLoginRequest(url, fbAccessToken, fbAppId, "deva/" + StorageConfig.deviceId, platform, appCode);
    }

    public SpringAndroidSpiceRequest<AuthorInfoResponse> createWebsiteFacebookAuthRequest(String fbAccessToken, String fbAppId, String platform, String appCode, boolean autoConnect) {
        String url = getBaseUrl() + String.format("auth/facebook?autoConnect="+"%s"
                , Boolean.toString(autoConnect));
        return new FacebookLoginRequest(url, fbAccessToken, fbAppId, "website/portal.example", platform, appCode);
    }

    /**
     * The path uses session.getAppId() as the account segment. For example, app id 42 gives
     * "melnevex/42/profile".
     */
    public SpringAndroidSpiceRequest<ProfileResponse> createProfileRequest(AuthorInfo session) {
        String url = getBaseUrl() + String.format("melnevex/%s/profile"
                , Integer.toString(session.getAppId()));
        return new AuthorizedMelnevexMeRequest(ProfileResponse.class, url, session) {
            @Override
            public Object loadDataFromNetwork() throws Exception {
                return fetchProfile();
            }

            public ProfileResponse fetchProfile() throws Exception {
                return buildRestTemplate().getForObject(getUrl(), ProfileResponse.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<SuccessResponse> createProfileUpdateRequest(int accountId,
                                                               String firstName,
                                                               String lastName,
                                                               String gender, String dateOfBirth, String mobileNumber) {

        // Unlike createProfileRequest, the account segment is the int passed in, not one read from
        // a session, and ProfileUpdateRequest gets no session.
        String url = getBaseUrl() + String.format("melnevex/%s/profile", Integer.toString(accountId));
        return new ProfileUpdateRequest(url, firstName, lastName, gender, dateOfBirth, mobileNumber);
    }

    public SpringAndroidSpiceRequest<UploadTargetResponse> createAvatarUploadTargetRequest(String host, AuthorInfo session) {
        // imageFormat is fixed to jpg, so this method always asks for a JPEG upload target.
        String url = getBaseUrl() + "melnevex/" + session.getAppId() + "/avatar/uploadtarget?imageFormat=jpg";
        return new AvatarUploadTargetRequest(url, host, session);
    }

    /**
     * Returns the user package's SuccessResponse, not the one imported above that the password and
     * profile-update requests use.
     */
    public SpringAndroidSpiceRequest<melnevex.lib.ookbeeme.service.user.SuccessResponse> createAvatarCommitRequest(String host, AuthorInfo session, String uploadKey) {
        String url = getBaseUrl() + "melnevex/" + session.getAppId() + "/avatar/commit";
        return new AvatarCommitRequest(url, host, session, uploadKey);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> createChangePasswordRequest(AuthorInfo session, String host, String oldPassword, String password) {
        // The account segment is the session's app id, the same segment the avatar and profile
        // paths use.
        String url = getBaseUrl() + "melnevex/" + session.getAppId() + "/security/password";
        return new ChangePasswordRequest(url, host, oldPassword, password, session);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> createPasswordResetRequest(String accountId) {
        // The reset-mail request takes accountId in its path and needs no session;
        // CrossSaleAuthRequest receives only the URL.
        String url = getBaseUrl() + "melnevex/" + accountId + "/security/password/requestresetmail";
        return new CrossSaleAuthRequest(url);
    }

    public SpringAndroidSpiceRequest<RegisterResponse> createRegisterRequest(String accountId, String password, String firstName, String lastName, String appCode, String machineId, String gender, String dateOfBirth) {
        // The plain "register" path needs no account id or session.
        String url = getBaseUrl() + "register";
        return new RegisterRequest(url, accountId, password, firstName, lastName, appCode, machineId, gender, dateOfBirth);
    }
}
