/*
 * Home screen that shows a vertical and horizontal widget list loaded from the "0.feature_audio"
 * widget. The first fetch runs on start until one succeeds. Pull-to-refresh or a REFRESH_HOME
 * event drops the cached result and fetches again, and the new widgets replace the old ones. The
 * SpiceManager is started in onStart and stopped in onStop, and the list view and click handler
 * both use it. The list view is created once and reused each time the view is recreated.
 */
package melnevex.libv3.ui.home;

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
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.verticalhorizontallistview.VerticalHorizontalListView;

public class HomeFragment extends BaseFragment2 {

    private VerticalHorizontalListView listView;
    private TabCallback listener ;
    private int selectedIndex = -1;
    /**
     * loaded stops onStart from fetching again after the first success; refreshing sends the next
     * successful result to replaceWidgets instead of setWidgets.
     */
    private boolean loaded,refreshing;


    /**
     * Shared by the list view and the click handler, so both depend on the start and stop calls in
     * onStart and onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private WidgetClickHandler widgetClickHandler = new WidgetClickHandler(this, spiceManager, 1);

    @Override
    protected void refresh() {

    }

    public HomeFragment(TabCallback callback) {
        this.listener = callback;
    }

    public HomeFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Home Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The list view is kept in a field, so later view creations return the same instance with
        // its widgets intact.
        if (listView == null) {


            listView = new VerticalHorizontalListView(getActivity(),spiceManager,1, refreshListener);
            listView.setWidgetClickHandler(widgetClickHandler);
            return listView;
        }  else
            return listView;
    }




    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent)data;
            switch (event.getType()) {
                case AnalyticsEvent.REFRESH_HOME:
                    // Shows the refresh spinner before fetching, the same way a pull gesture
                    // would.
                    listView.setRefreshing(true);
                    refreshData();
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with spiceManager.shouldStop() in onStop; keep the two balanced.
        spiceManager.start(getActivity());
        // Marks the home tab as visible while the fragment is started; onStop clears the mark.
        FragmentTabs.setHomeVisible(true);
        // Only fetches until the first load succeeds, so returning to this tab keeps the current
        // widgets.
        if (!loaded)
            rebuildLayout();


    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        FragmentTabs.setHomeVisible(false);

        // Image bitmaps held in memory are released while the home screen is not shown.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    private void rebuildLayout() {
        // On failure a toast shows the token or error message, and refreshing stays set, so the
        // next successful fetch still replaces the widgets.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature_audio", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onFailure(String token) {
                Toast.makeText(HomeFragment.this.getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(HomeFragment.this.getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onNotModified(WidgetRequestResult result) {
                ignoreResult(result);
            }

            public void handleResult(WidgetRequestResult result) {
                if (!isResultValid(result)) return;
                // A refresh result replaces the existing widgets and clears the flag; otherwise
                // the first result sets the widgets and marks the screen loaded.
                if (refreshing) {
                    refreshing = false;
                    listView.replaceWidgets(result.getResult().getSubListSubwidgets());
                } else {
                    listView.setWidgets(result.getResult().getSubListSubwidgets());
                    loaded = true;
                }
            }

            public void ignoreResult(WidgetRequestResult result) { }
        });
    }

    private void refreshData() {
        refreshing = true;
        // Drops the cached result under this key so the next fetch returns fresh data.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_tk_audio");
        rebuildLayout();
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * A missing result or subwidget list, or any exception while reading them, shows the error
     * toast and rejects the result.
     */
    private boolean isResultValid(WidgetRequestResult result) {
        try {
            if (result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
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

    /**
     * Field initializers run at construction, so this listener already exists when onCreateView
     * passes it to the list view.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };
}
