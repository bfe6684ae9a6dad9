/*
 * Shows a scrolling grid of audiobooks and plays a short audio sample of a book when its item is
 * tapped, using the shared MediaPlayer from MediaPlayerHolder. Tapping a book fetches its catalog
 * info through spiceManager, unless the info for that id is already held. preparePlayer then loads
 * the sample URL, pauses MusicService music and starts playback. When playback completes, it
 * resumes the music if it had been playing. Scrolling to the last item requests the next page of
 * 48 books from the ServiceHub catalog service and appends it to the same list the grid adapter
 * reads. Both spice managers are started in onStart and stopped in onStop, so requests only run
 * between those two calls.
 */
package melnevex.libv3.ui.feature.sample;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioCatalogAPIService;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.audio.AudioOfflineHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.library.ContentActionListener;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.menu.AudioBookActionListener;
import melnevex.libv3.ui.audio.menu.AudioBookItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.purchase.PurchaseListFragment;
import melnevex.libv3.ui.product.model.catalog.ObAudioCatalogItem;
import melnevex.libv3.utilities.AppContext;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.MediaPlayerHolder;
import melnevex.libv3.utilities.ShopItemController;
import services.tk.ui.MyShelfFragment;

/**
 * Holds the book list, the sample currently playing, the last fetched catalog entry and the menu
 * action code as shared state, which the listeners below read and change.
 */
public class AudioSampleFragment extends Fragment {

    private View rootView;
    private int startIndex;
    private OnRefreshListener pageListener;
    private SwipeRefreshHelper refreshHelper;
    private ArrayAdapter<WidgetInfo> widgetAdapter;
    private boolean loadingMore = false;

