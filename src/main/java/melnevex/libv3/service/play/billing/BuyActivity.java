/*
 * Runs one in-app purchase for a product id passed in the starting intent, then reports that
 * purchase to the app's server. onCreate builds a BillingHelper and registers a setup listener.
 * When setup finishes, restorePendingPurchase submits a purchase the user already owns for this
 * sku; if there is none, launchPurchase opens the store's buy flow under request code 1001. The
 * store's reply reaches onActivityResult, which passes OK results through handlePurchaseResult to
 * redeemPurchase, and redeemPurchase sends the purchase data and signature through the spice
 * request service. When catalog price info was supplied, UserPurchaseLog entries are written at
 * each stage, and the activity finishes after the server replies or after a non-OK store result.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.app.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;

import melnevex.lib.ookbeeme.service.user.StatusResponse;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.library.AppResources;
import melnevex.libv3.servicev4.purchase.item.UserPurchaseLog;
import melnevex.libv3.ui.product.model.catalog.CatalogItem;
import melnevex.libv3.ui.product.model.purchase.PurchaseOption;

import org.json.JSONObject;

public class BuyActivity extends Activity {

    private BillingHelper billingHelper;
    private String sku;
    private String widgetId;
    private int buyType;
    private CatalogItem priceInfo;
    private PurchaseOption priceItemInfo;
    /**
     * Started in onStart and told to stop in onStop; redeemPurchase executes its server request
     * through this manager.
     */
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dispose releases the billing connector and unbinds the billing service if it is bound;
        // billingHelper is assigned in onCreate.
        billingHelper.dispose();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 1001 matches the request code that the setup listener passes to launchPurchase, so
        // results with other request codes are ignored here. Any non-OK result, such as a
        // cancelled purchase, is logged as status 500 with failure, and the activity closes
        // without contacting the server.
        if (requestCode == 1001)
            if (resultCode == Activity.RESULT_OK) {
                handlePurchaseResult(requestCode, resultCode, intent);
            } else {
                if (priceInfo != null) {
                    UserPurchaseLog.create(priceInfo, sku, UserPurchaseLog.PurchaseLogAction.RESPONSE_FROM_PLAYSTORE)
                            .recordResult(500, false);
                }
                Log.d("Audio.Billing", "result code : " + resultCode);
                finish();
            }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(AppResources.Layout.activity_buy);

        Intent intent = getIntent();
        String[] skus = {
                "android.test.canceled", "android.test.purchased", "android.test.item_unavailable",
                "android.test.refunded"};
        int i = (int) (Math.random() * skus.length);
        // getExtras() must be non-null here. buy_type later selects the server codes in
        // redeemPurchase.
        sku = getIntent().getExtras().getString("buy_sku");
        widgetId = intent.getExtras().getString("buy_widget_id");
        buyType = intent.getExtras().getInt("buy_type");

        // priceInfo may be absent, and every log call checks it for null first; redeemPurchase
        // reads priceItemInfo's type without a check, so the caller is expected to supply it.
        priceInfo = (CatalogItem) intent.getSerializableExtra("key_extra_priceinfo");
        priceItemInfo = (PurchaseOption) intent.getSerializableExtra("key_extra_priceiteminfo");

        Log.d("Audio.Billing", "sku : " + sku + ", widget_id : " + widgetId);

        billingHelper = new BillingHelper(this, buyType);
        // The response code is not examined, so the pending-purchase check and launchPurchase run
        // after both successful and failed setup; launchPurchaseWithListener repeats setup first
        // while the helper has not marked setup as done.
        billingHelper.setListener(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(int paramInt) {
                Log.d("Audio.Billing", "on setup");
                if (!restorePendingPurchase()) {
                    billingHelper.launchPurchase(sku, 1001, BuyActivity.this);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        // Binds the billing service and begins connector setup; the listener registered above
        // receives the result.
        billingHelper.startSetup();
    }

    /**
     * Scans the owned-purchase lists, which hold item id, purchase data and signature at the same
     * index, and takes the first entry whose id equals this.sku. When getPurchases returns null,
     * the first list read throws, the catch clears all three lists, and the method returns false.
     */
    private boolean restorePendingPurchase() {
        Bundle localBundle = billingHelper.getPurchases();
        String SkuData;
        String purchaseData;
        ArrayList ownerItems;
        ArrayList sightData;
        ArrayList purchaseItems;
        try {
            purchaseItems = localBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            sightData = localBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ownerItems = localBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        } catch (Exception e) {
            purchaseItems = null;
            sightData = null;
            ownerItems = null;
        }
        // Both values stay null unless a matching owned item is found, and a null purchaseData
        // makes the method return false.
        SkuData = null; purchaseData = null;
        if ( (localBundle != null) && (purchaseItems != null) && (sightData != null) && (ownerItems != null) )
        {
            int i=0;
            while ( i < localBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size() )
            {
                if ( ((String) purchaseItems.get(i)).equals(this.sku) )
                {
                    purchaseData = (String) sightData.get(i);
                    // A missing signature is replaced with "-", so redeemPurchase always receives
                    // a non-null signature string from this path.
                    if ((String) ownerItems.get(i) != null)
                        SkuData = (String) ownerItems.get(i);
                    else {
                        SkuData = "-";
                    }
                    break;
                }
                i++;
            }
        }
        if (purchaseData != null) {
            // Returning true stops the setup listener from launching a new buy flow for an item
            // that is already owned.
            redeemPurchase(purchaseData, SkuData);
            Toast.makeText(this, "Wait for reload Item.", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * The server is contacted only if constructing JSONObject from purchaseData and reading productId
     * succeed. Otherwise the result is logged as status 200 with failure and nothing is sent.
     */
    private void handlePurchaseResult(int requestCode, int resultCode, Intent intent) {
        int RESPONSE_CODE = intent.getIntExtra("RESPONSE_CODE", 0);

        String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

        Log.d("Audio.Response", "RequestCode : " + requestCode + ", PerchaseData : " + purchaseData + ", DataSignature : " + dataSignature);

        // A missing or malformed INAPP_PURCHASE_DATA, or one without productId, throws here and
        // goes to the catch, so the server is never contacted for it.
        try {
            JSONObject mInAppPurchase = new JSONObject(purchaseData);
            String mProductID = mInAppPurchase.getString("productId");
            Log.d("Audio.Billing.Buy", "You have bought the " + mProductID + ". Excellent!");

            if (priceInfo != null) {
                UserPurchaseLog.create(priceInfo, sku, UserPurchaseLog.PurchaseLogAction.RESPONSE_FROM_PLAYSTORE)
                        .setReceipt(dataSignature).recordResult(200, true);
            }

            redeemPurchase(purchaseData, dataSignature);

        } catch (Exception e) {
            if (priceInfo != null) {
                UserPurchaseLog.create(priceInfo, sku, UserPurchaseLog.PurchaseLogAction.RESPONSE_FROM_PLAYSTORE)
                        .setReceipt(dataSignature).recordResult(200, false);
            }
            Log.d("Audio.Billing.Buy", "You haven't bought it. Sorry, for some reasons!");
            e.printStackTrace();
        }
    }

    private void redeemPurchase(final String PurchaseData, final String DataSignature) {
        if (priceInfo != null) {
            UserPurchaseLog.create(priceInfo, sku, UserPurchaseLog.PurchaseLogAction.BEFORE_USER_REDEEM)
                    .setReceipt(DataSignature).recordAttempt();
        }

        // Example: buyType 1 (TYPE_BUY_BOOK) gives "ob" and "book.", and buyType 4
        // (TYPE_BUY_AUDIO) gives "au" and "audio-"; any other value leaves both as empty strings.
        String typecode = "";
        String itempath = "";
        if (buyType == BillingHelper.TYPE_BUY_BOOK) {
            typecode = "ob";
            itempath = "book.";
        } else if (buyType == BillingHelper.TYPE_BUY_AUDIO) {
            typecode = "au";
            itempath = "audio-";
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = null;
        // INAPP submits only the data, signature and type code. INAPP_ONEPRICE also sends the item
        // path and the catalog code, which is null when priceInfo is absent. Any other option type
        // leaves request null.
        if (priceItemInfo.getType() == PurchaseOption.OptionType.INAPP)
            request = SessionManager.getInstance().getApiClient().getProfileApi().createSubmitPurchaseRequest(PurchaseData, DataSignature, typecode);
        else if (priceItemInfo.getType() == PurchaseOption.OptionType.INAPP_ONEPRICE)
            request = SessionManager.getInstance().getApiClient().getProfileApi().createSubmitPurchaseByProductRequest(PurchaseData, DataSignature, typecode, itempath, (priceInfo != null ? priceInfo.getCode() : null));

        Log.d("Audio.Billing.Buy", "Sending data to  server!");

        // Both callbacks finish the activity. onError records the API error code as a failure.
        // onSuccess sets AppConfig.purchased only when the response reports success; otherwise it
        // logs status 200 with failure and no receipt.
        spiceManager.execute(request, new ApiCallback<StatusResponse>() {
            @Override
            public void onError(ApiError error) {
                if (priceInfo != null) {
                    UserPurchaseLog.create(priceInfo, sku, UserPurchaseLog.PurchaseLogAction.RESPONSE_REDEEM)
                            .setReceipt(DataSignature).recordResult(error.getCode(), false);
                }
                Toast.makeText(BuyActivity.this, "RequestFailure" + error.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d("Audio.Billing.Buy", "onRequestFailure, we will retry it shortly.");
                finish();
            }

            @Override
            public void onSuccess(StatusResponse result) {
                if (result.isSuccess()) {
                    if (priceInfo != null) {
                        UserPurchaseLog.create(priceInfo, sku, UserPurchaseLog.PurchaseLogAction.RESPONSE_REDEEM)
                                .setReceipt(DataSignature).recordResult(200, true);
                    }
                    Toast.makeText(BuyActivity.this, "Success.", Toast.LENGTH_SHORT).show();
                    Log.d("Audio.Billing.Buy", "Buy Success");
                    AppConfig.purchased = true;
                } else {
                    if (priceInfo != null) {
                        UserPurchaseLog.create(priceInfo, sku, UserPurchaseLog.PurchaseLogAction.RESPONSE_REDEEM)
                                .recordResult(200, false);
                    }
                    Toast.makeText(BuyActivity.this, "RequestSuccess / Buy Failed", Toast.LENGTH_SHORT).show();
                    Log.d("Audio.Billing.Buy", "onRequestSuccess Failed, we will retry it shortly.");
                }
                finish();
            }
        });
    }
}
