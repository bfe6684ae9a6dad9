/*
 * Drives a single-row RecyclerView card for one course. The card shows the title, an expandable
 * HTML description and an availability line, then makes visible one action panel: buy or open,
 * return, reserve, or cancel a reservation. Callers must supply both data objects through
 * setService and setLaneInfo before binding; bindHolder does nothing until the service object is
 * set, and populate reads both. Borrow, return, reserve and cancel requests go to remote services.
 * Their listeners dismiss a loading dialog and then change panel visibility and the shared
 * borrowed, hasAccess and reserved flags on the stored holder.
 */
package melnevex.libv3.ui.skilllane.adapter2;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.async.task.TaskLoader;
import com.recycler.adapter.AdapterConfig;
import com.recycler.adapter.BaseAdapter;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import app.auth.SessionManager;
import app.auth.model.ReturnItemResponse;
import auth.callback.RefreshCallback;

import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.net.TkAccountManager;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.logging.AppLog;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.SkillLaneInfo;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.custom.ExpandableTextView;
import melnevex.libv3.utilities.DownloadedBookManager;

import services.tk.book.BookInfoRequest;
import services.tk.book.ItemClaimRequest;
import services.tk.book.ReserveItem;
import services.tk.book.ReserveList;
import services.tk.book.ReserveListRequest;

public class SkillLaneAdapter extends BaseAdapter<SkillLaneAdapter.ViewHolder> {
    /**
     * Listing data read by populate, updateStatus and the reservation logic: item code, remaining
     * copy count, reserver count and return date. It must be set before the first bind.
     */
    private SkillLaneInfo laneInfo;
    /**
     * Shop data supplying name, description, price, free flag and id. While it is null, bindHolder
     * leaves the row as inflated.
     */
    private SkillLaneInfoServiceV4 laneServiceInfo;
    /**
     * Holder from the latest createHolder call. The asynchronous listeners update this one, not
     * the holder passed to bindHolder. Since getItemCount returns 1, there is a single row.
     */
    private ViewHolder holder;
    private FragmentActivity activity;
    private LoadingDialogHelper loadingDialog;
    /**
     * True when the course can already be opened on the device. It switches the buy button to the
     * open label and the open action.
     */
    boolean owned;
    private ApiRequestService jacksonSpiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private SpiceManager spiceManager;
    /**
     * Set when the server's reservation list contains this item code. Only a successful cancel
     * clears it.
     */
    private boolean reserved;
    /**
     * Set by a successful borrow and cleared by a return. While true, populate does not show the
     * buy panel.
     */
    private boolean borrowed;
    /**
     * Record cached by canBorrow, which getUserLibraryInfo2 reuses.
     */
    private UserLibraryInfo userLibraryInfo;
    /**
     * Computed once through the accessChecked guard. After that, borrow and return results change
     * it directly instead of querying again.
     */
    private boolean hasAccess;
    private boolean accessChecked;

    public SkillLaneAdapter(AdapterConfig config, FragmentActivity activity, SpiceManager spiceManager) {
        super(config);
        this.activity = activity;
        this.spiceManager = spiceManager;

        // laneServiceInfo is still null at this point, so owned stays false until setService runs.
        checkOwned(laneServiceInfo);
    }

    /**
     * Returns false when the local library record for the code is flagged read-now. Otherwise it
     * asks DownloadedBookManager whether the item is in the user's library. populate treats true
     * as access already granted and shows the return panel. The session's numeric id goes through
     * Integer.parseInt, so a non-numeric id throws NumberFormatException.
     */
    public boolean canBorrow(String itemCode, int contentType) {
        userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(FragmentTabs.currentActivity, melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId()).getUserLibraryInfo(itemCode, false);
        if (userLibraryInfo != null && userLibraryInfo.getTkIsReadNow()) {
            return false;
        }
        return DownloadedBookManager.getInstance2().isAvailableOnLibrary2(FragmentTabs.currentActivity, contentType, itemCode, Integer.parseInt(SessionManager.getInstance().getSession().getToken().getNumericId()));
    }


