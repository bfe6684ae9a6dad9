/*
 * Builds the Robospice requests for user services: authorize, two submit-purchase variants,
 * profile and promotion. URLs join a ServiceUrls base, the class-level appPath, ids and query
 * parameters. The purchase variants also read the app id from the session's AuthorInfo, and the
 * constructor gives a DownloadLaneUrls the user API base URL.
 */
package melnevex.lib.ookbeeme.service.user;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.ookbeeme.service.EtagSpiceRequest;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.v3.config.LibraryManager;

public class UserRequestFactory {
    /**
     * Fixed when the class loads, from the app key at that moment; key K gives /app/K.
     */
    private static final String appPath = "/app/" + LibraryManager.getDefault().getAppKey();
    private DownloadLaneUrls downloadLanes = new DownloadLaneUrls();

    public UserRequestFactory() {
        downloadLanes.setBaseUrl(getBaseUrl());
    }

    public static String getBaseUrl() {

        return ServiceUrls.getUserApiUrl();
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<MelnevexMeUserResponse> createAuthorizeRequest(String accessToken) {
        String baseUrl = "https://auth.api.example/";

        String url = baseUrl + "authorize";
        // The anonymous EtagSpiceRequest sends loadDataFromNetwork to authorize, which posts a map
        // of access token, device id and app key to a fixed auth host.
        return new EtagSpiceRequest(url, MelnevexMeUserResponse.class) {
            @Override
            public Object loadDataFromNetwork() throws Exception {
                return authorize();
            }

            public MelnevexMeUserResponse authorize() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("accessToken", accessToken);
                // Device id D is sent as deva/D.
                map.put("deviceId", "deva/" + StorageConfig.deviceId);
                map.put("appCode", LibraryManager.getDefault().getAppKey());
                return getCustomHeaderRest().postForObject(getUrl(), map, MelnevexMeUserResponse.class);
            }
        };
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> createSubmitPurchaseRequest(String signedData, String signature, String vendorCode) {
        // For example, app key K and vendor V give <redeem url>/app/K/melnevex/<app
        // id>/submitpurchase?vendorCode=V, with the app id taken from the session token.
        String baseUrl = ServiceUrls.getRedeemUrl() + appPath + "/" + "melnevex/" + SessionManager.getInstance().getSession().getUser().getToken().getAppId() + "/" + "submitpurchase" + "?vendorCode=" + vendorCode;

        // Passes no AuthorInfo and no referral code, so submitPurchase posts only the data and
        // signature keys.
        return new SubmitPurchaseRequest(baseUrl, signedData, signature, (AuthorInfo) null, (String) null);

    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> createSubmitPurchaseByProductRequest(String signedData, String signature, String vendorCode, String productCode, String prefix) {
        // Uses the redeem dev base, adds productcode and appends prefix with no separator, so a
        // prefix such as &x=1 becomes one more parameter.
        String baseUrl = ServiceUrls.getRedeemDevUrl() + appPath + "/" + "melnevex/" + SessionManager.getInstance().getSession().getUser().getToken().getAppId() + "/" + "submitpurchase" + "?vendorCode=" + vendorCode + "&productcode=" + productCode + prefix;
        return new SubmitPurchaseRequest(baseUrl, signedData, signature, (AuthorInfo) null, (String) null);
    }

    /**
     * Builds a relative path with no base URL, e.g. user 42 gives "melnevex/42/profile".
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ProfileResponse> createProfileRequest(String appCode, int currentUserId, String accessToken) {
        String melnevexPath = "melnevex/";
        String profilePath = "profile";
        String url = melnevexPath + currentUserId + "/" + profilePath;
        return new ProfileDetailRequest(url, appCode, accessToken);
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PromotionListResponse> createPromotionRequest(String appCode, int currentUserId, String accessToken, int promotionId) {
        String melnevexPath = ServiceUrls.getUserLibraryUrl();
        // This local appPath hides the class field and holds only "app/"; the app code comes from
        // the argument.
        String appPath = "app/";
        String promotionPath = "promotion/";

        // For example, app code A, user 42 and promotion 5 give <library
        // url>app/A/user/42/promotion/5.
        String url = melnevexPath + appPath + appCode + "/" + "user" + "/" + currentUserId + "/" + promotionPath + promotionId;
        return new PromotionListRequest(url, appCode, accessToken);
    }
}
