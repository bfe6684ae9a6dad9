/*
 * Shows a book's title and cover above a grid of related audio books, and plays short samples of
 * them through a shared MediaPlayer. The grid reads the books field directly. loadPrices fills in
 * prices for the books, loadMoreWidgets appends pages from the same link when the grid is scrolled
 * to its end, and setBooks refreshes everything. Taps on a grid item arrive in itemListener: most
 * actions set sourceType and open the link through ShopItemController, while a cover or book tap
 * toggles a sample. The sample path runs onBookClick, then requestSampleInfo (cached per book),
 * then playSample, whose prepared callback pauses the music service and starts the sample.
 * stopSample undoes that and resets the player.
 */
package melnevex.libv3.ui.audio;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.v3.audio.AudioOfflineHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.library.ContentActionListener;
import melnevex.library.DisplayOptions;
import melnevex.library.LifecycleCallback;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.menu.AudioBookActionListener;
import melnevex.libv3.ui.audio.menu.AudioBookItemView;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.purchase.PurchaseListFragment;
import melnevex.libv3.ui.product.model.catalog.ObAudioCatalogItem;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.MediaPlayerHolder;
import melnevex.libv3.utilities.ShopItemController;

public class BookSampleFragment extends Fragment{
    private View rootView;
    private TextView titleView;
    private ImageView coverView;
    private GridView gridView;
    private RelativeLayout infoLayout;
    private ArrayAdapter<ObAudioBookInfo> adapter;
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Guards paging: true from the moment a page is requested until setBooks runs or the request
     * ends without data.
     */
    private boolean loadingMore = false;
    private ObAudioBookInfo book;
    /**
     * The book whose sample was started last; its active-sample flag drives the item views.
     */
    private ObAudioBookInfo activeBook;
    private String category;
    private int itemIndex;
    private int totalCount;
    private boolean sampleMode;
    private List<ObAudioBookInfo> books = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions = DisplayOptions.getRoundedOptions(10, R.drawable.default_cover);
    private MeClientAudioCatalogAPIService catalogApi = SessionManager.getInstance().getApiClient().getAudioCatalogApi();
    /**
     * Sample info fetched most recently; onBookClick reuses it when it belongs to the same book
     * id.
     */
    private AudioCatalogBookInfo catalogInfo;
    private boolean shouldResume = false;
    /**
     * Records whether the music service was playing when the sample started, so it can be resumed
     * afterwards.
     */
    private boolean resumeAfterSample = false;
    private LifecycleCallback callback;
    protected LoadingDialogHelper loadingDialog;
    private int startIndex;
    /**
     * Two request managers are kept. Both are started and stopped together, and both are cancelled
     * by cancelListener.
     */
    private ApiRequestService requestManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Set by each item action just before a ShopItemController is built, and passed along to it.
     */
    private int sourceType=-1;
    /**
     * Link whose pages fill the grid; loadMoreWidgets fetches further pages from it.
     */
    private String widgetId="";
    private Runnable pendingTask = null;