    /**
     * With a null argument, owned keeps its previous value. An exception from canOpen is caught
     * and also leaves the previous value.
     */
    private void checkOwned(SkillLaneInfoServiceV4 laneServiceInfo) {
        if (laneServiceInfo != null) {
            try {
                // Check whether the course can already be opened
                owned = DownloadedBookManager.getInstance2().canOpen(activity, ContentType.SKILLLANE.getIntValue(), laneServiceInfo.getId());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public ViewHolder createHolder(ViewGroup parent) {
        // Inflated without attaching, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_vertical, parent, false);
        this.holder = new ViewHolder(view);
        return this.holder;
    }

    /**
     * Returns the record cached by canBorrow when present. Otherwise it queries the database on
     * each call without caching the result.
     */
    public UserLibraryInfo getUserLibraryInfo2(String itemCode) {
        if (userLibraryInfo == null) {
            return OrmUserLibraryDatabaseManager.getInstance(FragmentTabs.currentActivity, melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId()).getUserLibraryInfo(itemCode, false);
        } else {
            return userLibraryInfo;
        }
    }


    public ViewHolder getHolder() {
        return holder;
    }

    @Override
    public void bindHolder(ViewHolder holder, int position) {
        if (this.laneServiceInfo == null) {
            return;
        }

        // Both data objects are needed past this point: populate dereferences laneInfo as well.
        populate(holder);

    }

    @Override
    public int getItemCount() {
        return 1;
    }


    private void populate(ViewHolder holder) {
        String actualTitle = laneServiceInfo.getName();
        String fullTitle = "";
        // A null or empty name becomes an empty title.
        fullTitle = TextUtils.isEmpty(actualTitle) ? "" : actualTitle;
        holder.title.setText(fullTitle);
        holder.description.setExpandTextColor(Color.parseColor("#3498db"));
        holder.description.setPrefixText("+ " + holder.description.getContext().getResources().getString(R.string.expand));
        // The description is rendered as HTML, so markup from the service shows as styled text.
        holder.description.setText(Html.fromHtml(laneServiceInfo.getDescription()));
        updateStatus(holder);


        String itemcode = laneInfo.getCode();
        // Access is resolved only on the first bind. A logged-out user gets false without a
        // database query, and later binds reuse the flag. Content type 1 is passed to canBorrow
        // here.
        if (!accessChecked) {
            if (!SessionManager.getInstance().isLoggedIn())
                hasAccess = false;
            else
                hasAccess = canBorrow(itemcode, 1);
            accessChecked = true;
        }
        // Panel choice. With access, show the return panel. Otherwise, with copies left and not
        // borrowed, show the buy panel. With zero copies, checkReservation picks between the
        // cancel and reserve panels. Example: remaining 2 and no access shows buy; remaining 0
        // triggers the reservation lookup. populate only makes panels visible, so panels shown in
        // an earlier bind stay visible.
        if (SessionManager.getInstance().isLoggedIn()) {
            if (hasAccess) {
                holder.layoutReturn.setVisibility(View.VISIBLE);
            } else {
                if (laneInfo.getRemainingIssues() > 0) {
                    if (!borrowed)
                        holder.layoutBuy.setVisibility(View.VISIBLE);
                } else {
                    checkReservation();
                }
            }

        } else {
            if (laneInfo.getRemainingIssues() > 0) {
                if (!borrowed)
                    holder.layoutBuy.setVisibility(View.VISIBLE);
            } else {
                checkReservation();

            }


        }


        // Runs after the panels are chosen; the label depends on owned and on the price data.
        updateButtonText(holder);

        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owned) {


                    final ProgressDialog dialog = ProgressDialog.show(activity,
                            "",
                            activity.getString(R.string.waiting), false, true);
                    DownloadedBookManager.getInstance2().openSkillLane(laneServiceInfo, activity, LibraryManager.getDefault().getApiSession().getSpiceManager(), new TaskLoader.Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    if (laneServiceInfo.isFree()) {
                        onCheckoutClick(holder);
                    } else {
                        AppLog.info("pzd7", "dddd");
                    }

                }
            }
        });

        // Reserve, borrow and cancel send laneInfo's code.
        holder.reserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reserveIssue(laneInfo.getCode());
            }
        });
        holder.borrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borrowIssue(laneInfo.getCode());
            }
        });
        // Return sends the library record's item code instead, and does nothing when no record is
        // found.
        holder.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserLibraryInfo2(laneInfo.getCode()) != null)
                    returnIssue(getUserLibraryInfo2(laneInfo.getCode()).getTkItemCode(), true, null);
            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReserve(laneInfo.getCode());
            }
        });

    }

    /**
     * Three status cases. Remaining 3 gives the remaining/available wording with 3. Remaining 0
     * with 2 reservers gives the reservers wording plus the formatted return date. Otherwise it
     * shows the expected-availability wording with the date.
     */
    private void updateStatus(ViewHolder holder) {
        if (laneInfo.getRemainingIssues() > 0) {
            String status = activity.getString(R.string.remaining) + " " + laneInfo.getRemainingIssues() + " " + activity.getString(R.string.available);
            holder.statusText.setText(status);
        } else if (laneInfo.getReserverCount() > 0) {
            String status = activity.getString(R.string.reservers) + " " + laneInfo.getReserverCount() + " " + activity.getString(R.string.users) + " " + activity.getString(R.string.available_on) + " " + formatDate(laneInfo.getReturnDate());
            holder.statusText.setText(status);
        } else {
            String status = activity.getString(R.string.expect) + " " + activity.getString(R.string.available_on) + " " + formatDate(laneInfo.getReturnDate());
            holder.statusText.setText(status);
        }
    }

    /**
     * Splits the first eight characters 2/2/4 with slashes: "12345678" becomes "12/34/5678". Null
     * gives "". Input shorter than eight characters throws StringIndexOutOfBoundsException.
     */
    private String formatDate(String input) {
        String result = "";
        if (input != null) {
            result += input.substring(0, 2) + "/";
            result += input.substring(2, 4) + "/";
            result += input.substring(4, 8);
            return result;
        } else {
            return "";
        }
    }

    /**
     * The holder argument is not used; this only shows the checking dialog.
     */
    private void onCheckoutClick(ViewHolder holder) {
        showDialog();
    }

    private void showDialog() {
        // Dismissing first keeps a single loading dialog referenced by the field.
        dismissDialog();
        loadingDialog = new LoadingDialogHelper(activity);
        loadingDialog.showMessage(false, activity.getString(R.string.checking_copyright));
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }


    /**
     * Owned shows the open label. A free course gets a fixed Thai label. Otherwise the price is
     * concatenated between fixed Thai words by string conversion.
     */
    private void updateButtonText(ViewHolder holder) {
        if (owned) {
            holder.buyButton.setText(activity.getString(R.string.open));
        } else {
            if (laneServiceInfo.isFree()) {
                holder.buyButton.setText("เริ่มเรียนฟรี");
            } else {
                String textToShow = "ชำระเงิน " + laneServiceInfo.getPrice() + " บาท เพื่อเริ่มเรียน";
                holder.buyButton.setText(textToShow);
            }
        }
    }

    public void setService(SkillLaneInfoServiceV4 laneInfo) {

        // owned is recomputed here, but the adapter is not notified; the caller must trigger a
        // rebind for the label to change.
        laneServiceInfo = laneInfo;
        checkOwned(laneServiceInfo);

    }

    public void setLaneInfo(SkillLaneInfo laneInfo) {
        this.laneInfo = laneInfo;

    }


    /**
     * Logged in: shows a loading dialog and reserves with the session's numeric id. On success the
     * server message is toasted, and a success flag swaps the reserve panel for the cancel panel.
     * Logged out: toasts session expiry, opens login and finishes the activity.
     */
    public void reserveIssue(String bookCode) {
        if (SessionManager.getInstance().isLoggedIn()) {
            final LoadingDialogHelper loading = new LoadingDialogHelper(activity);
            loading.showMessage(false, activity.getString(R.string.waiting));
            String token = SessionManager.getInstance().getSession().getToken().getNumericId();

            ServiceHub.Companion.getInstance().getTkShopAPI().reserveBook(token, bookCode, new ResultListener<ItemClaimRequest>() {
                @Override
                public void onSuccess(ItemClaimRequest data) {
                    onClaimSuccess(data);
                }

                @Override
                public void onNotModified(ItemClaimRequest data) {
                    onClaimEmpty(data);
                }

                @Override
                public void onFailure(String message) {
                    loading.dismiss();
                    // Network failure text from the listener is shown directly to the user.
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onApiError(ApiError error) {
                    loading.dismiss();
                }

                public void onClaimSuccess(ItemClaimRequest response) {
                    loading.dismiss();
                    Toast.makeText(activity, response.getData().getMessage(), Toast.LENGTH_LONG).show();
                    if (response.getData().isSuccess()) {
                        // Updates the stored holder field, which is the single row's holder.
                        holder.layoutReserve.setVisibility(View.GONE);
                        holder.layoutCancel.setVisibility(View.VISIBLE);
                    }
                }

                public void onClaimEmpty(ItemClaimRequest response) {
                }
            });
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.session_expire), Toast.LENGTH_SHORT).show();
            AppStateHolder.getInstance().getDataProvider().showLogin(false);
            activity.finish();
        }
    }

    /**
     * Same login guard and dialog handling as reserveIssue, but it calls the borrow endpoint.
     */
    public void borrowIssue(String bookID) {

        if (SessionManager.getInstance().isLoggedIn()) {
            final LoadingDialogHelper loading = new LoadingDialogHelper(activity);
            loading.showMessage(false, activity.getString(R.string.waiting));
            String token = SessionManager.getInstance().getSession().getToken().getNumericId();
            ServiceHub.Companion.getInstance().getTkShopAPI().borrowBook(token, bookID, new ResultListener<BookInfoRequest>() {

                @Override
                public void onSuccess(BookInfoRequest response) {
                    onBorrowSuccess(response);
                }

                @Override
                public void onNotModified(BookInfoRequest response) {
                    onBorrowEmpty(response);
                }

                @Override
                public void onFailure(String message) {
                    loading.dismiss();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onApiError(ApiError error) {
                    loading.dismiss();
                }

                public void onBorrowSuccess(BookInfoRequest response) {
                    loading.dismiss();
                    // Success is recognised only by an exact, case-sensitive "Success" message.
                    // The toast shows the message either way.
                    if (response.getData().getMessage().equals("Success")) {
                        // Broadcasts LIBRARY_CHANGED so other library views can refresh.
                        AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.LIBRARY_CHANGED, null));
                        holder.layoutBuy.setVisibility(View.GONE);
                        holder.layoutReturn.setVisibility(View.VISIBLE);
                        borrowed = true;
                        hasAccess = true;
                        // Adjusts the count locally instead of refetching, for example 2 becomes
                        // 1, then redraws the status line.
                        laneInfo.setRemainingIssues(laneInfo.getRemainingIssues() - 1);
                        updateStatus(holder);
                    }
                    Toast.makeText(activity, response.getData().getMessage(), Toast.LENGTH_LONG).show();

                }

                public void onBorrowEmpty(BookInfoRequest response) {
                }

            });
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.session_expire), Toast.LENGTH_SHORT).show();
            AppStateHolder.getInstance().getDataProvider().showLogin(false);
            activity.finish();
        }
    }

    /**
     * The callback flag controls both the loading dialog and the card update. refreshCallback runs
     * on any successful return, whatever the flag. No login check is made; the session token is
     * read directly.
     */
    public void returnIssue(String itemCode, boolean callback, final RefreshCallback refreshCallback) {
        final LoadingDialogHelper loading = new LoadingDialogHelper(activity);
        if (callback)
            loading.showMessage(false, activity.getString(R.string.waiting));
        String token = SessionManager.getInstance().getSession().getToken().getNumericId();
        TkAccountManager.Companion.getInstance().getService().returnItem(token, itemCode, new ResultListener<ReturnItemResponse>() {

            @Override
            public void onSuccess(ReturnItemResponse response) {
                handleReturnResult(response);
            }

            @Override
            public void onNotModified(ReturnItemResponse response) {
                handleReturnEmpty(response);
            }

            @Override
            public void onFailure(String message) {
                loading.dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                loading.dismiss();
                // A 401 hands off to the app's unauthorized handling.
                if (error.getCode() == 401)
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
            }

            public void handleReturnResult(ReturnItemResponse response) {
                loading.dismiss();
                if (response.getData().isSuccess()) {
                    if (refreshCallback != null) {
                        refreshCallback.onRefresh(true);
                    }
                    if (callback) {
                        Toast.makeText(activity, "Return success", Toast.LENGTH_SHORT).show();
                        holder.layoutReturn.setVisibility(View.GONE);
                        holder.layoutBuy.setVisibility(View.VISIBLE);
                        borrowed = false;
                        hasAccess = false;
                        // Local increment, for example 0 becomes 1. The status line then switches
                        // from the reservation wording to the remaining-count wording.
                        laneInfo.setRemainingIssues(laneInfo.getRemainingIssues() + 1);
                        updateStatus(holder);
                    }
                } else {
                    Toast.makeText(activity, response.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            public void handleReturnEmpty(ReturnItemResponse response) {
            }

        });
    }

    /**
     * Logged out: shows the reserve panel without a request. Logged in: fetches the user's current
     * reservations and decides between the cancel and reserve panels. Failures are silent, and a
     * 401 goes to unauthorized handling.
     */
    public void checkReservation() {
        if (SessionManager.getInstance().isLoggedIn()) {
            String token = SessionManager.getInstance().getSession().getToken().getNumericId();
            ServiceHub.Companion.getInstance().getTkShopAPI().getCurrentReservation(token, new ResultListener<ReserveListRequest>() {
                @Override
                public void onSuccess(ReserveListRequest data) {
                    onReserveListLoaded(data);
                }

                @Override
                public void onNotModified(ReserveListRequest data) {
                    onReserveListEmpty(data);
                }

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onApiError(ApiError error) {
                    if (error.getCode() == 401)
                        AppStateHolder.getInstance().getDataProvider().onUnauthorized();

                }

                public void onReserveListLoaded(ReserveListRequest response) {
                    ReserveList reserveList = response.getData();
                    List<ReserveItem> itemsList = reserveList.getItems();
                    // Linear scan that stops at the first matching code. reserved is only set
                    // here, never reset, so an earlier true persists.
                    for (ReserveItem reserveItem : itemsList) {
                        if (reserveItem.getBookCode().equals(laneInfo.getCode())) {
                            reserved = true;
                            break;
                        }
                    }

                    if (reserved)
                        holder.layoutCancel.setVisibility(View.VISIBLE);
                    else {
                        // The reserve panel appears only when no copies remain, for example after
                        // another user's borrow dropped the count to 0.
                        if (laneInfo.getRemainingIssues() == 0)
                            holder.layoutReserve.setVisibility(View.VISIBLE);

                    }

                }

                public void onReserveListEmpty(ReserveListRequest response) {

                }

            });
        } else {
            holder.layoutReserve.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like returnIssue, this reads the session token without a login check.
     */
    public void cancelReserve(String itemCode) {
        final LoadingDialogHelper loading = new LoadingDialogHelper(activity);
        loading.showMessage(false, activity.getString(R.string.waiting));
        String token = SessionManager.getInstance().getSession().getToken().getNumericId();
        ServiceHub.Companion.getInstance().getTkShopAPI().cancelReservation(token, itemCode, new ResultListener<ItemClaimRequest>() {

            @Override
            public void onSuccess(ItemClaimRequest data) {
                onCancelSuccess(data);
            }

            @Override
            public void onNotModified(ItemClaimRequest data) {
                onCancelEmpty(data);
            }

            @Override
            public void onFailure(String message) {
                loading.dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                loading.dismiss();
                if (error.getCode() == 401)
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
            }

            public void onCancelSuccess(ItemClaimRequest response) {
                loading.dismiss();
                if (response.getData().isSuccess()) {
                    Toast.makeText(activity, "Cancel Reserve success", Toast.LENGTH_SHORT).show();
                    holder.layoutCancel.setVisibility(View.GONE);
                    reserved = false;
                    // Re-runs the lookup so the reserve panel reappears when the count is zero and
                    // the item is no longer in the list.
                    checkReservation();

                } else {
                    Toast.makeText(activity, response.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            public void onCancelEmpty(ItemClaimRequest response) {
            }

        });
    }


    /**
     * Returns the cached flag, which is false until the first bind computes it.
     */
    public boolean isAccessGranted() {
        return hasAccess;
    }

    /**
     * Holds the views of item_library_vertical; the four LinearLayouts are the action panels that
     * the adapter toggles.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutBuy;
        private LinearLayout layoutReserve;
        private LinearLayout layoutReturn;
        private LinearLayout layoutCancel;
        private ExpandableTextView description;
        private TextView title;
        private Button buyButton, reserveButton, borrowButton, returnButton, cancelButton;
        private TextView statusText;

        /**
         * Returns the reserve panel.
         */
        public LinearLayout getBorrowedLayout() {
            return layoutReserve;
        }

        /**
         * Returns the cancel-reservation panel.
         */
        public LinearLayout getReturnLayout() {
            return layoutCancel;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            layoutBuy = itemView.findViewById(R.id.layoutBuy);
            layoutReserve = itemView.findViewById(R.id.layoutReserve);
            layoutReturn = itemView.findViewById(R.id.layoutReturn);
            layoutCancel = itemView.findViewById(R.id.layoutCancel);
            description = itemView.findViewById(R.id.item_library_description);
            title = itemView.findViewById(R.id.item_library_title);
            buyButton = itemView.findViewById(R.id.checkoutBtnB);
            reserveButton = itemView.findViewById(R.id.reserveBtnB);
            borrowButton = itemView.findViewById(R.id.borrowBtnB);
            returnButton = itemView.findViewById(R.id.returnBtnB);
            statusText = itemView.findViewById(R.id.status_text);
            cancelButton = itemView.findViewById(R.id.cancelBtnB);


        }
    }
}
