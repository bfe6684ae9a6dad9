/*
 * Shows a featured widget list in a VerticalHorizontalListView that survives view recreation,
 * filled from the "0.feature_disney" widget fetched through ServiceHub. onStart starts the
 * SpiceManager and calls rebuildLayout until a first load has succeeded. refresh8, reached by a
 * swipe or an analytics REFRESH event, marks the fragment as refreshing, removes a cached entry
 * and fetches again, so the answer updates the shown items instead of setting them. Failures and
 * not-modified replies end the refresh.
 */
package melnevex.libv3.ui.feature.onlinecourse;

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
import melnevex.libv3.verticalhorizontallistview.VerticalHorizontalListView;

import com.crashlytics.android.Crashlytics;

public class OnlineCourseFeatureFragment extends BaseFragment2 {

    private VerticalHorizontalListView listView;
    private boolean refreshing;

    private boolean loaded;

    /**
     * Shared with the click handler and the list view; onStart starts it and onStop asks it to
     * stop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private WidgetClickHandler clickHandler = new WidgetClickHandler(this, spiceManager, 7);

    /**
     * The list view calls this on a swipe, which leads to the same refresh8 as an analytics
     * REFRESH event.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh8();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "OnlineCourse Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once; later calls hand back the same view with whatever items it already
        // holds.
        if (listView == null) {
            listView = new VerticalHorizontalListView(getActivity(), spiceManager, 7, refreshListener);
            listView.setWidgetClickHandler(clickHandler);
            return listView;

        } else {
            return listView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // loaded is set only by a successful first load, so a failed or not-modified first attempt
        // is repeated on the next start.
        if (!loaded) {
            rebuildLayout();
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Clear imageLoader cache
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Does nothing; refresh8 does the reloading.
     */
    @Override
    protected void refresh() {
    }

    protected void rebuildLayout() {
        // A not-modified reply leaves the items as they are and ends any refresh in progress.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature_disney", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult lastResult) {
                handleEmpty(lastResult);
            }

            @Override
            public void onFailure(String token) {
                // The toast needs an attached activity, but endRefresh below runs either way and
                // resets the flag and spinner.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
                }
                endRefresh();

            }

            private void handleEmpty(WidgetRequestResult lastResult) {
                endRefresh();
            }

            private void handleResult(WidgetRequestResult widgetRequestResult) {
                // A null result or sublist shows "Fetch data error." and keeps the current items.
                boolean isValid = hasValidResult(widgetRequestResult);
                if (!isValid) {
                    return;
                }

                // A refresh in progress sends the items to refreshItems and clears the flag;
                // otherwise setItems fills the list and loaded stops further loads from onStart.
                if (refreshing) {
                    refreshing = false;
                    listView.refreshItems(widgetRequestResult.getResult().getSubListSubwidgets());
                } else {
                    listView.setItems(widgetRequestResult.getResult().getSubListSubwidgets());
                    loaded = true;
                }
            }

            @Override
            public void onApiError(ApiError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                endRefresh();

            }
        });

    }

    private void refresh8() {
        // Must be set before rebuildLayout so the answer is routed to refreshItems.
        refreshing = true;
        // Drops the SpiceManager's cached WidgetRequestResult under this key before fetching
        // again.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_feature_online_course");
        rebuildLayout();
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    private void endRefresh() {
        refreshing = false;
        listView.setRefreshing(false);
    }

    /**
     * Null result or null sublist gives false with a toast; an exception while reading, for
     * example from a null argument, is caught and gives the same false.
     */
    private boolean hasValidResult(WidgetRequestResult widgetRequestResult) {
        try {
            if (widgetRequestResult.getResult() == null || widgetRequestResult.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            }
            return true;
        } catch (Exception ex) {
            showFetchError();
            return false;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only REFRESH events from AnalyticsEvent payloads trigger this; the spinner is shown here
        // because no swipe started it.
        if (data instanceof AnalyticsEvent && ((AnalyticsEvent) data).getType() == AnalyticsEvent.REFRESH) {
            listView.setRefreshing(true);
            refresh8();
        }
    }
}
