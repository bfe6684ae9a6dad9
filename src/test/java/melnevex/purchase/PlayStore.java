/*
 * Acts as the billing service the app binds to. getBuyIntent remembers the SKU asked for and
 * returns an OK bundle with a PendingIntent. The test then calls pay, which records that SKU as
 * owned and builds the result data the buy screen is handed. getPurchases reports every recorded
 * purchase, so a restore sees them all. consumePurchase changes nothing.
 */
package melnevex.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * The test's own Google Play, handed to the app through bindService as the phone's Play app
 * would: it sells what the app asks for and keeps what was bought, with a purchase token and a
 * signature for each. Without it the app's billing stand-in answers unpaid.
 */
final class PlayStore extends IInAppBillingService.Stub {

    /**
     * These three lists run in parallel: entry i of each belongs to the same purchase, and
     * getPurchases returns them in that order.
     */
    final ArrayList<String> skus = new ArrayList<>();
    final ArrayList<String> data = new ArrayList<>();
    final ArrayList<String> signatures = new ArrayList<>();
    /**
     * Set by getBuyIntent and read by pay, so pay must follow a getBuyIntent call; before one,
     * productId would read "null".
     */
    private String lastSku;

    /** Binds this store to the app's billing intent. */
    static PlayStore install() {
        PlayStore store = new PlayStore();
        Context app = RuntimeEnvironment.getApplication();
        // The action and package must match what the app passes to bindService for Robolectric to
        // return this store as the bound service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), store);
        return store;
    }

    /** Play's answer to the buy screen: the purchase of the SKU last asked for, now owned. */
    Intent pay(String token) {
        // A token t gives the order id "GPA.t" and the signature "signature-t"; for example,
        // order-1 gives GPA.order-1.
        String purchase = "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"" + RuntimeEnvironment.getApplication().getPackageName()
                + "\",\"productId\":\"" + lastSku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"developerPayload\":\"\",\"purchaseToken\":\"" + token + "\"}";
        skus.add(lastSku);
        data.add(purchase);
        signatures.add("signature-" + token);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", "signature-" + token);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        // Always returns an empty details list, whatever SKUs are asked for.
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        lastSku = sku;
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        // The PendingIntent uses request code 1001. The test answers the buy screen itself rather
        // than anything running this intent.
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 1001,
                new Intent("play.buy"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        // The lists are copied, so a later pay does not change a bundle already handed out.
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(data));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Reports success but keeps the purchase, so it still appears in getPurchases.
        return 0;
    }
}
