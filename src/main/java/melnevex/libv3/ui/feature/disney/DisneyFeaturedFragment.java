/*
 * Shows the Disney featured widget list in a VerticalHorizontalListView, fetching it through
 * ServiceHub and handling clicks with a WidgetClickHandler that shares the fragment's
 * SpiceManager. The spice manager is started in onStart and stopped in onStop. The first
 * successful load sets loaded, so later starts do not fetch again. A pull-to-refresh or an
 * analytics refresh event sets refreshing, evicts the cached result and reloads, and onSuccess
 * then refreshes the existing widgets instead of replacing them.
 */
package melnevex.libv3.ui.feature.disney;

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

public class DisneyFeaturedFragment extends BaseFragment2 {
    private TabCallback listener;
    private VerticalHorizontalListView listView;
    private WidgetClickHandler clickHandler;
    /**
     * Created with the fragment so the constructor can pass it to the click handler; it runs only
     * between onStart and onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private boolean loaded;
    private boolean refreshing;

    /**
     * Given to the list view when it is built, so its pull-to-refresh gesture triggers refresh5.
     */
    private OnRefreshListener refreshCallback = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh5();
        }
    };

    public void setListener(TabCallback listener) {
        this.listener = listener;
    }

    public static DisneyFeaturedFragment rebuildLayout() {return new DisneyFeaturedFragment();}

    public DisneyFeaturedFragment(){
        // The click handler and the list view receive the same spice manager and the same
        // constant.
        this.clickHandler = new WidgetClickHandler(this, spiceManager, 6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the screen name as a custom Crashlytics key, so crash reports show which tab was
        // open.
        com.crashlytics.android.Crashlytics.setString("Current_Screen", "Disney Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is built once and reused when the view is recreated, so widgets already
        // set stay in place and the loaded flag stays accurate.
        if(listView == null) {
            listView = new VerticalHorizontalListView(getActivity(), spiceManager,
                    6, refreshCallback);
            listView.setClickHandler(clickHandler);
        }
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the spice manager held by the list view and the click handler for the time the
        // fragment is visible.
        spiceManager.start(getActivity());

        // Only a start before any successful load fetches; once a load succeeds, returning to the
        // tab shows the kept widgets.
        if(!loaded) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Frees images held in memory by the global image loader while the tab is not visible.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    protected void loadData() {
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature_disney", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                // An invalid result has already shown an error toast in isResultValid.
                if(isResultValid(result) == false) {
                    return;
                }

                // refreshing picks between refreshWidgets and setWidgets. A not-modified reply or a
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
                // The reply can arrive after the fragment has left its activity, when there is no
                // context for a toast.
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

    private void refresh5(){
        // Set before loading so onSuccess calls refreshWidgets rather than setWidgets.
        refreshing = true;
        // Drops the cached widget result under this key before the reload.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_feature_disney");
        loadData();
    }

    private void endRefresh() {
        // Clears the flag and hides the list view's refresh spinner.
        refreshing = false;
        listView.setRefreshing(false);
    }

    private void showFetchError(){
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    private boolean isResultValid(WidgetRequestResult result) {
        // The try also catches exceptions thrown while reading the result, such as from a null
        // result, and treats them like a missing list.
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
                // Shows the spinner here, since this refresh does not come from the pull gesture.
                listView.setRefreshing(true);
                refresh5();
            }
        }
    }

    @Override
    protected void refresh() {

    }
}
