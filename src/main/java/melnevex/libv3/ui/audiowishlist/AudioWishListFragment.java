/*
 * Shows the signed-in user's audio book wish list in a grid, attaches prices to it and plays short
 * audio samples. loadWishList requests the list and handleWishList checks it.
 * mapProductsAndRequestPrices then groups the books by product id in priceMap and asks
 * AudioPriceLoader for prices, which applyPrices writes back before setItems gives the list to the
 * grid. Item menu actions set requestType to a code and pass the book's link URL to a
 * ShopItemController. Sample playback shares activeSample, sampleBookInfo and the singleton
 * MediaPlayer: a click reuses cached book info or fetches it, then playSample prepares the player
 * and pauses the music service while the sample plays.
 */
package melnevex.libv3.ui.audiowishlist;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.app.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioCatalogAPIService;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfoCore;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.v3.audio.AudioOfflineHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.menu.AudioBookActionListener;
import melnevex.libv3.ui.audio.menu.AudioBookItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.follow.BaseListFragment;
import melnevex.libv3.ui.purchase.PurchaseListFragment;
import melnevex.libv3.ui.product.model.catalog.ObAudioCatalogItem;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.MediaPlayerHolder;
import melnevex.libv3.utilities.ShopItemController;

/**
 * The list state used here but not declared in this class, such as items, adapter, requestManager,
 * progressView, dialogHelper and loadingMore, is inherited from BaseListFragment, and the grid
 * reads that inherited items list.
 */
public class AudioWishListFragment extends BaseListFragment<ObAudioBookInfo> {
    /**
     * Used only by loadSampleInfo to fetch the catalog entry that holds a book's sample file URL.
     */
    private MeClientAudioCatalogAPIService audioCatalogApi;

    private boolean initialized;
    /**
     * The most recent wish list from the server; applyPrices hands this same list to setItems, so
     * prices written through priceMap appear on the rows.
     */
    private List<ObAudioBookInfo> widgets;
    private String logTag;
    /**
     * A second request service beside the inherited requestManager; it is started in onStart and
     * stopped in onStop, and it serves book previews.
     */
    ApiRequestService spiceManager;
    /**
     * Maps a product id to every book that carries it, so one returned price can be written onto
     * several books.
     */
    private Map<String, List<ObAudioBookInfo>> priceMap;
    private LoadingDialogHelper loadingDialog;
    /**
     * Action code of the most recent menu action; openUrl and each ShopItemController read it, so
     * it must be set before they are created, and it stays -1 until an action runs.
     */
    private int requestType;

    /**
     * The audio catalog API is taken from the session when the fragment is built, so
     * SessionManager must already hold an API client at that point.
     */
    public AudioWishListFragment(int pageIndex, TabCallback callback) {
        super(pageIndex, callback);
        audioCatalogApi = SessionManager.getInstance().getApiClient().getAudioCatalogApi();
        initialized = false;
        widgets = new ArrayList<>();
        logTag = "AudioWishListMainSortViewFragment";
        // Built here but not started; onStart starts it with the activity.
        spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
        priceMap = new HashMap<>();
        requestType = -1;
    }

    @Override
    protected void loadWishList() {
        super.loadWishList();
        // Both values come from the current user's token, so this needs a session whose user and
        // token are set.
        String userCode = SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
        int userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();

        // Parental control stays false when no app context is available yet; otherwise the stored
        // preference is sent with the request.
        boolean isPCEnabled = false;
        if (LibraryManager.getDefault().getAppContext() != null)
            isPCEnabled =  ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());
        SpringAndroidSpiceRequest req = SessionManager.getInstance().getApiClient().getAudioApi().requestAudioWidgetWishListV2(userCode, 2, userId, StorageConfig.appName, isPCEnabled);
        requestManager.execute(req, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object o) {
                handleWishList((ObAudioBookInfoCore) o);
            }

