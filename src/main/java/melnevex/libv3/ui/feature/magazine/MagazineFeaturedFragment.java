/*
 * Shows the magazine featured widget list in a VerticalHorizontalListView, loading it through
 * ServiceHub and routing clicks to a WidgetClickHandler built on the fragment's own SpiceManager.
 * The spice manager runs from onStart to onStop. After a successful first load, the loaded flag
 * keeps later starts from fetching again. Pull-to-refresh and the analytics refresh event both go
 * through refresh6, which marks a refresh, evicts the cached result and reloads, so the next
 * successful reply refreshes the widgets in place.
 */
package melnevex.libv3.ui.feature.magazine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.Observable;

import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragment2;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.verticalhorizontallistview.VerticalHorizontalListView;

public class MagazineFeaturedFragment extends BaseFragment2 {

    private TabCallback listener;
    /**
     * Starts at -1.
     */
    private int itemType = -1;
    private VerticalHorizontalListView listView;
    private SpiceManager spiceManager;
    private WidgetClickHandler clickHandler;
    private boolean loaded;
    private boolean refreshing;

    private OnRefreshListener refreshCallback = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh6();
        }
    };

    public void setListener(TabCallback listener) {
        this.listener = listener;
    }

    public static MagazineFeaturedFragment rebuildLayout() { return new MagazineFeaturedFragment(); }

    public MagazineFeaturedFragment() {
        // Created in the constructor because the click handler built next needs it.
        spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        // The click handler and the list view are given the same spice manager and the same
        // constant.
        clickHandler = new WidgetClickHandler(this, spiceManager, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the current screen as a custom Crashlytics key attached to crash reports.
        com.crashlytics.android.Crashlytics.setString("Current_Screen", "Magazine Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once per fragment instance and reused on view recreation, so widgets already
        // set survive and the loaded flag still matches the view.
        if(listView == null) {
            listView = new VerticalHorizontalListView(getActivity(), spiceManager,
                    2, refreshCallback);
            listView.setClickHandler(clickHandler);
        }
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the spice manager used by the list view and the click handler while the fragment
        // is visible.
        spiceManager.start(getActivity());

        // Fetches only until a load succeeds; after that the existing widgets are shown on return.
        if(!loaded) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Releases images the global image loader holds in memory while the tab is hidden.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    protected void loadData() {
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature_magazine", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                // isResultValid has already shown an error toast for an invalid result.
                if (isResultValid(result) == false) {
                    return;
                }

                // refreshing chooses refreshWidgets over setWidgets. A not-modified reply or a
                // failure ends the refresh too.
                if(refreshing) {
                    refreshing = false;
                    listView.refreshWidgets(result.getResult().getSubListSubwidgets());
                } else {
                    listView.setWidgets(result.getResult().getSubListSubwidgets());
                    loaded = true;
                }
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                endRefresh();
            }

            @Override
            public void onFailure(String error) {
                endRefresh();
                // The reply may come after the fragment is detached, when no activity is available
                // for the toast.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError apiError) {
                endRefresh();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refresh6(){
        // Must be set before loadData so onSuccess takes the refreshWidgets branch.
        refreshing = true;
        // Evicts the cached widget result stored under this key so the reload does not reuse it.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featuremagazine");
        loadData();
    }

    private void endRefresh() {
        // Resets the flag and stops the list view's refresh spinner.
        refreshing = false;
        listView.setRefreshing(false);
    }

    private void showFetchError(){
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    private boolean isResultValid(WidgetRequestResult result) {
        // Exceptions while reading the result, such as a null result, are caught and handled the
        // same way as a missing widget list.
        try {
            if(result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            }
        } catch (Exception e) {
            showFetchError();
            return false;
        }

        return true;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof AnalyticsEvent) {
            if (((AnalyticsEvent) o).getEventType() == AnalyticsEvent.EVENT_REFRESH) {
                // Turns the spinner on here, since this refresh is not started by the pull
                // gesture.
                listView.setRefreshing(true);
                refresh6();
            }
        }
    }

    @Override
    protected void refresh() {

    }
}
