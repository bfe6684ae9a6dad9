/*
 * Shows the home screen as a VerticalHorizontalListView filled from the "0.feature_all" widget.
 * The list view is created once and kept across view recreation; each onCreateView starts a load,
 * and the first onStart posts one more delayed load. A reload, from the list's retry listener or a
 * RELOAD analytics event, sets refreshing and drops a cached entry first. handleResult then uses
 * refreshWidgets instead of setWidgets. spiceManager is started in onStart and stopped in onStop.
 */
package melnevex.libv3.ui.home2;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.Observable;

import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragment2;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.verticalhorizontallistview.VerticalHorizontalListView;

public class HomeFragment extends BaseFragment2 {

    /**
     * Returns a new instance on each call; nothing carries over from an earlier one.
     */
    public static HomeFragment rebuildLayout() {
        return new HomeFragment();
    }

    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private VerticalHorizontalListView listView;
    /**
     * Field initializers run in order, so spiceManager is already built when the click handler
     * receives it.
     */
    private WidgetClickHandler clickHandler = new WidgetClickHandler(this, spiceManager, 1);
    /**
     * Guards the one-time delayed load in onStart; handleResult also sets it after a normal load.
     */
    private boolean hasLoaded;

    @Override
    protected void refresh() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Home Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list view is created once and reused when the view is recreated; both branches load
        // the widgets again.
        if (listView == null) {
            listView = new VerticalHorizontalListView(getActivity(), spiceManager, 1, retryListener);
            listView.setWidgetClickHandler(clickHandler);

            loadHomeWidgets();
        }
        else {
            loadHomeWidgets();
        }

        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private TabCallback tabListener;
    public void setTabListener(TabCallback callback) {
        tabListener = callback;
    }

    @Override
    public void update(Observable observable, Object data) {

        // Only a RELOAD analytics event has an effect: the refresh indicator is shown and a forced
        // reload follows.
        if (data instanceof AnalyticsEvent && ((AnalyticsEvent) data).getType() == AnalyticsEvent.RELOAD) {
            listView.setRefreshing(true);
            reloadHomeWidgets();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request service runs from onStart until shouldStop in onStop.
        spiceManager.start(getActivity());

        FragmentTabs.setHomeActive(true);

        if (!hasLoaded) {
            hasLoaded = true;
            // On the first start, another load is posted 1500 ms later, on top of the one
            // onCreateView already made.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadHomeWidgets();
                }
            }, 1500);
        }
    }

    @Override
    public void onStop() {

        spiceManager.shouldStop();
        FragmentTabs.setHomeActive(false);
        // Clearing the image memory cache frees bitmaps while the home screen is not shown.
        ImageLoader.getInstance().clearMemoryCache();

        super.onStop();
    }

    /**
     * Main method responsible for loading data.
     */
    private void loadHomeWidgets() {

        // The loading state is shown before every request, refreshes included.
        listView.showLoading();

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature_all", new ResultListener<WidgetRequestResult>() {

            @Override
            public void onSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                ignoreResult(result);
            }

            @Override
            public void onFailure(String token) {
                Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(WidgetRequestResult result) {

                if (!isValidResult(result)) {
                    return;
                }

                // A reload sets refreshing, so its response replaces the widgets through
                // refreshWidgets and clears the flag. A normal load sets the widgets and marks
                // hasLoaded.
                if (refreshing) {
                    refreshing = false;
                    listView.refreshWidgets(result.getResult().getSubListSubwidgets());
                }
                else {
                    listView.setWidgets(result.getResult().getSubListSubwidgets());
                    hasLoaded = true;
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void ignoreResult(WidgetRequestResult result) {

            }
        });
    }

    private boolean refreshing;

    private void reloadHomeWidgets() {
        // refreshing must be set before loadHomeWidgets so that handleResult takes the refresh
        // path. The WidgetRequestResult cached under the home key is removed from spiceManager
        // first.
        refreshing = true;
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_tk_home");
        loadHomeWidgets();
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * Each rejection shows the fetch-error toast, and an exception from a null result counts as a
     * rejection too.
     */
    private boolean isValidResult(WidgetRequestResult result) {
        try {
            if (result.getResult() == null) {
                showFetchError();
                return false;
            }
            if (result.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            }
        }
        catch (Exception e) {
            showFetchError();
            return false;
        }

        return true;
    }

    /**
     * Retry requests from the list view run the same forced reload as a RELOAD event.
     */
    private OnRefreshListener retryListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            reloadHomeWidgets();
        }
    };
}
