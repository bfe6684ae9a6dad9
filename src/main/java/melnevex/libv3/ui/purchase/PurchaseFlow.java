/*
 * Routes a request to buy one catalog item down one of several paths, chosen by the option's type
 * and method and by the flow's purchase type. purchase() picks one of four: a store path (an
 * availability check, then BuyActivity), a cart path, a free add-to-library path, or a carrier
 * path run by aisAuth. Each path first asks a server whether the item can be bought, and goes on
 * only when the answer is positive. The catalog item, the purchase type and the shared progress
 * dialog are read by every path, and the static CartStore ties addToCart to isInCart and showCart.
 * Subclasses learn of the outcome through the three abstract hooks.
 */
package melnevex.libv3.ui.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.BookFileUtils;
import melnevex.lib.analytics.BaseActivity;
import melnevex.lib.api.AsyncRequest;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ResultCallback;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.StatusResult;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ui.callback.PurchaseCallback;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.older.PurchaseController;
import melnevex.libv3.service.play.billing.BuyActivity;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.CanPurchaseProductGooglePlayRequestResult;
import melnevex.libv3.servicev4.purchase.item.UserPurchaseLog;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.CartDialogFragment;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.product.model.catalog.CatalogItem;
import melnevex.libv3.ui.product.model.purchase.PurchaseOption;
import melnevex.libv3.utilities.AppContext;

/**
 * One instance serves one catalog item, and its aisAuth helper and progress dialog are reused
 * across repeated purchase calls on that instance.
 */
public abstract class PurchaseFlow {

    /**
     * The item being bought; its code is sent as the widget id to the availability checks and to
     * BuyActivity, and its title, subtitle and author fill the dialogs, cart entries and tracking.
     */
    private CatalogItem purchaseInfo;
    private ApiRequestService requestService;
    private melnevex.lib.api.PurchaseFlow aisAuth;
    /**
     * Created lazily by showProgress and shared by every check except checkLibraryAndBuy, which
     * uses its own local dialog.
     */
    private LoadingDialogHelper progressDialog;
    private FragmentActivity activity;
    /**
     * The value 4 selects the special branch in isSpecialType; 1, 2 and 3 are mapped to a magazine
     * type in showConfirmDialog and to a category choice in trackPurchase, and the raw value is
     * passed to BuyActivity as "buy_type".
     */
    private int purchaseType;

    public PurchaseFlow(FragmentActivity activity, ApiRequestService requestService, int purchaseType, CatalogItem catalogItem) {
        this.activity = activity;
        this.requestService = requestService;
        this.purchaseType = purchaseType;
        // A separate helper is built per flow, so the listener set in purchaseWithAis belongs only
        // to this flow's requests.
        aisAuth = new melnevex.lib.api.PurchaseFlow(activity);
        this.purchaseInfo = catalogItem;
    }

    /**
     * Type 4 changes several paths: availability is checked through canPurchase with the catalog
     * item's code instead of checkPurchase with the option's code, and free items go to
     * purchaseLegacyById.
     */
    private boolean isSpecialType() {
        return (purchaseType == 4);
    }

    /**
     * Matches the option's purchase code against each cart entry's getName, which addToCart sets
     * to the same purchase code, so an option added once is detected on the next attempt.
     */
    private boolean isInCart(PurchaseOption item) {
        // An empty cart returns false before the loop, and a code equal to no entry's name also
        // returns false.
        if (CartDialogFragment.CartStore.getItems().isEmpty()) return false;
        String code = item.getPurchaseCode();
        for (int pos = 0; pos < CartDialogFragment.CartStore.getItems().size(); pos++) {
            if (CartDialogFragment.CartStore.getItems().get(pos).getName().equals(code))
                return true;
        }
        return false;
    }

