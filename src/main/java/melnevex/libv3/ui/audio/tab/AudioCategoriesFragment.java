/*
 * Shows one audio widget's books in a grid. The user can sort the grid by sale date, price or
 * title, and it grows by pages of 20 when scrolled to its end. A tapped book's sample plays in
 * place. The constructor supplies the first page and the widget key; onCreateView builds the view
 * once, applies the newest-first date sort and binds the grid; onStart starts both request
 * managers and loads prices, and only the price result enables the price sort. Sorting, paging and
 * pricing all go through the books field, which the adapter reads directly. Sample playback shares
 * one MediaPlayer from MediaPlayerHolder with MusicService, pausing its music while a sample plays
 * and resuming it afterwards.
 */
package melnevex.libv3.ui.audio.tab;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragmentHost;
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
import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.library.DisplayOptions;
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
import melnevex.libv3.ui.purchase.PurchaseListFragment;
import melnevex.libv3.ui.product.model.catalog.ObAudioCatalogItem;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.MediaPlayerHolder;
import melnevex.libv3.utilities.ShopItemController;

/**
 * Item actions arrive through itemListener. Each one either toggles a sample, opens the book by
 * deep link, shows a purchase list or hands the book's link to a ShopItemController together with
 * a requestType code. The Observer hook update gives outside code a second way to stop a sample.
 */
public class AudioCategoriesFragment extends BaseFragmentHost {

    /**
     * Current sort order. Values 1 to 4 come from the first tap on rank, date, price and title,
     * and 5 to 8 from a second tap on the same button, which reverses that order. It is 0 until
     * onCreateView sets the default 2, and both styling methods and sortBooks read it.
     */
    private int sortMode = 0;
    private static String sortKeyInvertRank = "KEY_INVERTRANK";
    private static String sortKeyInvertDate = "KEY_INVERTDATE";
    private static String sortKeyInvertPrice = "KEY_INVERTPRICE";
    private static String sortKeyInvertTitle = "KEY_INVERTTITLE";

    private static String sortKeyDefault = "KEY_DEFAULT";
    private static String sortKeyRank = "KEY_RANK";
    private static String sortKeyDate = "KEY_DATE";
    private static String sortKeyPrice = "KEY_PRICE";
    private static String sortKeyTitle = "KEY_TITLE";
    /**
     * The rank button is hidden in onCreateView, and the price button starts disabled until
     * applyPrices has run, so at first only date and title can be chosen.
     */
    private Button buttonSortRank, buttonSortDate, buttonSortPrice, buttonSortTitle;
    /**
     * Replaced by each populateGrid call. Its getView and getCount read the books field rather
     * than the adapter's own storage, so swapping books and calling notifyDataSetChanged is enough
     * to redraw.
     */
    private ArrayAdapter<ObAudioBookInfo> adapter;
    /**
     * Identifies the widget to the catalog service when loadMoreBooks asks for the next page.
     */
    private String widgetKey = "";
    /**
     * Source of the cover image url and of the title passed to the book detail screen.
     */
    private ObAudioWidgetCoreRequestResult widgetResult;
    private int widgetIndex;
    /**
     * The book whose sample was tapped last. onBookClick checks its active flag to decide whether
     * a tap should stop the current sample, and stopSamplePlayback clears that flag.
     */
    private ObAudioBookInfo sampleBook;
    private boolean loadingMore = false;
    /**
     * Catalog detail for the last book whose sample info was fetched. onBookClick reuses it when
     * the same book is tapped again, so the sample plays without a new request.
     */
    private AudioCatalogBookInfo catalogBookInfo;
    @SuppressWarnings("unused")
    private String subtitle = "";
    private boolean ready = false;
    private List<ObAudioBookInfo> allBooks = new ArrayList<>();
    /**
     * The list the grid shows. It starts as the widget result's own list and is replaced by a
     * sorted copy each time sortBooks sorts. Page appends add to whichever list it holds then.
     */
    private List<ObAudioBookInfo> books = new ArrayList<>();

    private LinearLayout coverContainer;
    private ImageView coverImage;
    private LoadingDialogHelper loadingDialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = DisplayOptions.getDefaultOptions();
    /**
     * Two request managers. spiceManager only serves AudioOfflineHelper in onBookPreview, while
     * requestManager carries the sample info, price, free-book and item-view requests and the
     * ShopItemController and DeepLinkHandler work. Both are started in onStart, asked to stop in
     * onStop and cancelled by the loading dialog's cancel listener.
     */
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private SpiceManager requestManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private MeClientAudioCatalogAPIService catalogApi = SessionManager.getInstance().getApiClient().getAudioCatalogApi();
    private View rootView;
    /**
     * Maps a product id to every book that carries it, so one price entry can be stored on all
     * matching books. It is filled by fetchPrices and kept across calls.
     */
    private Map<String, List<ObAudioBookInfo>> booksByProductId = new HashMap<>();
    /**
     * Bound to the looper of the thread that constructs the fragment. applyPrices posts its
     * adapter refresh and its price-button change through it.
     */
    private Handler handler = new Handler();
    private String sortItemTag = "AudioCategoriesMainSortItem ";
    /**
     * Set in onPrepared when MusicService was already playing as the sample started. A stop or a
     * natural end of the sample then resumes that music. It keeps its old value when there is no
     * MusicService instance.
     */
    private boolean resumeMusicAfterSample = false;

