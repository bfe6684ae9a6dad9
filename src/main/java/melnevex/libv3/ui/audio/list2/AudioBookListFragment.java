/*
 * Lists audio catalog books with paging, paid/free switching and category tabs, and attaches store
 * prices to the rows. loadData fetches the default widget once for the tab sections, plus the
 * first 100 books of the category-0 paid feed. Scrolling to the end appends 20 more books from
 * currentUrl. Every batch goes through requestPrices, which groups books by product id and, when
 * prices arrive, writes them onto the books and refreshes the adapter on the main thread. Every
 * currentUrl set here ends in /paid or /free, which the paid and free handlers swap.
 */
package melnevex.libv3.ui.audio.list2;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import com.app.AppConfig;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.audio.menu.AudioBookActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.follow.BaseWidgetFragment;
import melnevex.libv3.ui.topseller.TopSellerTabsView;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.MediaPlayerHolder;

public class AudioBookListFragment extends BaseWidgetFragment<ObAudioBookInfo> {


    private String logTag;

    /**
     * Sections from the default widget, handed to the tabs view by setupTabs.
     */
    private List<ObAudioBookInfo> books;

    /**
     * Maps each product id to every book object carrying it, so one price can update several rows.
     * This class only adds to the map and never removes from it.
     */
    private Map<String, List<ObAudioBookInfo>> productBooks = new HashMap<>();

    /**
     * Bound to the main looper so that applyPrices can refresh the adapter on the UI thread,
     * whatever thread the price callback uses.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ObAudioBookInfo selectedBook;

    private AudioBookActionListener itemActionListener;

    /**
     * Never set to true in this class, so stopPreview does not call
     * MusicService.resumeIfNotPlaying.
     */
    private boolean useService = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Starts on the paid feed of category 0; loadCategory and the paid/free handlers replace
        // it later.
        currentUrl = AppConfig.audioCatalogUrl + "/0/paid";

