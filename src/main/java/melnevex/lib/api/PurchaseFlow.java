/*
 * requestMsisdn marks the flow busy and chains into loadUserType in account mode; loadUserType
 * continues to requestTokenForPurchase for MODE_ACCOUNT or requestServiceToken for MODE_PURCHASE.
 * requestServiceToken stores a purchaseId that verifyPurchase sends with the PIN to obtain the
 * token. requestPurchase needs the stored number and token, then either redeems at once or
 * confirms first and redeems. setListener must be called before starting, since most outcome paths
 * call the listener without checking it.
 */
package melnevex.lib.api;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.TransactionStorage;

/**
 * Runs direct carrier billing: detect the phone number, check it (the reply carries the user
 * type), send an OTP and trade it for a token, then reserve, confirm and redeem a purchase. The
 * number, token, redeem code and busy flag are static, so all instances share them.
 */
public class PurchaseFlow {

    /**
     * Values for loadUserType's pref argument; any other value starts no follow-up request.
     */
    public static int MODE_ACCOUNT = 0;
    public static int MODE_PURCHASE = 1;
    /**
     * Stays -1 until a checkNumber reply parses as an integer, and keeps its last value when
     * parsing fails.
     */
    private static int userType = -1;
    private static String msisdn;
    private static String redeemCode;
    /**
     * Milliseconds at which the current token was stored, read by isTokenValid.
     */
    private static long lastFetchTime;
    private static String token;
    /**
     * Set only by requestMsisdn and cleared by finishRequest.
     */
    private static boolean busy;
    /**
     * Per instance, unlike the number and token, so verifyPurchase must run on the instance whose
     * requestServiceToken stored it.
     */
    private String purchaseId;
    private Listener listener;
    private Context context;

    public int getUserType() {
        return userType;
    }

    public boolean isBusy() {
        return busy;
    }

    public PurchaseFlow(Context ctx) {
        context = ctx;
    }

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * Counts whole elapsed minutes, truncated by integer division: a token stored 19 min 59 s ago
     * gives 19 and stays valid; at 20 min it gives 20, so the shared token is cleared and false is
     * returned.
     */
    public boolean isTokenValid() {
        if (token != null) {
            int time = (int) ((System.currentTimeMillis() - lastFetchTime) / 1000L / 60L);
            if (time < 20) {
                return true;
            }
            token = null;
        }
        return false;
    }

    public void requestMsisdn() {
        AsyncRequest<MobileDetectClientInfo> request = ServiceManager.getInstance().getApiClient().getMobileDetectClientInfo();
        request.setListener(new ResultCallback<MobileDetectClientInfo>() {

            @Override
            public void onResult(RequestResult<MobileDetectClientInfo> response) {
                if (response.isSuccess()) {
                    String phoneNum = response.getValue().getMSISDN();
                    // An empty number ends the flow with a toast instead of checking it.
                    if (phoneNum.equals("")) {
                        showToast("Please use AIS Operation");
                        finishRequest();
                    } else {
                        loadUserType(phoneNum, MODE_ACCOUNT);
                    }
                } else {
                    showToast(response.getMessage());
                    finishRequest();
                }
            }

        });
        // Set before start2, so a callback that finishes the request during start2 still leaves
        // busy false.
        busy = true;
        request.start2(context);
    }

    private void finishRequest() {
        busy = false;
        listener.onLoginFailure();
    }

    private void showToast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    public void loadUserType(String originalMsisdn, int pref) {
        // Stored in the static field first, so checkNumber and every later step use this number.
        PurchaseFlow.msisdn = originalMsisdn;
        AsyncRequest<MessageResult> request = DirectChargingHolder.getInstance().getService().checkNumber(msisdn);
        request.setListener(new ResultCallback<MessageResult>() {

            @Override
            public void onResult(RequestResult<MessageResult> response) {
                if (!response.isSuccess()) {
                    showToast(response.getMessage());
                    finishRequest();
                    return;
                }
                MessageResult value = response.getValue();
                String message = value.getMessage();
                // With no message there is no user type to parse, so the flow stops with the outer
                // response's message.
                if (message == null) {
                    showToast(response.getMessage());
                    finishRequest();
                    return;
                }
                try {
                    // A non-numeric message shows a toast but does not stop the flow.
                    userType = Integer.parseInt(message);
                } catch (NumberFormatException ex) {
                    showToast("error detect user type");
                }
                if (value.isSuccess()) {
                    if (pref == MODE_ACCOUNT) {
                        requestTokenForPurchase();
                    } else if (pref == MODE_PURCHASE) {
                        requestServiceToken();
                    }
                } else {
                    showToast(value.getMessage());
                }
                finishRequest();
            }

        });
        request.start2(context);
    }