    private LoadingDialogHelper progressDialog;
    /**
     * Backing list for the grid adapter: getCount and getView read it directly, and paging appends
     * to it. setBooks may replace the reference.
     */
    private List<ObAudioBookInfo> books = new ArrayList<>();
    /**
     * The book whose sample was last requested; its active-sample flag tells onBookClick whether a
     * second tap should stop playback.
     */
    private ObAudioBookInfo sampleBook;
    /**
     * Catalog info from the last successful fetch; onBookClick reuses it when its id matches the
     * tapped book, which skips a network request.
     */
    private AudioCatalogBookInfo catalogBook;
    /**
     * Runs the catalog, add-book and shop-controller requests; execute only works after start has
     * been called in onStart.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Passed to AudioOfflineHelper when a full book is played; it is started and stopped alongside
     * spiceManager.
     */
    private ApiRequestService meSpiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    /**
     * Action code handed to ShopItemController; every menu handler sets it before building a
     * controller or calling openLink, which reads the current value.
     */
    private int actionType = -1;
    private AudioBookActionListener sampleListener = new AudioBookActionListener() {
        @Override
        public void onBookTagClick(ObAudioBookInfo book, String websiteLink) {
            // The sample is stopped first so it does not keep playing after the deep link opens
            // another screen.
            stopSample();
            deepLinkHandler.openAudioBook(book, websiteLink);
        }

        @Override
        public void onBookClick(ObAudioBookInfo book) {
            // Acts as a toggle. A tap on the book whose sample is playing stops it and returns; a
            // tap on a different book stops the current sample and starts the new one.
            if (sampleBook != null && sampleBook.isActiveSample()) {
                stopSample();
                if (sampleBook.getId() == book.getId()) {
                    return;
                }
            }
            sampleBook = book;
            sampleBook.setActiveSample(true);
            // A matching id means the sample URL is already known, so playback starts without
            // fetching the catalog again.
            if (catalogBook != null && (catalogBook.getId() == sampleBook.getId())) {
                progressDialog.showMessage(false, "Loading");
                preparePlayer();
            } else {
                fetchCatalogBook();
            }
        }

        @Override
        public void onLinkMenuItem(String link, ActionPopupMenu menu) {
            actionType = 3;
            openLink(link);
        }

        @Override
        public void onLinkMenuItemAt(String link, ActionPopupMenu menu, int pos) {
            actionType = 4;
            // Unlike the other handlers, this one does not go through openLink; it asks the
            // controller to remove the wishlist entry for the link.
            new ShopItemController(getActivity(), 4, actionType, spiceManager).removeWishListByUrl(link);
        }

        @Override
        public void onLinkMenuSelect(String link, ActionPopupMenu menu) {
            actionType = 2;
            // The controller is built with 1 as its second argument rather than the 4 that
            // openLink uses; it then checks the wishlist state, loads share info and loads the
            // catalog for the same link.
            ShopItemController shopItem = new ShopItemController(getActivity(), 1, actionType, spiceManager);
            shopItem.checkAudioWish(link, menu);
            shopItem.loadShareInfo(link);
            shopItem.loadAudioCatalog(link);
        }

        @Override
        public void onBookAdd(ObAudioBookInfo book) {
            actionType = 5;
            showPurchaseDialog(book);
        }

        @Override
        public void onBookPreview(ObAudioBookInfo book) {
            actionType = 14;
            // Plays the full book, not the sample, through AudioOfflineHelper, with a cover dialog
            // shown while it opens.
            AudioOfflineHelper.playAudioBook(getActivity(), book, meSpiceManager, new CoverOpenDialog(getActivity()));
        }

        @Override
        public void onAuthorClick(ObAudioBookInfo sampleBook, String author) {
            actionType = 7;
            // The author name is passed as the controller's selected code before the catalog link
            // is loaded.
            openLinkWithTitle(sampleBook.getLinkUrl(), author);
        }

        @Override
        public void onBookShare(ObAudioBookInfo sampleBook) {
            actionType = 8;
            openLink(sampleBook.getLinkUrl());
        }

        @Override
        public void onBookDownload(ObAudioBookInfo sampleBook) {
            actionType = 9;
            openLink(sampleBook.getLinkUrl());
        }

        @Override
        public void onBookBuy(ObAudioBookInfo sampleBook) {
            actionType = 10;
            openLink(sampleBook.getLinkUrl());
        }

        @Override
        public void onBookRemove(ObAudioBookInfo sampleBook) {
            actionType = 15;
            openLink(sampleBook.getLinkUrl());
        }

        @Override
        public void onBookRead(final ObAudioBookInfo book) {
            // Uses its own loading dialog rather than progressDialog, so cancelling it does not
            // trigger cancelListener.
            final LoadingDialogHelper loadingDialog = new LoadingDialogHelper(getActivity());

            // When no user is logged in, nothing happens at all, and no dialog or message is
            // shown.
            if (SessionManager.getInstance().isLoggedIn()) {
                loadingDialog.showMessage(false, getString(R.string.txt_last_coming));
                // Asks the audio API to add the book to the user's library, using the session
                // token and the audio id taken from the book's link URL.
                SpringAndroidSpiceRequest addRequest =
                        SessionManager.getInstance().getApiClient().getAudioApi()
                                .requestAddFreeBook(SessionManager.getInstance().getSession().getUser().getToken(), book.getAudioIdFromLinkUrl(), 2);

                spiceManager.execute(addRequest, new RequestListener<AudioGeneralCore>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(AudioGeneralCore audioGeneralCore) {
                        handleAddResult(audioGeneralCore);
                    }

                    public void handleAddResult(AudioGeneralCore audioGeneralCore) {
                        loadingDialog.dismiss();
                        // The boolean in the response data decides the outcome; only true leads to
                        // the play-now dialog.
                        if (audioGeneralCore.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                            showAddDialog(book);
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }

        @Override
        public void onCoverClick(ObAudioBookInfo audioBook, View imgBook) {
            // A cover tap behaves exactly like a book tap, so it toggles the sample too.
            onBookClick(audioBook);
        }
    };
    private DeepLinkHandler deepLinkHandler;
    /**
     * Given to PurchaseListFragment as its listener; every method is empty, so purchase-list
     * events have no effect here.
     */
    private ContentActionListener uiCallback = new ContentActionListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onScrollBottom() {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onSearch(String searchTerm) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onTagSelected(String value, String type, int position) {

        }

        @Override
        public void onBookClick(View v, String obj, String passInfo, int position) {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onDataLoaded() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onWidgetClicked(WidgetInfo widgetInfo, int position) {

        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onSubscribe() {

        }

        @Override
        public void onUnsubscribe() {

        }

        @Override
        public void onFollowClick(View v, String obj, String passInfo, int position) {

        }

        @Override
        public void onLikeClick(View v, String obj, String passInfo, int position) {

        }

        @Override
        public void onShareClick(View v, String obj, String passInfo, int position) {

        }

        @Override
        public void onCommentClick(View v, String obj, String passInfo, int position) {

        }

        @Override
        public void onAuthorClick(View v, String obj, String passInfo, int position) {

        }

        @Override
        public void onDownloadClick(View v, String obj, String passInfo, int position) {

        }

        @Override
        public void onReadClick(View v, String obj, String passInfo, int position) {

        }

        @Override
        public void onVisibilityChanged(boolean visible) {

        }

        @Override
        public void onBookSelected(BookInfo bookInfo, int position) {

        }

        @Override
        public void onCheckedChanged(String bookId, boolean isChecked) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onProgressChanged(int progress, int maxProgress) {

        }
    };
    /**
     * Registered with MusicService through attachPlayer, so the service can stop the sample
     * through stopSample.
     */
    private MusicService.PlaybackControl playbackCallback = new MusicService.PlaybackControl() {
        @Override
        public void stopPlayback() {
            stopSample();
        }
    };
    /**
     * Attached to the loading dialog in fetchCatalogBook. Cancelling the dialog stops the sample
     * and drops pending requests on both managers, so a late catalog result cannot start playback.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopSample();
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
            if (meSpiceManager.getPendingRequestCount() > 0) {
                meSpiceManager.cancelAllRequests();
            }
        }
    };
    /**
     * Resolved when the field is initialised, so it uses the API client the session holds when the
     * fragment is constructed.
     */
    private MeClientAudioCatalogAPIService apiService = SessionManager.getInstance().getApiClient().getAudioCatalogApi();
    /**
     * Records whether MusicService was playing when the sample started, so onCompletion only
     * resumes music that the sample paused.
     */
    private boolean resumeMusicAfter = false;


    /**
     * Copies the given books into the existing list, so later changes to the caller's list do not
     * reach the grid. CategoryId is stored in startIndex.
     */
    public AudioSampleFragment(int CategoryId, List<ObAudioBookInfo> obAudioBookInfos, OnRefreshListener pageListener) {
        this.startIndex = CategoryId;
        this.pageListener = pageListener;
        books.clear();
        books.addAll(obAudioBookInfos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because it needs the activity; onBookTagClick depends on it.
        deepLinkHandler = new DeepLinkHandler(getActivity(), spiceManager);
        // progressDialog must exist before onBookClick, fetchCatalogBook or onPause use it;
        // initProgress creates it only once.
        initProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupRefresh and setupGrid look up their views inside rootView, so inflation has to
        // happen first.
        rootView = inflater.inflate(R.layout.widget_grid_fragment_layout, container, false);

        setupRefresh(pageListener);
        setupGrid();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both managers are started here; requests executed before onStart would have no running
        // service to use.
        spiceManager.start(getActivity());
        meSpiceManager.start(getActivity());
    }

    @Override
    public void onPause() {
        Log.d("Audio.Sample", "onPause");
        // Closes any loading message, so the dialog does not stay over another screen.
        progressDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Clears the refresh spinner, stops both spice managers, and frees image memory while the
        // fragment is not visible.
        setRefreshing(false);
        spiceManager.shouldStop();
        meSpiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    private void setupRefresh(OnRefreshListener listener) {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.widget_swipe_refresh);
        refreshHelper = new SwipeRefreshHelper(getActivity(), swipeRefresh, listener);
    }

    /**
     * Null-safe because refreshHelper exists only after onCreateView has run.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshHelper != null) {
            refreshHelper.setRefreshing(refreshing);
        }
    }

    private void setupGrid() {
        GridView gridView = (GridView) rootView.findViewById(R.id.widget_grid);
        // Built with no layout resource and no items of its own; the count and the item views come
        // from books, so changing that list and notifying is all the adapter needs.
        widgetAdapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {

            @Override
            public int getCount() {
                if (books == null) {
                    return 0;
                }
                return books.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                AudioBookItemView itemView = null;
                if (convertView == null) {
                    // Recycled views are reused and only rebound to the book at this position; new
                    // ones get the shared listener and spiceManager.
                    itemView = new AudioBookItemView(getContext(), sampleListener, spiceManager);
                } else {
                    itemView = (AudioBookItemView) convertView;
                }
                itemView.bind(books.get(position));
                return itemView;
            }
        };
        gridView.setAdapter(widgetAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book title is passed as the link argument of onBookTagClick.
                sampleListener.onBookTagClick(books.get(position), books.get(position).getTitle());
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // curPos is one past the last visible index. For example, first 10 with 6 visible
                // out of 30 gives 16, so no page loads. A value of 0 means nothing is visible yet.
                int curPos = firstVisibleItem + visibleItemCount;
                if (curPos == 0) {
                    return;
                }
                // Load the next page once the last item becomes visible
                if (curPos == totalItemCount) {
                    // loadingMore stops repeated scroll events from requesting the same page
                    // again. It is cleared in setBooks after a non-empty page is appended, and
                    // when the page request fails or is not modified.
                    // Example: with 48 books loaded and the last one visible, the request asks for
                    // offset 48, limit 48.
                    if (loadingMore) {
                        return;
                    }
                    loadingMore = true;
                    loadWidgetPage(totalItemCount, 48);
                }
            }
        });
    }

    /**
     * Each call fetches one page of the audio widget list. Success appends books, and the
     * not-modified, failure and API-error paths clear loadingMore so a later scroll can retry.
     */
    private void loadWidgetPage(final int offset, int limit) {
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidgetPage(AppConfig.AUDIO_WIDGET, offset, limit, new ResultListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                addWidgetBooks(result);
            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                handleNotModified(result);
            }

            @Override
            public void onFailure(String message) {
                loadingMore = false;
            }

            @Override
            public void onApiError(ApiError error) {
                loadingMore = false;
            }

            public void handleNotModified(ObAudioWidgetCoreRequestResult result) {
                loadingMore = false;
            }

            public void addWidgetBooks(ObAudioWidgetCoreRequestResult result) {
                // A null result or an empty page returns without calling setBooks. loadingMore
                // stays set, so reaching the end again requests no further page.
                if (result == null) {
                    return;
                }
                if (result.getResult().getList().size() == 0) {
                    return;
                }
                // The new books go into the same list the adapter reads; setBooks then notifies
                // the grid and clears loadingMore.
                books.addAll(result.getResult().getList());
                setBooks(books);
            }
        });
    }

    /**
     * Replaces the backing list. The adapter is notified only if the grid has already been built;
     * either way, loadingMore is cleared so paging can continue.
     */
    public void setBooks(List<ObAudioBookInfo> books) {
        this.books = books;
        if (widgetAdapter != null) {
            widgetAdapter.notifyDataSetChanged();
        }
        loadingMore = false;
    }

    private void showAddDialog(final ObAudioBookInfo sampleBook) {
        if (FragmentTabs.shelfEnabled) {
            MyShelfFragment viewPagerFragment = (MyShelfFragment) getFragmentManager().findFragmentByTag(AppContext.getStringOrError(getActivity(), R.string.tag_my_shelf));
        }
        Resources res = getActivity().getResources();
        // The message joins the added-to-library text, a line break, the quoted book title and the
        // play-now text, for example: added text, newline, "Title" followed by the play-now text.
        String title = res.getString(R.string.txt_alert_add_completed) + "\n" + "\"" + sampleBook.getTitle() + "\" " + res.getString(R.string.txt_play_now);
        AlertHelper.showDialog(getActivity(), true, res.getString(R.string.congrat), title, res.getString(R.string.cancel), res.getString(R.string.play_now), false, true, new AlertHelper.AlertCallback() {
            @Override
            public void onCancel() {
            }
        }, new AlertHelper.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Confirming plays the newly added full book; cancelling does nothing.
                AudioOfflineHelper.playAudioBook(getActivity(), sampleBook, meSpiceManager, new CoverOpenDialog(getActivity()));
            }
        });
    }

    /**
     * Builds a controller with type 4 and the action code set by the calling handler, then loads
     * the catalog page for the link.
     */
    private void openLink(String link) {
        ShopItemController item = new ShopItemController(getActivity(), 4, actionType, spiceManager);
        item.loadAudioCatalog(link);
    }

    private void openLinkWithTitle(String link, String title) {
        ShopItemController item = new ShopItemController(getActivity(), 4, actionType, spiceManager);
        item.setSelectedCode(title);
        item.loadAudioCatalog(link);
    }

    private void initProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialogHelper(getActivity());
        }
    }

    /**
     * Wraps the book as a catalog item and shows the purchase list as a child fragment with an
     * empty tag.
     */
    private void showPurchaseDialog(final ObAudioBookInfo book) {
        SessionManager.getInstance().getSession().getUser().getToken().clear();
        PurchaseListFragment purchasingList = new PurchaseListFragment(spiceManager);
        purchasingList.setPurchaseListener(uiCallback);

        purchasingList.setBook(new ObAudioCatalogItem(book));

        purchasingList.show(getChildFragmentManager(), "");
    }

    /**
     * Always clears the active-sample flag when a sample book exists, but stops and resets the
     * shared player only while it reports playing.
     */
    public void stopSample() {
        if (sampleBook != null) {
            sampleBook.setActiveSample(false);
        }
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();
        }
    }

