/*
 * Posts a purchase receipt: loadDataFromNetwork calls submitPurchase, which sends purchase data
 * and signature as a map body and maps the reply to StatusResponse.
 */
package melnevex.lib.ookbeeme.service.user;

import java.util.HashMap;
import java.util.Map;

public class SubmitPurchaseRequest extends AuthorizedRequest {

    private String purchaseData;
    private String signature;
    private String referralCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return submitPurchase();
    }

    public SubmitPurchaseRequest(String url, String purchaseData, String signature, AuthorInfo authorInfo, String referralCode) {
        super(StatusResponse.class, url, authorInfo);
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.referralCode = referralCode;
    }

    public StatusResponse submitPurchase() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("InAppPurchaseData", purchaseData);
        map.put("InAppDataSignature", signature);
        // A null or empty referral code leaves the key out rather than sending an empty value.
        if (referralCode != null && !referralCode.isEmpty()) {
            map.put("referralCode", referralCode);
        }

        // Uses getCustomHeaderRest from the base chain rather than the Token-stamping
        // getAuthorRest.
        return getCustomHeaderRest().postForObject(getUrl(), map, StatusResponse.class);

    }
}
