/*
 * Shows a scrolling list of audiobooks fetched from a catalog widget endpoint, fills in their
 * prices, and stops audio sample playback when needed. When the base class asks for data, the
 * fragment fetches the default books once for the tab header and the first 100 books of the paid
 * list. Scrolling to the end of the list appends more books, starting at the current item count.
 * Every loaded list goes to updateView and requestPrices. requestPrices groups books by product
 * id, and once the prices arrive it writes them into the books and refreshes the adapter.
 * currentUrl is shared state ending in "/paid" or "/free"; the tab, switch and paging methods
 * build their requests from it.
 */
package melnevex.libv3.ui.audio.list;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.response.ApiError;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.audio.menu.AudioBookActionListener;
import melnevex.libv3.ui.audio.list2.AudioBookItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.follow.BaseWidgetFragment;
import melnevex.libv3.ui.topseller.TopSellerTabsView;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.MediaPlayerHolder;

public class AudioListFragment extends BaseWidgetFragment<ObAudioBookInfo> {

    /**
     * Book whose sample is flagged active; stopPlayback clears that flag whenever the field is
     * non-null.
     */
    private ObAudioBookInfo playingBook;
    private AudioBookActionListener actionListener;
    private List<ObAudioBookInfo> books;
    /**
     * Maps a product id to every book carrying it, so one loaded price can reach all matching
     * books; requestPrices fills it and applyPrices reads it.
     */
    private Map<String,List<ObAudioBookInfo>> priceGroups = new HashMap<String,List<ObAudioBookInfo>>();
    /**
     * Created with the fragment, so it binds to the looper of the constructing thread; applyPrices
     * posts the adapter refresh through it.
     */
    private Handler handler = new Handler();
    private String tag;
    /**
     * When true, stopPlayback asks MusicService to resume after a sample is stopped.
     */
    private boolean musicServiceStarted;