        // Rows get itemType as their mode. Bundle.getInt gives 0 when KEY_TYPE is missing, and a
        // fragment created without arguments fails here.
        itemType = getArguments().getInt("KEY_TYPE");

    }

    @Override
    public void onStart() {
        super.onStart();
        // spiceManager is started and stopped with the fragment's onStart and onStop.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }

    @Override
    protected void loadData() {


        // The default widget supplies the tab sections; it is fetched only while
        // defaultBooksLoaded is false.
        if (defaultBooksLoaded == false) {
            loadDefaultBooks();
        }
        // This always loads the category-0 paid feed, not currentUrl.
        loadBooksFromUrl(AppConfig.audioCatalogUrl + "/0/paid");
    }

    @Override
    protected void setupList() {

        // The adapter holds no data of its own: its count and rows come from the base class's
        // items list, so items must be updated before notifyDataSetChanged.
        adapter = new ArrayAdapter<ObAudioBookInfo>(getActivity(), 0) {

            @Override
            public int getCount() {

                return items.size();
            }

            @Override
            public View getView(int position, View contentView, ViewGroup parent) {

                AudioBookItemView item = null;

                // A recycled row is rebound with setBook and then setIndex. The order matters
                // because setIndex uses the title stored by setBook.
                if (contentView == null) {

                    item = new AudioBookItemView(getContext(), spiceManager, itemActionListener, itemType);

                } else {
                    item = (AudioBookItemView) contentView;
                }

                item.setBook(items.get(position));
                item.setIndex(position);

                return item;
            }

        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                // Any playing preview stops before the book opens.
                stopPreview();
                openBook(items.get(position), items.get(position).getTitle(),
                        items, position);
            }
        });

        FragmentTabs.getTabsHelper().attachScrollListener(listView, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Example: with 40 as the first visible row, 10 visible rows and 50 in total,
                // lastItem is 50. That equals the total, so 20 more books are requested from
                // offset 50.
                int lastItem = firstVisibleItem + visibleItemCount;
                // When no rows are visible, as with an empty list, no page load is triggered.
                if (lastItem == 0) {
                    return;
                }
                // Load the next page once the end of the list is reached
                if (lastItem == totalItemCount) {
                    // The loading flag stops repeated scroll callbacks at the bottom from starting
                    // another request while loading is true.
                    if (loading == false) {
                        loading = true;
                        loadBooks(totalItemCount, 20);


                    }
                }

            }
        });
    }

    /**
     * Appends a page of maxResult books, starting at offset, from currentUrl. Failures and API
     * errors are ignored here and show no message.
     */
    private void loadBooks(int offset, int maxResult) {


        loading = true;

        ServiceHub.Companion.getInstance().getObAudioCatalogService()
                .fetchAudioWidgetPage(currentUrl, offset, maxResult, new ResultListener<ObAudioWidgetCoreRequestResult>() {
                    @Override
                    public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                        handleResult(result);
                    }

                    @Override
                    public void onFailure(String message) {

                    }

                    @Override
                    public void onApiError(ApiError apiError) {

                    }

                    @Override
                    public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                        ignoreResult(result);
                    }

                    public void handleResult(ObAudioWidgetCoreRequestResult result) {

                        // An empty page adds nothing and leaves the list as it is.
                        if (result.getResult().getWidgets().size() == 0) {
                            return;
                        }
                        // New books are appended to items, and the whole list is displayed again.
                        items.addAll(result.getResult().getWidgets());

                        displayItems(items);

                        // Prices are requested for the whole accumulated list, not just the new
                        // page.
                        requestPrices(items);

                    }

                    public void ignoreResult(ObAudioWidgetCoreRequestResult result) {

                    }
                });
    }

    @Override
    protected void loadUrl(String mUrl) {

        loadBooksFromUrl(mUrl);
    }

    /**
     * Replaces the list with the first 100 books at mUrl. Failures and API errors show the fetch
     * error.
     */
    private void loadBooksFromUrl(String mUrl) {
        ServiceHub.Companion.getInstance().getObAudioCatalogService()
                .fetchAudioWidgetPage(mUrl, 0, 100, new ResultListener<ObAudioWidgetCoreRequestResult>() {
                    @Override
                    public void onSuccess(ObAudioWidgetCoreRequestResult result) {

                        handleResult(result);

                    }

                    @Override
                    public void onFailure(String message) {
                        showFetchError();
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        showFetchError();
                    }

                    @Override
                    public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                        ignoreResult(result);
                    }

                    public void handleResult(ObAudioWidgetCoreRequestResult result) {

                        // When isResultValid returns false, it has already shown the fetch error.
                        if (isResultValid(result) == false) {
                            return;
                        }

                        hideLoading();

                        // Replaces widgets with this page instead of appending, then requests
                        // prices and displays the list. The prices arrive later and refresh the
                        // adapter through applyPrices.
                        widgets = result.getResult().getWidgets();
                        requestPrices(widgets);
                        displayItems(widgets);
                        loaded = true;

                    }

                    public void ignoreResult(ObAudioWidgetCoreRequestResult result) {

                    }
                });
    }

    private void loadDefaultBooks() {


        // Fetches the catalog root widget, whose books become the tab sections through setBooks.
        // Failures are not reported.
        ServiceHub.Companion.getInstance().getObAudioCatalogService()
                .fetchAudioWidget(AppConfig.audioCatalogUrl, new ResultListener<ObAudioWidgetCoreRequestResult>() {
                    @Override
                    public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                        handleResult(result);
                    }

                    @Override
                    public void onFailure(String message) {

                    }

                    @Override
                    public void onApiError(ApiError apiError) {

                    }

                    @Override
                    public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                        ignoreResult(result);
                    }


                    public void handleResult(ObAudioWidgetCoreRequestResult result) {


                        if (isResultValid(result) == false) {
                            return;
                        }
                        List<ObAudioBookInfo> newBooks = new ArrayList<>();
                        List<ObAudioBookInfo> paidBooks = new ArrayList<>();

                        // The widget list is copied into a new list before it is handed to
                        // setBooks.
                        newBooks.addAll(0, result.getResult().getWidgets());
                        setBooks(newBooks);
                    }

                    public void ignoreResult(ObAudioWidgetCoreRequestResult result) {

                    }
                });
    }


    private void openBook(ObAudioBookInfo book, String title,
                          List<ObAudioBookInfo> books, int position) {

        // Opens the book through DeepLinkHandler, passing the book and its title.
        new DeepLinkHandler(getActivity(), spiceManager).openAudioBook(book, title);
    }


    public void setBooks(List<ObAudioBookInfo> books) {

        this.books = books;
        // The sections arrive after the tabs were set up: the tabs show them now.
        setupTabs(getView());
    }

    /**
     * A null result throws inside the try and is handled like a null inner result: the fetch error
     * is shown and false is returned. The widget list itself is not checked.
     */
    private boolean isResultValid(ObAudioWidgetCoreRequestResult result) {

        try {

            if (result.getResult() == null) {
                showFetchError();
                return false;
            }
        } catch (Exception ex) {
            showFetchError();
            return false;
        }

        return true;
    }

    /**
     * Shows a long toast and hides the loading indicator, so a failed request does not leave it
     * showing.
     */
    private void showFetchError() {

        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG)
                .show();

        hideLoading();
    }

    @Override
    protected void setupTabs(View contentView) {

        // The tabs view is created on the first call only, with the tab and section listeners;
        // later calls just pass the new books and show it again.
        if (tabsView == null) {

            tabsView = new TopSellerTabsView(contentView, AppResources.Layout.topSellerTabs, false);
            tabsView.setTabListener(tabListener);
            tabsView.setSectionListener(filterListener);
        }

        tabsView.setBooks(books);
        tabsView.show();

    }

    @Override
    protected void loadCategory(String dataUrl) {
        showLoading();
        // priceTab 0 picks the paid feed and any other value the free one. A category URL U loads
        // U + "/paid" or U + "/free", and currentUrl becomes that URL so that paging and the
        // paid/free switch use it.
        if (priceTab == 0) {
            String panURL = dataUrl + "/paid";
            loadBooksFromUrl(panURL);
            currentUrl = panURL;
        } else {
            String panURL = dataUrl + "/free";
            loadBooksFromUrl(panURL);
            currentUrl = panURL;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void requestPrices(final List<ObAudioBookInfo> bookInfoList) {

        AudioPriceLoader audioPriceLoader = new AudioPriceLoader(getActivity(), spiceManager);

        final List<PriceInfo> prices = new ArrayList<>();

        ArrayList<String> skuList = new ArrayList<>();

        for (ObAudioBookInfo bookInfo : bookInfoList) {
            String paysbuyId = bookInfo.getPaysbuyProductId();
            // Books with a null or empty product id get no price request and stay out of
            // productBooks.
            if (paysbuyId != null && paysbuyId.isEmpty() == false) {

                skuList.add(paysbuyId);
                // Several books sharing one product id all go into the same list, so a single
                // price reaches each of them.
                List<ObAudioBookInfo> products = productBooks.get(paysbuyId);
                if (products == null) {
                    products = new ArrayList<>();
                    productBooks.put(paysbuyId, products);
                }

                products.add(bookInfo);

                Log.i(logTag, "Mapping : " + paysbuyId
                        + " \n with : " + bookInfo.getTitle()
                        + " \n and Free value is " + bookInfo.isFree());
            }
        }

        // The loader gets the collected ids. On error the books keep their current price, and only
        // a log line is written.
        audioPriceLoader.loadPrices(skuList, new AudioPriceLoader.PriceLoadCallback() {

            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> priceInfoList) {

                // The shared prices list is cleared first so that it holds only this response.
                prices.clear();
                prices.addAll(priceInfoList);

                Log.i(logTag, "onRequestPriceSuccess : ");

                applyPrices(prices, productBooks);

            }

            @Override
            public void onError() {
                Log.i(logTag, "onRequestPriceFail");
            }
        });

    }


    private void applyPrices(List<PriceInfo> prices, Map<String, List<ObAudioBookInfo>> productBooks) {

        for (PriceInfo price : prices) {

            // Each price is looked up by its code; requestPrices added a list for every id it
            // sent.
            List<ObAudioBookInfo> bookList = productBooks.get(price.getCode());

            for (ObAudioBookInfo book : bookList) {
                // The parsed price is stored on each book object, and the rows show it once the
                // adapter refreshes.
                book.setPaysbuyPriceInfo(price.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price " + price.getPriceText());

            }
        }


        // The refresh is posted to the main-looper handler, because adapters must be notified on
        // the UI thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    protected void onPaidSelected(int position) {
        // Example: currentUrl X/0/free becomes X/0/paid and is reloaded. Everything after the
        // first /free is dropped, and when there is no /free nothing is reloaded.
        int index = currentUrl.indexOf("/free");

        if (index != -1) {
            currentUrl = currentUrl.substring(0, index) + "/paid";
            loadBooksFromUrl(currentUrl);
        }
    }

    @Override
    protected void onFreeSelected(int position) {
        // Works the same way as onPaidSelected: /free is appended to the part before the first
        // /paid, and the feed is reloaded. Without /paid nothing happens.
        int index = currentUrl.indexOf("/paid");

        if (index != -1) {
            currentUrl = currentUrl.substring(0, index) + "/free";
            loadBooksFromUrl(currentUrl);
        }
    }

    /**
     * Stop preview music.
     */
    public void stopPreview() {

        // The book's active-sample flag is cleared even when the player is not playing, and the
        // row's ticker then hides its sample icon.
        if (selectedBook != null) {
            selectedBook.setActiveSample(false);
        }

        // Only a playing player is stopped and reset. This returns the shared MediaPlayer to its
        // idle state for the next preview, and the adapter refresh redraws the rows.
        if (getPlayer().isPlaying()) {

            getPlayer().stop();
            getPlayer().reset();

            if (useService) {
                MusicService.resumeIfNotPlaying();
            }
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Get media player instance.
     */
    private MediaPlayer getPlayer() {
        // All previews share the player held by MediaPlayerHolder.
        return MediaPlayerHolder.getInstance().getPlayer();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // A STOP_PREVIEW analytics event from an observed source stops the current preview.
        if (data instanceof AnalyticsEvent && ((AnalyticsEvent) data).getType() == AnalyticsEvent.STOP_PREVIEW)
        {
            stopPreview();
        }
    }
}
