/*
 * An eagerly created singleton that turns a cart's payment type, user, total, callback URL and
 * items into a transaction request. The two public methods differ only in the last URL segment,
 * regular or onetimeclick, and both use the app name as the app code.
 */
package melnevex.libv3.service.shop.payment;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.PayItemInfo;

/**
 * Builds the payment transaction requests of the cart. A transaction is opened for one payment
 * type ("smart", "sun", "talkntext") and one user, in the regular or the one-time-click mode; its
 * reply names the page where the user pays.
 */
public class ObServicePaymentContext {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ObServicePaymentContext INSTANCE = new ObServicePaymentContext();

    public static ObServicePaymentContext getInstance() {
        return INSTANCE;
    }

    public SpringAndroidSpiceRequest<SmartPaymentTransactionCore> requestPaymentRegularShoppingCart(String paymentType, int userId, double price, String callbackUrl, List<PayItemInfo> items) {
        return new SmartPaymentTransactionRequest(transactionUrl(paymentType, userId, "regular"), StorageConfig.appName, price, callbackUrl, items);
    }

    /**
     * The same as the regular request but with the onetimeclick segment; type "sun" and user 7
     * give <shop url>payment/sun/user/7/onetimeclick.
     */
    public SpringAndroidSpiceRequest<SmartPaymentTransactionCore> requestPaymentOneTimeClickShoppingCart(String paymentType, int userId, double price, String callbackUrl, List<PayItemInfo> items) {
        return new SmartPaymentTransactionRequest(transactionUrl(paymentType, userId, "onetimeclick"), StorageConfig.appName, price, callbackUrl, items);
    }

    /**
     * SmartPaymentTransactionRequest hands its first argument to TokenSpiceRequest as the address
     * and its second as the app code. For example type "smart", user 7 and mode "regular" give
     * <shop url>payment/smart/user/7/regular.
     */
    private String transactionUrl(String paymentType, int userId, String mode) {
        // The payment type is inserted as given, without escaping, so it must be a plain path
        // segment.
        return ServiceUrls.getShopUrl() + "payment/" + paymentType + "/user/" + userId + "/" + mode;
    }
}
