/*
 * Builds network requests for purchase flows. Three GET requests fetch purchase options for a book
 * or a magazine issue, or subscription options for a magazine. Their URLs join the user library
 * base URL with app and content codes, and each carries the access token passed in. A fourth
 * request posts a purchase log entry to a fixed host, with the log's fields as a map body. Each
 * method returns an unexecuted request, and nothing reaches the network until a spice manager runs
 * it and calls loadDataFromNetwork.
 */
package melnevex.libv3.servicev4.purchase;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.libv3.servicev4.purchase.item.PurchaseOptionsResponse;
import melnevex.libv3.servicev4.purchase.item.SubscriptionOptionsResponse;
import melnevex.libv3.servicev4.purchase.item.UserPurchaseLog;
import melnevex.libv3.servicev4.purchase.request.PurchaseOptionsRequest;
import melnevex.libv3.servicev4.purchase.request.SubscriptionOptionsRequest;

public class PurchaseRequestFactory {
    /**
     * The user library service, whose app/{appCode}/... calls these requests share (as
     * UserRequestFactory.createPromotionRequest).
     */
    private String getUrlPrefix() {
        return ServiceUrls.getUserLibraryUrl();
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PurchaseOptionsResponse> getPurchaseOptions(String bookCode, String appCode, String accessToken) {
        // Example: bookCode "B2" and appCode "A1" give "<user library url>app/A1/book/B2/purchaseOptions". Codes are
        // joined as given, with no escaping.
        String url = getUrlPrefix() + "app/" + appCode + "/book/" + bookCode + "/purchaseOptions";
        return new PurchaseOptionsRequest(url, appCode, accessToken);
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PurchaseOptionsResponse> getMagazinePurchaseOptions(String magCode, String issCode, String appCode, String accessToken) {
        // Example: magCode "M1", issCode "I3" and appCode "A1" give "<user library
        // url>app/A1/magazine/M1/issue/I3/purchaseOptions", parsed into the same response type as
        // the book call.
        String url = getUrlPrefix() + "app/" + appCode + "/magazine/" + magCode + "/issue/" + issCode + "/purchaseOptions";
        return new PurchaseOptionsRequest(url, appCode, accessToken);
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SubscriptionOptionsResponse> getSubscriptionOptions(String magCode, String appCode, String accessToken) {
        // Subscriptions are per magazine, not per issue, so only magCode appears in the path.
        String url = getUrlPrefix() + "app/" + appCode + "/magazine/" + magCode + "/subscriptionOptions";
        return new SubscriptionOptionsRequest(url, appCode, accessToken);
    }

    /**
     * Unlike the option calls, this takes no access token; the request is built with the URL and
     * app code only, and the user is named by the numeric id in the path.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SuccessResponse> getUserPurchaseLog(final UserPurchaseLog log, String appCode, int userId) {
        String userPurchaseLogApi = "purchaselog.service.example";
        String url = "https://" + userPurchaseLogApi + "/app/" + appCode + "/user/" + userId + "/alacarte/userpurchaselog";
        return new TokenSpiceRequest<SuccessResponse>(url, SuccessResponse.class, appCode) {

            @Override
            public SuccessResponse loadDataFromNetwork() throws Exception {
                return fetchUserPurchaseLog();
            }

            public SuccessResponse fetchUserPurchaseLog() throws Exception {
                // Each log field goes into the body under its own key; int fields are boxed, and
                // unset strings such as a missing receipt are put in as null.
                Map<String, Object> postData = new HashMap<>();
                postData.put("actionCode", log.getActionCode());
                postData.put("contentType", log.getContentType());
                postData.put("contentId", log.getContentId());
                postData.put("contentCode", log.getContentCode());
                postData.put("productId", log.getProductId());
                postData.put("receipt", log.getReceipt());
                postData.put("resultCode", log.getResultCode());
                postData.put("message", log.getMessage());
                postData.put("serviceResult", log.getServiceResult());
                postData.put("orderIndex", log.getOrderIndex());
                postData.put("dateTime", log.getDateTime());
                return this.getCustomHeaderRest().postForObject(this.getUrl(), postData, SuccessResponse.class, new Object[0]);
            }
        };
    }
}