    private AudioBookActionListener itemListener = new AudioBookActionListener() {
        @Override
        public void onBookTagClick(ObAudioBookInfo info, String tag) {
            openBookDetail(info,tag);
        }

        @Override
        public void onBookDownload(ObAudioBookInfo book) {
            sourceType = 8;
            openLink(book.getLinkUrl());
        }

        @Override
        public void onBookShare(ObAudioBookInfo book) {
            sourceType = 9;
            openLink(book.getLinkUrl());
        }

        @Override
        public void onBookClick(ObAudioBookInfo book) {
            // A tap while a sample is active always stops it first. A second tap on the same book
            // then ends there, so tapping a book toggles its sample.
            if (activeBook!=null&& activeBook.isActiveSample()) {
                stopSample();
                if (activeBook.getId()==book.getId()) {
                    return;
                }
            }
            activeBook = book;
            activeBook.setActiveSample(true);
            // When the cached sample info already matches this book, playback starts without
            // another request. The dialog is dismissed in the prepared callback.
            if ((catalogInfo!=null)&&(catalogInfo.getId()==activeBook.getId())) {
                loadingDialog.showMessage(false,"Loading");
                playSample();
            } else {
                requestSampleInfo();
            }
        }

        @Override
        public void onBookPreview(ObAudioBookInfo book) {

        }

        @Override
        public void onBookAdd(ObAudioBookInfo info) {

            sourceType=5;

            // Looks the book up in the local library by its audio id and the signed-in user's id.
            // Owned books play straight away; others open the purchase dialog.
            boolean hasItem = DownloadedBookManager.getInstance2()
                    .isAvailableOnLibrary2(getActivity(), 4, info.getAudioIdFromLinkUrl(),
                            SessionManager.getInstance().getSession().getUser().getToken().getUserId());
            if (hasItem) {
                AudioOfflineHelper.playAudioBook(getActivity(), info, requestManager, new CoverOpenDialog(getActivity()));
            } else {
                showPurchaseDialog(info);
            }


        }

        @Override
        public void onBookRemove(ObAudioBookInfo book) {
            sourceType = 10;
            openLink(book.getLinkUrl());
        }

        @Override
        public void onBookRead(final ObAudioBookInfo info) {
            // A separate dialog from the field of the same name, so this request never shares the
            // sample loading dialog.
            final LoadingDialogHelper loadingDialog = new LoadingDialogHelper(getActivity());

            // When nobody is logged in, nothing happens.
            if (SessionManager.getInstance().isLoggedIn()) {
                loadingDialog.showMessage(false,getString(R.string.adding_to_library));
                SpringAndroidSpiceRequest<AudioGeneralCore> request = SessionManager.getInstance().getApiClient().getAudioApi()
                        .requestAddFreeBook(SessionManager.getInstance().getSession().getUser().getToken(),
                        info.getAudioIdFromLinkUrl()
                        , 2);
                spiceManager.execute(request, new RequestListener<AudioGeneralCore>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(AudioGeneralCore productCore) {
                        handleAdded(productCore);
                    }
                    public void handleAdded(AudioGeneralCore core) {
                        loadingDialog.dismiss();
                        // The request can succeed while the server reports the add as failed; the
                        // returned value picks the message shown.
                        if(core.getData().getValue()){
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }


        }

        @Override
        public void onBookBuy(ObAudioBookInfo book) {
            sourceType=15;
            openLink(book.getLinkUrl());
        }

        @Override
        public void onCoverClick(ObAudioBookInfo info, View v) {
            onBookClick(info);
        }

        @Override
        public void onAuthorClick(ObAudioBookInfo info, String authorName) {
            sourceType=7;
            openLink(info.getLinkUrl());
        }

        @Override
        public void onLinkMenuSelect(String link, ActionPopupMenu popupMenu) {
            sourceType=2;
            // Builds the controller with the current sourceType, then starts a wish-list check, a
            // share-info load and a catalog load for the link.
            ShopItemController shopController = new ShopItemController(getActivity(),1,sourceType, spiceManager);
            shopController.checkAudioWish(link, popupMenu);
            shopController.loadShareInfo(link);
            shopController.loadAudioCatalog(link);
        }

        @Override
        public void onLinkMenuItem(String link, ActionPopupMenu popupMenu) {
            sourceType=3;
            openLink(link);
        }

        @Override
        public void onLinkMenuItemAt(String link, ActionPopupMenu popupMenu, int index) {
            sourceType=4;
            ShopItemController shopItemController = new ShopItemController(getActivity(), 4, sourceType, spiceManager);
            shopItemController.removeWishListByUrl(link);

        }
    };

    public BookSampleFragment() {

    }

    /**
     * Attached to the sample loading dialog. Cancelling it stops the sample and cancels every
     * pending request on both managers, not just the sample request.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopSample();
            if (spiceManager.getPendingRequestCount()>0) {
                spiceManager.cancelAllRequests();
            }
            if (requestManager.getPendingRequestCount()>0){
                requestManager.cancelAllRequests();
            }

        }
    };
    /**
     * Every callback is empty. It is only given to the purchase dialog, so purchase events are
     * ignored here.
     */
    private ContentActionListener pageListener = new ContentActionListener() {
        @Override
        public void onPageSelected(int index) {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onBookClick(View view, String bookUrl, String title, int bookId) {

        }

        @Override
        public void onSearch(String keyword) {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onScrollBottom() {

        }

        @Override
        public void onReadClick(View view, String from, String url, int itemId) {

        }

        @Override
        public void onDownloadClick(View view, String shopId, String item, int purchased) {

        }

        @Override
        public void onLikeClick(View view, String shopId, String item, int status) {

        }

        @Override
        public void onCommentClick(View view, String shopId, String item, int size) {

        }

        @Override
        public void onFollowClick(View view, String shopId, String item, int status) {

        }

        @Override
        public void onAuthorClick(View view, String shopId, String item, int authorId) {

        }

        @Override
        public void onShareClick(View view, String shopId, String item, int status) {

        }

        @Override
        public void onTagSelected(String tagId, String tagValue, int contentId) {

        }

        @Override
        public void onCheckedChanged(String tagId, boolean checked) {

        }

        @Override
        public void onBookSelected(BookInfo bookInfo, int contentId) {

        }

        @Override
        public void onWidgetClicked(WidgetInfo widgetInfo, int contentId) {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onVisibilityChanged(boolean show) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onProgressChanged(int progress, int maxProgress) {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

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
        public void onClose() {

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
        public void onHide() {

        }
    };

    /**
     * Parameters are kept as given. A null list leaves the empty list from the field initializer
     * in place.
     */
    public BookSampleFragment(List<ObAudioBookInfo> books, ObAudioBookInfo book, String category, int itemIndex, int totalCount, boolean sampleMode, LifecycleCallback callback, int startIndex) {
        if (books!=null) {
            this.books = books;
        }

        this.book = book;
        // The first page came from the tapped book's link, so the next pages come from it too.
        this.widgetId = book.getLinkUrl();
        this.category = category;
        this.itemIndex = itemIndex;
        this.totalCount = totalCount;
        this.sampleMode = sampleMode;

        this.callback = callback;
        this.startIndex=startIndex;
        // Runs in the constructor, before the fragment is attached. The handler it later posts to
        // already exists, because field initializers run before the constructor body.
        loadPrices(this.books);


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The lifecycle callback is notified only outside DEBUG mode, and it must not be null
        // there.
        if (!AppConfig.DEBUG) {
            callback.onAttached();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!AppConfig.DEBUG) {
            callback.onDetached();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_sample, container, false);
        setupViews();
        return rootView;
    }

    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(getActivity());
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        requestManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        requestManager.shouldStop();
        imageLoader.clearMemoryCache();
        super.onStop();
    }

    protected void setupViews() {
        titleView = (TextView) rootView.findViewById(R.id.title_text);
        coverView = (ImageView) rootView.findViewById(R.id.cover_image);
        gridView = (GridView) rootView.findViewById(R.id.book_grid);
        infoLayout = (RelativeLayout)rootView.findViewById(R.id.info_layout);
        statusText = (TextView)rootView.findViewById(R.id.status_text);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        titleView.setText(book.getTitle());
        infoLayout.setVisibility(View.GONE);
        if (book.getImageUrl()==null) {
            coverView.setImageResource(R.drawable.default_cover);
        } else {
            imageLoader.displayImage(book.getImageUrl(), coverView, imageOptions);
        }
        // The adapter's own item list stays empty. getCount and getView read the books field, so
        // assigning books and calling notifyDataSetChanged is enough to refresh the grid.
        adapter = new ArrayAdapter<ObAudioBookInfo>(getActivity() ,0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView;
                if (convertView==null) {
                    // Recycled views are rebound to the book at their new position; new ones get
                    // the shared item listener and spice manager.
                    itemView = new AudioBookItemView(getContext() ,itemListener ,spiceManager);
                } else {
                    itemView = convertView;
                }
                AudioBookItemView bookItemView = (AudioBookItemView) itemView;
                bookItemView.bind(books.get(position));
                return bookItemView;
            }

            @Override
            public int getCount() {
                return books.size();
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the header book's title as the tag for the opened book.
                openBookDetail(books.get(i), book.getTitle());
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // A zero sum means nothing is laid out yet, for example an empty grid, so no page
                // is requested.
                if (lastInScreen == 0) {
                    return;
                }
                // load the next page once the end of the grid is visible
                if((lastInScreen == totalItemCount)&&(!loadingMore)){
                    loadingMore = true;
                   // The next page starts at the current item count. For example, first 10,
                   // visible 8 and total 18 request 60 entries from index 18.
                   loadMoreWidgets(totalItemCount, 60);
                }
            }
        });



    }

    /**
     * Reloads prices for the whole list, not only new entries, and clears loadingMore so the next
     * scroll to the end can page again.
     */
    public void setBooks(List<ObAudioBookInfo> books) {
        this.books = books;
        loadPrices(this.books);
        adapter.notifyDataSetChanged();
        loadingMore = false;
    }

    private void openBookDetail(ObAudioBookInfo info, String title) {
      stopSample();
      DeepLinkHandler audioHandler = new DeepLinkHandler(getActivity(), spiceManager);
      audioHandler.openAudioBook(info, title);

    }

    private void loadMoreWidgets(int nextIndex, int limit) {
        loadingMore = true;
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidgetPage(widgetId, nextIndex, limit, new ResultListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult requestResult) {
                appendWidgets(requestResult);
            }
            private void appendWidgets(ObAudioWidgetCoreRequestResult result) {
                // Appends to the list already shown and passes the same instance back through
                // setBooks.
                books.addAll(result.getResult().getWidgets());
                setBooks(books);
            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult requestResult) {
                handleNotModified(requestResult);
            }
            private void handleNotModified(ObAudioWidgetCoreRequestResult result) {
                loadingMore = false;
            }

            @Override
            public void onApiError(ApiError apiError) {
                loadingMore = false;
            }

            @Override
            public void onFailure(String msg) {
                loadingMore = false;
            }
        });
    }

    private void openLink(String link) {
        // The controller takes the sourceType set by whichever action called this.
        ShopItemController shopController = new ShopItemController(getActivity(),4,sourceType, spiceManager);
        shopController.loadAudioCatalog(link);
    }
    private void showPurchaseDialog(ObAudioBookInfo book) {
        getActivity();
        SessionManager.getInstance().getSession().getUser().getToken().clear();
        final PurchaseListFragment purchaseFragment = new PurchaseListFragment(spiceManager);
        // Purchase events go to pageListener, whose callbacks do nothing.
        purchaseFragment.setPurchaseListener(pageListener);
        purchaseFragment.setBook(new ObAudioCatalogItem(book));
        purchaseFragment.show(getChildFragmentManager(), "");

    }

    /**
     * Maps a product code to the books carrying it. Entries from earlier calls are kept, so one
     * code can gather several books.
     */
    private Map<String ,List< ObAudioBookInfo>> priceGroups = new HashMap<>();
    private void loadPrices(List<ObAudioBookInfo> books) {
        AudioPriceLoader priceLoader = new AudioPriceLoader(getActivity(), spiceManager);
        final List<PriceInfo> prices = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        for (ObAudioBookInfo book: books) {
            String code = book.getPaysbuyProductId();
            // Books without a product code are skipped and get no price.
            if ((code!=null) && (!code.isEmpty())) {
                codes.add(code);
                List<ObAudioBookInfo> bookGroup;
                if (priceGroups.containsKey(code)) {
                    bookGroup = priceGroups.get(code);
                } else {
                    bookGroup = new ArrayList<>();
                    priceGroups.put(code, bookGroup);
                }
                bookGroup.add(book);
            }
        }

        priceLoader.loadPrices(codes, new AudioPriceLoader.PriceLoadCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> loadedPrices) {
                prices.clear();
                prices.addAll(loadedPrices);
                // Each returned price is copied onto every book filed under its code.
                applyPrices(prices ,priceGroups);
            }

            @Override
            public void onError() {

            }
        });
    }

    private void applyPrices(List<PriceInfo> prices, Map<String ,List<ObAudioBookInfo>> priceGroups) {

        for (PriceInfo price: prices) {
            List<ObAudioBookInfo> bookGroup = priceGroups.get(price.getCode());
            for (ObAudioBookInfo book : bookGroup) {
                book.setPaysbuyPriceInfo(price.parseToolderPrice());
            }
        }
        // Posted to the handler created with the fragment, so the grid is refreshed on that thread
        // whatever thread delivered the prices.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

            }
        });

    }

    private Handler handler = new Handler();

    /**
     * The active flag is always cleared. The player is stopped only while it is playing, and reset
     * whenever a book has been activated, which also brings it back to the idle state that
     * setDataSource needs.
     */
    public void stopSample() {
       if (activeBook!=null) {
           activeBook.setActiveSample(false);
       }
        // notifyDataSetChanged is called only in this branch, so items redraw once a playing
        // sample has been stopped.
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();
            if (resumeAfterSample) {
                MusicService.resumeIfNotPlaying();
            }
            adapter.notifyDataSetChanged();
        } else if (activeBook!=null) {
            getPlayer().reset();
        }
    }

    /**
     * The player comes from a shared holder, so the same MediaPlayer instance backs every sample.
     */
    private MediaPlayer getPlayer() {
        return MediaPlayerHolder.getInstance().getPlayer();
    }

    private void requestSampleInfo() {
        loadingDialog.showMessageWithListener(false,"Loading", cancelListener);
        // The book id is the last path segment of its link. "a/b/123" splits into three parts and
        // gives 123. split drops trailing empty strings, so "a/123/" also gives 123.
        int idCount= activeBook.getLinkUrl().split("/").length;
        String id = activeBook.getLinkUrl().split("/")[idCount-1];
        // Storing the parsed id lets onBookClick compare it with the cached catalogInfo id on
        // later taps.
        activeBook.setId(Integer.parseInt(id));

        SpringAndroidSpiceRequest<AudioCatalogBookInfoCore> request = catalogApi.requestBookInfo(StorageConfig.appName,""+ activeBook.getId());
        // Results are cached per book under "audiosample" plus the id. A failure closes the loading
        // dialog and clears the book's sample flag.
        spiceManager.execute(request, "audiosample" + activeBook.getId(), AppConfig.RequestFlags.CACHE,new RequestListener<AudioCatalogBookInfoCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.d("Audio.Sample", "REQUEST FAILED");
                loadingDialog.dismiss();
                stopSample();
            }

            @Override
            public void onRequestSuccess(AudioCatalogBookInfoCore audioCatalogBookInfoCore) {
                handleCatalog(audioCatalogBookInfoCore);
            }
            public void handleCatalog(AudioCatalogBookInfoCore core) {
                catalogInfo = core.getData();
                playSample();
            }
        });
    }

    /**
     * When the music service reports that playback stopped, the sample is stopped and the player
     * reset.
     */
    private MusicService.PlaybackControl playerListener = new MusicService.PlaybackControl() {
        @Override
        public void onPlaybackStopped() {
            stopSample();
        }
    };
    private void playSample() {
        try {
            // setDataSource needs the player idle; this relies on stopSample having reset it.
            getPlayer().setDataSource(catalogInfo.getSampleFileUrl());
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Hands the sample player to the music service and notes whether its own audio
                    // was playing, before pauseIfPlaying silences it.
                    if (MusicService.getInstance()!=null) {
                        MusicService.getInstance().attachPlayer(mediaPlayer, playerListener);
                        if (MusicService.getInstance().isAudioPlaying()) {
                            resumeAfterSample = true;
                        } else {
                            resumeAfterSample = false;
                        }
                    }
                    MusicService.pauseIfPlaying();
                    mediaPlayer.start();
                    loadingDialog.dismiss();
                }
            });

            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion the player is detached from the music service, and its audio
                    // is resumed only if it was playing before the sample.
                    if (MusicService.getInstance()!=null) {
                        MusicService.getInstance().attachPlayer(null, playerListener);
                    }
                    if (resumeAfterSample) {
                        MusicService.resumeIfNotPlaying();
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