    public void purchase(final PurchaseOption option) {
        // onPurchaseCancelled is invoked for a logged-out session before the option is routed
        // below.
        if (!SessionManager.getInstance().getSession().isLoggedIn()) onPurchaseCancelled();
        // In the special branch an INAPP option goes straight to checkLibraryAndBuy, and
        // INAPP_ONEPRICE is not treated as in-app here. A FREE method is checked before the cart
        // lookup, and any other option goes to the cart.
        if (isSpecialType()) {
            if (option.getType() == PurchaseOption.OptionType.INAPP) {
                checkLibraryAndBuy(option);
                FragmentNavigator.showToast(activity,"inAppPurchase Operation", Toast.LENGTH_LONG);
            } else if(option.getMethod().equalsIgnoreCase("FREE")){
                purchaseFree(option);
            } else {
                if (isInCart(option)) {
                    showNotAvailableDialog();
                    return;
                }
                confirmAndBuy(option);
            }
        } else if (option.getType() == PurchaseOption.OptionType.INAPP
                || option.getType() == PurchaseOption.OptionType.INAPP_ONEPRICE) {

            // Both in-app kinds go to checkStorePurchase, which picks the Google Play check or the
            // one-price call by option type.
            checkStorePurchase(purchaseInfo.getCode(), option);

        } else {

            // For the non-special types the cart test comes before the method tests, so an AIS or
            // FREE option already in the cart only shows the "already in cart" dialog. Method
            // names are compared without regard to case.
            if (isInCart(option)) {
                showNotAvailableDialog();
                return;
            }

            if (option.getMethod().equalsIgnoreCase("AIS")) {
                purchaseWithAis(option);
                return;
            }

            if(option.getMethod().equalsIgnoreCase("FREE")){
                purchaseFree(option);
                return;
            }

            confirmAndBuy(option);
        }
    }

