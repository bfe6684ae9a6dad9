/*
 * Shows audio book widgets from the audio catalog service in a grid, with sorting, paging, prices
 * and sample playback. loadWidgets fetches the first list into the inherited books field;
 * handleWidgets stores it, starts a price lookup and binds the grid through sortBooks, and
 * scrolling to the end calls loadMoreWidgets, whose results are appended and priced again. Prices
 * arrive asynchronously and are written onto the books through priceMapByProductId before the grid
 * refreshes on mainHandler. Clicking a book toggles a sample played on the shared MediaPlayer,
 * pausing and later resuming any MusicService playback. Other item actions open catalog links, add
 * free books or open the purchase dialog.
 */
package melnevex.libv3.ui.audio2;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.app.AppConfig;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioCatalogAPIService;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.v3.audio.AudioOfflineHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.menu.AudioBookActionListener;
import melnevex.libv3.ui.audio.menu.AudioBookItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.follow.BookListFragment;
import melnevex.libv3.ui.purchase.PurchaseListFragment;
import melnevex.libv3.ui.product.model.catalog.ObAudioCatalogItem;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.MediaPlayerHolder;
import melnevex.libv3.utilities.ShopItemController;

/**
 * A BookListFragment tab whose item type is ObAudioBookInfo; books, adapter, spiceManager,
 * loadingDialog and the header views are inherited and used directly.
 */
public class AudioCategoryFragment extends BookListFragment<ObAudioBookInfo> {

    /**
     * Used only to fetch a book's catalog info, which holds the sample file URL.
     */
    private MeClientAudioCatalogAPIService catalogApi;
    /**
     * Last widget result accepted by handleWidgets; its title is passed along when a grid item is
     * clicked.
     */
    private ObAudioWidgetCoreRequestResult widgetResult;
    private boolean loadDone = false;
    /**
     * Product id to every book carrying it, so one price result can be written onto several books.
     * It lives in a field, so it keeps growing across fetchPrices calls.
     */
    private Map<String, List<ObAudioBookInfo>> priceMapByProductId = new HashMap<>();
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so posts from price
     * callbacks run there.
     */
    private Handler mainHandler = new Handler();

    private String logTag="AudioCategoriesMainSortItem ";
    /**
     * Catalog info of the last requested sample, cached so clicking the same book again can play
     * without a new request.
     */
    private AudioCatalogBookInfo catalogBookInfo;
    /**
     * Whether MusicService was playing when the sample started, so only that case gets resumed
     * after the sample ends or stops.
     */
    private boolean musicServicePlaying=false;
    /**
     * The book whose sample was last toggled on; its active flag drives the toggle in onBookClick.
     */
    private ObAudioBookInfo sampleBook;

