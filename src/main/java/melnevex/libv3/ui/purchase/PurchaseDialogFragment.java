/*
 * Shows a dialog with a cover, title and subtitle header above a list of purchase options for one
 * catalog item, and starts a purchase or opens the item when a row's cover is tapped. onCreateView
 * runs the setup once: it checks whether the item is already in the user's library, binds views,
 * builds the adapter over the shared items list, loads options and refreshes the list. An owned
 * item gets a single Read row; otherwise options come from a server request, and for types 2 and 3
 * subscription options are appended after a second request. Each store row then asks the billing
 * helper for its live price and refreshes the list when the answer arrives. A separate catalog
 * lookup decides whether the info button is shown, and the request service is started in onStart
 * and stopped in onStop.
 */
package melnevex.libv3.ui.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.libv3.service.play.billing.BillingHelper;
import melnevex.libv3.servicev4.PurchaseServiceHolder;
import melnevex.libv3.servicev4.purchase.item.CouponPurchase;
import melnevex.libv3.servicev4.purchase.item.PurchaseItem;
import melnevex.libv3.servicev4.purchase.item.PurchaseOptions;
import melnevex.libv3.servicev4.purchase.item.PurchaseOptionsResponse;
import melnevex.libv3.servicev4.purchase.item.StorePurchase;
import melnevex.libv3.servicev4.purchase.item.SubscriptionOptions;
import melnevex.libv3.servicev4.purchase.item.SubscriptionOptionsResponse;
import melnevex.libv3.servicev4.purchase.item.UserPurchaseLog;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.ui.product.model.catalog.CatalogItem;
import melnevex.libv3.ui.product.model.purchase.CarrierOption;
import melnevex.libv3.ui.product.model.purchase.FreeOption;
import melnevex.libv3.ui.product.model.purchase.FreeTierOption;
import melnevex.libv3.ui.product.model.purchase.PlayStoreOption;
import melnevex.libv3.ui.product.model.purchase.PurchaseOption;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.PurchaseInfoDialog;

public class PurchaseDialogFragment extends BaseFragment {

    /**
     * Runs the RoboSpice requests for purchase and subscription options; it is bound to the
     * activity in onStart and stopped in onStop.
     */
    private ApiRequestService requestService = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    /**
     * Chooses the endpoints: 2 and 3 use magazine purchase options followed by subscription
     * options, and the others use plain purchase options; in the catalog lookup 1 and 4 pick the
     * issue and audio fetches, and all other values fetch a book.
     */
    private int type;
    private CatalogItem book;
    /**
     * Backing list of the adapter; every loader appends to this same instance and then calls
     * refreshContainer, so it must never be replaced.
     */
    private List<PurchaseOption> items = new ArrayList<>();

    private ImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView infoButton;
    /**
     * Set once in onCreateView; when true the list holds the Read row and tapping a cover opens
     * the item instead of buying.
     */
    private boolean owned;
    /**
     * Read by refreshAfterPurchase without a null check, so it must be set before a purchase flow
     * reports a refresh.
     */
    private ContentActionListener purchaseListener;

    /**
     * Kept across onCreateView calls so the layout, adapter and requests are created only the
     * first time the view is asked for.
     */
    private View rootView;

    private ArrayAdapter<PurchaseOption> adapter;

    public PurchaseDialogFragment(int type) {
        this.type = type;
    }

    /**
     * Must run before the view is created, because onCreateView, setupAdapter and all loaders read
     * the book.
     */
    public void setBook(CatalogItem book) {
        this.book = book;
    }