            // Hides the progress view first so it goes away even when the response is rejected. A
            // rejected response leaves loaded unchanged, an empty list shows the empty state and
            // skips pricing, and otherwise the grid receives the books only after the prices
            // arrive in applyPrices.
            private void handleWishList(ObAudioBookInfoCore response) {
                progressView.setVisibility(View.GONE);
                if (!isValidResponse(response)) return;
                loaded = true;
                if (response.getData().getWidgets().size() == 0) {
                    showEmpty();
                    return;
                }
                showContent();
                widgets = response.getData().getWidgets();
                if(reloading){
                    mapProductsAndRequestPrices(widgets);
                } else {
                    mapProductsAndRequestPrices(widgets);
                }
            }
        });
    }

    /**
     * For each returned price, looks up the books stored under its code and sets the parsed price
     * on each one. For example, a PriceInfo with code P1 updates both books A and B when priceMap
     * holds P1 -> [A, B]. The fragment is then marked loaded and the whole widgets list goes to
     * setItems.
     */
    private void applyPrices(List<PriceInfo> prices, Map<String, List<ObAudioBookInfo>> productsMap){
        for (PriceInfo priceInfo : prices) {
            for (ObAudioBookInfo bookInfo : productsMap.get(priceInfo.getCode())) {
                bookInfo.setPaysbuyPriceInfo(priceInfo.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price " + priceInfo.getPriceText());
            }
        }

        setLoaded(true);
        setItems(widgets);
    }

    /**
     * Books with a null or empty product id get no price but stay in widgets, so they are still
     * shown. The id list can hold duplicates: books A(P1), B(P1) and C(no id) give paysbuyItems
     * [P1, P1] and priceMap {P1: [A, B]}.
     */
    private void mapProductsAndRequestPrices(List<ObAudioBookInfo> widgets){
        AudioPriceLoader priceLoader = new AudioPriceLoader(getActivity(), requestManager);
        ArrayList<String> paysbuyItems = new ArrayList<>();
        final List<PriceInfo> priceInfos = new ArrayList<>();

        // Group the books by their product id so the loaded prices can be assigned back to them
        for (ObAudioBookInfo bookInfo:
                widgets) {
            String paysbuyProId = bookInfo.getPaysbuyProductId();
            if(paysbuyProId != null && !paysbuyProId.isEmpty()) {
                paysbuyItems.add(paysbuyProId);
                List<ObAudioBookInfo> items = priceMap.get(paysbuyProId);
                if(items == null) {
                    items = new ArrayList<>();
                    priceMap.put(paysbuyProId, items);
                }
                items.add(bookInfo);
                Log.i(logTag, "Mapping : "+paysbuyProId+" \n with : "+bookInfo.getTitle()+" \n and Free value is "+bookInfo.isFree());
            }
        }

        // The callback runs after the price request finishes and reads the field priceMap, so it
        // sees every book grouped above.
        priceLoader.loadPrices(paysbuyItems, new AudioPriceLoader.PriceLoadCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> prices) {
                priceInfos.clear();
                priceInfos.addAll(prices);
                Log.i(logTag, "onRequestPriceSuccess : ");
                applyPrices(prices, priceMap);
            }

            @Override
            public void onError() {
                // On failure only a log line is written, so applyPrices and setItems are not
                // reached for this load.
                Log.i(logTag, "onRequestPriceFail");
            }
        });
    }

    /**
     * A null response throws inside the try when getData is called, and the catch turns that into
     * false, as it does any other exception from the getters.
     */
    private boolean isValidResponse(ObAudioBookInfoCore response) {
        try {
            return response.getData() != null && response.getData().getWidgets() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the adapter over the inherited items list and wires item clicks and paging; it
     * depends on super.setupViews having set rootView before the grid lookup.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        GridView gridView = (GridView) rootView.findViewById(AppResources.Id.gridView);
        loadingDialog = new LoadingDialogHelper(getActivity());
        // Resource id 0 is passed because getView builds AudioBookItemView objects itself.
        // getCount is overridden to count the inherited items list instead of the adapter's own
        // empty list, so changes to items show after a refresh.
        this.adapter = new ArrayAdapter<ObAudioBookInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView can only be a view this adapter created earlier, so the cast to
                // AudioBookItemView holds; new views share sampleListener and requestManager.
                AudioBookItemView view = (AudioBookItemView) convertView;
                if (view == null){
                    view = new AudioBookItemView(getContext(), sampleListener, requestManager);
                }
                view.bind(items.get(position));
                view.setPosition(position);
                return view;
            }

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped book and its title go to showBookOptions, which opens the book
                // through a deep link.
                showBookOptions(items.get(position), items.get(position).getTitle(), items, position);
            }
        });

        FragmentTabs.getTabsHelper().attachScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 40, visibleItemCount 8 and totalItemCount 48,
                // lastVisibleItem is 48, which equals the total, so loadMore(48, 48) runs once.
                // The check for 0 skips calls made before any row is laid out.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem == 0) return;
                // Load the next page once the end of the grid is reached
                if (lastVisibleItem == totalItemCount && !loadingMore) {
                    // Setting loadingMore before the call stops the repeated onScroll events at
                    // the bottom from starting more loads.
                    loadingMore = true;
                    loadMore(totalItemCount, 48);
                }
            }
        });
    }

    /**
     * Opens the audio catalog for a URL through a ShopItemController that takes the current
     * requestType, so each caller sets requestType first.
     */
    private void openUrl(String url){
        ShopItemController controller = new ShopItemController(getActivity(), 4, requestType, requestManager);
        controller.loadAudioCatalog(url);
    }

    @Override
    public void setRefreshListener(RefreshListener listener) {
        super.setRefreshListener(listener);
    }

    @Override
    public void onReload() {
        super.onReload();
    }

    /**
     * Receives the actions from each grid item: clicks toggle sample playback, and most menu
     * actions record a requestType code and then open the book's link URL.
     */
    private AudioBookActionListener sampleListener = new AudioBookActionListener() {
        @Override
        public void onBookClick(ObAudioBookInfo bookInfo) {

            // A click while a sample plays always stops it. A second click on the same book ends
            // there, so it acts as a toggle: with book 12 playing, clicking 12 stops it, and
            // clicking 15 stops 12 and starts 15.
            if (activeSample != null && activeSample.isActiveSample()) {
                stopSample();

                if (activeSample.getId() == bookInfo.getId()) return;
            }

            activeSample = bookInfo;
            activeSample.setActiveSample(true);
            // When the cached catalog info belongs to this book, the sample plays at once without
            // a network request; otherwise loadSampleInfo fetches the info first.
            if (sampleBookInfo != null && sampleBookInfo.getId() == activeSample.getId()) {
                dialogHelper.showMessage(false, "Loading");
                playSample();
            } else {
                loadSampleInfo();
            }
        }

        @Override
        public void onAuthorClick(ObAudioBookInfo bookInfo, String s) {
            requestType = 7;
            AudioWishListFragment.this.openUrl(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookAdd(ObAudioBookInfo bookInfo) {
            // Opens the purchase list as a child dialog for this book, with baseListener as its
            // purchase listener.
            requestType = 5;

            SessionManager.getInstance().getSession().getUser().getToken().clear();
            PurchaseListFragment fragment = new PurchaseListFragment(requestManager);
            fragment.setPurchaseListener(baseListener);
            fragment.setBook(new ObAudioCatalogItem(bookInfo));
            fragment.show(getChildFragmentManager(), "");

        }

        @Override
        public void onBookShare(ObAudioBookInfo bookInfo) {
            requestType = 8;
            AudioWishListFragment.this.openUrl(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookDownload(ObAudioBookInfo bookInfo) {
            requestType = 9;
            AudioWishListFragment.this.openUrl(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookBuy(ObAudioBookInfo bookInfo) {
            requestType = 10;
            AudioWishListFragment.this.openUrl(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookRemove(ObAudioBookInfo bookInfo) {
            requestType = 15;
            AudioWishListFragment.this.openUrl(bookInfo.getLinkUrl());
        }

        @Override
        public void onBookRead(final ObAudioBookInfo bookInfo) {
            // Shows a loading dialog, then asks the server to add the book to the library, using
            // the audio id taken from its link URL. A true value in the response shows the success
            // toast, while a false value or a failed request shows the failure toast.
            final LoadingDialogHelper dialog = new LoadingDialogHelper(getActivity());
            dialog.showMessage(false, getString(AppResources.StringRes.loadingMessage));
            if (!SessionManager.getInstance().isLoggedIn()) return;
            SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getAudioApi().requestAddFreeBook(SessionManager.getInstance().getSession().getUser().getToken(), bookInfo.getAudioIdFromLinkUrl(), 2);
            requestManager.execute(request, new RequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onRequestSuccess(Object o) {
                    handleAddResult((AudioGeneralCore) o);
                }

                private void handleAddResult(AudioGeneralCore core) {
                    dialog.dismiss();
                    if (core.getData().getValue()) {
                        Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public void onCoverClick(ObAudioBookInfo bookInfo, View coverView) {
            // Tapping the cover behaves exactly like tapping the book, so it also toggles the
            // sample.
            onBookClick(bookInfo);
        }

        @Override
        public void onBookPreview(ObAudioBookInfo bookInfo) {
            requestType = 14;
            // The preview runs through spiceManager, which only works between onStart and onStop.
            AudioOfflineHelper.playAudioBook(getActivity(), bookInfo, spiceManager, new CoverOpenDialog(getActivity()));
        }

        @Override
        public void onLinkMenuItem(String url, ActionPopupMenu menu) {
            requestType = 3;
            AudioWishListFragment.this.openUrl(url);
        }

        @Override
        public void onLinkMenuItemAt(String url, ActionPopupMenu menu, final int position) {
            requestType = 4;
            ShopItemController controller = new ShopItemController(getActivity(), 1, requestType, requestManager);
            controller.removeWishListByUrl(url);
            controller.setChangeListener(new ShopItemController.WishListChangeListener() {
                @Override
                public void onWishAdded() {

                }

                @Override
                public void onWishRemoved() {
                    items.remove(position);
                    refreshList();
                }
            });
        }

        @Override
        public void onLinkMenuSelect(String url, ActionPopupMenu menu) {
            // Sends three controller calls for the same URL, one after another: a wish list check
            // for the menu, then share info, then the catalog entry.
            requestType = 2;
            ShopItemController controller = new ShopItemController(getActivity(), 1, requestType, requestManager);
            controller.checkAudioWish(url, menu);
            controller.loadShareInfo(url);
            controller.loadAudioCatalog(url);
        }

        @Override
        public void onBookTagClick(ObAudioBookInfo bookInfo, String s) {

        }
    };

    /**
     * Every callback is empty, so the onShow call made after a purchase from the purchase list
     * has no effect.
     */
    private ContentActionListener baseListener = new ContentActionListener() {
        @Override
        public void onTagSelected(String s, String s1, int i) {

        }

        @Override
        public void onWidgetClicked(WidgetInfo widgetInfo, int i) {

        }

        @Override
        public void onSearch(String s) {

        }

        @Override
        public void onCheckedChanged(String s, boolean b) {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void onDataLoaded() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onFollowClick(View view, String s, String s1, int i) {

        }

        @Override
        public void onShareClick(View view, String s, String s1, int i) {

        }

        @Override
        public void onCommentClick(View view, String s, String s1, int i) {

        }

        @Override
        public void onLikeClick(View view, String s, String s1, int i) {

        }

        @Override
        public void onDownloadClick(View view, String s, String s1, int i) {

        }

        @Override
        public void onAuthorClick(View view, String s, String s1, int i) {

        }

        @Override
        public void onReadClick(View view, String s, String s1, int i) {

        }

        @Override
        public void onBookClick(View view, String s, String s1, int i) {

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
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onScrollBottom() {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onVisibilityChanged(boolean b) {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onBookSelected(BookInfo bookInfo, int i) {

        }

        @Override
        public void onProgressChanged(int i, int i1) {

        }
    };

    /**
     * The items and position arguments are not used; only the book and its tag reach
     * DeepLinkHandler.
     */
    protected void showBookOptions(ObAudioBookInfo info, String tag, List<ObAudioBookInfo> items, int position) {
        DeepLinkHandler handler = new DeepLinkHandler(getActivity(), requestManager);
        handler.openAudioBook(info, tag);
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Starts spiceManager with the activity, so book previews can run only while the fragment
        // is started.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops spiceManager when the fragment stops; this pairs with the start in onStart.
        spiceManager.shouldStop();
    }

    // Whether the music service was playing when the sample started, so it can be resumed afterwards
    private boolean musicWasPlaying = false;
    /**
     * Attached to the loading dialog shown by loadSampleInfo. Cancelling that dialog stops the
     * sample and cancels every pending request on both request services, including requests that
     * have nothing to do with the sample.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopSample();
            if (requestManager.getPendingRequestCount() > 0)
                requestManager.cancelAllRequests();
            if (spiceManager.getPendingRequestCount() > 0)
                spiceManager.cancelAllRequests();
        }
    };

    /**
     * Clears the active flag first, so the next click on the same book starts its sample again;
     * the shared player is stopped and reset only when it reports that it is playing.
     */
    public void stopSample() {
        if (activeSample != null) activeSample.setActiveSample(false);

        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();
        }
    }

    /**
     * Every call returns the player held by the MediaPlayerHolder singleton, so every screen that
     * uses the holder shares this one player.
     */
    private MediaPlayer getPlayer() {
        return MediaPlayerHolder.getInstance().getPlayer();
    }

    /**
     * The book whose sample was last requested; its id is overwritten with the number parsed from
     * its link URL when its info is loaded.
     */
    private ObAudioBookInfo activeSample;
    /**
     * Catalog info from the last successful sample request, kept so that clicking the same book
     * again plays without a new request.
     */
    private AudioCatalogBookInfo sampleBookInfo;

    private void loadSampleInfo() {
        dialogHelper.showMessageWithListener(false, "Loading", cancelListener);
        // The book id is the last segment of the link URL
        int len = activeSample.getLinkUrl().split("/").length;
        String id = activeSample.getLinkUrl().split("/")[len - 1];
        // A URL ending in "/1234" gives the id 1234; a last segment that isn't a number makes
        // parseInt throw NumberFormatException.
        activeSample.setId(Integer.parseInt(id));
        final SpringAndroidSpiceRequest request = audioCatalogApi.requestBookInfo(StorageConfig.appName, "" + activeSample.getId());
        // The cache key "audiosample" plus the id, together with the configured cache mode, lets a
        // repeat request for the same book be served from the cache.
        requestManager.execute(request, "audiosample" + activeSample.getId(), AppConfig.RequestFlags.cacheMode, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Log.d("Audio.Sample", "REQUEST FAILED");
                dialogHelper.dismiss();
                stopSample();
            }

            @Override
            public void onRequestSuccess(Object o) {
                handleBookInfo((AudioCatalogBookInfoCore) o);
            }

            private void handleBookInfo(AudioCatalogBookInfoCore core) {
                sampleBookInfo = core.getData();
                playSample();
            }
        });
    }

    /**
     * When the music service reports that playback stopped, the sample player it was given is
     * stopped as well.
     */
    private MusicService.PlaybackControl musicServiceListener = new MusicService.PlaybackControl() {
        @Override
        public void onPlaybackStopped() {
            stopSample();
        }
    };

    /**
     * The player is reset before setDataSource because a MediaPlayer only accepts a new data
     * source from the idle state. The listeners are set after prepareAsync on the same thread, so
     * they are in place before the prepared callback is delivered.
     */
    private void playSample() {
        try {
            getPlayer().reset();
            getPlayer().setDataSource(sampleBookInfo.getSampleFileUrl());
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");

            // Once the player is ready, it is attached to the music service and the service's
            // playing state is saved before pauseIfPlaying runs, because the pause would change
            // that state. Then the sample starts and the loading dialog closes.
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().attachPlayer(mp, musicServiceListener);
                        if (MusicService.getInstance().isAudioPlaying()) {
                            musicWasPlaying = true;
                        } else {
                            musicWasPlaying = false;
                        }
                    }

                    MusicService.pauseIfPlaying();
                    mp.start();
                    dialogHelper.dismiss();

                }
            });

            // When the sample finishes, the player is detached from the music service, and music
            // resumes only if it was playing when the sample started.
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().attachPlayer(null, musicServiceListener);
                    }

                    if (musicWasPlaying) {
                        MusicService.resumeIfNotPlaying();
                    }
                }
            });


        } catch (IOException e) {
            // An IOException from setDataSource is only printed, so no prepared callback follows
            // and the sample doesn't start.
            e.printStackTrace();
        }
    }



}
