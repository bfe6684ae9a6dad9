/*
 * A fragment that shows the featured book widgets in a VerticalHorizontalListView, loaded through
 * ServiceHub with the widget key "0.feature_book". onStart starts the SpiceManager and loads data
 * until one plain load has succeeded; onStop stops the manager and clears the image loader's
 * memory cache. A refresh comes from the list's refresh listener or from a RELOAD analytics event.
 * refresh4 sets refreshPending, drops a cached entry and reloads, and handleResult then calls
 * refreshItems instead of setItems. Failures and not-modified responses end the refresh; a failure
 * shows a toast only while an activity is attached.
 */
package melnevex.libv3.ui.feature.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.crashlytics.android.Crashlytics;

import java.util.Observable;

import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragment2;
import melnevex.lib.response.ApiError;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.verticalhorizontallistview.VerticalHorizontalListView;

public class BookFeaturedFragment extends BaseFragment2{

    /**
     * One manager is shared with the click handler and the list view. It is started in onStart and
     * stopped in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private VerticalHorizontalListView listView;
    /**
     * Set only after a plain successful load; while it is true, onStart does not load again.
     */
    private boolean dataLoaded;
    /**
     * True from refresh4 until a result or an ending callback. It decides between refreshItems and
     * setItems.
     */
    private boolean refreshPending;
    private WidgetClickHandler clickHandler ;
    private int selectedIndex = -1;
    private melnevex.libv3.ui.base.tabs.TabCallback callback;
    public void setCallback(melnevex.libv3.ui.base.tabs.TabCallback callback) {
        this.callback = callback;
    }

    private OnRefreshListener reloadListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh4();
        }
    };
    @Override
    protected void refresh() {

    }
    public static BookFeaturedFragment rebuildLayout(){

        BookFeaturedFragment fragment = new BookFeaturedFragment();
        return fragment;
    }

    public BookFeaturedFragment() {
        // The click handler gets this fragment and the same SpiceManager, so both use one request
        // lifecycle.
        clickHandler = new WidgetClickHandler(this,spiceManager, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.setString("Current_Screen", "Book Featured");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is built once and the same instance is returned from later calls, so its
        // items stay when the fragment's view is recreated.
        if( listView == null){
            listView = new VerticalHorizontalListView(getActivity(),spiceManager, 1,reloadListener);
            listView.setClickHandler(clickHandler);
            return listView;
        }
        return listView;
    }

    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof AnalyticsEvent){
            AnalyticsEvent event = (AnalyticsEvent)data;
            // A RELOAD event shows the refresh indicator first. listView must already exist, so
            // onCreateView must have run.
            if( event.getType() == AnalyticsEvent.RELOAD){

                listView.setRefreshing(true);
                refresh4();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        
        // A failed load leaves dataLoaded false, so the next onStart tries again.
        if( ! dataLoaded ){
            loadFeatureData();
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }



    private void loadFeatureData(){
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature_book", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                ignoreResult(result);
            }

            @Override
            public void onFailure(String message) {
                endRefresh();
                // Callbacks can arrive after the fragment has left its activity. endRefresh still
                // runs, but the toast is skipped when getActivity is null.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"token "+message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                endRefresh();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),error.getErrorMessage(),Toast.LENGTH_SHORT).show();
            }

            public void handleResult(WidgetRequestResult result) {

                if( !isResultValid(result) ){
                    return;
                }
                // Refresh path: the pending flag is cleared and the list is updated with
                // refreshItems. dataLoaded is not touched here.
                if( refreshPending ){
                    refreshPending =false;
                    listView.refreshItems(result.getResult().getSubListSubwidgets());
                    return;
                }
                listView.setItems(result.getResult().getSubListSubwidgets());
                dataLoaded = true;
            }
            // A not-modified response leaves the current list as it is and ends any refresh.
            public void ignoreResult(WidgetRequestResult result) {
                endRefresh();
            }
        });


    }
    /**
     * Drops the SpiceManager cache entry stored under this key before requesting again. The flag
     * is set first so handleResult takes the refresh path.
     */
    private void refresh4(){
        refreshPending = true;
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurebook");
        loadFeatureData();


    }

    /**
     * Clearing the flag here means the next plain load uses setItems again.
     */
    private void endRefresh() {
        refreshPending = false;
        listView.setRefreshing(false);
    }

    private void showFetchError(){
        Toast.makeText(getActivity(),"Fetch data error.",Toast.LENGTH_LONG).show();
    }
    /**
     * A null result makes getResult throw; the catch turns that into the same fetch-error toast
     * and a false return.
     */
    private boolean isResultValid(WidgetRequestResult result) {
        try{
            if (result.getResult() != null && result.getResult().getSubListSubwidgets() !=null) {
                return true;
            }
            showFetchError();
            return false;
        }catch (Exception e){
            showFetchError();
            return false;
        }
    }
}