    @Override
    public void onStart() {
        // onStart can run again after onStop, so the service is started only when it is not
        // already running.
        if (!requestService.isStarted()) {
            requestService.start(getActivity());
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        if (requestService.isStarted()) {
            requestService.shouldStop();
        }

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(AppResources.Layout.purchase_dialog, container, false);

            // Needs a session with a user and token; the user id scopes the library check to the
            // signed-in user.
            owned = DownloadedBookManager.getInstance2().isAvailableOnLibrary2(getActivity(), type, book.getCode(), SessionManager.getInstance().getSession().getUser().getToken().getUserId());

            // Order matters: setupAdapter needs the bound views, and the loaders call
            // refreshContainer, which needs the adapter.
            bindViews(rootView);
            setupAdapter();
            loadItems();
            refreshContainer();
        }

        return rootView;
    }

    private void bindViews(View root) {
        coverImage = (ImageView) root.findViewById(AppResources.Id.cover_image);
        titleText = (TextView) root.findViewById(AppResources.Id.title_text);
        subtitleText = (TextView) root.findViewById(AppResources.Id.subtitle_text);
        listView = (ListView) root.findViewById(AppResources.Id.purchase_list);
        infoButton = (ImageView) root.findViewById(AppResources.Id.info_button);
        progressBar = (ProgressBar) root.findViewById(AppResources.Id.progress_bar);
    }

