package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import com.android.vending.billing.IInAppBillingService;

import melnevex.libv3.service.play.billing.util.BillingConnector;
import melnevex.libv3.service.play.billing.util.BillingResult;

import org.json.JSONObject;

/**
 * Binds the Play in-app billing service (API version 3, "inapp" items) for purchase, query and
 * consume calls, alongside a BillingConnector that reports setup. setupDone reflects only the
 * connector's setup, not whether the service binding has connected.
 */
public class BillingHelper {

    /**
     * Buy types passed in by callers; BuyActivity picks the server type code and item path from
     * them.
     */
    public static final int TYPE_BUY_AUDIO = 4;
    public static final int TYPE_BUY_BOOK = 1;
    private Context context;
    private String packageName = "";
    private IInAppBillingService billingService;
    private BillingConnector iabHelper;
    private Bundle requestBundle;
    /**
     * Starts as a no-op so setup and failure callbacks can fire before setListener is called.
     */
    private SetupListener listener = new SetupListener() {
        @Override
        public void onFailure() {
        }

        @Override
        public void onSetupFinished(int paramInt) {
        }
    };
    private String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjP0hprB8eXn40ZKLHSbv5+eM3dOxcif8qfbYdNJjXHaxaQLVhxuNqQPMS5uf5V9jAmaur3dxEVsHx7+QjdWw70PcAeNInl5ESpbWE5q3xJjF1I/dnfaGiO4hSRSNBbV8/Dr2vYPoH+s8+3Q7QBxCMbMJ01QQyEeyY8Uc2uDwcUHljPbC3FClYSeGrI4qrswgXfRC1C38ZTU0qIoot+j/4J18QZJfnHdhQPEyoejU4tJbFLLseFacuhBIoIDiA5/2/I4Yr9CAHMR3X/DkyaTFTMdPPrgvcyLokaE2fFeHCBC3umS6Q0hPdPJauynREOS/RAk2SuDgabR9P2fFQc0I2QIDAQAB";
    private String developerPayload = "ThisIsApayloaad";
    private boolean setupDone = false;
    private int billingType;
    private ArrayList<String> skuList = new ArrayList();

    /**
     * Service connection interface
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Calls that use billingService while it is null throw; getPurchases turns that into a
            // null return.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService =
                    IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * noop callback
     */
    private BillingConnector.ConnectionListener noopCallback = new BillingConnector.ConnectionListener() {
    };

    /**
     * constructor
     *
     * @param paramContext Context
     * @param type         int
     */
    public BillingHelper(Context paramContext, int type) {
        this.context = paramContext;
        this.billingType = type;
        skuList.add("test.audio.book");
        skuList.add("testaudiobook");

        // create billing helper
        this.iabHelper = new BillingConnector(this.context, this.publicKey);

        // get package name
        this.packageName = paramContext.getPackageName();
    }

    /**
     * Starts the billing setup without an extra listener.
     */
    public void startSetup() {
        // Only the listener given to setListener is told of the result.
        startSetupWithListener(null);
    }

    /**
     * @param listener SetupListener
     */
    public void startSetupWithListener(final SetupListener listener) {
        // bind to play service
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Binding is asynchronous: billingService stays null until onServiceConnected, which can
        // arrive after the connector's setup callback.
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // configure connection
        this.iabHelper.startSetup(new BillingConnector.SetupCallback() {

            /**
             * on setup connection completed
             *
             * @param result BillingResult
             */
            @Override
            public void onSetupFinished(BillingResult result) {

                // check if setup failed
                if (!result.isSuccess()) {
                    // On failure the helper listener still gets onSetupFinished with the error
                    // code, setupDone stays false and the per-call listener is not called.
                    Log.d("Audio.Billing.Init", "Problem setting up In-app Billing: " + result);
                    BillingHelper.this.listener.onSetupFinished(result.getResponseCode());
                    return;
                }

                // set success flag
                Log.d("Audio.Billing.Init", "OK setting up In-app Billing: " + result);
                setupDone = true;

                // do callback
                BillingHelper.this.listener.onSetupFinished(result.getResponseCode());
                // The helper listener has just been called; the per-call one runs after it.
                if (listener != null)
                    listener.onSetupFinished(result.getResponseCode());
            }
        });
    }