    public AudioCategoryFragment(int resId, TabCallback callback) {
        super(resId, callback);
        // The catalog API is taken from the session's client when the fragment is constructed, so
        // a session must already exist.
        catalogApi = SessionManager.getInstance().getApiClient().getAudioCatalogApi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call must run first because it creates rootView and the header views shown
        // below.
        super.onCreateView(inflater, container, savedInstanceState);

        // The header, sort button, sort title and divider are shown here because this tab offers
        // sorting.
        headerView.setVisibility(View.VISIBLE);
        sortButton.setVisibility(View.VISIBLE);
        sortTitleView.setVisibility(View.VISIBLE);
        headerDivider.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs when the loading dialog is cancelled during a sample request: it stops any sample and
     * drops pending requests on both spice managers so a late response cannot start playback.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            stopSample();
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
            if (audioSpiceManager.getPendingRequestCount() > 0) {
                audioSpiceManager.cancelAllRequests();
            }
        }
    };


    @Override
    protected void resetState() {

    }

    /******************************** WIDGET ***********************************/


    @Override
    protected void loadWidgets() {
        // The first page of widgets; the result goes to handleWidgets, a failure shows a toast and
        // ends any pull-to-refresh.
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidget(
                "app/APP_ID_PLACEHOLDER/widget/internaltest",
                new ResultListener<ObAudioWidgetCoreRequestResult>() {
                    @Override
                    public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                        handleWidgets(result);
                    }

                    @Override
                    public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                        //do nothing
                        ignoreResult(result);
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        // Pull-to-refresh is ended here as well, so a failed refresh does not
                        // leave the spinner running.
                        if (refreshing) {
                            refreshing = false;
                            stopRefreshing();
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // API errors are reported through the same path as plain failures, using
                        // the error's message.
                        onFailure(error.getErrorMessage());
                    }
                }
        );
    }

    /**
     * Loading and refresh end before validation, so an invalid result still clears the spinners
     * but keeps the previous list. A valid result replaces books, starts the price lookup, and
     * then rebinds the grid in server order through applyDefaultSort.
     */
    private void handleWidgets(ObAudioWidgetCoreRequestResult result) {
        hideLoading();
        if (refreshing) {
            refreshing = false;
            stopRefreshing();
        }
        if (!isValidResult(result)) {
            return;
        }
        widgetResult = result;
        books = widgetResult.getResult().getWidgets();
        fetchPrices(books);
        reloadWidgets();
        showContent();
    }

    /**
     * Any exception thrown while reading the result, such as from a null result object, is
     * reported as invalid instead of crashing the callback.
     */
    private boolean isValidResult(ObAudioWidgetCoreRequestResult result) {
        try {
            if (result.getResult() == null) {
                return false;
            }
            if (result.getResult().getWidgets() == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    private void ignoreResult(ObAudioWidgetCoreRequestResult result) {

    }


    /**
     * The adapter reads books on every call, so reassigning the field and notifying is enough to
     * show the new list; loadingMore is cleared so scrolling can request the next page.
     */
    private void showBooks(List<ObAudioBookInfo> bookList) {
        books = bookList;
        adapter.notifyDataSetChanged();
        loadingMore = false;
    }

    private void reloadWidgets() {
        applyDefaultSort();
    }

    private void applyDefaultSort() {
        // Sort type 0 keeps the order the server sent and only rebinds the grid.
        sortBooks(0);
        updateSortView();
    }

    @Override
    protected void sortBooks(int sortBy) {
        sortType = sortBy;

        switch (sortType) {
            // None
            case 0:
                bindGridView();
                break;
            // Sale date
            case 2:
                // Sale date ascending, oldest first.
                ArrayList<ObAudioBookInfo> catItems = new ArrayList<ObAudioBookInfo>(books);
                Collections.sort(catItems, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo def1, ObAudioBookInfo def2) {
                        return def1.getAudioSaleDate().compareTo(def2.getAudioSaleDate());
                    }
                });
                books = catItems;
                bindGridView();
                break;
            // Old price ascending; books without old price info sort first. Prices 5.0, none, 2.0
            // come out as none, 2.0, 5.0.
            case 3:
                ArrayList<ObAudioBookInfo> catItems2 = new ArrayList<ObAudioBookInfo>(books);
                Collections.sort(catItems2, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo def1, ObAudioBookInfo def2) {
                        if (def1.getPaysbuyOldPriceInfo() == null && def2.getPaysbuyOldPriceInfo() == null) {
                            return 0;
                        }
                        if (def1.getPaysbuyOldPriceInfo() == null) {
                            return -1;
                        }
                        if (def2.getPaysbuyOldPriceInfo() == null) {
                            return 1;
                        }
                        double price1 = def1.getPaysbuyOldPriceInfo().getPrice();
                        double price2 = def2.getPaysbuyOldPriceInfo().getPrice();
                        if (price1 > price2) {
                            return 1;
                        } else if (price1 < price2) {
                            return -1;
                        }
                        return 0;
                    }
                });
                books = catItems2;
                bindGridView();
                break;
            // Title ascending, by String.compareTo, which orders by character code and is
            // case-sensitive.
            case 4:
                ArrayList<ObAudioBookInfo> catItems3 = new ArrayList<ObAudioBookInfo>(books);
                Collections.sort(catItems3, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo def1, ObAudioBookInfo def2) {
                        return def1.getTitle().compareTo(def2.getTitle());
                    }
                });
                books = catItems3;
                bindGridView();
                break;
            // Sale date descending, newest first, by swapping the compared arguments.
            case 6:
                ArrayList<ObAudioBookInfo> catItems4 = new ArrayList<ObAudioBookInfo>(books);
                Collections.sort(catItems4, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo def1, ObAudioBookInfo def2) {
                        return def2.getAudioSaleDate().compareTo(def1.getAudioSaleDate());
                    }
                });
                books = catItems4;
                bindGridView();
                break;
            // Old price descending with books lacking old price info last, since the arguments are
            // swapped and nulls return 1. Prices 5.0, none, 2.0 come out as 5.0, 2.0, none.
            case 7:
                ArrayList<ObAudioBookInfo> catItems5 = new ArrayList<ObAudioBookInfo>(books);
                Collections.sort(catItems5, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo def1, ObAudioBookInfo def2) {
                        if (def1.getPaysbuyOldPriceInfo() == null && def2.getPaysbuyOldPriceInfo() == null) {
                            return 0;
                        }
                        if (def1.getPaysbuyOldPriceInfo() == null) {
                            return 1;
                        }
                        if (def2.getPaysbuyOldPriceInfo() == null) {
                            return -1;
                        }
                        double price1 = def2.getPaysbuyOldPriceInfo().getPrice();
                        double price2 = def1.getPaysbuyOldPriceInfo().getPrice();
                        if (price1 > price2) {
                            return 1;
                        } else if (price1 < price2) {
                            return -1;
                        }
                        return 0;
                    }
                });
                books = catItems5;
                bindGridView();
                break;
            // Title descending, by swapping the compared arguments.
            case 8:
                ArrayList<ObAudioBookInfo> catItems6 = new ArrayList<ObAudioBookInfo>(books);
                Collections.sort(catItems6, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo def1, ObAudioBookInfo def2) {
                        return def2.getTitle().compareTo(def1.getTitle());
                    }
                });
                books = catItems6;
                bindGridView();
                break;
            // Any other value leaves books and the grid as they are, though sortType still records
            // it.
            default:
                break;
        }

        // Cleared after every sort so a later scroll to the end may request more pages.
        loadingMore = false;
    }

    private void bindGridView() {
        GridView gridView = (GridView) rootView.findViewById(AppResources.Id.gridView);
        // A new adapter is made on each bind; it reads the books field at call time, so it always
        // shows whatever list books currently points to.
        adapter = new ArrayAdapter<ObAudioBookInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views are rebound; new ones get the shared action listener and spice
                // manager.
                AudioBookItemView itemView = (AudioBookItemView) (convertView == null
                        ? new AudioBookItemView(getContext(), bookItemListener, spiceManager) : convertView);
                itemView.bind(books.get(position));
                return itemView;
            }

            @Override
            public int getCount() {
                if (books == null) {
                    return 0;
                }
                return books.size();
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped book through a deep link, with the current widget title as its
                // name.
                onBookClicked(books.get(position), widgetResult.getResult().getTitle(), books, position);
            }
        });
        FragmentTabs.getTabsHelper().attachScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 14 and visibleItemCount 6 give 20; with totalItemCount
                // 20 and no load running, the next request is for 20 more items starting after the
                // 20 shown. An empty grid gives 0 and returns early.
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible == 0) {
                    return;
                }
                // load the next page once the end of the grid is reached
                if (lastVisible == totalItemCount && !loadingMore) {
                    // Set before the request starts, so further scroll events do not send the same
                    // request again while it is running.
                    loadingMore = true;
                    loadMoreWidgets(totalItemCount, 20);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }


    /******** Handle Actions ********/

    private AudioBookActionListener bookItemListener = new AudioBookActionListener() {
        @Override
        public void onBookTagClick(ObAudioBookInfo bookInfo, String code) {
            // Any playing sample stops before leaving for the tagged book.
            stopSample();
            new DeepLinkHandler(getActivity(), spiceManager).openAudioBook(bookInfo, code);
        }

        @Override
        public void onBookClick(ObAudioBookInfo bookInfo) {
            // Clicking a book while a sample is active stops it; if it is the same book, the click
            // only turns the sample off.
            if(sampleBook!=null  && sampleBook.isActiveSample() ){
                stopSample();
                if(sampleBook.getId()==bookInfo.getId()){
                    return;
                }
            }
            sampleBook = bookInfo;
            // The active flag is set before loading, so a second click during loading counts as
            // the toggle-off path.
            sampleBook.setActiveSample(true);
            // The cached catalog info is reused only when its id matches, skipping the network
            // request.
            if(catalogBookInfo!=null  && catalogBookInfo.getId()==sampleBook.getId() ){
                loadingDialog.showMessage(false, "Loading");
                playSample();
            }else {
                requestSampleInfo();
            }

        }

        @Override
        public void onLinkMenuItem(String value, ActionPopupMenu menu) {
            // Each action sets sourceType before openLink or ShopItemController, which receive it
            // as an argument.
            sourceType = 3;
            openLink(value);
        }

        @Override
        public void onLinkMenuItemAt(String value, ActionPopupMenu menu, int index) {
            sourceType = 4;
            // Removes the linked item from the wish list.
            ShopItemController shopItem = new ShopItemController(getActivity(), 4, sourceType,spiceManager);
            shopItem.removeWishListByUrl(value);
        }

        @Override
        public void onLinkMenuSelect(String value, ActionPopupMenu menu) {
            sourceType = 2;
            // Checks wish-list state for the menu, loads share info and loads the catalog entry
            // for the link.
            ShopItemController shopItem = new ShopItemController(getActivity(), 1, sourceType,spiceManager);
            shopItem.checkAudioWish(value, menu);
            shopItem.loadShareInfo(value);
            shopItem.loadAudioCatalog(value);
        }

        @Override
        public void onBookAdd(ObAudioBookInfo bookInfo) {
            sourceType = 5;
            DownloadedBookManager downloadManager = DownloadedBookManager.getInstance2();
            // A book already in the user's library, checked by content type 4, the audio id from
            // the link URL and the user's id, is played offline; otherwise the purchase dialog
            // opens.
            if (downloadManager.isAvailableOnLibrary2(getActivity(), 4, bookInfo.getAudioIdFromLinkUrl(),SessionManager.getInstance().getSession().getUser().getToken().getUserId())) {
                AudioOfflineHelper.playAudioBook(getActivity(), bookInfo, audioSpiceManager, new CoverOpenDialog(getActivity()));
            } else {
                showPurchaseDialog(bookInfo);
            }
        }

        @Override
        public void onAuthorClick(ObAudioBookInfo bookInfo, String code) {
            sourceType = 7;
            openLink(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookShare(ObAudioBookInfo bookInfo) {
            sourceType = 8;
            openLink(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookDownload(ObAudioBookInfo bookInfo) {
            sourceType = 9;
            openLink(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookBuy(ObAudioBookInfo bookInfo) {
            sourceType = 10;
            openLink(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookRemove(ObAudioBookInfo bookInfo) {
            sourceType = 15;
            openLink(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookRead(ObAudioBookInfo bookInfo) {

            final LoadingDialogHelper loading = new LoadingDialogHelper(getActivity());

            // Adding a free book only happens for a logged-in user; otherwise the action does
            // nothing.
            if (SessionManager.getInstance().isLoggedIn()) {
                loading.showMessage(false,getString(AppResources.StringRes.adding_to_library));
                // The request carries the user's token, the audio id taken from the link URL and a
                // type value of 2.
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getAudioApi().requestAddFreeBook(SessionManager.getInstance().getSession().getUser().getToken(), bookInfo.getAudioIdFromLinkUrl(),2);
                spiceManager.execute(request, new RequestListener<AudioGeneralCore>() {
                    @Override
                    public void onRequestSuccess(AudioGeneralCore audioCatalogBookInfoCore) {
                        onAddResult(audioCatalogBookInfoCore);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        loading.dismiss();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    public void onAddResult(AudioGeneralCore addResult) {
                        loading.dismiss();
                        // The server's boolean value decides between the success and failure
                        // message; the loading dialog is dismissed either way.
                        if (addResult.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }

        @Override
        public void onBookPreview(ObAudioBookInfo bookInfo) {
            sourceType = 14;

            // Preview plays the book through the offline helper, as onBookAdd does for owned
            // books.
            AudioOfflineHelper.playAudioBook(getActivity(), bookInfo, audioSpiceManager, new CoverOpenDialog(getActivity()));
        }

        @Override
        public void onCoverClick(ObAudioBookInfo audioBookInfo, View cover) {
            // A cover tap behaves like a book click, so it toggles the sample.
            onBookClick(audioBookInfo);
        }
    };


    private void onBookClicked(ObAudioBookInfo selectedBook, String name, List<ObAudioBookInfo> bookList, int index) {
        new DeepLinkHandler(getActivity(), spiceManager).openAudioBook(selectedBook, name);
    }


    /**
     * Handed to the purchase dialog as its listener; every callback is empty, so purchase events
     * cause no action here.
     */
    private ContentActionListener noopListener = new ContentActionListener() {

        @Override
        public void onAuthorClick(View row, String code, String type, int subIndex) {

        }

        @Override
        public void onTagSelected(String code, String type, int subIndex) {

        }

        @Override
        public void onLikeClick(View row, String code, String type, int subIndex) {

        }

        @Override
        public void onProgressChanged(int containerIndex, int bookIndex) {
        }

        @Override
        public void onBookClick(View row, String code, String location, int type) {

        }

        @Override
        public void onWidgetClicked(WidgetInfo widget, int widgetType) {

        }

        @Override
        public void onFollowClick(View row, String code, String type, int subIndex) {

        }

        @Override
        public void onCheckedChanged(String code, boolean checked) {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onCommentClick(View row, String code, String type, int subIndex) {

        }

        @Override
        public void onReadClick(View row, String code, String type, int subIndex) {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onSubscribe() {

        }

        @Override
        public void onShareClick(View row, String code, String type, int subIndex) {

        }

        @Override
        public void onBookSelected(BookInfo book, int tabIndex) {

        }

        @Override
        public void onPageSelected(int pageIndex) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onSearch(String keyword) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onUnsubscribe() {

        }

        @Override
        public void onVisibilityChanged(boolean visible) {

        }

        @Override
        public void onScrollBottom() {

        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onDownloadClick(View row, String code, String type, int subIndex) {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDataLoaded() {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onDisconnected() {

        }
    };

    /**
     * Requests the next items for the same widget path; page carries the item count passed from
     * the scroll listener.
     */
    private void loadMoreWidgets(int page, int count) {
        loadingMore = true;
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidgetPage(
                "app/APP_ID_PLACEHOLDER/widget/internaltest",
                page, count,

                new ResultListener<ObAudioWidgetCoreRequestResult>() {
                    @Override
                    public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                        appendWidgets(result);
                    }

                    @Override
                    public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                        // Not-modified and failure replies clear loadingMore so the next scroll to
                        // the end can retry.
                        loadingMore = false;
                        ignoreResult(result);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadingMore = false;
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // API errors take the same path as plain failures, which only clears
                        // loadingMore.
                        onFailure(error.getErrorMessage());
                    }
                }
        );
    }

    /**
     * An empty page returns before showBooks, so loadingMore stays true and the scroll listener
     * asks for no more pages until a sort clears the flag.
     */
    private void appendWidgets(ObAudioWidgetCoreRequestResult result) {
        if (result.getResult().getWidgets().size() == 0) {

            return;
        }
        // New items are added onto the current list in arrival order, after any sort already
        // applied to it.
        books.addAll(result.getResult().getWidgets());
        showBooks(books);
        // Prices are requested again for the whole list, not only the new items.
        fetchPrices(books);
    }


    /******************************** Price ***********************************/


    private void fetchPrices(List<ObAudioBookInfo> bookList) {
        // Collects the non-empty product ids in list order and records each book under its id,
        // then asks the price loader for all ids in one call.
        AudioPriceLoader priceLoader = new AudioPriceLoader(getActivity(), spiceManager);
        final List<PriceInfo> prices = new ArrayList<>();
        ArrayList<String> paysbuyProductIds = new ArrayList<>();
        for (ObAudioBookInfo bookInfo : bookList) {
            String paysbuyProductId = bookInfo.getPaysbuyProductId();
            // Books with a null or empty product id are left out of both the request and the map.
            if(paysbuyProductId!=null && !paysbuyProductId.isEmpty()) {
                paysbuyProductIds.add(paysbuyProductId);
                List<ObAudioBookInfo> booksWithProductId=priceMapByProductId.get(paysbuyProductId);
                if(booksWithProductId==null) {
                    booksWithProductId=new ArrayList<ObAudioBookInfo>();
                    priceMapByProductId.put(paysbuyProductId, booksWithProductId);
                }
                booksWithProductId.add(bookInfo);
                Log.i(logTag, "Mapping : "+paysbuyProductId+" \n with : "+bookInfo.getTitle()+" \n and Free value is "+bookInfo.isFree());
            }
        }

        priceLoader.loadPrices(
                paysbuyProductIds,
                new AudioPriceLoader.PriceLoadCallback() {
                    @Override
                    public void onPricesLoaded(ArrayList<PriceInfo> priceInfos) {
                        // The loaded prices replace the contents of the final list before being
                        // applied.
                        prices.clear();
                        prices.addAll(priceInfos);
                        Log.i(logTag, "onRequestPriceSuccess : ");
                        applyPrices(prices, priceMapByProductId);
                    }

                    @Override
                    public void onError() {
                        // A failed price load is only logged; books keep their current price info.
                        Log.i(logTag, "onRequestPriceFail");
                    }
                }
        );
    }

    /**
     * Each returned price is matched to its books by code and set on them as parsed by
     * parseToolderPrice.
     */
    private void applyPrices(List<PriceInfo> prices, Map<String, List<ObAudioBookInfo>> priceMapByProductId) {
        for(PriceInfo priceInfo: prices){
            List<ObAudioBookInfo> booksWithPrice=priceMapByProductId.get(priceInfo.getCode());
            for(ObAudioBookInfo eachBook : booksWithPrice) {
                eachBook.setPaysbuyPriceInfo(priceInfo.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price "+priceInfo.getPriceText());
            }
        }

        // The adapter refresh and enabling the sort button run through mainHandler, after every
        // price has been written.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                sortButton.setEnabled(true);
            }
        });
    }


    /**
     * Value shared by the action handlers, set just before each action and passed to
     * ShopItemController; -1 until an action sets it.
     */
    private int sourceType = -1;

    /**
     * Loads the catalog entry for the link with content type 4 and the current sourceType.
     */
    private void openLink(String linkUrl) {
        ShopItemController shopItem = new ShopItemController(getActivity(), 4, sourceType,spiceManager);
        shopItem.loadAudioCatalog(linkUrl);
    }

    private void showPurchaseDialog(ObAudioBookInfo bookInfo) {
        // The purchase list gets the book wrapped as a catalog item and is shown as a child
        // fragment, so its life follows this fragment.
        PurchaseListFragment purchaseListFragment = new PurchaseListFragment(spiceManager);
        purchaseListFragment.setPurchaseListener(noopListener);

        ObAudioCatalogItem audioItem = new ObAudioCatalogItem(bookInfo);
        purchaseListFragment.setBook(audioItem);
        purchaseListFragment.show(getChildFragmentManager(), "");
    }



    /**** SAMPLE *****/

    private void requestSampleInfo(){
        // Shows a cancellable loading dialog whose cancel listener stops the sample and drops
        // pending requests.
        loadingDialog.showMessageWithListener(false, "Loading", cancelListener);
        // The book id is the last path segment of the link URL: "shop/audio/4521" splits into 3
        // parts, so index 2 gives "4521". String.split drops trailing empty parts, so a trailing
        // slash still yields the last real segment; a non-numeric segment throws
        // NumberFormatException.
        int idPos = sampleBook.getLinkUrl().split("/").length;
        String bookId = sampleBook.getLinkUrl().split("/")[idPos - 1];
        sampleBook.setId(Integer.parseInt(bookId));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = catalogApi.requestBookInfo(StorageConfig.appName, "" + sampleBook.getId());
        // The cache key includes the book id, so each book's catalog info is cached separately by
        // the spice manager.
        spiceManager.execute(request, "audiosample" + sampleBook.getId(), AppConfig.RequestFlags.defaultFlag, new RequestListener<AudioCatalogBookInfoCore>() {

            @Override
            public void onRequestSuccess(AudioCatalogBookInfoCore catalogInfo) {
                onCoreLoaded(catalogInfo);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the dialog closes and the sample state is cleared so the next click
                // starts fresh.
                Log.d("Audio.Sample", "REQUEST FAILED");
                loadingDialog.dismiss();
                stopSample();
            }

            public void onCoreLoaded(AudioCatalogBookInfoCore info) {
                // Stored so a later click on the same book can skip this request.
                catalogBookInfo = info.getData();
                playSample();
            }
        });
    }

    private void playSample() {
        try {
            // setDataSource and prepareAsync may throw IOException, caught below; preparation runs
            // in the background and ends in onPrepared.
            getPlayer().setDataSource(catalogBookInfo.getSampleFileUrl());
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer playerTemp) {
                    if(MusicService.getInstance()!=null) {
                        // The sample player is attached to MusicService with musicListener, so the
                        // service can ask this fragment to stop it.
                        MusicService.getInstance().attachPlayer(playerTemp, musicListener);
                        if(MusicService.getInstance().isAudioPlaying()){
                            // The service's playing state is recorded before pausing it, so only
                            // music that was actually playing is resumed afterwards.
                            musicServicePlaying=true;
                        }else{
                            musicServicePlaying=false;
                        }
                    }
                    // Background music is paused before the sample starts, so only one track
                    // sounds at a time.
                    MusicService.pauseIfPlaying();
                    playerTemp.start();
                    loadingDialog.dismiss();
                }
            });

            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(MusicService.getInstance()!=null) {
                        // On completion the player is detached from the service and reset for the
                        // next data source, and music resumes if it was playing before.
                        MusicService.getInstance().attachPlayer(null, musicListener);
                    }
                    mp.reset();
                    if(musicServicePlaying){
                        MusicService.resumeIfNotPlaying();
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The active flag is always cleared; stopping, resetting, resuming music and refreshing the
     * grid happen only while the player is playing.
     */
    public void stopSample(){
        if(sampleBook!=null){
            sampleBook.setActiveSample(false);
        }
        if(getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();
            if(musicServicePlaying){
                MusicService.resumeIfNotPlaying();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The service calls onStopRequested when it needs the sample to stop, which runs the same stop
     * path as a user toggle.
     */
    private MusicService.PlaybackControl musicListener = new MusicService.PlaybackControl() {
        @Override
        public void onStopRequested() {
            stopSample();
        }
    };

    /**
     * Every sample call goes through the single MediaPlayer from MediaPlayerHolder, so starting a
     * new sample uses the player the previous one left in its reset state.
     */
    private MediaPlayer getPlayer(){
       return MediaPlayerHolder.getInstance().getPlayer();
    }

}