    /**
     * Each call returns the holder's player, so this fragment and anything else using
     * MediaPlayerHolder share one instance.
     */
    private MediaPlayer getPlayer() {
        return MediaPlayerHolder.getInstance().getPlayer();
    }

    private void fetchCatalogBook() {
        // The listener makes the loading message cancellable, and cancelling it runs
        // cancelListener.
        progressDialog.showMessageWithListener(false, "Loading", cancelListener);
        // The book id is the last path segment of the link URL
        int idPosition = sampleBook.getLinkUrl().split("/").length;
        String lastPart = sampleBook.getLinkUrl().split("/")[idPosition - 1];
        sampleBook.setId(Integer.parseInt(lastPart));
        SpringAndroidSpiceRequest apiRequest = apiService.requestBookInfo(StorageConfig.appName, "" + sampleBook.getId());

        // The cache key is audiosample plus the id, with the SAMPLE_INFO duration, so repeated
        // taps on the same book within that time can be answered from the cache.
        spiceManager.execute(apiRequest, "audiosample" + sampleBook.getId(), AppConfig.CacheDuration.SAMPLE_INFO, new RequestListener<AudioCatalogBookInfoCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Log.d("Audio.Sample", "REQUEST FAILED");
                // On failure, the dialog closes and stopSample clears the active flag, so the next
                // tap on this book tries again instead of acting as a stop.
                progressDialog.dismiss();
                stopSample();
            }

            @Override
            public void onRequestSuccess(AudioCatalogBookInfoCore audioCatalogBookInfoCore) {
                handleCatalogResult(audioCatalogBookInfoCore);
            }

            public void handleCatalogResult(AudioCatalogBookInfoCore audioCatalogBookInfoCore) {
                // Stored before playback so a later tap on the same book skips this fetch.
                catalogBook = audioCatalogBookInfoCore.getData();
                preparePlayer();
            }
        });
    }

    private void preparePlayer() {
        try {
            // reset returns the player to the idle state, which setDataSource requires; without
            // it, a player that has already played would reject the new source.
            getPlayer().reset();
            getPlayer().setDataSource(catalogBook.getSampleFileUrl());
            // prepareAsync returns at once; playback only starts later in onPrepared, and the
            // dialog stays up until then.
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //Check to see if the main player is running

                    if (MusicService.getInstance() != null) {
                        // Attaching lets MusicService stop the sample through playbackCallback.
                        // The service's playing state is read before pauseIfPlaying changes it.
                        MusicService.getInstance().attachPlayer(mp, playbackCallback);
                        if (MusicService.getInstance().isPlaying()) {
                            resumeMusicAfter = true;
                        } else {
                            resumeMusicAfter = false;
                        }
                    }
                    // Main music is paused before the sample starts, so the two never play at the
                    // same time.
                    MusicService.pauseIfPlaying();
                    mp.start();
                    progressDialog.dismiss();
                }
            });
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (MusicService.getInstance() != null) {
                        // Detaches the sample player from the service and resumes music only if it
                        // had been playing when this sample started.
                        MusicService.getInstance().attachPlayer(null, playbackCallback);
                    }
                    if (resumeMusicAfter) {
                        MusicService.resumeIfNotPlaying();
                    }
                }
            });

        } catch (IOException e) {
            // An IOException from setDataSource is only printed, and playback does not start.
            e.printStackTrace();
        }
    }

}