    /**
     * Adds the option to the cart only after the server confirms it can be bought; a refusal is
     * reported by the check itself, and the empty onFailure does nothing more.
     */
    private void confirmAndBuy(PurchaseOption item) {
        if (isSpecialType()) {
            // Uses the catalog item's code rather than the option's purchase code, because the
            // audio availability API is queried per item in the special branch.
            canPurchase(purchaseInfo.getCode(), new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    addToCart(item);
                    showAddToCartDialog();

                }

                @Override
                public void onFailure() {

                }
            });
            return;
        }
        checkPurchase(item.getPurchaseCode(), new PurchaseCallback() {
            @Override
            public void onSuccess() {
                addToCart(item);
                showAddToCartDialog();
            }

            @Override
            public void onFailure() {
            }
        });
    }


    private void purchaseWithAis(final PurchaseOption purchaseOption) {
        // The listener is replaced on each call, before the busy check, so callbacks from a login
        // or purchase already running in aisAuth reach this option's handlers.
        aisAuth.setListener(new melnevex.lib.api.PurchaseFlow.Listener() {
            @Override
            public void onLoginFailure() {
            }

            @Override
            public void onLoginSuccess() {
                // After a successful login the user is asked for the code, and verifyPurchase in
                // that dialog leads on toward onTokenReady.
                showAisCodeDialog();

            }

            @Override
            public void onTokenReady() {
                showPurchaseConfirm(purchaseOption);
            }

            @Override
            public void onRedeemSuccess() {
                // A successful redeem reloads the data provider with both flags false.
                AppStateHolder.getInstance().getDataProvider().refresh(false, false);
            }
        });
        // While aisAuth is busy no new availability check is started, which keeps a second tap
        // from opening parallel dialogs.
        if (aisAuth.isBusy())
            return;

        checkPurchase(purchaseOption.getPurchaseCode(), new PurchaseCallback() {
            @Override
            public void onSuccess() {
                // A valid token skips the login and goes straight to the buy confirmation;
                // otherwise handleAisLogin asks for the number either from the network or from the
                // user.
                if (aisAuth.isTokenValid()) {
                    showPurchaseConfirm(purchaseOption);
                } else {
                    handleAisLogin();
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * A free item also passes an availability check before being added; the special type adds by
     * catalog code, the others through the PurchaseController with the option itself.
     */
    private void purchaseFree(PurchaseOption purchaseOption) {
        if (isSpecialType()) {
            canPurchase(purchaseInfo.getCode(), new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    purchaseLegacyById(purchaseInfo.getCode());
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            checkPurchase(purchaseOption.getPurchaseCode(), new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    purchaseLegacy(purchaseOption);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Asks PurchaseController to buy the option with a quantity of 1. On success the host is
     * refreshed, the success dialog is shown (as a subscription when the option reports isOwned)
     * and onPurchaseFinished runs; on failure only onPurchaseFinished runs.
     */
    private void purchaseLegacy(PurchaseOption purchaseOption) {
        new PurchaseController(activity, requestService)
                .purchase(purchaseOption, 1, new PurchaseCallback() {
                    @Override
                    public void onSuccess() {
                        onPurchaseRefresh();
                        showConfirmDialog(purchaseOption.isOwned());
                        onPurchaseFinished();
                    }

                    @Override
                    public void onFailure() {
                        onPurchaseFinished();
                    }
                });
    }

    /**
     * Adds the catalog item to the library by code. The success dialog is always shown in the
     * non-subscription form, since false is passed.
     */
    private void purchaseLegacyById(String code) {
        new PurchaseController(activity, requestService)
                .addToLibrary(code, new PurchaseCallback() {
                    @Override
                    public void onSuccess() {
                        onPurchaseRefresh();
                        showConfirmDialog(false);
                        onPurchaseFinished();
                    }

                    @Override
                    public void onFailure() {
                        onPurchaseFinished();
                    }
                });
    }


    /**
     * Shows the shared progress dialog, asks the API client whether the SKU can be bought and
     * starts the request against the activity. The result listener hides progress and calls
     * onPurchaseFinished before it reads the outcome, so the host is told the request ended even
     * when the callback goes on to another step.
     */
    private void checkPurchase(final String sku, final PurchaseCallback callback) {
        showProgress();
        AsyncRequest<StatusResult> request = ServiceManager.getInstance().getApiClient().canPurchaseProduct(sku);
        request.setListener(new ResultCallback<StatusResult>() {
            @Override
            public void onResult(RequestResult<StatusResult> result) {
                hideProgress();
                onPurchaseFinished();
                if (result.isSuccess()) {
                    StatusResult statusResult = result.getValue();
                    if (statusResult.isSuccess()) {
                        callback.onSuccess();
                    } else {
                        // A server message containing "already purchase" adds a fixed toast and a
                        // host refresh; the server's own message is then shown as a toast too, and
                        // the caller's onFailure runs in every refused case.
                        if (statusResult.getMessage().contains("already purchase")) {
                            FragmentNavigator.showToast(activity, "already purchase", Toast.LENGTH_LONG);
                            onPurchaseRefresh();
                        }
                        FragmentNavigator.showToast(activity, statusResult.getMessage(), Toast.LENGTH_LONG);
                        callback.onFailure();
                    }
                } else {
                    // A failed request, as opposed to a refusal, shows a generic connection toast
                    // and calls onFailure.
                    FragmentNavigator.showToast(activity, "Connection problems, Please try again.", Toast.LENGTH_LONG);
                    callback.onFailure();
                }
            }
        });
        request.start2(activity);
    }

    /**
     * The check goes through the audio API with the session token, the app name from StorageConfig
     * and a fixed 2, and runs on the shared requestService. A false value is treated as already
     * owned: it toasts, refreshes the host and calls onFailure. On a request failure only the
     * exception text is shown, and the callback is not called.
     */
    private void canPurchase(String sku, final PurchaseCallback callback) {
        showProgress();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest restRequest = SessionManager.getInstance().getApiClient()
                .getAudioApi()
                .requestCanPurchase(SessionManager.getInstance().getSession().getUser().getToken(), StorageConfig.appName, sku, 2);
        requestService.execute(restRequest, new RequestListener<AudioGeneralCore>() {
            @Override
            public void onRequestSuccess(AudioGeneralCore data) {
                onPurchaseFinished();
                hideProgress();
                // Reads the boolean nested in the response's data; only true proceeds to the
                // caller's onSuccess.
                if (data.getData().getValue()) {
                    callback.onSuccess();
                } else {
                    FragmentNavigator.showToast(activity, "already purchase", Toast.LENGTH_LONG);
                    onPurchaseRefresh();
                    callback.onFailure();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                onPurchaseFinished();
                hideProgress();
                Toast.makeText(activity, spiceException.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlike the shared dialog, this progress dialog is local, so hideProgress does not close it;
     * each of the two callbacks below dismisses it itself.
     */
    private void checkLibraryAndBuy(PurchaseOption purchaseItem) {

        final String widgetId = purchaseInfo.getCode();
        String sku = purchaseItem.getPurchaseCode();
        final LoadingDialogHelper progressDialog = new LoadingDialogHelper(activity);
        progressDialog.showMessage(false, AppContext.getStringOrError(activity, AppResources.StringRes.loading_message));

        // The availability request is keyed by the catalog item's code (widgetId), while the log
        // entries and BuyActivity use the option's SKU.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest restRequest = SessionManager.getInstance()
                .getApiClient()
                .getAudioApi()
                .requestCanPurchase(SessionManager.getInstance().getSession().getUser().getToken(),
                        StorageConfig.appName,
                        widgetId,
                        2);

        // Records the attempt before the request is sent, and each response records a
        // RESPONSE_CANPURCHASE entry: 200 with true or false on success, or the error's code with
        // false.
        final UserPurchaseLog userPurchaseLog = UserPurchaseLog.create(purchaseInfo, sku, UserPurchaseLog.PurchaseLogAction.BEFORE_CANPURCHASE);
        userPurchaseLog.recordAttempt();

        requestService.execute(restRequest, new ApiCallback<AudioGeneralCore>() {
            @Override
            public void onError(ApiError error) {
                // A null error still dismisses the dialog, but no log entry or toast is made.
                if (error != null) {
                    UserPurchaseLog.create(purchaseInfo, sku, UserPurchaseLog.PurchaseLogAction.RESPONSE_CANPURCHASE).recordResult(error.getCode(), false);
                    FragmentNavigator.showToast(activity, error.getMessage(), Toast.LENGTH_LONG);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(AudioGeneralCore data) {
                UserPurchaseLog purchaseLog = UserPurchaseLog.create(purchaseInfo, sku, UserPurchaseLog.PurchaseLogAction.RESPONSE_CANPURCHASE);
                progressDialog.dismiss();
                if (data.getData().getValue()) {
                    purchaseLog.recordResult(200, true);
                    launchBuyActivity(widgetId, sku, purchaseItem);
                } else {
                    purchaseLog.recordResult(200, false);
                    Toast.makeText(activity, "You already have this item on your library.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Logs the attempt for either option type, then branches. An option that is neither INAPP nor
     * INAPP_ONEPRICE stops after that log entry.
     */
    private void checkStorePurchase(String widgetId, PurchaseOption purchaseItem) {

        final UserPurchaseLog userPurchaseLog = UserPurchaseLog.create(purchaseInfo, purchaseItem.getPurchaseCode(), UserPurchaseLog.PurchaseLogAction.BEFORE_CANPURCHASE);
        userPurchaseLog.recordAttempt();

        if (purchaseItem.getType() == PurchaseOption.OptionType.INAPP) {
            FragmentNavigator.showToast(activity, "inAppPurchase Operation", Toast.LENGTH_LONG);
            // Asks the store service whether the Google Play product can be bought; a result code
            // of 0 means it can.
            ServiceHub.Companion.getInstance().getObServiceAPI().canPurchaseGooglePlayProduct(purchaseItem.getPurchaseCode(), new ResultListener<CanPurchaseProductGooglePlayRequestResult>() {
                @Override
                public void onNotModified(CanPurchaseProductGooglePlayRequestResult value) {

                }

                @Override
                public void onSuccess(CanPurchaseProductGooglePlayRequestResult value) {
                    UserPurchaseLog purchaseLog = UserPurchaseLog.create(purchaseInfo, purchaseItem.getPurchaseCode(), UserPurchaseLog.PurchaseLogAction.RESPONSE_CANPURCHASE);
                    // A null value or result skips the toast but still records 200 with false. A
                    // non-zero code shows the server message, if there is one, before the same
                    // record.
                    if (value != null && value.getResult() != null) {
                        if (value.getResult().getResultCode() == 0) {
                            purchaseLog.recordResult(200, true);
                            launchBuyActivity(widgetId, purchaseItem.getPurchaseCode(), purchaseItem);
                            return;
                        }

                        if (value.getResult().getMessage() != null) {
                            Toast.makeText(activity, value.getResult().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    purchaseLog.recordResult(200, false);
                }

                @Override
                public void onApiError(melnevex.lib.response.ApiError error) {
                    if (error != null) {
                        UserPurchaseLog.create(purchaseInfo, purchaseItem.getPurchaseCode(), UserPurchaseLog.PurchaseLogAction.RESPONSE_CANPURCHASE).recordResult(error.getCode(), false);
                        FragmentNavigator.showToast(activity, error.getErrorMessage(), Toast.LENGTH_LONG);
                    }
                }

                // Plain failures of this call produce no toast and no log entry.
                @Override
                public void onFailure(@Nullable String throwable) {
                }
            });
        } else if (purchaseItem.getType() == PurchaseOption.OptionType.INAPP_ONEPRICE) {
            FragmentNavigator.showToast(activity,"OnePrice inAppPurchase Operation", Toast.LENGTH_LONG);
            // The one-price call takes the signed-in user's id, the option's purchase code and the
            // catalog item's code, and a true nested data value allows the store purchase to go
            // ahead.
            ServiceHub.Companion.getInstance().getObUserLibraryAPI().purchaseOnePrice(SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                    purchaseItem.getPurchaseCode(),
                    purchaseInfo.getCode(), new ResultListener<ValueBooleanCore>() {
                        @Override
                        public void onNotModified(ValueBooleanCore value) {

                        }

                        @Override
                        public void onSuccess(ValueBooleanCore value) {

                            UserPurchaseLog purchaseLog = UserPurchaseLog.create(purchaseInfo, purchaseItem.getPurchaseCode(), UserPurchaseLog.PurchaseLogAction.RESPONSE_CANPURCHASE);

                            // Each part is null-checked, so a missing body or data falls through
                            // to the false record below without a toast.
                            if (value != null && value.getData() != null && value.getData().getValue()) {
                                purchaseLog.recordResult(200, true);
                                launchBuyActivity(widgetId, purchaseItem.getPurchaseCode(), purchaseItem);
                                return;
                            }
                            if (value != null && value.getError() != null) {
                                FragmentNavigator.showToast(activity, value.getError().getMessage(), Toast.LENGTH_LONG);
                            }
                            purchaseLog.recordResult(200, false);

                        }

                        @Override
                        public void onApiError(melnevex.lib.response.ApiError error) {
                            if (error != null) {
                                UserPurchaseLog.create(purchaseInfo, purchaseItem.getPurchaseCode(), UserPurchaseLog.PurchaseLogAction.RESPONSE_CANPURCHASE).recordResult(error.getCode(), false);
                                FragmentNavigator.showToast(activity, error.getErrorMessage(), Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailure(@Nullable String error) {
                        }
                    });

        }
    }

    /**
     * Logs a BEFORE_REQUEST_PURCHASE_PLAYSTORE attempt, then hands the SKU, widget id, purchase
     * type, catalog item and option to BuyActivity through intent extras.
     */
    private void launchBuyActivity(String widgetId, String sku, PurchaseOption option) {
        final UserPurchaseLog userPurchaseLog = UserPurchaseLog.create(purchaseInfo, sku, UserPurchaseLog.PurchaseLogAction.BEFORE_REQUEST_PURCHASE_PLAYSTORE);
        userPurchaseLog.recordAttempt();

        Intent intent = new Intent(activity, BuyActivity.class);
        intent.putExtra("buy_sku", sku);
        intent.putExtra("buy_widget_id", widgetId);
        intent.putExtra("buy_type", purchaseType);
        intent.putExtra("key_extra_priceinfo", purchaseInfo);
        intent.putExtra("key_extra_priceiteminfo", option);
        activity.startActivity(intent);
        // onPurchaseFinished runs as soon as BuyActivity is started, not when the billing result
        // arrives.
        onPurchaseFinished();
    }

    /**
     * Callers pass the option's isOwned value (purchaseLegacy) or false (purchaseLegacyById) as
     * isSubscription. Resources come from FragmentTabs.currentActivity rather than from this
     * flow's activity.
     */
    private void showConfirmDialog(boolean isSubscription) {
        Resources resources = FragmentTabs.currentActivity.getResources();
        hideProgress();
        // When FragmentTabs.needsRefresh is set, the data provider is reloaded before the dialog
        // appears.
        if (FragmentTabs.needsRefresh)
            AppStateHolder.getInstance().getDataProvider().refresh(false, false);
        // Marked items get a different positive button label, and the positive action below also
        // branches on isMarked.
        String positiveText = (purchaseInfo.isMarked()) ? resources.getString(AppResources.StringRes.marked_positive_button) : resources.getString(AppResources.StringRes.open_positive_button);
        String message = "";
        // The subscription branch tracks the subscription purchase and clears the authorized status.
        // Other purchases are tracked with the book details instead.
        if (isSubscription) {
            trackPurchaseEvent();
            ServiceManager.getInstance().setAuthorized(false);
            message = resources.getString(AppResources.StringRes.purchase_success_header) + "\n" +resources.getString(AppResources.StringRes.subscription_message_prefix)+ "\"" + purchaseInfo.getTitle() + "\"." + resources.getString(AppResources.StringRes.subscription_message_suffix);
        } else {
            trackPurchase(purchaseInfo);
            message = resources.getString(AppResources.StringRes.purchase_success_header) + "\n\"" + purchaseInfo.getSubtitle() + "\" " + resources.getString(AppResources.StringRes.added_message_suffix);
        }
        AlertHelper.showAlert(activity, true, resources.getString(AppResources.StringRes.purchase_success_title), message, resources.getString(AppResources.StringRes.close_button), positiveText,
         false, true, new AlertHelper.AlertCallback() {
            @Override
            public void onNegative() {
                // Closing the dialog only refreshes the host.
                onPurchaseRefresh();
            }
        }, new AlertHelper.AlertAction() {
            @Override
            public void onPositive() {
                onPurchaseRefresh();

                // For a marked item the data provider is fully reloaded (true, true) instead of
                // opening a cover.
                if (purchaseInfo.isMarked()) {
                    AppStateHolder.getInstance().getDataProvider().refresh(true, true);
                } else {

                    // Only a BookInfo payload can be opened in a CoverOpenDialog; any other
                    // payload falls back to a full reload.
                    if (purchaseInfo != null && purchaseInfo.getInfo() instanceof BookInfo) {
                        BookInfo book = (BookInfo) purchaseInfo.getInfo();
                        CoverOpenDialog coverOpenDialog = new CoverOpenDialog(activity);
                        coverOpenDialog.setCanceledOnTouchOutside(false);
                        // Maps the purchase type to the book's magazine type before opening it: 1
                        // gives 1, 2 gives 0, 3 gives 2, and anything else, including the special
                        // type 4, gives 1.
                        if (purchaseType == 1) {
                            book.setMagazineType(1);
                        } else if (purchaseType == 2) {
                            book.setMagazineType(0);
                        } else if (purchaseType == 3) {
                            book.setMagazineType(2);
                        } else {
                            book.setMagazineType(1);
                        }

                        // Falls back to FragmentTabs.currentActivity when this flow's activity is
                        // null.
                        coverOpenDialog.openCover(activity != null ? activity : FragmentTabs.currentActivity, book, book.isMatureContent(), true);
                    } else {
                        AppStateHolder.getInstance().getDataProvider().refresh(true, true);
                    }


                }
            }
        });
    }

    /**
     * Tracking needs the activity to be a BaseActivity; a failed cast or any tracker exception is
     * swallowed, so tracking never interrupts the purchase dialogs.
     */
    private void trackPurchaseEvent() {
        try {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.getTracker().trackSubscriptionPurchased(purchaseInfo.getTitle(), purchaseInfo.getCode());
        } catch (Exception e) {
            // do nothing.
        }
    }


    /**
     * Closes the shared progress dialog left open by the availability check, tracks the purchase
     * and shows the "added to cart" alert. Its onNegative action opens the cart, and no positive
     * action is set.
     */
    private void showAddToCartDialog() {
        hideProgress();
        Resources resources = AppContext.resourcesFor(activity);
        String title = resources.getString(AppResources.StringRes.cart_dialog_title);
        String message = "\"" + purchaseInfo.getTitle() + "\"" + resources.getString(AppResources.StringRes.added_to_cart_suffix);
        trackPurchase(purchaseInfo);
        AlertHelper.showAlert(activity, true, title, message, resources.getString(AppResources.StringRes.view_cart_button), resources.getString(AppResources.StringRes.close_button), true, true, new AlertHelper.AlertCallback() {
            @Override
            public void onNegative() {
                showCart();
            }
        }, null);
    }

    /**
     * Shown instead of adding when isInCart finds the option; it hides progress, offers the same
     * view-cart action and does not track a purchase.
     */
    private void showNotAvailableDialog() {
        hideProgress();
        Resources resources = AppContext.resourcesFor(activity);
        String title = resources.getString(AppResources.StringRes.cart_dialog_title);
        String message = "\"" + purchaseInfo.getTitle() + "\"" + resources.getString(AppResources.StringRes.already_in_cart_suffix);
        AlertHelper.showAlert(activity, true, title, message, resources.getString(AppResources.StringRes.view_cart_button), resources.getString(AppResources.StringRes.close_button), true, true, new AlertHelper.AlertCallback() {
            @Override
            public void onNegative() {
                showCart();
            }
        }, null);
    }

    /**
     * Sends title, category, author, the book type name for purchaseType and the item code to the
     * tracker. The category is the title unless purchaseType is 2 or 3, where the subtitle is
     * used; for example, purchaseType 3 sends getSubtitle as the category.
     */
    private void trackPurchase(CatalogItem bookInfo) {
        try {
            BaseActivity baseActivity = (BaseActivity) activity;
            String title = bookInfo.getTitle();
            String author = bookInfo.getAuthor();
            String widgetId = bookInfo.getCode();
            String type = DeviceInfo.getBookTypeName(purchaseType);
            String category;
            if (purchaseType != 2 && purchaseType != 3)
                category = bookInfo.getTitle();
            else category = bookInfo.getSubtitle();

            baseActivity.getTracker().trackPurchase(title, category, author, type, widgetId);
        } catch (Exception e) {
            // do nothing.
        }
    }

    /**
     * An empty CartStore only shows a short toast; otherwise a new CartDialogFragment is shown on
     * the activity's fragment manager with an empty tag.
     */
    private void showCart() {
        if (CartDialogFragment.CartStore.getItems().isEmpty()) {
            Toast.makeText(activity, "Your Shopping Cart is empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        CartDialogFragment cartDialogFragment = new CartDialogFragment(activity, requestService);
        cartDialogFragment.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * An owned option is stored as a "Subscribe" pay item carrying its own quantity, and any other
     * option as a "Book" pay item with quantity 1.
     */
    private void addToCart(PurchaseOption item) {
        final PayItemInfo payItem;
        if (item.isOwned()) {
            payItem = new PayItemInfo(item.getPurchaseCode(), item.getQuantity(), "Subscribe");
        } else payItem = new PayItemInfo(item.getPurchaseCode(), 1, "Book");
        // The anonymous entry reads the option and catalog item at call time rather than copying
        // values, so later changes to those objects show up in the cart.
        CartDialogFragment.CartStore.addItem(new CartDialogFragment.CartItem() {
            @Override
            public String getCurrency() {
                return item.getCurrency();
            }

            @Override
            public int getPrice() {
                return item.getPrice();
            }

            @Override
            public String getName() {
                // The purchase code doubles as the entry's name, which is the key isInCart
                // compares against.
                return item.getPurchaseCode();
            }

            @Override
            public String getSubtitle() {
                return item.getTitle();
            }

            @Override
            public String getImageUrl() {
                return purchaseInfo.getCoverUrl();
            }

            @Override
            public String getTitle() {
                return purchaseInfo.getTitle();
            }

            @Override
            public String getParentCode() {
                // The parent code is filled with the catalog item's author.
                return purchaseInfo.getAuthor();
            }

            @Override
            public String getCode() {
                return purchaseInfo.getCode();
            }

            // Maps the catalog item's type to the cart's numbering: 1 and 5 give 1, 2 gives 0, 3
            // gives 2 and 4 gives 3, with 1 for any other value; for example, type 4 yields 3.
            @Override
            public int getType() {
                int type = purchaseInfo.getType();
                if (type == 1) {
                    return 1;
                }
                if (type == 4) {
                    return 3;
                }
                if (type == 2) {
                    return 0;
                }
                if (type == 3) {
                    return 2;
                }
                if (type == 5) {
                    return 1;
                }
                return 1;
            }
        }, payItem);

        FragmentNavigator.showToast(activity,"saveListPaymentToCart", Toast.LENGTH_LONG);
    }

    /* dialogs */
    private void showProgress() {
        // Reusing one dialog instance means repeated checks show the same window instead of
        // stacking new ones.
        if (progressDialog == null)
            progressDialog = new LoadingDialogHelper(activity);
        progressDialog.showMessage(false, activity.getResources().getString(AppResources.StringRes.loading_message));
    }

    private void hideProgress() {
        // Safe to call when nothing is showing, so the result handlers can call it without
        // tracking state.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Collects the code for aisAuth.verifyPurchase. The phone field is pre-filled from
     * aisAuth.getMsisdn, and the roaming note is hidden.
     */
    private void showAisCodeDialog() {

        final Dialog dialog = new Dialog(activity, AppResources.StyleIds.ais_dialog);
        dialog.setContentView(AppResources.Layout.ais_code_dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        final EditText phoneET = (EditText) dialog.findViewById(AppResources.Id.ais_phone_edit);
        phoneET.setText(aisAuth.getMsisdn());
        final EditText codeET = (EditText) dialog.findViewById(AppResources.Id.ais_code_edit);
        TextView titleTV = (TextView) dialog.findViewById(AppResources.Id.ais_code_title);
        titleTV.setText("Enter AIS Code");
        TextView roaming = (TextView) dialog.findViewById(AppResources.Id.ais_code_note);
        roaming.setVisibility(View.GONE);
        Button okButton = (Button) dialog.findViewById(AppResources.Id.ok_button);
        Button cancelButton = (Button) dialog.findViewById(AppResources.Id.cancel_button);
        TextView tipName = (TextView) dialog.findViewById(AppResources.Id.ais_code_label);
        tipName.setText("code");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msIsdn = phoneET.getText().toString();
                String aisCode = codeET.getText().toString();

                // The number is checked with BookFileUtils.isLocalNumber before the code, and a
                // failing check returns without dismissing, so the user can correct the entry.
                if (!BookFileUtils.isLocalNumber(msIsdn)) {
                    Toast.makeText(activity, "Invalid mobile number.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (aisCode == null) {
                    Toast.makeText(activity, "invalide code", Toast.LENGTH_SHORT).show();
                    return;
                }


                aisAuth.verifyPurchase(aisCode);

                // The dialog closes only after verifyPurchase has been requested; the outcome
                // arrives through the listener set in purchaseWithAis.
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Builds the text from the option's title and adds a billing note picked by
     * aisAuth.getUserType: 0 gets the statement note, 1 gets the balance note, and any other value
     * gets no note.
     */
    private void showPurchaseConfirm(PurchaseOption purchaseOption) {
        final String sku = purchaseOption.getPurchaseCode();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String msg = "Do you want to buy  " +
                purchaseOption.getTitle() + "(excluded VAT)";
        int type = aisAuth.getUserType();
        if (type == 0) {
            msg += "\n\n**The content fee will be charged on your statement.";
        } else if (type == 1) {
            msg += "\n\n**The content fee will be deducted from your account balance.";

        }
        // Not cancelable, so the user must choose Buy, which asks aisAuth to purchase the SKU, or
        // Cancel.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Buy",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                aisAuth.requestPurchase(sku);
                            }
                        }
                )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        builder.setTitle("Confirm Your Purchase");
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * With a mobile data connection the number is requested from aisAuth directly; otherwise the
     * user types it into showAisNumberDialog.
     */
    private void handleAisLogin() {
        if (BookFileUtils.isMobileConnected(activity))
            aisAuth.requestMsisdn();
        else {
            showAisNumberDialog();
        }

    }

    /**
     * The field accepts at most 10 characters with phone input. A valid number is passed to
     * aisAuth.loadUserType in purchase mode.
     */
    private void showAisNumberDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(AppResources.Layout.ais_number_dialog, null);
        Button okButton = (Button) customView.findViewById(AppResources.Id.ok_button);
        TextView titleTV = (TextView) customView.findViewById(AppResources.Id.ais_number_title);
        titleTV.setText("Please enter your AIS mobile number");
        final EditText phoneEdit = (EditText) customView.findViewById(AppResources.Id.ais_number_edit);
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        phoneEdit.setHint("08xxxxxxxx");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);


        alertDialog.setView(customView);

        final AlertDialog dialog = alertDialog.create();
        // Setting OK Button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msIsdn = phoneEdit.getText().toString();
                if (!BookFileUtils.isLocalNumber(msIsdn)) {
                    Toast.makeText(activity, "invalid mobile number.", Toast.LENGTH_SHORT).show();
                } else {
                    aisAuth.loadUserType(msIsdn, melnevex.lib.api.PurchaseFlow.MODE_PURCHASE);

                    Toast.makeText(activity, "Please wait a moment.", Toast.LENGTH_SHORT).show();
                }

                // Runs after both branches, so an invalid number closes the dialog too and the
                // user must start the purchase again.
                dialog.dismiss();
            }
        });


        // Showing Alert Message
        dialog.show();
    }

    /**
     * Called after availability refusals of an already-bought item, after successful legacy
     * purchases and from the success dialog's buttons.
     */
    public abstract void onPurchaseRefresh();
    /**
     * Can run more than once per purchase; for example, a free item triggers it in checkPurchase
     * and again in the PurchaseController result.
     */
    public abstract void onPurchaseFinished();
    /**
     * Called from purchase when the session is not logged in.
     */
    public abstract void onPurchaseCancelled();
}