    /**
     * Sets up a billing helper, then queries details for the option's purchase code and takes the
     * first entry of DETAILS_LIST. The option shows that entry's price, or "Consume" when its code
     * is among the user's in-app purchases, and the list is refreshed. An empty details list or a
     * setup failure leaves the option as it was.
     */
    private void checkBillingPurchase(final PlayStoreOption option) {
        final BillingHelper helper = new BillingHelper(FragmentTabs.currentActivity, 0);
        helper.setListener(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                helper.getSkuDetails(option.getPurchaseCode(), new BillingHelper.QueryListener() {
                    @Override
                    public void onResult(Bundle skuDetails) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        if (responseList != null && responseList.size() > 0) {
                            String thisResponse = responseList.get(0);
                            try {
                                org.json.JSONObject object = new org.json.JSONObject(thisResponse);
                                String price = object.getString("price");

                                // Trace: purchases ["a","b"] and code "b" set the price on "a",
                                // then "Consume" on "b" and stop; code "c" ends with the price; no
                                // purchases gives the price directly.
                                if(getInAppPurchaseList(helper).size() > 0) {
                                    for(String product: getInAppPurchaseList(helper)) {
                                        if(product.equalsIgnoreCase(option.getPurchaseCode())){
                                            option.setPriceText("Consume");
                                            break;
                                        }else{
                                            option.setPriceText(price);
                                        }
                                    }
                                }else{
                                    option.setPriceText(price);
                                }

                                // Set to -404 on both the success and the error path before
                                // refreshing.
                                option.setPrice(-404);
                                refreshContainer();

                            } catch (Exception e) {
                                e.printStackTrace();
                                option.setPrice(-404);
                                option.setPriceText("N/A");
                                refreshContainer();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });

        helper.startSetup();

    }

    /**
     * An owned item gets the Read row; otherwise the server options are requested. For types 2 and
     * 3 subscription options are loaded after either path, and the progress bar is hidden by
     * whichever request finishes last.
     */
    protected void loadItems() {
        if (owned) {
            // For types 2 and 3 the subscription rows are still appended below this row.
            items.add(createSingleIssueItem());

            if (type == 2 || type == 3) {
                loadPurchaseInfo(book.getCode());
            }
        } else {
            sendPurchaseRequest(new RequestListener() {
                @Override
                public void onRequestSuccess(Object o) {
                    handleOptions((PurchaseOptionsResponse) o);
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    // Even after the toast, types 2 and 3 go on to the subscription request, whose
                    // callbacks hide the progress bar.
                    FragmentNavigator.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);

                    if (type == 2 || type == 3) {
                        loadPurchaseInfo(book.getCode());
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                public void handleOptions(PurchaseOptionsResponse response) {
                    // The list is cleared only when the response carries data; a null response
                    // keeps the rows already present.
                    if (response != null && response.getData() != null) {
                        items.clear();
                    PurchaseOptions options = response.getData();
                    addSummaryItems(options);
                    }

                    // For types 2 and 3 the progress bar stays until the subscription request
                    // answers.
                    if (type == 2 || type == 3) {
                        loadPurchaseInfo(book.getCode());
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, book.getCode());
        }


        // Runs in both the owned and the not-owned path; it controls the info button.
        requestMeFreeInfo(book.getCode(), type, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleFreeInfo((ObMeFreeRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleFreeInfo(ObMeFreeRequestResult result) {
                final String message;
                if (type == 4) {
                    message = book.getCode();
                } else if (type == 2) {
                    message = book.getAuthor();
                } else {
                    message = book.getCode();
                }

                if (message == null || message.isEmpty()) {
                    infoButton.setVisibility(View.GONE);
                } else {
                    infoButton.setVisibility(View.VISIBLE);
                }

                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(message);
                    }
                });
            }
        });
    }

    /**
     * Appends subscription rows after the existing ones, each marked with true: carriers, free
     * items, then store items, each of which starts its own price check. For test users each
     * carrier may be followed by one sandbox coupon.
     */
    private void addPurchaseItems(SubscriptionOptions options) {
        if ((options.getOthers() != null && !options.getOthers().isEmpty())) {
            for (melnevex.libv3.servicev4.purchase.item.PurchaseOption purchaseOption : options.getOthers()) {
                items.add(new CarrierOption(purchaseOption, true));


                // Sandbox
                if (SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest() && (options.getSandbox() != null) && (!options.getSandbox().isEmpty())) {
                    for (CouponPurchase coupon : options.getSandbox()) {
                        // Trace: a carrier with issue amount 3 and coupons of amounts 1, 3, 3 adds
                        // only the first coupon of amount 3 after that carrier.
                        if (purchaseOption.getIssueAmount() == coupon.getIssueAmount()) {
                            items.add(new FreeTierOption(coupon, true));
                            break;
                        }
                    }
                }

            }
        }

        if (options.getFree() != null && !options.getFree().isEmpty()) {
            for (PurchaseItem free : options.getFree()) {
                items.add(new FreeOption(free, true));
            }
        }

        if (options.getGoogle() != null && !options.getGoogle().isEmpty()) {
            for (StorePurchase google : options.getGoogle()) {
                PlayStoreOption option = new PlayStoreOption(google, true, false);
                items.add(option);
                // Refreshing before the price check shows the row with its server text while the
                // billing query runs.
                refreshContainer();

                // Start Check Google Play
                checkBillingPurchase(option);
                // End Check Google Play

            }
        }

        refreshContainer();

    }

    /**
     * Reads INAPP_PURCHASE_ITEM_LIST from the helper's purchases bundle; a null bundle or key
     * gives an empty list, never null.
     */
    private List<String> getInAppPurchaseList(BillingHelper helper) {
        List<String> purchaseItemList = new ArrayList<>();

        Bundle iapItemList = helper.getPurchases();
        if (iapItemList != null) {

            if (iapItemList.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null && iapItemList.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size() > 0) {
                purchaseItemList.addAll(iapItemList.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
            }
        }
        return purchaseItemList;
    }

    /**
     * Builds the row shown for an owned item: description "Single Issue(subtitle)", text Read,
     * price 0, quantity 1 and type OTHERS.
     */
    private PurchaseOption createSingleIssueItem() {
        PurchaseOption option = new PurchaseOption() {
            @Override
            public String getDescription() {
                return "Single Issue(" + book.getSubtitle() + ")";
            }

            @Override
            public List<Integer> getIconResIds() {
                return new ArrayList<>();
            }

            @Override
            public OptionType getType() {
                return PurchaseOption.OptionType.OTHERS;
            }

            @Override
            public String getTitle() {
                return "";
            }

            @Override
            public String getPurchaseId() {
                // Returns null as purchase id, so code reading ids from this row must allow null.
                return null;
            }

            @Override
            public String getPriceText() {
                return "Read";
            }

            @Override
            public String getPurchaseCode() {
                // The empty purchase code and OTHERS type keep this row out of the purchase log in
                // the click handler.
                return "";
            }

            @Override
            public boolean isOwned() {
                return false;
            }

            @Override
            public String getMethod() {
                return "";
            }

            @Override
            public int getPrice() {
                return 0;
            }

            @Override
            public int getQuantity() {
                return 1;
            }

            @Override
            public String getCurrency() {
                return "";
            }
        };

        return option;
    }

    /**
     * Appends the summary rows from single-valued fields, each marked with false: carriers, one
     * free option, a one-price store option, a regular store option, and a sandbox option for test
     * users.
     */
    private void addSummaryItems(PurchaseOptions options) {
        if ((options.getOthers() != null) && (!options.getOthers().isEmpty())) {
            for (melnevex.libv3.servicev4.purchase.item.PurchaseOption purchaseOption : options.getOthers()) {
                items.add(new CarrierOption(purchaseOption, false));
            }
        }

        if (options.getFree() != null) {
            items.add(new FreeOption(options.getFree(), false));
        }

        if (options.getGoogleOnePrice() != null) {
            StorePurchase google = options.getGoogleOnePrice();
            PlayStoreOption option = new PlayStoreOption(google, false, true);
            // For example, a title "Monthly" becomes "One price : Monthly".
            option.setTitle("One price : " + option.getTitle());
            items.add(option);
            refreshContainer();

            // Start Check Google Play
            checkBillingPurchase(option);
            // End Check Google Play
        }
        if (options.getGoogle() != null) {

            StorePurchase google = options.getGoogle();
            PlayStoreOption option = new PlayStoreOption(google, false, false);
            items.add(option);
            refreshContainer();

            // Start Check Google Play
            checkBillingPurchase(option);
            // End Check Google Play

        }

        if (SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest() && options.getSandbox() != null) {
            items.add(new FreeTierOption(options.getSandbox(), false));
        }

        refreshContainer();
    }

    /**
     * Returns the live list, so subclasses can fill it before the adapter exists.
     */
    protected List<PurchaseOption> getItems() {
        return items;
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Needs setupAdapter to have run; every caller runs after onCreateView built the adapter.
     */
    protected void refreshContainer() {
        adapter.notifyDataSetChanged();
    }

    private void setupAdapter() {
        // Resource 0 is passed because getView always builds its own PurchaseItemView rows.
        adapter = new ArrayAdapter<PurchaseOption>(FragmentTabs.currentActivity, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list passes one in.
                if (convertView == null) {
                    convertView = new PurchaseItemView(getContext());
                }

                final View root = convertView;
                if (getItem(position) != null) {
                    ((PurchaseItemView) root).bind(getItem(position), isPendingPurchase(getItem(position)));
                    ((PurchaseItemView) root).getCoverView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (owned) {
                                // Looks up the library record by issue code for the current user
                                // and opens it in the cover dialog.
                                UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceManager.getInstance().getStatus().getUserId()).getUserLibraryInfoByIssueCode(book.getCode());
                                CoverOpenDialog coverOpenDialog = new CoverOpenDialog(getActivity());
                                coverOpenDialog.setCanceledOnTouchOutside(false);
                                coverOpenDialog.openCover(getActivity(), userLibraryInfo, userLibraryInfo.isMatureContent(), true);
                            } else {

                                if (getItem(position).getType() == PurchaseOption.OptionType.INAPP_ONEPRICE ||
                                        getItem(position).getType() == PurchaseOption.OptionType.INAPP) {

                                    // The click is logged only for the two store types, before the
                                    // purchase starts.
                                    UserPurchaseLog.create(book, getItem(position).getPurchaseCode(), UserPurchaseLog.PurchaseLogAction.USER_CLICK_BUY_BUTTON).recordAttempt();

                                }
                                // A new PurchaseFlow is made for each click.
                                createActionHandler().purchase(getItem(position));

                            }
                        }
                    });
                }

                return convertView;
            }

            // True only for store rows whose price text is exactly "PENDINGPRICE"; once
            // checkBillingPurchase sets a price, "Consume" or "N/A", the row is no longer pending.
            // A null price text would make equals throw.
            private boolean isPendingPurchase(PurchaseOption option) {
                boolean isGoogle = option.getType() == PurchaseOption.OptionType.INAPP ||
                        option.getType() == PurchaseOption.OptionType.INAPP_ONEPRICE;
                boolean isPending = option.getPriceText().equals("PENDINGPRICE");

                return isGoogle && isPending;
            }
        };

        // The header is filled here and the progress bar shown until a loader hides it.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Glide.with(FragmentTabs.currentActivity).load(book.getCoverUrl()).into(coverImage);
        titleText.setText(book.getTitle());
        subtitleText.setText(book.getSubtitle());
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used by subclasses that load no items and so never reach the loaders that hide it.
     */
    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void createContent() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Tells the screen that opened the options that a purchase went through. The screen hands its
     * listener in with setPurchaseListener, as the fragment manager takes no anonymous fragment.
     */
    public void refreshAfterPurchase() {
        purchaseListener.onShow();
    }

    public void setPurchaseListener(ContentActionListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Shows the info dialog with a title from resources, the given text and this fragment's type.
     */
    private void showInfoDialog(String clientCode) {
        PurchaseInfoDialog purchaseDialog = new PurchaseInfoDialog(FragmentTabs.currentActivity);
        purchaseDialog.show(FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.info_dialog_title), clientCode, type);
    }

    /**
     * Asks for subscription options keyed by the book's author field, the app name and the access
     * token. Success and failure both hide the progress bar; only a response with data adds rows.
     */
    private void loadPurchaseInfo(String code) {

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = PurchaseServiceHolder.getInstance().getFactory().getSubscriptionOptions(book.getAuthor(), StorageConfig.appName, SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());

        requestService.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleSubscriptionOptions((SubscriptionOptionsResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                FragmentNavigator.showToast(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                progressBar.setVisibility(View.GONE);
            }

            public void handleSubscriptionOptions(SubscriptionOptionsResponse response) {
                progressBar.setVisibility(View.GONE);
                if (response != null && response.getData() != null) {
                    SubscriptionOptions options = response.getData();
                    addPurchaseItems(options);
                }
            }
        });


    }

    /**
     * Types 2 and 3 use the magazine endpoint with author and code; other types use the plain
     * endpoint with code only. The listener receives the result.
     */
    private void sendPurchaseRequest(RequestListener<PurchaseOptionsResponse> listener, String postCode) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
        if (type == 2 || type == 3) {
            request = PurchaseServiceHolder.getInstance().getFactory().getMagazinePurchaseOptions(book.getAuthor(), book.getCode(), StorageConfig.appName, SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());
        } else {
            request = PurchaseServiceHolder.getInstance().getFactory().getPurchaseOptions(book.getCode(), StorageConfig.appName, SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());
        }

        requestService.execute(request, listener);
    }

    /**
     * Returns at once unless the configured app name resource equals StorageConfig.appName.
     * Otherwise the type argument picks the issue, audio or book lookup; only success changes the
     * UI, by binding the info button, while not-modified, failure and API error do nothing.
     */
    public void requestMeFreeInfo(String code, int type, RequestListener<ObMeFreeRequestResult> listener) {

        String chkApp = FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.free_info_app_name);
        if (!chkApp.equals(StorageConfig.appName))
            return;
        if (type == 1) {
            ServiceHub.Companion.getInstance().getObMeClientCatalogServiceAPI().fetchMagazineIssue(code, new ResultListener() {
                @Override
                public void onSuccess(Object data) {
                    bindActionButton((ObMeFreeRequestResult) data);
                }

                @Override
                public void onNotModified(Object data) {
                    handleResult((ObMeFreeRequestResult) data);
                }

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                }

                public void bindActionButton(ObMeFreeRequestResult result) {
                    // Uses the fragment's own type: 2 shows the author field, any other type the
                    // code.
                    final String message;
                    if (PurchaseDialogFragment.this.type == 4) {
                        message = book.getCode();
                    } else if (PurchaseDialogFragment.this.type == 2) {
                        message = book.getAuthor();
                    } else {
                        message = book.getCode();
                    }

                    // For example, type 2 with an empty author hides the button.
                    if (message == null || message.isEmpty()) {
                        infoButton.setVisibility(View.GONE);
                    } else {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    // The click shows the text chosen above in the info dialog.
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog(message);
                        }
                    });
                }

                public void handleResult(ObMeFreeRequestResult result) {

                }
            });
        } else if (type == 4) {
            ServiceHub.Companion.getInstance().getObMeClientCatalogServiceAPI().fetchAudio(code, new ResultListener() {
                @Override
                public void onSuccess(Object data) {
                    bindActionButton((ObMeFreeRequestResult) data);
                }

                @Override
                public void onNotModified(Object data) {
                    handleResult((ObMeFreeRequestResult) data);
                }

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                }

                public void bindActionButton(ObMeFreeRequestResult result) {
                    // Binds the button by the same rule as the issue lookup.
                    final String message;
                    if (PurchaseDialogFragment.this.type == 4) {
                        message = book.getCode();
                    } else if (PurchaseDialogFragment.this.type == 2) {
                        message = book.getAuthor();
                    } else {
                        message = book.getCode();
                    }

                    if (message == null || message.isEmpty()) {
                        infoButton.setVisibility(View.GONE);
                    } else {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog(message);
                        }
                    });
                }

                public void handleResult(ObMeFreeRequestResult result) {

                }
            });

        } else {
            ServiceHub.Companion.getInstance().getObMeClientCatalogServiceAPI().fetchBook(code, new ResultListener() {
                @Override
                public void onSuccess(Object data) {
                    bindActionButton((ObMeFreeRequestResult) data);
                }

                @Override
                public void onNotModified(Object data) {
                    handleResult((ObMeFreeRequestResult) data);
                }

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                }

                public void bindActionButton(ObMeFreeRequestResult result) {
                    // Binds the button by the same rule as the issue lookup.
                    final String message;
                    if (PurchaseDialogFragment.this.type == 4) {
                        message = book.getCode();
                    } else if (PurchaseDialogFragment.this.type == 2) {
                        message = book.getAuthor();
                    } else {
                        message = book.getCode();
                    }

                    if (message == null || message.isEmpty()) {
                        infoButton.setVisibility(View.GONE);
                    } else {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog(message);
                        }
                    });
                }

                public void handleResult(ObMeFreeRequestResult result) {

                }
            });

        }

    }

    /**
     * Builds the purchase flow for a row: a refresh calls the screen's listener, a finish closes
     * this fragment, and a cancel shows "Please Login", opens login and closes this fragment.
     */
    private PurchaseFlow createActionHandler() {
        return new PurchaseFlow(FragmentTabs.currentActivity, requestService, type, book) {
            @Override
            public void onPurchaseRefresh() {
                refreshAfterPurchase();
            }

            @Override
            public void onPurchaseFinished() {
                FragmentNavigator.closeFragment(PurchaseDialogFragment.this, true);
            }

            @Override
            public void onPurchaseCancelled() {
                FragmentNavigator.showToast(getActivity(), "Please Login", Toast.LENGTH_SHORT);
                AppStateHolder.getInstance().getDataProvider().showLogin(false);
                FragmentNavigator.closeFragment(PurchaseDialogFragment.this, true);
            }
        };
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The style must be set before super.show so the dialog has no title; both show overloads
        // do this.
        setStyle(STYLE_NO_TITLE, AppResources.StyleIds.purchase_dialog);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(STYLE_NO_TITLE, AppResources.StyleIds.purchase_dialog);
        return super.show(transaction, tag);
    }
}