    public AudioCategoriesFragment() {
    }

    /**
     * Attached only to the dialog loadSample shows. Cancelling it stops or resets the shared
     * player and drops every pending request on both managers, including the sample info request
     * that would otherwise start playback later.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            stopSamplePlayback();
            if (requestManager.getPendingRequestCount() > 0) {
                requestManager.cancelAllRequests();
            }

            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
        }
    };

    /**
     * The first page of books comes from the widget result, and its prices are requested once the
     * fragment starts.
     */
    public AudioCategoriesFragment(ObAudioWidgetCoreRequestResult requestResult, int index, String key) {
        widgetResult = requestResult;
        // The field holds the widget result's list itself. The first sortBooks call in
        // onCreateView swaps in a copy, so later page appends do not change the widget result.
        books = requestResult.getResult().getWidgets();
        widgetIndex = index;
        widgetKey = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, once the fragment is attached, because the sample paths and onStop use it
        // without a null check.
        ensureLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call and kept. Later calls return it unchanged, so
        // the listeners, sort mode and grid are not set up twice.
        if (rootView == null) {
            rootView = inflater.inflate(AppResources.Layout.fragment_audio_categories, container, false);
            buttonSortRank = (Button) rootView.findViewById(AppResources.Id.button_sort_rank);
            // Rank sorting is not offered. Besides hiding the button, modes 1 and 5 fall to the
            // default branch of sortBooks, which leaves the list in place.
            buttonSortRank.setVisibility(View.GONE);
            buttonSortDate = (Button) rootView.findViewById(AppResources.Id.button_sort_date);
            buttonSortPrice = (Button) rootView.findViewById(AppResources.Id.button_sort_price);
            // Enabled only by applyPrices, so a price sort becomes possible after the first
            // successful price load.
            buttonSortPrice.setEnabled(false);
            buttonSortTitle = (Button) rootView.findViewById(AppResources.Id.button_sort_title);
            coverContainer = (LinearLayout) rootView.findViewById(AppResources.Id.layout_cover);
            coverImage = (ImageView) rootView.findViewById(AppResources.Id.image_cover);
            buttonSortRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles between 1 and 5: a tap while 1 is active gives 5, and a tap from any
                    // other mode, 5 included, gives 1.
                    if (sortMode != 1) {
                        sortMode = 1;
                        // Styles are applied before sorting so the highlighted button matches the
                        // new sortMode. applySortButtonStylesNight covers both themes.
                        applySortButtonStylesNight();
                        sortBooks(1);
                    } else {
                        sortMode = 5;
                        applySortButtonStylesNight();
                        sortBooks(5);

                    }

                }
            });
            buttonSortDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Date starts at 2, newest first. A second tap gives 6, oldest first, and a
                    // third tap returns to 2.
                    if (sortMode != 2) {
                        sortMode = 2;
                        applySortButtonStylesNight();
                        sortBooks(2);
                    } else {
                        sortMode = 6;
                        applySortButtonStylesNight();
                        sortBooks(6);

                    }
                }
            });
            buttonSortPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 3 is cheapest first with unpriced books in front, and 7 is dearest first
                    // with unpriced books at the end.
                    if (sortMode != 3) {
                        sortMode = 3;
                        applySortButtonStylesNight();
                        sortBooks(3);

                    } else {
                        sortMode = 7;
                        applySortButtonStylesNight();
                        sortBooks(7);

                    }
                }
            });
            buttonSortTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 4 orders titles by String.compareTo and 8 reverses it. That order is
                    // case-sensitive, so "Zoo" sorts before "apple" in mode 4.
                    if (sortMode != 4) {
                        sortMode = 4;
                        applySortButtonStylesNight();
                        sortBooks(4);

                    } else {
                        sortMode = 8;
                        applySortButtonStylesNight();
                        sortBooks(8);
                    }
                }
            });

            // The screen opens on date, newest first. sortBooks(2) already binds the grid, which
            // needs rootView to be set.
            sortMode = 2;
            applySortButtonStylesNight();
            sortBooks(2);


            // Needs coverContainer and coverImage, so it runs after the views above are looked up.
            loadCoverImage();
            populateGrid();
            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both managers must be running before fetchPrices, which queues its price requests on
        // requestManager.
        spiceManager.start(getActivity());
        requestManager.start(getActivity());
        fetchPrices(books);
    }

    @Override
    public void onStop() {
        // The sample is stopped first so any music it paused can resume. The managers are then
        // asked to stop once their requests finish, and the image loader's in-memory bitmaps are
        // released.
        stopSamplePlayback();
        loadingDialog.dismiss();
        requestManager.shouldStop();
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Hides the cover strip when the widget has no image url, otherwise loads the image and shows
     * the strip. If that throws, the catch makes the same choice again and also treats an empty
     * url as missing.
     */
    private void loadCoverImage() {
        String url = widgetResult.getResult().getImageUrl();
        try {
            if (url == null) {
                coverContainer.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(url, coverImage, displayOptions);
                coverContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (url == null || url.isEmpty()) {
                coverContainer.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(url, coverImage, displayOptions);
                coverContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The order comes from sortMode, not from the argument. Each branch sorts a copy of books,
     * stores the copy and rebuilds the grid. Modes 0, 1 and 5 reach default, which changes nothing
     * and does not rebuild.
     */
    private void sortBooks(int i) {
        switch (sortMode) {
            case 2: {
                ArrayList<ObAudioBookInfo> sortedBooks = new ArrayList<>(books);
                Collections.sort(sortedBooks, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo lhs, ObAudioBookInfo rhs) {
                        // Newest sale date first, because the comparison is made on rhs against
                        // lhs.
                        return rhs.getAudioSaleDate().compareTo(lhs.getAudioSaleDate());
                    }
                });
                books = sortedBooks;
                populateGrid();
                break;
            }
            case 3: {
                ArrayList<ObAudioBookInfo> sortedBooks = new ArrayList<>(books);
                Collections.sort(sortedBooks, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo lhs, ObAudioBookInfo rhs) {


                        // Books without old price info come before priced ones, two unpriced books
                        // compare equal, and priced books go cheapest first. Example: prices 30,
                        // none, 10 become none, 10, 30.
                        if (lhs.getPaysbuyOldPriceInfo() == null) {
                            return rhs.getPaysbuyOldPriceInfo() == null ? 0 : -1;

                        } else if (rhs.getPaysbuyOldPriceInfo() == null) {
                            return 1;

                        } else {
                            double leftPrice = lhs.getPaysbuyOldPriceInfo().getPrice();
                            double rightPrice = rhs.getPaysbuyOldPriceInfo().getPrice();
                            if (leftPrice > rightPrice) {
                                return 1;

                            } else if (leftPrice < rightPrice) {
                                return -1;

                            } else {
                                return 0;

                            }
                        }


                    }


                });
                books = sortedBooks;
                populateGrid();
                break;
            }
            case 4: {
                ArrayList<ObAudioBookInfo> sortedBooks = new ArrayList<>(books);
                Collections.sort(sortedBooks, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo lhs, ObAudioBookInfo rhs) {
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                });
                books = sortedBooks;
                populateGrid();
                break;
            }
            case 6: {
                ArrayList<ObAudioBookInfo> sortedBooks = new ArrayList<>(books);
                Collections.sort(sortedBooks, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo lhs, ObAudioBookInfo rhs) {
                        // Oldest sale date first, the reverse of mode 2.
                        return lhs.getAudioSaleDate().compareTo(rhs.getAudioSaleDate());
                    }
                });
                books = sortedBooks;
                populateGrid();
                break;
            }
            case 7: {
                ArrayList<ObAudioBookInfo> sortedBooks = new ArrayList<>(books);
                Collections.sort(sortedBooks, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo lhs, ObAudioBookInfo rhs) {

                        // Mirror of mode 3. An unpriced lhs returns 1, so unpriced books go last,
                        // and the price operands are swapped so the dearest comes first. Example:
                        // 30, none, 10 become 30, 10, none.
                        if (lhs.getPaysbuyOldPriceInfo() == null) {
                            return rhs.getPaysbuyOldPriceInfo() == null ? 0 : 1;

                        } else if (rhs.getPaysbuyOldPriceInfo() == null) {
                            return -1;

                        } else {
                            double leftPrice = rhs.getPaysbuyOldPriceInfo().getPrice();
                            double rightPrice = lhs.getPaysbuyOldPriceInfo().getPrice();
                            if (leftPrice > rightPrice) {
                                return 1;

                            } else if (leftPrice < rightPrice) {
                                return -1;

                            } else {
                                return 0;

                            }
                        }

                    }

                });
                books = sortedBooks;
                populateGrid();
                break;
            }
            case 8: {
                ArrayList<ObAudioBookInfo> sortedBooks = new ArrayList<>(books);
                Collections.sort(sortedBooks, new Comparator<ObAudioBookInfo>() {
                    @Override
                    public int compare(ObAudioBookInfo lhs, ObAudioBookInfo rhs) {
                        // Titles from Z to A by the same case-sensitive comparison as mode 4.
                        return rhs.getTitle().compareTo(lhs.getTitle());
                    }
                });
                books = sortedBooks;
                populateGrid();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a new adapter on every call and sets the click and scroll listeners again. The
     * adapter holds no items of its own, so any change to books shows after notifyDataSetChanged.
     */
    private void populateGrid() {

        GridView grid = (GridView) rootView.findViewById(AppResources.Id.grid_books);
        // Resource 0 is never inflated, because getView is overridden and builds AudioBookItemView
        // rows itself.
        adapter = new ArrayAdapter<ObAudioBookInfo>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views come from this adapter's own getView, so the cast holds, and only
                // the bound book changes on reuse.
                AudioBookItemView view = (AudioBookItemView) convertView;
                if (view == null) {
                    view = new AudioBookItemView(getContext(), itemListener, AudioCategoriesFragment.this.requestManager);
                }
                view.bind(books.get(position));
                return view;
            }

            @Override
            public int getCount() {
                return books == null ? 0 : books.size();
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the tapped book with the widget title. openBookDetail ignores the list and
                // position arguments.
                openBookDetail(books.get(i), widgetResult.getResult().getTitle(), books, i);
            }
        });
        FragmentTabs.getTabsHelper().attachScrollListener(grid, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // firstVisibleItem plus visibleItemCount. When it equals totalItemCount the last
                // item is on screen. Example: first 10, visible 10 and total 20 request offset 20
                // with limit 20.
                int lastInScreen = i + i1;

                // Nothing is on screen, as when the list is empty, so no page is requested.
                if (lastInScreen == 0) {
                    return;
                }

                // loadingMore blocks repeat requests while one page is in flight. updateBooks and a
                // failed request clear it, so only after an empty page does it stay set and no
                // further pages are requested.
                if ((lastInScreen == i2) && !loadingMore) {
                    loadingMore = true;
                    loadMoreBooks(i2, 20);
                }
            }
        });
    }

    /**
     * Requests the widget page that starts at offset. On success the page's books go on the end of
     * the current list in the order they arrive, without re-sorting, and prices are fetched again.
     * A failure, an API error or a not-modified answer only clears loadingMore.
     */
    private void loadMoreBooks(int offset, int limit) {
        // Set here as well, so a call that does not come from the scroll listener is guarded too.
        loadingMore = true;

        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidgetPage(widgetKey, offset, limit, new ResultListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                appendWidgets(result);

            }

            @Override
            public void onFailure(String s) {
                loadingMore = false;
            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult i) {
                handleUnchanged(i);
            }

            @Override
            public void onApiError(ApiError apiError) {
                loadingMore = false;
            }

            private void handleUnchanged(ObAudioWidgetCoreRequestResult i) {
                loadingMore = false;
            }

            private void appendWidgets(ObAudioWidgetCoreRequestResult result) {
                if (result.getResult().getWidgets().size() == 0) {
                    return;
                }
                // Adds to the current books list in place. updateBooks then receives that same
                // list, refreshes the adapter and clears loadingMore.
                books.addAll(result.getResult().getWidgets());
                updateBooks(books);
                // Prices are requested for the whole list, earlier pages included, not just for
                // the new page.
                fetchPrices(books);

            }
        });
    }


    /**
     * Handles the actions of each AudioBookItemView. Most actions set requestType before they pass
     * a link to ShopItemController, which gets it as its third constructor argument. Book and
     * cover taps go to the sample toggle.
     */
    private AudioBookActionListener itemListener = new AudioBookActionListener() {
        @Override
        public void onBookTagClick(ObAudioBookInfo book, String tag) {
            stopSamplePlayback();
            new DeepLinkHandler(getActivity(), requestManager).openAudioBook(book, tag);
        }

        @Override
        public void onBookClick(ObAudioBookInfo book) {
            // A tap while a sample is active stops that sample. Tapping the same book again
            // therefore acts as a stop, and tapping a different book goes on to start that book's
            // sample.
            if (sampleBook != null && sampleBook.isActiveSample()) {
                stopSamplePlayback();
                if (sampleBook.getId() == book.getId())
                    return;
            }

            sampleBook = book;
            // Marked active before loading, so a second tap during loading takes the stop path
            // above.
            sampleBook.setActiveSample(true);

            // Info for this book is already held, so playback starts straight from it. This dialog
            // has no cancel listener, and onPrepared dismisses it.
            if (catalogBookInfo != null && catalogBookInfo.getId() == sampleBook.getId()) {
                loadingDialog.showMessage(false, "Loading");
                startSamplePlayback();
            } else {
                loadSample();

            }


        }

        @Override
        public void onLinkMenuItem(String link, ActionPopupMenu menu) {
            // searchBooks reads the requestType field, so it has to be set before the call.
            requestType = 3;
            searchBooks(link);

        }

        @Override
        public void onLinkMenuItemAt(String link, ActionPopupMenu menu, int index) {
            requestType = 4;
            // The link is removed from the wish list by a controller built with the current
            // requestType.
            ShopItemController controller = new ShopItemController(getActivity(), 4, requestType, requestManager);
            controller.removeWishListByUrl(link);
        }

        @Override
        public void onLinkMenuSelect(String link, ActionPopupMenu menu) {
            requestType = 2;
            ShopItemController controller = new ShopItemController(getActivity(), 1, requestType, requestManager);
            // One controller checks the wish state for the popup menu, loads share info and loads
            // the catalog entry for the same link.
            controller.checkAudioWish(link, menu);
            controller.loadShareInfo(link);
            controller.loadAudioCatalog(link);


        }

        @Override
        public void onBookAdd(ObAudioBookInfo book) {
            // Opens the purchase list for the book instead of making a catalog request.
            requestType = 5;
            showBookOptions(book);
        }

        @Override
        public void onAuthorClick(ObAudioBookInfo book, String tag) {
            requestType = 7;
            searchBooks(book.getLinkUrl());
        }

        @Override
        public void onBookShare(ObAudioBookInfo book) {
            requestType = 8;
            searchBooks(book.getLinkUrl());
        }

        @Override
        public void onBookDownload(ObAudioBookInfo book) {
            requestType = 9;
            searchBooks(book.getLinkUrl());
        }

        @Override
        public void onBookBuy(ObAudioBookInfo book) {
            requestType = 10;
            searchBooks(book.getLinkUrl());

        }

        @Override
        public void onBookRemove(ObAudioBookInfo book) {
            requestType = 15;
            searchBooks(book.getLinkUrl());
        }

        @Override
        public void onBookRead(ObAudioBookInfo obAudioBookInfo) {
            final LoadingDialogHelper dialog = new LoadingDialogHelper(getActivity());
            // Signed-out users get no feedback, because nothing happens when nobody is logged in.
            if (SessionManager.getInstance().isLoggedIn()) {
                dialog.showMessage(false, getString(AppResources.StringRes.adding_to_library));
                // Adds the free book with the user's token and the audio id taken from the book's
                // link url.
                SpringAndroidSpiceRequest req = SessionManager.getInstance().getApiClient().getAudioApi().requestAddFreeBook(SessionManager.getInstance().getSession().getUser().getToken(), obAudioBookInfo.getAudioIdFromLinkUrl(), 2);
                requestManager.execute(req, new RequestListener<AudioGeneralCore>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(AudioGeneralCore audioGeneralCore) {
                        handleAddResult(audioGeneralCore);
                    }

                    private void handleAddResult(AudioGeneralCore core) {
                        dialog.dismiss();
                        // The request can succeed while the server still answers false. That case
                        // shows the same failure toast as a network failure.
                        if (core.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        }

        @Override
        public void onBookPreview(ObAudioBookInfo obAudioBookInfo) {
            requestType = 14;
            // The only use of spiceManager for a request. Preview playback is left to
            // AudioOfflineHelper with a cover dialog.
            AudioOfflineHelper.playAudioBook(getActivity(), obAudioBookInfo, spiceManager, new CoverOpenDialog(getActivity()));
        }

        @Override
        public void onCoverClick(ObAudioBookInfo obAudioBookInfo, View v) {
            // A cover tap behaves exactly like a book tap, so it also toggles the sample.
            onBookClick(obAudioBookInfo);
        }
    };

    /**
     * Code of the last item action, starting at -1, which searchBooks passes on to
     * ShopItemController. It is declared after itemListener, which is fine because the listener
     * only writes it when an action fires.
     */
    private int requestType = -1;

    /**
     * Replaces the shown list and redraws it. populateGrid must already have created the adapter.
     * The call also releases the paging guard, so the next scroll to the end can request another
     * page.
     */
    public void updateBooks(List<ObAudioBookInfo> books) {
        this.books = books;
        adapter.notifyDataSetChanged();
        loadingMore = false;
    }

    /**
     * Day-theme styling. It first resets all four buttons to the plain look, then gives the button
     * for sortMode the selected background, style and arrow. Ascending arrows go on modes 1, 3, 4
     * and 6 and descending ones on 2, 5, 7 and 8, which matches the orders sortBooks produces.
     */
    private void refreshContainer() {
        buttonSortRank.setBackgroundResource(AppResources.DrawableRes.bg_sort_button);
        buttonSortRank.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText);
        // Clearing the compound drawables removes the arrow left from the previous mode.
        buttonSortRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        buttonSortDate.setBackgroundResource(AppResources.DrawableRes.bg_sort_button);
        buttonSortDate.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText);
        buttonSortDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        buttonSortPrice.setBackgroundResource(AppResources.DrawableRes.bg_sort_button);
        buttonSortPrice.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText);
        buttonSortPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        buttonSortTitle.setBackgroundResource(AppResources.DrawableRes.bg_sort_button);
        buttonSortTitle.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText);
        buttonSortTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        switch (sortMode) {
            case 1: {
                buttonSortRank.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortRank.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Selected);
                buttonSortRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_ascending, 0);
                // Set after setTextAppearance so that it wins over any size the style carries. The
                // value is in scaled pixels.
                buttonSortRank.setTextSize(14);

                break;
            }
            case 2: {
                buttonSortDate.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortDate.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Selected);
                buttonSortDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_descending, 0);
                buttonSortDate.setTextSize(14);

                break;
            }
            case 3: {
                buttonSortPrice.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortPrice.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Selected);
                buttonSortPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_ascending, 0);
                buttonSortPrice.setTextSize(14);

                break;
            }
            case 4: {
                buttonSortTitle.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortTitle.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Selected);
                buttonSortTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_ascending, 0);
                buttonSortTitle.setTextSize(14);

                break;
            }
            case 5: {
                buttonSortRank.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortRank.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Selected);
                buttonSortRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_descending, 0);
                buttonSortRank.setTextSize(14);

                break;
            }
            case 6: {
                buttonSortDate.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortDate.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Selected);
                buttonSortDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_ascending, 0);
                buttonSortDate.setTextSize(14);

                break;
            }
            case 7: {
                buttonSortPrice.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortPrice.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Selected);
                buttonSortPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_descending, 0);
                buttonSortPrice.setTextSize(14);

                break;
            }
            case 8: {
                buttonSortTitle.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortTitle.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Selected);
                buttonSortTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_descending, 0);
                buttonSortTitle.setTextSize(14);

                break;
            }
            default:
                break;
        }

    }

    /**
     * Entry point for styling in both themes. Outside the night theme it hands off to
     * refreshContainer. In the night theme it does the same reset and highlight with the night
     * text styles.
     */
    private void applySortButtonStylesNight() {
        if (!AppConfig.isNightTheme) {
            refreshContainer();
            return;
        }
        buttonSortRank.setBackgroundResource(AppResources.DrawableRes.bg_sort_button);
        buttonSortRank.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night);
        buttonSortRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        buttonSortDate.setBackgroundResource(AppResources.DrawableRes.bg_sort_button);
        buttonSortDate.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night);
        buttonSortDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        buttonSortPrice.setBackgroundResource(AppResources.DrawableRes.bg_sort_button);
        buttonSortPrice.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night);
        buttonSortPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        buttonSortTitle.setBackgroundResource(AppResources.DrawableRes.bg_sort_button);
        buttonSortTitle.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night);
        buttonSortTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        switch (sortMode) {
            case 1: {
                buttonSortRank.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortRank.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night_Selected);
                buttonSortRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_ascending, 0);
                buttonSortRank.setTextSize(14);

                break;
            }
            case 2: {
                buttonSortDate.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortDate.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night_Selected);
                buttonSortDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_descending, 0);
                buttonSortDate.setTextSize(14);

                break;
            }
            case 3: {
                buttonSortPrice.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortPrice.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night_Selected);
                buttonSortPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_ascending, 0);
                buttonSortPrice.setTextSize(14);

                break;
            }
            case 4: {
                buttonSortTitle.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortTitle.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night_Selected);
                buttonSortTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_ascending, 0);
                buttonSortTitle.setTextSize(14);

                break;
            }
            case 5: {
                buttonSortRank.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortRank.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night_Selected);
                buttonSortRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_descending, 0);
                buttonSortRank.setTextSize(14);

                break;
            }
            case 6: {
                buttonSortDate.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortDate.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night_Selected);
                buttonSortDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_ascending, 0);
                buttonSortDate.setTextSize(14);

                break;
            }
            case 7: {
                buttonSortPrice.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortPrice.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night_Selected);
                buttonSortPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_descending, 0);
                buttonSortPrice.setTextSize(14);

                break;
            }
            case 8: {
                buttonSortTitle.setBackgroundResource(AppResources.DrawableRes.bg_sort_button_selected);
                buttonSortTitle.setTextAppearance(getActivity(), AppResources.StyleIds.SortButtonText_Night_Selected);
                buttonSortTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_sort_descending, 0);
                buttonSortTitle.setTextSize(14);

                break;
            }
            default:
                break;
        }

    }

    /**
     * Keeps one dialog for the fragment's life. It is shown by the sample paths and dismissed in
     * onStop.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(getActivity());
        }
    }

    /**
     * Builds a new controller for each call with the current requestType and asks it to load the
     * catalog entry for the given link.
     */
    private void searchBooks(String searchString) {
        ShopItemController controller = new ShopItemController(getActivity(), 4, requestType, requestManager);
        controller.loadAudioCatalog(searchString);
    }

    /**
     * Only the book and the title reach DeepLinkHandler.
     */
    private void openBookDetail(ObAudioBookInfo obAudioBookInfo, String title, List<ObAudioBookInfo> books, int i) {
        DeepLinkHandler helper = new DeepLinkHandler(getActivity(), requestManager);
        helper.openAudioBook(obAudioBookInfo, title);
    }

    /**
     * Collects the product ids of the books that have one and files each book under its id. It
     * then asks AudioPriceLoader for those prices. Books with a null or empty id are left out of
     * both steps. On error nothing changes, so the price button stays disabled if no load has ever
     * succeeded.
     */
    private void fetchPrices(List<ObAudioBookInfo> books) {
        AudioPriceLoader priceLoader = new AudioPriceLoader(getActivity(), requestManager);
        final List<PriceInfo> prices = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        for (ObAudioBookInfo book : books) {
            String paysbuyProductId = book.getPaysbuyProductId();
            if (paysbuyProductId == null || paysbuyProductId.isEmpty()) {
                continue;
            }

            // Two books with the same id put the id into codes twice, while both books are filed
            // under a single key.
            codes.add(paysbuyProductId);
            List<ObAudioBookInfo> matches = booksByProductId.get(paysbuyProductId);
            if (matches == null) {
                matches = new ArrayList<>();
                booksByProductId.put(paysbuyProductId, matches);
            }
            matches.add(book);
        }
        priceLoader.loadPrices(codes, new AudioPriceLoader.PriceLoadCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> loadedPrices) {
                // The loaded prices are copied into the local list before they are applied.
                prices.clear();
                prices.addAll(loadedPrices);
                applyPrices(prices, booksByProductId);

            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * For each price, finds the books filed under its code and stores the converted price on each
     * of them. It then redraws the grid and enables the price sort. Example: a price whose code
     * has two books filed under it sets the price on both.
     */
    private void applyPrices(List<PriceInfo> prices, Map<String, List<ObAudioBookInfo>> priceMap) {
        for (PriceInfo priceInfo : prices) {

            for (ObAudioBookInfo book : priceMap.get(priceInfo.getCode())) {
                book.setPaysbuyPriceInfo(priceInfo.parseToolderPrice());
            }
        }
        // UI changes go through the handler so they run on its looper, whatever thread delivered
        // the prices.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                buttonSortPrice.setEnabled(true);
            }
        });
    }

    /**
     * Shows PurchaseListFragment through the child fragment manager with an empty tag, with the
     * book wrapped as a catalog item.
     */
    private void showBookOptions(final ObAudioBookInfo book) {
        // A finished purchase calls onShow on noOpCallbacks, which does nothing.
        PurchaseListFragment f = new PurchaseListFragment(requestManager);
        f.setPurchaseListener(noOpCallbacks);
        f.setBook(new ObAudioCatalogItem(book));
        f.show(getChildFragmentManager(), "");
    }

    private ContentActionListener noOpCallbacks = new ContentActionListener() {
        // All callbacks are intentionally empty
        @Override
        public void onTagSelected(String item, String tab, int position) {
        }

        @Override
        public void onBookSelected(BookInfo book, int position) {
        }

        @Override
        public void onBookClick(View v, String bookImage, String bookName, int position) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onProgressChanged(int progress, int max) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onWidgetClicked(WidgetInfo widget, int position) {
        }

        @Override
        public void onCheckedChanged(String title, boolean checked) {
        }

        @Override
        public void onFollowClick(View v, String image, String name, int position) {
        }

        @Override
        public void onLikeClick(View v, String image, String name, int position) {
        }

        @Override
        public void onCommentClick(View v, String image, String name, int position) {
        }

        @Override
        public void onAuthorClick(View v, String authorImage, String authorName, int position) {
        }

        @Override
        public void onShareClick(View v, String image, String name, int position) {
        }

        @Override
        public void onReadClick(View v, String bookImage, String bookName, int position) {
        }

        @Override
        public void onDownloadClick(View v, String image, String name, int position) {
        }

        @Override
        public void onScrollTop() {
        }

        @Override
        public void onScrollBottom() {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onDataLoaded() {
        }

        @Override
        public void onLogin() {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onSubscribe() {
        }

        @Override
        public void onUnsubscribe() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onSearch(String text) {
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
    };

    /**
     * The view is built in onCreateView, so this hook does nothing.
     */
    @Override
    protected void createContent() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }


    /**
     * Stops the sample and returns the shared player to idle. It is called from a user stop, the
     * dialog's cancel, a failed info request, onStop, MusicService and STOP_PLAYBACK events.
     */
    public void stopSamplePlayback() {
        if (sampleBook != null) {
            sampleBook.setActiveSample(false);
        }
        // Music is resumed and the grid redrawn only when the sample was actually playing.
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            if(resumeMusicAfterSample) {
                MusicService.resumeIfNotPlaying();
            }
            adapter.notifyDataSetChanged();
        }
        // Reset runs even when nothing is playing. A player that is still preparing or has
        // finished is put back into the idle state that setDataSource in startSamplePlayback
        // needs.
        getPlayer().reset();
    }

    /**
     * One MediaPlayer shared through MediaPlayerHolder. MusicService also gets it attached while a
     * sample plays.
     */
    private MediaPlayer getPlayer() {
        return MediaPlayerHolder.getInstance().getPlayer();
    }

    /**
     * Shows a cancelable loading dialog, takes the book id from the link and fetches the catalog
     * info that holds the sample file url. On success that info is kept and playback starts.
     */
    private void loadSample() {
        loadingDialog.showMessageWithListener(false, "Loading", cancelListener);
        // the book id is the last path segment of the link
        int length = sampleBook.getLinkUrl().split("/").length;
        String bookIdStr = sampleBook.getLinkUrl().split("/")[length - 1];
        // Example: a link ending in /audio/1234 gives 1234, and so does a link ending in
        // /audio/1234/, since split drops trailing empty strings. A non-numeric last segment makes
        // parseInt throw.
        sampleBook.setId(Integer.parseInt(bookIdStr));
        SpringAndroidSpiceRequest req = catalogApi.requestBookInfo(StorageConfig.appName, sampleBook.getId() + "");
        // Cached under audiosample plus the id for the configured duration, so a repeat request
        // for the same book within that time can be answered from the cache.
        requestManager.execute(req, "audiosample" + sampleBook.getId(), AppConfig.RequestFlags.cacheDuration, new RequestListener<AudioCatalogBookInfoCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingDialog.dismiss();
                // Clears the active flag, so the next tap on this book starts a fresh load instead
                // of a stop.
                stopSamplePlayback();
            }

            @Override
            public void onRequestSuccess(AudioCatalogBookInfoCore audioCatalogBookInfoCore) {
                handleSampleInfo(audioCatalogBookInfoCore);
            }

            private void handleSampleInfo(AudioCatalogBookInfoCore result) {
                // Stored so that onBookClick can play this book again without a request.
                catalogBookInfo = result.getData();
                startSamplePlayback();
            }
        });
    }

    /**
     * Loads the sample url into the shared player and prepares it in the background. When
     * preparation finishes, the sample takes over from MusicService, and when it completes,
     * MusicService gets its music back.
     */
    private void startSamplePlayback() {
        try {
            // Needs the player in the idle state, which the reset in stopSamplePlayback leaves
            // behind.
            getPlayer().setDataSource(catalogBookInfo.getSampleFileUrl());
            getPlayer().prepareAsync();
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Attaches the player to MusicService and records whether music was playing
                    // before the sample. The music is then paused, so that a stop or the sample's
                    // end can resume it.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().attachPlayer(player, playbackCallback);
                        if(MusicService.getInstance().isAudioPlaying()) {
                            resumeMusicAfterSample = true;
                        } else {
                            resumeMusicAfterSample = false;
                        }
                    }
                    MusicService.pauseIfPlaying();
                    player.start();
                    loadingDialog.dismiss();
                }
            });
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (MusicService.getInstance() != null) {
                        // Detaches the finished sample player from MusicService before any paused
                        // music is resumed.
                        MusicService.getInstance().attachPlayer(null, playbackCallback);
                    }
                    if(resumeMusicAfterSample) {
                        MusicService.resumeIfNotPlaying();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets MusicService stop the sample through the same path as a user stop.
     */
    private MusicService.PlaybackControl playbackCallback = new MusicService.PlaybackControl() {
        @Override
        public void onStopRequested() {
            stopSamplePlayback();
        }
    };

    /**
     * Observer hook. An AnalyticsEvent of type STOP_PLAYBACK stops the sample, and all other
     * updates are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof AnalyticsEvent) {
            if (((AnalyticsEvent) arg).getType() == AnalyticsEvent.STOP_PLAYBACK) {
                stopSamplePlayback();
            }
        }
    }

}
