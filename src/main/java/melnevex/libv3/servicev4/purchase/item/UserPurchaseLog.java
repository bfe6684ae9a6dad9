/*
 * Records each step of a purchase flow as a row in a local ORMLite table and uploads it to the
 * purchase log service. A log is built from a catalog item and an action. recordAttempt or
 * recordResult then stamps the current time and a step number, saves the row and posts it. When
 * the server confirms, the row is marked synced and saved again. A static counter shared by all
 * instances numbers the steps and restarts at 1 on each buy-button click, so steps must be
 * recorded in flow order.
 */
package melnevex.libv3.servicev4.purchase.item;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.CommonUtil;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.libv3.cache.PurchaseLogCache;
import melnevex.libv3.servicev4.PurchaseServiceHolder;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.product.model.catalog.CatalogItem;

@DatabaseTable(tableName = "UserPurchaseLogInfo")
public class UserPurchaseLog implements Serializable {
    /**
     * Static, so every log in the process shares it; recordAttempt resets or increments it.
     */
    public static int attemptCount = 1;
    /**
     * Generated by the database on first insert; createOrUpdate uses it to choose between insert
     * and update.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String actionCode;
    @DatabaseField
    private int contentType;
    @DatabaseField
    private int contentId;
    @DatabaseField
    private String contentCode;
    @DatabaseField
    private String productId;
    @DatabaseField
    private String receipt;
    @DatabaseField
    private int resultCode;
    @DatabaseField
    private String message;
    @DatabaseField
    private String serviceResult;
    @DatabaseField
    private String dateTime = "2010-03-01T00:00:00Z";
    @DatabaseField
    private int orderIndex = 1;
    /**
     * Becomes true only after the server confirms the upload.
     */
    @DatabaseField
    private boolean synced;

    public UserPurchaseLog() {
    }

    public UserPurchaseLog(CatalogItem catalog, String productId, UserPurchaseLog.PurchaseLogAction action) {
        int catalogType = catalog.getType();
        // Type 4 stores the code as a numeric contentId with contentType 3, while types 1, 2 and 3
        // keep it as contentCode with contentType 1, 2 and 2; any other type leaves contentType at
        // 0.
        if (catalogType == 4) {
            // Integer.parseInt throws NumberFormatException when the code is not a decimal
            // integer, such as "12a".
            this.contentId = Integer.parseInt(catalog.getCode());
            this.contentType = 3;
        } else {
            this.contentCode = catalog.getCode();
            if (catalogType == 1) {
                this.contentType = 1;
            } else if (catalogType == 2 || catalogType == 3) {
                this.contentType = 2;
            }
        }

        this.productId = productId;
        // Starts at 200 with an empty message; recordResult overwrites both.
        this.resultCode = 200;
        this.message = "";
        this.actionCode = action.getValue();
    }

    public static UserPurchaseLog create(CatalogItem catalog, String productId, UserPurchaseLog.PurchaseLogAction action) {
        return new UserPurchaseLog(catalog, productId, action);
    }

    public String getActionCode() {
        return this.actionCode;
    }

    public int getContentType() {
        return this.contentType;
    }

    public int getContentId() {
        return this.contentId;
    }

    public String getContentCode() {
        return this.contentCode;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getReceipt() {
        return this.receipt;
    }

    public UserPurchaseLog setReceipt(String receipt) {
        this.receipt = receipt;
        return this;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int errorCode) {
        this.resultCode = errorCode;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getServiceResult() {
        return this.serviceResult;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public int getOrderIndex() {
        return this.orderIndex;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public void recordAttempt() {
        this.dateTime = CommonUtil.getCurrentDateTime();
        // A buy-button click starts a new purchase flow, so the step ordering restarts
        if (this.getActionCode().equalsIgnoreCase(UserPurchaseLog.PurchaseLogAction.USER_CLICK_BUY_BUTTON.getValue())) {
            attemptCount = 1;
        } else {
            ++attemptCount;
        }

        // Example: a click followed by two further steps gives orderIndex 1, 2 and 3, and a new
        // click returns to 1.
        this.orderIndex = attemptCount;
        // The row is saved before the upload, so a local copy exists whatever the post does; the
        // success callback saves it again with synced set.
        this.save();
        this.upload(StorageConfig.appName, SessionManager.getInstance().getSession().getUser().getToken().getUserId());
    }

    public void recordResult(int resultCode, boolean isSuccess) {
        this.setResultCode(resultCode);
        // Example: action RESPONSE_REDEEM with isSuccess false gives the message "RESPONSE_REDEEM
        // is fail" before the attempt is recorded.
        String result = isSuccess ? "success" : "fail";
        this.setMessage(this.getActionCode() + " is " + result);
        this.recordAttempt();
    }

    private void upload(String appName, int userId) {
        // The spice manager runs the request asynchronously, so this method returns before the
        // post completes.
        LibraryManager.getDefault().getApiSession().getSpiceManager().execute(PurchaseServiceHolder.getInstance().getFactory().getUserPurchaseLog(this, appName, userId), new RequestListener<SuccessResponse>() {
            public void onRequestSuccess(SuccessResponse successResponse) {
                this.handleResponse(successResponse);
            }

            public void handleResponse(SuccessResponse successResponse) {
                // Marks the row synced only when the response, its success flag and its data's
                // success flag all hold; any other outcome leaves it unsynced.
                if (successResponse != null && successResponse.isSuccess() && successResponse.getData().getSuccess()) {
                    UserPurchaseLog.this.setSynced(true);
                    UserPurchaseLog.this.save();
                }

            }

            // A failure leaves synced false and the row stays in the local table.
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Returns true when the row was inserted or updated; any exception is printed and gives false.
     * The cache is looked up on each call by the current activity and user id.
     */
    public boolean save() {
        PurchaseLogCache purchaseLogCache = PurchaseLogCache.getInstance(FragmentTabs.currentActivity, ServiceManager.getInstance().getStatus().getUserId());

        try {
            Dao.CreateOrUpdateStatus status = purchaseLogCache.getHelper().getPurchaseLogDao().createOrUpdate(this);
            if (status.isCreated() || status.isUpdated()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the count of rows the DAO removed, or 0 when deletion throws.
     */
    public int delete2() {
        PurchaseLogCache purchaseLogCache = PurchaseLogCache.getInstance(FragmentTabs.currentActivity, ServiceManager.getInstance().getStatus().getUserId());

        int status;
        try {
            status = purchaseLogCache.getHelper().getPurchaseLogDao().delete(this);
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            status = 0;
        }

        return status;
    }

    /**
     * Each constant's value equals its name; recordAttempt compares values ignoring case.
     */
    public static enum PurchaseLogAction {
        USER_CLICK_BUY_BUTTON("USER_CLICK_BUY_BUTTON"),
        BEFORE_CANPURCHASE("BEFORE_CANPURCHASE"),
        RESPONSE_CANPURCHASE("RESPONSE_CANPURCHASE"),
        BEFORE_REQUEST_PURCHASE_PLAYSTORE("BEFORE_REQUEST_PURCHASE_PLAYSTORE"),
        RESPONSE_FROM_PLAYSTORE("RESPONSE_FROM_PLAYSTORE"),
        BEFORE_USER_REDEEM("BEFORE_USER_REDEEM"),
        RESPONSE_REDEEM("RESPONSE_REDEEM");

        private String value;

        private PurchaseLogAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