    /**
     * Sends an OTP to the stored number; on success the reply's message becomes purchaseId.
     */
    public void requestServiceToken() {
        AsyncRequest<MessageResult> request = DirectChargingHolder.getInstance().getService().sendOtp(msisdn);
        request.setListener(new ResultCallback<MessageResult>() {

            @Override
            public void onResult(RequestResult<MessageResult> response) {
                if (!response.isSuccess()) {
                    showToast(response.getMessage());
                    finishRequest();
                    return;
                }
                MessageResult result = response.getValue();
                if (result.isSuccess()) {
                    purchaseId = result.getMessage();
                    if (listener != null) {
                        listener.onLoginSuccess();
                    }
                } else {
                    showToast(result.getMessage());
                }
                finishRequest();
            }

        });
        request.start2(context);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * Fetches a token through PasskeyRequest with PassKeyParser; storing it with a fresh timestamp
     * starts the 20-minute window that isTokenValid checks.
     */
    private void requestTokenForPurchase() {
        PasskeyRequest<String> request = new PasskeyRequest<String>(new PassKeyParser());
        request.setListener(new ResultCallback<String>() {

            @Override
            public void onResult(RequestResult<String> response) {
                if (response.isSuccess()) {
                    token = response.getValue();
                    lastFetchTime = System.currentTimeMillis();
                    listener.onTokenReady();
                } else {
                    showToast(response.getMessage());
                    finishRequest();
                }
            }
            
        });
        request.start2(context);
    }

    /**
     * Trades the stored number, purchaseId and the PIN for a token, stored with a fresh timestamp.
     */
    public void verifyPurchase(String pin) {
        AsyncRequest<MessageResult> request = DirectChargingHolder.getInstance().getService().getPasskey(msisdn, purchaseId, pin);
        request.setListener(new ResultCallback<MessageResult>() {

            @Override
            public void onResult(RequestResult<MessageResult> response) {
                if (!response.isSuccess()) {
                    showToast(response.getMessage());
                    finishRequest();
                    return;
                }
                MessageResult result = response.getValue();
                if (result.isSuccess()) {
                    token = result.getMessage();
                    lastFetchTime = System.currentTimeMillis();
                    listener.onTokenReady();
                    finishRequest();
                } else {
                    showToast(result.getMessage());
                    finishRequest();
                }
            }
            
        });
        request.start2(context);
    }

    /**
     * Reserves orderId with the stored number and token. The reply message is stored as redeemCode
     * either way; a value of "purchased" in any letter case (e.g. "Purchased") skips straight to
     * redeemVoucher, any other value goes through confirmPurchase first.
     */
    public void requestPurchase(String orderId) {
        AsyncRequest<MessageResult> request = DirectChargingHolder.getInstance().getService().reservePurchase(msisdn, token, orderId);
        request.setListener(new ResultCallback<MessageResult>() {

            @Override
            public void onResult(RequestResult<MessageResult> response) {
                if (response.isSuccess()) {
                    MessageResult result = response.getValue();
                    if (result.isSuccess()) {
                        if (result.getValue().toLowerCase().equals("purchased")) {
                            redeemCode = result.getMessage();
                            redeemVoucher(redeemCode);
                        } else {
                            redeemCode = result.getMessage();
                            confirmPurchase(redeemCode);
                        }
                    } else {
                        showToast(result.getMessage());
                        finishRequest();
                    }
                } else {
                    showToast(response.getMessage());
                    finishRequest();
                }
            }

        });
        request.start2(context);
    }

    /**
     * Records the transaction through TransactionStorage under <app dir>/<user id>, named
     * <number>.<redeem code>, before contacting the server; the record is deleted only when a
     * server reply arrives.
     */
    private void redeemVoucher(String redeemCode) {

        File goodFolder = new File(StorageConfig.getAppDir(), ServiceManager.getInstance().getStatus().getUserId());
        final File file = TransactionStorage.getIntant().save(goodFolder, (new StringBuilder()).append(msisdn).append(".").append(redeemCode).toString());

        String magazineCode = redeemCode;
        String transId = msisdn;
        String programCode = "AIS_Direct";

        // The reserve reply's code goes in as magazineCode and the number as transId, e.g. number
        // M and code C give "1.0;M;C".
        String tradeNo = "1.0;" + transId + ";" + magazineCode;
        String topicId = "";

        AsyncRequest<RedeemInfo> request = ServiceManager.getInstance().getApiClient().redeemProduct(tradeNo, topicId, programCode);
        request.setListener(new ResultCallback<RedeemInfo>() {

            @Override
            public void onResult(RequestResult<RedeemInfo> response) {
                if (response.isSuccess()) {
                    // Deleted on any reply that arrives, even one whose RedeemInfo reports
                    // failure.
                    file.delete();
                    RedeemInfo redeeminfo = response.getValue();
                    if (redeeminfo.isSuccess()) {
                        Toast.makeText(context, redeeminfo.getMessage(), Toast.LENGTH_LONG).show();
                        listener.onRedeemSuccess();
                    } else {
                        Toast.makeText(context, redeeminfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                }
                finishRequest();
            }

        });
        request.start2(context);
    }

    /**
     * Completes the purchase with the stored number and token; on success it redeems the static
     * redeemCode, which requestPurchase set to the same value passed in as orderId.
     */
    private void confirmPurchase(String orderId) {
        AsyncRequest<MessageResult> request = DirectChargingHolder.getInstance().getService().purchaseItem(msisdn, token, orderId);
        request.setListener(new ResultCallback<MessageResult>() {

            @Override
            public void onResult(RequestResult<MessageResult> response) {
                if (response.isSuccess()) {
                    MessageResult result = response.getValue();
                    if (result.isSuccess()) {
                        redeemVoucher(redeemCode);
                    } else {
                        showToast(response.getMessage());
                    }
                } else {
                    showToast(response.getMessage());
                }
                finishRequest();
            }
            
        });
        request.start2(context);
    }

    // ===== Inner Classes =====

    public interface Listener {

        /**
         * Called after the OTP was sent and purchaseId stored.
         */
        void onLoginSuccess();
        /**
         * Fired from finishRequest, which also clears busy.
         */
        void onLoginFailure();
        /**
         * Called once a token has been stored by requestTokenForPurchase or verifyPurchase.
         */
        void onTokenReady();
        /**
         * Called after the redeem reply reports success.
         */
        void onRedeemSuccess();

    }

}