    public AudioListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding KEY_TYPE; the mode is later passed
        // to every item view.
        mode = getArguments().getInt("KEY_TYPE");
        // Starts on the paid list; switchToFree and switchToPaid only act if the URL contains one
        // of the two suffixes.
        currentUrl = AppConfig.AUDIOWIDGETID + "/0/paid";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The request manager is started here and stopped in onStop; item views and the price
        // loader use it between those calls.
        requestManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        requestManager.shouldStop();
    }

    @Override
    protected void loadData() {
        // The default book fetch runs until the base class marks defaultLoaded.
        if(!defaultLoaded)
            loadDefaultBooks();

        // The first page always comes from the paid URL, not from currentUrl.
        loadBooksFromUrl(AppConfig.AUDIOWIDGETID + "/0/paid");

    }


    @Override
    protected void setupList() {


        // The resource id is 0 because getView builds its own rows, and getCount reads the shared
        // items list rather than the adapter's own storage, so items must be updated before
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<ObAudioBookInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                AudioBookItemView bookItem;
                if (view == null) {
					bookItem = new AudioBookItemView(getContext(), requestManager, actionListener, mode);
                    view = bookItem;
                } else
                    bookItem = (AudioBookItemView) view;

                bookItem.setBook(items.get(position));
                bookItem.setIndex(position);


                return view;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any playing sample is stopped before leaving for the book's detail screen.
                stopPlayback();
                // Only the book and its title are used by openBookDetail.
                openBookDetail(items.get(position), items.get(position).getTitle(), items, position);
            }
        });




        FragmentTabs.getTabsHelper().attachScrollListener(listView, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first visible 10, visible count 10 and total 20 give 20, which equals
                // the total, so the next 20 books are requested starting at offset 20.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Zero means nothing is laid out yet, so no page is requested.
                if (lastInScreen == 0) {
                    return;
                }
                // The loadingMore flag keeps repeated scroll callbacks from sending the same page
                // request while one is in flight.
                if (lastInScreen == totalItemCount && !loadingMore) {
                    loadingMore = true;
                    loadBooks(totalItemCount,20);
                }
            }
        });
    }




    private void loadBooks(int start ,int max) {
        // Set again here so that any caller, not only the scroll listener, blocks duplicate page
        // loads.
        loadingMore = true ;
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidgetPage(currentUrl, start, max, new ResultListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                appendBooks(result);
            }

            @Override
            public void onFailure(String token) {
                // Cleared on failure so the next scroll to the end can retry.
                loadingMore = false;
                showFetchError();
            }

            @Override
            public void onApiError(ApiError error) {
                loadingMore = false;
                showFetchError();
            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                loadingMore = false;
                ignoreResult(result);
            }

            public void appendBooks(ObAudioWidgetCoreRequestResult result) {
                // An empty page adds nothing and requests no prices.
                if(result.getResult().getWidgets().size()==0)
                    return;

                items.addAll(result.getResult().getWidgets());
                updateView(items);
                // Prices are requested for the whole list, not only the newly added page.
                requestPrices(items);

            }

            public void ignoreResult(ObAudioWidgetCoreRequestResult result) {
            }

        });
    }

    @Override
    protected void loadUrl(String url) {
        loadBooksFromUrl(url);
    }

    private void loadBooksFromUrl(String url) {
        // Fetches offsets 0 to 100 of the given URL and replaces the shown list rather than
        // appending to it.
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidgetPage(url, 0, 100, new ResultListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onFailure(String token) {
                showFetchError();
            }

            @Override
            public void onApiError(ApiError error) {
                showFetchError();
            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                ignoreResult(result);
            }

            public void handleResult(ObAudioWidgetCoreRequestResult result) {
                // An invalid result has already shown the error toast and hidden the loading
                // state.
                if (!isResultValid(result)) return;

                hideLoading();

                widgets = result.getResult().getWidgets();
                // Prices load asynchronously, so the rows first appear without prices and are
                // refreshed once applyPrices runs.
                requestPrices(widgets);
                updateView(widgets);
                loaded = true;
            }

            public void ignoreResult(ObAudioWidgetCoreRequestResult result) {
            }
        });
    }


    private void loadDefaultBooks() {
        // Failures of this fetch are silent; without a result, books stays null.
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidget(AppConfig.AUDIOWIDGETID, new ResultListener<ObAudioWidgetCoreRequestResult>() {

            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onFailure(String token) {

            }

            @Override
            public void onApiError(ApiError error) {

            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult result) {
                ignoreResult(result);
            }

            public void handleResult(ObAudioWidgetCoreRequestResult result) {
                if (!isResultValid(result)) return;

                List<ObAudioBookInfo> items = new ArrayList<ObAudioBookInfo>();
                List<ObAudioBookInfo> nextChapterItems = new ArrayList<ObAudioBookInfo>();
                items.addAll(0, result.getResult().getWidgets());
                // Stored for setupView, which hands the list to the tabs view.
                setBooks(items);
            }

            public void ignoreResult(ObAudioWidgetCoreRequestResult result) {
            }
        });
    }

    private void openBookDetail(ObAudioBookInfo book, String title,
                                List<ObAudioBookInfo> books, int index) {

        new DeepLinkHandler(getActivity(), requestManager).openAudioBook(book, title);
    }


    public void setBooks(List<ObAudioBookInfo> books) {
        this.books =books;
    }

    /**
     * A null result body, or any exception thrown while reading it (such as a null result object),
     * shows the error toast and returns false.
     */
    private boolean isResultValid(ObAudioWidgetCoreRequestResult result) {
        try {
            if (result.getResult() == null) {
                showFetchError();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            showFetchError();
            return false;
        }
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        // Hides the loading indicator as well, so a failed fetch does not leave a spinner on
        // screen.
        hideLoading();
    }

    @Override
    protected void setupView(View view) {
        // The tabs view is built once; later calls only pass the current books and show it again.
        if (tabsView == null) {
            tabsView = new TopSellerTabsView(view, AppResources.Layout.topSellerTabs,false);
            tabsView.setTabListener(clickListener);
            tabsView.setSectionListener(scrollListener);
        }
        tabsView.setBooks(books);
        tabsView.show();
    }

    @Override
    protected void onUrlChanged(String url) {
        // The list is cleared before reloading. A priceMode of 0 selects the paid list and any
        // other value the free one, so url "X" with priceMode 1 loads "X/free".
        clearItems();
        if (priceMode == 0) {
            String rawUrl = url + "/paid";
            loadBooksFromUrl(rawUrl);
            currentUrl = rawUrl;
        } else {
            String rawUrl = url + "/free";
            loadBooksFromUrl(rawUrl);
            currentUrl = rawUrl;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * Skips books with no product id and keeps duplicate ids. It adds each remaining book to its
     * group, then loads all prices in one request and applies them through the groups.
     */
    private void requestPrices(final List<ObAudioBookInfo> books){
        final AudioPriceLoader priceLoader = new AudioPriceLoader(getActivity(), requestManager);
        final List<PriceInfo> priceList = new ArrayList<>();

        final ArrayList<String> prices = new ArrayList<String>();
		
        // Group books by product id so each loaded price can be applied to all of them
        for(final ObAudioBookInfo newInfo : books){
            String priceText = newInfo.getPaysbuyProductId();

            if(priceText==null || priceText.isEmpty())
                continue;

            prices.add(priceText);

            List<ObAudioBookInfo> infos = priceGroups.get(priceText);
            if(infos==null){
                infos = new ArrayList<ObAudioBookInfo>();
                priceGroups.put(priceText, infos);
            }

            infos.add(newInfo);
            Log.i(tag, "Mapping : "+priceText+" \n with : "+newInfo.getTitle()+" \n and Free value is "+newInfo.isFree());
        }
		// Books missing a product id never get a price.
		priceLoader.loadPrices(prices, new AudioPriceLoader.PriceLoadCallback() {

            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> prices) {
                // The callback list is copied into the final priceList, which applyPrices then
                // reads.
                priceList.clear();
                priceList.addAll(prices);
                Log.i(tag,"onRequestPriceSuccess : ");
                applyPrices(priceList,priceGroups);
            }

            @Override
            public void onError() {
                Log.i(tag, "onRequestPriceFail");
            }
        });
    }

    /**
     * Each returned price is matched to its group by its code. That code is expected to be one
     * collected by requestPrices. The parsed price is then set on every book in the group.
     */
    private void applyPrices(List<PriceInfo> prices, Map<String,List<ObAudioBookInfo>> groups){
        for(PriceInfo info:prices){
            List<ObAudioBookInfo> receivers = groups.get(info.getCode());
            for(ObAudioBookInfo receiver:receivers){
                receiver.setPaysbuyPriceInfo(info.parseToolderPrice());
                Log.i(tag, "onRequestPriceSuccess : price "+info.getPriceText());
            }

        }

        // The adapter refresh is posted through the handler so that it runs on the handler's
        // looper after all prices are set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void switchToPaid(int position) {
        // Example: "W/0/free" becomes "W/0/paid" and is loaded; a URL without "/free" leaves the
        // list unchanged.
        int index = currentUrl.indexOf("/free");
        if(index!=-1){
            String rawUrl = currentUrl.substring(0, index)+"/paid";
            loadBooksFromUrl(rawUrl);
            currentUrl=rawUrl;
        }
    }

    @Override
    protected void switchToFree(int position) {
        // Example: "W/0/paid" becomes "W/0/free"; everything after the first "/paid" is dropped.
        int index = currentUrl.indexOf("/paid");
        if(index!=-1){
            String rawUrl = currentUrl.substring(0, index)+"/free";
            loadBooksFromUrl(rawUrl);
            currentUrl=rawUrl;
        }
    }

    public void stopPlayback() {
        if (playingBook != null)
            playingBook.setActiveSample(false);
        // The player is stopped and then reset to its idle state so it can be prepared again for
        // the next sample; nothing is done if it is not playing.
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
			getPlayer().reset();
			
            if (musicServiceStarted)
                MusicService.resumeIfNotPlaying();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The player comes from a shared holder, so this acts on the same MediaPlayer other screens
     * use through MediaPlayerHolder.
     */
    private MediaPlayer getPlayer() {
        return MediaPlayerHolder.getInstance().getPlayer();
    }

    @Override
    public void update(Observable observable, Object analyticsEvent) {
        // The base class handles the event first, then a STOP_AUDIO_SAMPLE event stops any playing
        // sample here.
        super.update(observable,analyticsEvent);
        if (analyticsEvent instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent)analyticsEvent;
            switch (event.getType()) {



                case AnalyticsEvent.STOP_AUDIO_SAMPLE:
                    stopPlayback();
                    break;
            }
        }
    }


}
