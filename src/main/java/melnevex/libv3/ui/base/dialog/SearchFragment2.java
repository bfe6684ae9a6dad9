/*
 * An Android search screen: the user types a keyword, picks a content category from a popup (which
 * sets searchType), and results are shown by swapping a child fragment into the R.id.fs container.
 * Book and magazine searches take two steps: a meta search fills metaIssues with codes, then
 * fetchItemsByCodes loads the full items and turns them into rows in resultItems for
 * SearchListFragment. Audio search and the widget (course) search go through spiceManager, which
 * onStart starts and onStop stops, so requests only work between those calls. Tapping an audio
 * item plays its sample on the MediaPlayer shared through MediaPlayerHolder; MusicService is
 * paused while the sample plays and resumed afterwards if it had been playing. initViews must run,
 * through onCreateView, before search() is called, because search() relies on loadingDialog,
 * keywordInput and resultCountView.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.api.ServiceUrls;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioCatalogAPIService;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfoCore;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleItem;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.audio.AudioOfflineHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.BookItemInfo;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.ContentActionListener;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineInfo;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.MetaBookRequestResult;
import melnevex.libv3.service.shop.MetaMagazineIssueInfo;
import melnevex.libv3.service.shop.MetaMagazineRequestResult;
import melnevex.libv3.service.shop.SearchInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneItemInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.feature.book.SearchInfoItem;
import melnevex.libv3.ui.book.callback.BookActionListener;
import melnevex.libv3.ui.purchase.PurchaseListFragment;
import melnevex.libv3.ui.product.model.catalog.ObAudioCatalogItem;
import melnevex.libv3.utilities.AppContext;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.MediaPlayerHolder;
import melnevex.libv3.utilities.ShopItemController;
import services.tk.ui.MyShelfFragment;

public class SearchFragment2 extends BaseFragmentHost {

    /**
     * Inflated only on the first onCreateView call; later calls return this same view, so the
     * keyword text and the result views persist across view recreation.
     */
    protected View rootView;

    // 1 = books, 2 = magazines, 4 = audio books, 7 = widget search
    private int searchType = 1;

    /**
     * Text of the most recent search, copied from keywordInput when a search starts; it is handed
     * to the result and hint fragments.
     */
    private String keyword = "";

    /**
     * Codes copied from metaIssues by fetchItemsByCodes; the result handlers match returned items
     * against this list, so only requested codes become rows.
     */
    private List<String> itemCodes = new ArrayList<String>();

    /**
     * Meta results from searchBooks or searchMagazines; each of those clears it before its request
     * and appends to it in its success handler.
     */
    private List<MetaMagazineIssueInfo> metaIssues = new ArrayList<MetaMagazineIssueInfo>();

    private List<CrossSaleItem> catalogItems = new ArrayList<>();

    private List<BookActionListener> featureItems = new ArrayList<>();

    /**
     * Rows given to SearchListFragment; fetchItemsByCodes and searchSkillLane clear it, and its
     * size is the count that showSearchResults displays.
     */
    private List<BookItemInfo> resultItems = new ArrayList<>();

    private EditText keywordInput;
    private TextView categoryButton;
    private TextView resultCountView;

    /**
     * Created once by initLoadingDialog. Each search shows it, and the success and failure
     * handlers dismiss it.
     */
    private LoadingDialogHelper loadingDialog;
    /**
     * Assigned in showEmptyState, or by onBookTagClick when still null. onOpenAudioBook calls through it.
     */
    private DeepLinkHandler deepLinkHandler;
    /**
     * Child fragment currently in R.id.fs. Book, magazine and audio searches and the clear button
     * remove it before anything new is shown.
     */
    private Fragment resultFragment;
    /**
     * Built by refreshContainer; the category button rebuilds it if it is still null.
     */
    private ListPopupWindow categoryPopup;

    /**
     * RoboSpice manager for the widget search, audio search, sample info and shop controller
     * requests; it must be started (onStart) before execute is called.
     */
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);

    /**
     * Second request service, passed to AudioOfflineHelper for playing audio books; cancelListener
     * also cancels its pending requests.
     */
    private melnevex.lib.ookbeeme.service.ApiRequestService audioSpiceManager = new melnevex.lib.ookbeeme.service.ApiRequestService(JacksonSpringAndroidSpiceService.class);
    /**
     * Fetched once, when the fragment object is constructed, so SessionManager must already have
     * an API client at that point; loadSampleInfo uses it.
     */
    private MeClientAudioCatalogAPIService audioApi = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getApiClient().getAudioCatalogApi();

    /**
     * Action code recorded by the most recent audio menu handler and passed to every
     * ShopItemController built here; it stays -1 until such a handler runs.
     */
    private int lastAction = -1;
    /**
     * Prefix for the API error toast in searchBooks.
     */
    private String tag = "SearchFragment";

    //===== Audio Book Callbacks =====

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // Clicks on these two ids do nothing but close the loading dialog.
            if (v.getId() == R.id.cE || v.getId() == R.id.o) {
                loadingDialog.dismiss();
            } else if (v.getId() == R.id.ah) {
                // The count is hidden whenever the category button is tapped, even when no popup
                // opens.
                hideResultCount();
                // The popup opens only when books are enabled together with at least one other
                // content type; with books alone there is nothing to choose.
                if (FragmentTabs.bookEnabled) {
                    if (FragmentTabs.magazineEnabled || FragmentTabs.newspaperEnabled || FragmentTabs.audioEnabled) {
                        // initViews normally builds the popup already, so this rebuild is a
                        // fallback; a second tap while the popup is open closes it.
                        if (categoryPopup == null) {
                            refreshContainer();
                        }
                        categoryPopup.setAnchorView(v);
                        if (categoryPopup.isShowing()) {
                            categoryPopup.dismiss();
                        } else {
                            categoryPopup.show();
                        }
                    }
                }

            } else if (v.getId() == R.id.af) {
                // Clear button: removes the shown results, empties the field and hides the count,
                // but leaves searchType unchanged.
                if (resultFragment != null)
                    getChildFragmentManager().beginTransaction().remove(resultFragment).commit();
                keywordInput.setText("");
                hideResultCount();
            } else if (v.getId() == R.id.U) {
                // The keyboard is hidden first, and any exception from that is swallowed so the
                // back-stack pop and showFragment still run.
                try {
                    InputMethodManager manager = (InputMethodManager) getActivity()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
                } catch (Exception e) {
                }
                getChildFragmentManager().popBackStack();

                showFragment(getActivity());
            } else if (v.getId() == R.id.cs) {
                // The search icon and the Enter key (see initViews) both call the same search().
                search();
            }
        }
    };

    /**
     * Passed to both result list fragments: they report their row count back to the header and
     * open an audio item with "Search" as the id argument.
     */
    private melnevex.libv3.listener.AudioListener sampleListener = new melnevex.libv3.listener.AudioListener() {

        @Override
        public void onResultCount(final int count) {
            showResultCount(count);
        }

        @Override
        public void onOpenAudio(String code, ObAudioBookInfo info) {
            openAudioPlayer(code, "Search", info);
        }

    };

    /**
     * Audio item whose sample the user last selected. onBookClick sets its active flag and
     * stopSample clears it.
     */
    private ObAudioBookInfo activeSample;

    /**
     * Captured in playSample's onPrepared before MusicService is paused; stopSample and
     * onCompletion use it to decide whether to resume the service.
     */
    private boolean wasServicePlaying = false;

    private melnevex.libv3.ui.audio.menu.AudioBookActionListener itemListener = new melnevex.libv3.ui.audio.menu.AudioBookActionListener() {

        @Override
        public void onBookClick(ObAudioBookInfo info) {

            // Acts as a toggle. Example: tap A and A's sample plays; tap A again and the sample
            // stops and the method returns; tap B while A plays and A stops, then B starts.
            if (activeSample != null && activeSample.isActiveSample()) {
                stopSample();
                if (activeSample.getId() == info.getId()) {
                    return;
                }
            }

            activeSample = info;
            activeSample.setActiveSample(true);

            // If the loaded catalog info already belongs to this item, the sample replays without
            // a new request.
            if (currentCatalogBook != null) {
                if (currentCatalogBook.getId() == activeSample.getId()) {
                    loadingDialog.showMessage(false, "Loading");
                    playSample();
                    return;
                }
            }
            // Otherwise the info is fetched first, and its success handler calls playSample.
            loadSampleInfo();
        }

        @Override
        public void onBookTagClick(ObAudioBookInfo info, String code) {
            // Any playing sample is stopped before the deep link opens the book.
            stopSample();
            if (deepLinkHandler == null) {
                deepLinkHandler = new DeepLinkHandler(getActivity(), spiceManager);
            }
            deepLinkHandler.openAudioBook(info, code);
        }

        @Override
        public void onCoverClick(ObAudioBookInfo info, View action) {
            onBookClick(info);
        }

        @Override
        public void onLinkMenuItemAt(String code, ActionPopupMenu shareAction, int id) {
            // Action code 4 with controller type 4 removes the item from the wish list, using its
            // code as a URL.
            lastAction = 4;
            new ShopItemController(getActivity(), 4, lastAction, spiceManager).removeWishListByUrl(code);
        }

        @Override
        public void onLinkMenuItem(String code, ActionPopupMenu menuAction) {
            lastAction = 3;
            openBookLink(code);
        }

        @Override
        public void onLinkMenuSelect(String code, ActionPopupMenu menuAction) {
            // Code 2 with controller type 1 runs three loads on one controller: the wish-list
            // state for the menu, the share info and the audio catalog entry.
            lastAction = 2;
            final ShopItemController shopItemController = new ShopItemController(
                    getActivity(), 1, lastAction, spiceManager);

            shopItemController
                    .checkAudioWish(code, menuAction);
            shopItemController.loadShareInfo(code);
            shopItemController.loadAudioCatalog(code);
        }

        @Override
        public void onAuthorClick(ObAudioBookInfo info, String code) {
            // The item's link URL goes to the controller as the code to load, and the code
            // argument becomes its selected code.
            lastAction = 7;
            openLinkWithTitle(info.getLinkUrl(), code);
        }

        @Override
        public void onBookAdd(ObAudioBookInfo info) {
            // Adding opens the purchase list dialog (showOptionsDialog) rather than calling the
            // add API.
            lastAction = 5;
            showOptionsDialog(info);
        }

        @Override
        public void onBookShare(ObAudioBookInfo info) {
            // Share, download, buy, remove and preview all send the link URL through openBookLink;
            // they differ only in the action code the controller receives.
            lastAction = 8;
            openBookLink(info.getLinkUrl());
        }

        @Override
        public void onBookDownload(ObAudioBookInfo info) {
            lastAction = 9;
            openBookLink(info.getLinkUrl());
        }

        @Override
        public void onBookBuy(ObAudioBookInfo info) {
            lastAction = 10;
            openBookLink(info.getLinkUrl());
        }

        @Override
        public void onBookRemove(ObAudioBookInfo info) {
            lastAction = 15;
            openBookLink(info.getLinkUrl());
        }

        @Override
        public void onBookPreview(ObAudioBookInfo info) {
            lastAction = 14;
            openBookLink(info.getLinkUrl());
        }

        @Override
        public void onBookRead(final ObAudioBookInfo info) {
            // A separate loader from loadingDialog, so this add request does not interfere with a
            // search's dialog.
            final LoadingDialogHelper loader = new LoadingDialogHelper(getActivity());
            loader.showMessage(false, getString(R.string.dW));

            // The add request is only sent for a signed-in user, using that user's token and the
            // audio id taken from the item's link URL.
            if (SessionManager.getInstance().isLoggedIn()) {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getApiClient().getAudioApi()
                        .requestAddFreeBook(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken(), info.getAudioIdFromLinkUrl(), 2);

                spiceManager.execute(request, new RequestListener<AudioGeneralCore>() {
                    @Override
                    public void onRequestSuccess(AudioGeneralCore audioGeneralCore) {
                        handleAddResult(audioGeneralCore);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        loader.dismiss();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    public void handleAddResult(AudioGeneralCore r) {
                        loader.dismiss();
                        // The response's boolean value tells whether the add succeeded. On
                        // success, a dialog offers to play the book (showAddToLibraryDialog).
                        if (r.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                            showAddToLibraryDialog(info);
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }

                });
            }
        }

        public void onRead(ObAudioBookInfo info) {
            lastAction = 14;

            // Plays the book through AudioOfflineHelper with audioSpiceManager, giving it a new
            // CoverOpenDialog.
            AudioOfflineHelper.playAudioBook(getActivity(), info, audioSpiceManager, new CoverOpenDialog(getActivity()));
        }
    };

    /**
     * Every callback is empty; it is given to the purchase dialog in showOptionsDialog so that
     * dialog's events cause nothing here.
     */
    private ContentActionListener noopListener = new ContentActionListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onPageSelected(int country) {

        }

        @Override
        public void onSearch(String storageKey) {

        }

        @Override
        public void onVisibilityChanged(boolean status) {

        }

        @Override
        public void onBookClick(View container, String text, String storageKey,
                      int triggerId) {

        }

        @Override
        public void onCheckedChanged(String text, boolean trigger) {

        }

        @Override
        public void onTagSelected(String categoryText, String name, int id) {

        }

        @Override
        public void onDataLoaded() {

        }

        @Override
        public void onAuthorClick(View v, String cText, String id, int tId) {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onReadClick(View v, String cText, String id, int tId) {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onDownloadClick(View v, String cText, String id, int tId) {

        }

        @Override
        public void onScrollBottom() {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onLikeClick(View v, String cText, String id, int tId) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onSubscribe() {
        }

        @Override
        public void onUnsubscribe() {
        }

        @Override
        public void onProgressChanged(int catalogId, int itemId) {

        }

        @Override
        public void onBookSelected(BookInfo info, int action) {

        }

        @Override
        public void onWidgetClicked(WidgetInfo info, int action) {

        }

        @Override
        public void onCommentClick(View target, String code, String itemName, int action) {

        }

        @Override
        public void onShareClick(View target, String code, String itemName, int action) {

        }

        @Override
        public void onFollowClick(View target, String code, String itemName, int action) {

        }


    };

    /**
     * Attached to the loading dialog while sample info loads. Cancelling stops the sample and
     * cancels pending requests on both managers, so the info request is abandoned.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            stopSample();
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
            if (audioSpiceManager.getPendingRequestCount() > 0) {
                audioSpiceManager.cancelAllRequests();
            }
        }
    };

    /**
     * Registered with MusicService together with the sample player; when the service asks to stop,
     * the sample stops as well.
     */
    private MusicService.PlaybackControl musicCallback = new MusicService.PlaybackControl() {

        @Override
        public void onStopRequested() {
            stopSample();
        }
    };

    @Override
    protected String getScreenName() {
        return "search";
    }

    //===== Lifecycle Callbacks =====

    public void onStart() {
        // Both managers start before any request can be made; onStop stops them.
        spiceManager.start(getActivity());
        audioSpiceManager.start(getActivity());

        // Screen view is tracked each time the fragment starts, not only on creation.
        getTracker().trackScreen("Screen - Search");
        super.onStart();
    }

    @Override
    public void onStop() {

        // The sample is stopped before the managers shut down, so the shared player is not left
        // playing once the screen is gone.
        stopSample();
        audioSpiceManager.shouldStop();
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void createContent() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
                             final Bundle instance) {

        // The layout is inflated and initViews runs only once for this fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.aA, parent, false);
            // An empty click handler makes the root clickable, so taps on its empty areas are
            // consumed rather than reaching views behind it.
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
            initViews();
            return rootView;
        } else {
            return rootView;
        }

    }

    //=== Methods ===

    private void initViews() {
        // On phones the activity is locked to orientation 1, which is portrait in ActivityInfo.
        if (!AppConfig.isTablet) {
            getActivity().setRequestedOrientation(1);
        }

        categoryButton = (TextView) rootView.findViewById(R.id.ah);
        categoryButton.setOnClickListener(clickListener);
        // Books are checked after magazines, so books win when both are enabled. Example: book and
        // magazine both enabled ends with searchType 1 and the book label.
        if (FragmentTabs.magazineEnabled || FragmentTabs.newspaperEnabled) {
            searchType = 2;
            categoryButton.setText(AppContext.getStringOrError(getActivity(), R.string.aN));
        }
        if (FragmentTabs.bookEnabled) {
            searchType = 1;
            categoryButton.setText(AppContext.getStringOrError(getActivity(), R.string.q));
        }

        // Otherwise the button keeps the visibility set in the layout.
        if (FragmentTabs.bookEnabled || FragmentTabs.magazineEnabled
                || FragmentTabs.newspaperEnabled) {
            categoryButton.setVisibility(View.VISIBLE);
        }

        final Button clearInput = (Button) rootView.findViewById(R.id.af);
        clearInput.setOnClickListener(clickListener);

        final Button back = (Button) rootView.findViewById(R.id.U);
        back.setOnClickListener(clickListener);

        resultCountView = (TextView) rootView.findViewById(R.id.iD);

        final ImageView btSearch = (ImageView) rootView.findViewById(R.id.cs);
        btSearch.setOnClickListener(clickListener);

        keywordInput = (EditText) rootView.findViewById(R.id.aX);
        keywordInput.setCursorVisible(true);
        keywordInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter event searches, so one press triggers one search;
                // returning true stops the field from handling it further.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    search();
                    return true;
                }
                return false;
            }
        });

        refreshContainer();
        initLoadingDialog();
    }

    private void refreshContainer() {
        // A fresh popup on every call; the entries depend on what is enabled and on the sign-in
        // state at that moment.
        categoryPopup = new ListPopupWindow(getActivity());
        List<String> dummyList = new ArrayList<String>();
        Resources res = FragmentTabs.currentActivity.getResources();

        // Labels kept so the click handler can map a chosen entry back to a type.
        String bookCatalog = res.getString(R.string.q);
        String magazineCatalog = res.getString(R.string.aN);
        String audioCatalog = res.getString(R.string.be);

        res.getString(R.string.h);

        if (FragmentTabs.bookEnabled) {
            dummyList.add(res.getString(R.string.q));
        }
        if (FragmentTabs.magazineEnabled) {
            dummyList.add(res.getString(R.string.aN));
        }
        // The audio label is listed only when the user token is non-empty.
        if (!LibraryManager.getDefault().getUserToken().equals("")) {
            dummyList.add(res.getString(R.string.be));
        }
        final List<String> items = dummyList;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.M, items);
        categoryPopup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.f));
        categoryPopup.setAdapter(adapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long duration) {

                // Entries are matched by label, ignoring case, not by position, because positions
                // shift with which entries are present. Example: magazines off and signed in gives
                // [book, audio], so position 1 means audio and type 7.
                if (items.get(position).equalsIgnoreCase(bookCatalog)) {
                    categoryButton.setText(bookCatalog);
                    searchType = 1;
                } else if (items.get(position).equalsIgnoreCase(magazineCatalog)) {
                    categoryButton.setText(magazineCatalog);
                    searchType = 2;
                } else if (items.get(position).equalsIgnoreCase(audioCatalog)) {
                    categoryButton.setText(audioCatalog);
                    // The third label, offered to a signed-in user, selects 7: search() sends it to
                    // searchSkillLane, the course search.
                    searchType = 7;
                }

                if (categoryPopup.isShowing()) {
                    categoryPopup.dismiss();
                }
            }
        };
        categoryPopup.setOnItemClickListener(listener);
    }

    private void initLoadingDialog() {
        // Created only once; later calls keep the existing helper.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(getActivity());
        }
    }

    /**
     * Dispatches on searchType; a value other than 1, 2, 4 or 7 does nothing.
     */
    public void search() {
        if (searchType == 1) {
            searchBooks();

        } else if (searchType == 2) {
            searchMagazines();

        } else if (searchType == 4) {
            searchAudio();

        } else if (searchType == 7) {
            searchSkillLane(keywordInput.getText().toString());

        }
    }

    /**
     * Second step of the book and magazine searches: codes from the meta results are sent to fetch
     * the full items. With no codes, it returns without a request.
     */
    private void fetchItemsByCodes(String keyword) {
        resultItems.clear();
        itemCodes.clear();
        for (int i = 0; i < metaIssues.size(); i++)
            itemCodes.add(metaIssues.get(i).getCode());

        if (itemCodes.size() == 0) return;

        // Type 1 fetches books; any other type fetches magazines, which covers type 2.
        if (searchType == 1) {
            ServiceHub.Companion.getInstance().getObServiceAPI().getBooksByCodes(itemCodes, new ResultListener<BookRequestResult>() {
                @Override
                public void onSuccess(BookRequestResult r) {
                    handleBookResult(r);
                }

                @Override
                public void onNotModified(BookRequestResult r) {
                    handleNotModified(r);
                }

                @Override
                public void onFailure(String token) {
                    Toast.makeText(getActivity(), "token "+ token, Toast.LENGTH_SHORT).show();
                }

                // Each returned book is compared with itemCodes, and the inner loop breaks at the
                // first match, so a book gives at most one row even if its code appears twice. Row
                // order follows the server's result, not itemCodes.
                public void handleBookResult(BookRequestResult r) {
                    if (r != null) {
                        if (r.getResult() != null) {
                            if (r.getResult().size() > 0) {
                                for (BookInfo bookInfo : r.getResult()) {
                                    for (String code : itemCodes) {
                                        if (code.equals(bookInfo.getCode())) {

                                            SearchInfo book = new SearchInfo();
                                            book.setItemCode(bookInfo.getCode());
                                            book.setImageUrl(bookInfo.getCoverUrl());
                                            // Rows get item type 1, price "0" and a shop deep link
                                            // built from the code.
                                            book.setItemType(1);
                                            book.setTitle(bookInfo.getTitle());
                                            book.setDescription(bookInfo.getAuthor());
                                            book.setPrice("0");
                                            book.setLinkUrl("storeapp.example://shop/book/issue?id="+ bookInfo.getCode());
                                            resultItems.add(new SearchInfoItem(book));
                                            break;
                                        }
                                    }

                                }
                                // A non-empty result list is shown even if no book matched a code,
                                // which gives a count of 0; only an empty result list leads to the
                                // hint screen.
                                showSearchResults();
                            } else {
                                showEmptyState();
                            }
                        }
                    }
                }

                @Override
                public void onApiError(ApiError error) {
                    Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }


                public void handleNotModified(BookRequestResult r) {

                }
            });
        } else {
            ServiceHub.Companion.getInstance().getObServiceAPI().getMagazinesByCodes(itemCodes, new ResultListener<MagazineRequestResult>() {
                @Override
                public void onSuccess(MagazineRequestResult r) {
                    handleMagazineResult(r);
                }

                @Override
                public void onNotModified(MagazineRequestResult r) {
                    handleNotModified(r);
                }

                @Override
                public void onFailure(String token) {
                    Toast.makeText(getActivity(), "token "+ token, Toast.LENGTH_SHORT).show();
                }

                // Magazines are matched by the magazine code, but each row is built from that
                // magazine's latest issue (its code, cover, name and issue name), and item type is
                // 2.
                public void handleMagazineResult(MagazineRequestResult r) {
                    if (r != null) {
                        if (r.getResult() != null) {
                            if (r.getResult().size() > 0) {
                                for (MagazineInfo magazineInfo : r.getResult()) {
                                    for (String code : itemCodes) {
                                        if (code.equals(magazineInfo.getCode())) {

                                            SearchInfo mag = new SearchInfo();
                                            mag.setItemCode(magazineInfo.getLatestIssueInfo().getCode());
                                            mag.setImageUrl(magazineInfo.getLatestIssueInfo().getCoverUrl());
                                            mag.setItemType(2);
                                            mag.setTitle(magazineInfo.getLatestIssueInfo().getName());
                                            mag.setDescription(magazineInfo.getLatestIssueInfo().getIssueName());
                                            mag.setPrice("0");
                                            // The deep link points at the latest issue's code, not
                                            // the magazine's.
                                            mag.setLinkUrl("storeapp.example://shop/magazines/issue?id="+ magazineInfo.getLatestIssueInfo().getCode());
                                            resultItems.add(new SearchInfoItem(mag));
                                            break;
                                        }
                                    }

                                }
                                showSearchResults();
                            } else {
                                showEmptyState();
                            }
                        }
                    }
                }

                @Override
                public void onApiError(ApiError error) {
                    Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }


                public void handleNotModified(MagazineRequestResult r) {

                }
            });
        }
    }

    /**
     * resultItems is cleared first, so even an empty keyword discards the old rows; in that case
     * an error is shown on the field and nothing is sent.
     */
    private void searchSkillLane(String keyword) {
        resultItems.clear();
        if (TextUtils.isEmpty(keyword)) {
            keywordInput.setError("Please enter keyword");
            return;
        }

        keywordInput.setError(null);
        this.keyword = keyword;
        featureItems.clear();
        catalogItems.clear();

        // With no network, the current (empty) rows are shown at once with a count of 0, and no
        // request is made.
        if (!DeviceInfo.isNetworkAvailable(getActivity())) {
            showSearchResults();
            return;
        }

        loadingDialog.showMessage(false, getString(R.string.aH));
        // Requests the first 50 widgets, passing the app name and the user token to the request.
        TokenSpiceRequest<SearchBuffetSkillLaneResult> request = buildSkillLaneRequest(ParentalControlPrefs.isParentalControlEnabled(getActivity()), this.keyword, 0, 50, StorageConfig.appName, LibraryManager.getDefault().getUserToken());

        spiceManager.execute(request, new RequestListener<SearchBuffetSkillLaneResult>() {

            @Override
            public void onRequestSuccess(SearchBuffetSkillLaneResult r) {
                handleSkillLaneResult(r);

            }

            // On failure, the empty row list is shown with a count of 0, not the hint screen used
            // by the other searches.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingDialog.dismiss();
                showSearchResults();
            }

            public void handleSkillLaneResult(SearchBuffetSkillLaneResult r) {
                // Each widget becomes a row through toFeatureItemInfo. A null response or an empty
                // widget list still leads to showSearchResults with 0.
                if (r != null && !org.springframework.util.CollectionUtils.isEmpty(((SearchBuffetSkillLaneInfo) r.getData()).getWidgets())) {
                    for (SearchBuffetSkillLaneItemInfo info : ((SearchBuffetSkillLaneInfo) r.getData()).getWidgets()) {
                        resultItems.add(info.toFeatureItemInfo());
                    }
                }
                showSearchResults();
            }

        });
    }

    /**
     * Scheme depends on ServiceUrls.secureUrls; the path holds the app's tk code, and page is used
     * directly as the start offset. Example: keyword "a b", page 0, max 50 gives
     * ".../widgets/search?keyword=a+b&length=50&start=0".
     */
    public TokenSpiceRequest<SearchBuffetSkillLaneResult> buildSkillLaneRequest(boolean parental, String keyword, int page, int max, String storageKey, String token) {
        String url = ServiceUrls.secureUrls ? "https://search-api.example/" : "http://search-api.example/";
        url = url.concat("app/") + LibraryManager.getDefault().getTkCode() + "/widgets/search?keyword=" + encodeQueryValue(keyword) + "&length=" + String.valueOf(max) + "&start=" + String.valueOf(page);
        return new SearchBuffetSkillLaneRequest(url, storageKey, token);
    }

    /**
     * URLEncoder form-encodes, so spaces become "+". String.valueOf turns null into the text
     * "null". UTF-8 support is required of every JVM, so the catch only wraps a checked exception.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Book search step one: the old results are removed, then the first 48 meta matches are
     * requested; a non-empty result continues in fetchItemsByCodes.
     */
    private void searchBooks() {
        metaIssues.clear();
        loadingDialog.showMessage(false, getString(R.string.aH));
        if (resultFragment != null)
            getChildFragmentManager().beginTransaction().remove(resultFragment).commit();
        keyword = keywordInput.getText().toString();
        ServiceHub.Companion.getInstance().getObServiceAPI().searchMetaBooks(keyword, 0, 48, new ResultListener<MetaBookRequestResult>() {
            @Override
            public void onSuccess(MetaBookRequestResult r) {
                handleMetaBooks(r);
            }

            @Override
            public void onNotModified(MetaBookRequestResult r) {
                handleNotModified(r);
            }

            @Override
            public void onFailure(String token) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), "token "+ token, Toast.LENGTH_SHORT).show();
            }

            public void handleMetaBooks(MetaBookRequestResult r) {

                // Results are appended to metaIssues, which was cleared above; an empty list shows
                // the hint screen instead of fetching items.
                if (r.getResult() != null) {
                    metaIssues.addAll(r.getResult());
                    if (r.getResult().size() != 0) {
                        fetchItemsByCodes(keyword);
                    } else {
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onApiError(ApiError error) {
                loadingDialog.dismiss();
                // The error text is shown prefixed with tag, and only when the error and its text
                // are non-null.
                if (error != null && error.toString() != null)
                    Toast.makeText(getActivity(), tag + " is " + error.toString(), Toast.LENGTH_LONG).show();
            }


            public void handleNotModified(MetaBookRequestResult r) {

            }
        });
    }

    /**
     * Same two-step flow as searchBooks, using the meta magazine search; fetchItemsByCodes then
     * takes its magazine branch because searchType is not 1.
     */
    private void searchMagazines() {
        metaIssues.clear();
        loadingDialog.showMessage(false, getString(R.string.aH));
        if (resultFragment != null)
            getChildFragmentManager().beginTransaction().remove(resultFragment).commit();
        keyword = keywordInput.getText().toString();
        ServiceHub.Companion.getInstance().getObServiceAPI().searchMetaMagazines(keyword, 0, 48, new ResultListener<MetaMagazineRequestResult>() {
            @Override
            public void onSuccess(MetaMagazineRequestResult r) {
                handleMetaMagazines(r);
            }

            @Override
            public void onNotModified(MetaMagazineRequestResult r) {
                handleNotModified(r);
            }

            @Override
            public void onFailure(String token) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), "token "+ token, Toast.LENGTH_SHORT).show();
            }

            public void handleMetaMagazines(MetaMagazineRequestResult r) {
                if (r.getResult() != null) {
                    metaIssues.addAll(r.getResult());
                    if (r.getResult().size() != 0) {
                        fetchItemsByCodes(keyword);
                    } else {
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onApiError(ApiError error) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }


            public void handleNotModified(MetaMagazineRequestResult r) {

            }
        });
    }

    /**
     * Audio search asks the audio catalog for the first 20 matches; unlike books and magazines, it
     * shows the result list directly without a second fetch.
     */
    private void searchAudio() {
        loadingDialog.showMessage(false, getString(R.string.aH));
        if (resultFragment != null)
            getChildFragmentManager().beginTransaction().remove(resultFragment).commit();
        keyword = keywordInput.getText().toString();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getApiClient().getAudioCatalogApi()
                .requestSearch(keyword, StorageConfig.appName, 0, 20);

        spiceManager.execute(request, new RequestListener<ObAudioBookInfoCore>() {
            @Override
            public void onRequestSuccess(ObAudioBookInfoCore audioCatalogCore) {
                handleAudioCore(audioCatalogCore);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure only the dialog closes; the previous result fragment was already
                // removed, so the area stays empty.
                loadingDialog.dismiss();
            }

            public void handleAudioCore(ObAudioBookInfoCore r) {
                // The choice uses the server total, but showAudioResults counts the returned list.
                // Example: total 35 with 20 returned shows "20".
                if (r.getData().getTotal() != 0) {
                    showAudioResults(r);
                } else {
                    showEmptyState();
                }
            }

        });
    }

    private void showAudioResults(ObAudioBookInfoCore result) {
        showResultCount(result.getData().getList().size());
        loadingDialog.dismiss();

        // The audio list receives both listeners, so its item actions come back to itemListener
        // and its count to sampleListener.
        resultFragment = new AudioBookListFragment(result.getData().getList(), searchType, keyword, sampleListener, itemListener, getActivity());
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        int id = R.id.fs;
        transaction.replace(id, resultFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    private void showResultCount(final int count) {
        // The count comes first, then a space, then a localized suffix.
        resultCountView.setText(count + " " + AppContext.getStringOrError(getActivity(), R.string.bU));
        resultCountView.setVisibility(View.VISIBLE);
    }

    private void hideResultCount() {
        resultCountView.setText("");
        // INVISIBLE rather than GONE keeps the count's space in the layout, so the views around it
        // do not move.
        resultCountView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the count even when it is 0, then replaces the container with the row list, using the
     * current searchType and keyword.
     */
    private void showSearchResults() {
        showResultCount(resultItems.size());
        loadingDialog.dismiss();

        resultFragment = new SearchListFragment(resultItems, searchType, keyword, sampleListener);
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        int id = R.id.fs;
        transaction.replace(id, resultFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * The count is hidden rather than set to 0. deepLinkHandler is created here; onBookTagClick also
     * creates it when it is still null.
     */
    private void showEmptyState() {
        // The count is hidden rather than set to 0, and the hint fragment is given the keyword
        // that produced no results.
        hideResultCount();
        loadingDialog.dismiss();
        deepLinkHandler = new DeepLinkHandler(getActivity(), spiceManager);
        resultFragment = SearchHintFragment.newInstance(keyword);
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        int id = R.id.fs;
        transaction.replace(id, resultFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }


    @Override
    public void update(Observable o, Object arg) {
        // A DATA_CHANGED analytics event reruns search() with the current category and the text
        // now in the field; other arguments are ignored.
        if (arg instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent) arg;
            if (event.getType() == AnalyticsEvent.DATA_CHANGED) {
                search();
            }
        }
    }

    // Overrides

    @Override
    public void onResume() {
        super.onResume();
    }

    //=== Audio Player ===

    public void openAudioPlayer(final String code, final String id, ObAudioBookInfo book) {
        // Delegates to the app's data provider, passing the current searchType with the item.
        AppStateHolder.getInstance().getDataProvider().openAudioBook(searchType, code, id, book);
    }

    /**
     * Builds a type-4 controller carrying the action code set by the calling handler, then loads
     * the catalog entry for the given code.
     */
    private void openBookLink(final String code) {
        final ShopItemController shopController = new ShopItemController(getActivity(),
                4, lastAction, spiceManager);
        shopController.loadAudioCatalog(code);
    }

    /**
     * Same as openBookLink, except the controller's selected code is set before the load.
     */
    private void openLinkWithTitle(final String code, final String bookTitle) {
        final ShopItemController shopController = new ShopItemController(getActivity(),
                4, lastAction, spiceManager);
        shopController.setSelectedCode(bookTitle);
        shopController.loadAudioCatalog(code);
    }

    private void showAddToLibraryDialog(final ObAudioBookInfo book) {
        {
            if (FragmentTabs.shelfEnabled) {
                MyShelfFragment shelfFragment = (MyShelfFragment) getChildFragmentManager()
                        .findFragmentByTag(AppContext.getStringOrError(getActivity(), R.string.ed));
            }
            {
                // Message reads "<shelf text>.\n\"<title>\" <added text>". The confirm button
                // plays the book through AudioOfflineHelper, and the other callback does nothing.
                Resources res = getActivity().getResources();
                String shelf = res.getString(R.string.cv);
                String add = res.getString(R.string.dQ);
                String detail = shelf + ".\n\"" + book.getTitle() + "\" " + add;
                String title = res.getString(R.string.cn);
                String gotoShelf = res.getString(R.string.aB);
                String close = res.getString(R.string.aG);
                AlertHelper.show(getActivity(), true, title, detail, gotoShelf, close, false, true,
                        new AlertHelper.AlertCallback() {
                            @Override
                            public void onClick() {
                            }
                        }, new AlertHelper.ConfirmCallback() {
                            @Override
                            public void onClick() {
                                AudioOfflineHelper.playAudioBook(getActivity(), book, audioSpiceManager, new CoverOpenDialog(getActivity()));
                            }
                        });
            }
        }
    }

    private void showOptionsDialog(final ObAudioBookInfo book) {
        // The purchase dialog is shown in the child fragment manager with an empty tag, and its
        // callbacks go to noopListener.
        PurchaseListFragment purchaseDialog = new PurchaseListFragment(spiceManager);
        purchaseDialog.setPurchaseListener(noopListener);
        purchaseDialog.setBook(new ObAudioCatalogItem(book));
        purchaseDialog.show(getChildFragmentManager(), "");
    }


    //=== Audio Playback ===

    private AudioCatalogBookInfo currentCatalogBook;

    /**
     * The active flag is always cleared. The player is stopped and reset only if it is playing,
     * and MusicService is resumed only if it was playing when the sample began.
     */
    public void stopSample() {
        if (activeSample != null) {
            activeSample.setActiveSample(false);
        }
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();
            if (wasServicePlaying) {
                MusicService.resumeIfNotPlaying();
            }
        }
    }

    /**
     * Player shared through the MediaPlayerHolder singleton, so other code holding it works on the
     * same instance.
     */
    private MediaPlayer getPlayer() {
        return MediaPlayerHolder.getInstance().getPlayer();
    }

    private void loadSampleInfo() {
        loadingDialog.showMessageWithListener(false, "Loading", cancelListener);
        // The audio id is the last path segment of the link URL. Example: ".../audio/123" gives
        // 123. The segment must be a plain integer, or Integer.parseInt throws.
        String url[] = activeSample.getLinkUrl().split("/");
        String last = url[url.length-1]; // audioID
        activeSample.setId(Integer.parseInt(last));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = audioApi.requestBookInfo(StorageConfig.appName, activeSample.getId() + "");

        // Cached under "audiosample" plus the id, using the CACHE_EXPIRY setting, so requesting
        // the same sample again may be answered from the cache.
        spiceManager.execute(request, ("audiosample" + activeSample.getId()), AppConfig.RequestFlags.CACHE_EXPIRY, new RequestListener<AudioCatalogBookInfoCore>() {
            @Override
            public void onRequestSuccess(AudioCatalogBookInfoCore r) {
                handleSampleInfo(r);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure nothing plays; the loading dialog closes and the sample flag clears.
                Log.d("Audio.Sample", "REQUEST FAILED");
                loadingDialog.dismiss();
                stopSample();
            }

            public void handleSampleInfo(AudioCatalogBookInfoCore r) {
                // Stored so a later tap on the same item can replay without a request (see
                // onBookClick).
                currentCatalogBook = r.getData();
                playSample();
            }
        });
    }

    private void playSample() {
        try {
            // reset returns the player to the idle state, which setDataSource requires even if a
            // previous sample is still loaded.
            getPlayer().reset();
            getPlayer().setDataSource(currentCatalogBook.getSampleFileUrl());
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The player is attached to the service first, and whether the service was
                    // playing is read before pauseIfPlaying; reading it afterwards would always
                    // see it paused.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().attachPlayer(mp, musicCallback);
                        wasServicePlaying = MusicService.getInstance().isAudioPlaying();
                    }
                    MusicService.pauseIfPlaying();
                    // Playback starts only once preparation has finished, and the loading dialog
                    // closes at that moment.
                    mp.start();
                    loadingDialog.dismiss();
                }
            });
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the sample ends, the player is detached from the service, which is
                    // resumed if it had been playing before.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().attachPlayer(null, musicCallback);
                    }
                    if (wasServicePlaying) {
                        MusicService.resumeIfNotPlaying();
                    }
                }
            });
        } catch (IOException e) {
            // Failures from setDataSource are only printed.
            e.printStackTrace();
        }
    }
}