    /**
     * Returns the owned-items bundle only when RESPONSE_CODE is 0, and null for any other code or
     * any exception, including an unconnected service. The null continuation token means only the
     * first page of owned items is read.
     */
    public Bundle getPurchases() {
        try {
            // get owned items
            Bundle ownedItems = this.billingService.getPurchases(3, this.packageName, "inapp", null);

            // check if response code is success
            if (ownedItems.getInt("RESPONSE_CODE") == 0)
                return ownedItems;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * on start purchase product from google play
     *
     * @param itemId      String
     * @param requestCode int
     * @param activity    Activity
     */
    public void launchPurchase(String itemId, int requestCode, Activity activity) {
        launchPurchaseWithListener(itemId, requestCode, activity, null);
    }

    /**
     * on start purchase product from google play
     *
     * @param itemId      String
     * @param requestCode int
     * @param activity    Activity
     * @param listener    SetupListener
     */
    public void launchPurchaseWithListener(final String itemId, final int requestCode, final Activity activity, final SetupListener listener) {
        // Without completed setup, setup runs first and the buy starts from its callback; if setup
        // fails, the buy is never started.
        if (!this.setupDone) {
            startSetupWithListener(new SetupListener() {

                /**
                 * on setup connection to play service completed
                 *
                 * @param result int
                 */
                @Override
                public void onSetupFinished(int result) {
                    startBuyIntent(itemId, requestCode, activity, listener);
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            startBuyIntent(itemId, requestCode, activity, listener);
        }
    }

    /**
     * @param itemId      String
     * @param requestCode int
     * @param activity    Activity
     * @param listener    SetupListener
     */
    private void startBuyIntent(final String itemId, final int requestCode, final Activity activity, final SetupListener listener) {
        // Runs on a new thread because calls on the billing service block. Failure callbacks and
        // the IllegalStateException also happen on that thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // check if helper has been initialized
                if (!setupDone) {
                    throw new IllegalStateException();
                }

                try {
                    // get buy intent
                    Log.d("Audio.Billing", "trying to buy!");
                    // The buy intent is started with requestCode, so Play's result comes back in
                    // activity.onActivityResult under that code.
                    Bundle buyIntentBundle = billingService.getBuyIntent(3, packageName, itemId, "inapp", developerPayload);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    // purchase product
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            requestCode, new Intent(), Integer.valueOf(0).intValue(),
                            Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());

                    Log.d("Audio.Billing.Try", "BUY GAME");
                } catch (Exception e) {
                    Log.d("Audio.Buy", "ERROR");
                    e.printStackTrace();

                    // call failed listener
                    BillingHelper.this.listener.onFailure();

                    // do callback
                    if (listener != null)
                        listener.onFailure();
                }
            }
        }).start();
    }

    /**
     * dispose
     */
    public void dispose() {

        // dispose connection client
        if (this.iabHelper != null)
            this.iabHelper.dispose();

        // dispose purchase helper
        this.iabHelper = null;

        // dispose google play service
        if (this.billingService != null)
            context.unbindService(serviceConnection);
    }

    /**
     * Get SKU Details.
     *
     * @param itemId   productId Item Id
     * @param listener receives the details bundle, or null on failure
     */
    public void getSkuDetails(String itemId, final QueryListener listener) {
        // request details for the given product id
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(itemId);
        this.requestBundle = new Bundle();
        this.requestBundle.putStringArrayList("ITEM_ID_LIST", skuList);

        // start new thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The listener is called on this worker thread, with null when the service call
                // throws RemoteException.
                try {
                    // get sku detail
                    Bundle skuDetails = billingService.getSkuDetails(3, packageName, "inapp", requestBundle);

                    // do callback
                    listener.onResult(skuDetails);

                } catch (RemoteException e) {
                    listener.onResult(null);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Consume Purchase.
     *
     * @param itemId : productId Item Id
     * @return Response code from Google Play service, or -1 on failure
     */
    public int consumePurchase(String itemId) {
        // Consumes the first owned purchase whose product id equals itemId, using the
        // purchaseToken from its purchase data. Returns the service response code, or -1 when no
        // bundle is returned, no entry matches, or RemoteException or org.json.JSONException is thrown.
        Bundle localBundle = getPurchases();
        if (localBundle == null)
            return -1;
        ArrayList purchaseItems = localBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList sightData = localBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if ((localBundle != null)) {
            int i = 0;
            while (i < localBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size()) {
                if (((String) purchaseItems.get(i)).equals(itemId)) {
                    String inAppPurchaseData = (String) sightData.get(i);
                    try {
                        JSONObject localJSONObject = new JSONObject(inAppPurchaseData);
                        String purchaseToken = localJSONObject.getString("purchaseToken");
                        return this.billingService.consumePurchase(3, this.packageName, purchaseToken);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return -1;
                    } catch (org.json.JSONException localThrowable) {
                        localThrowable.printStackTrace();
                        return -1;
                    }
                }
                i += 1;
            }
        }
        return -1;
    }

    /**
     * Must not be null; the helper calls this listener without a null check.
     */
    public void setListener(SetupListener listener) {
        this.listener = listener;
    }

    /**
     * SetupListener
     */
    public static interface SetupListener {
        void onSetupFinished(int ResultCode);

        void onFailure();
    }

    /**
     * QueryListener
     */
    public static interface QueryListener {
        void onResult(Bundle bundle);
    }
}
