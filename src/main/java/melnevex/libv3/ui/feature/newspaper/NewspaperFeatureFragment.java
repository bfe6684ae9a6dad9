/*
 * Shows a featured widget list in a VerticalHorizontalListView that is built once and kept across
 * view recreations. onStart starts the SpiceManager and, until a first load has succeeded, asks
 * ServiceHub for the "0.feature_tkbook" widget, whose sublist fills the list. A swipe or an
 * analytics REFRESH event sets the refreshing flag, drops a cached entry and reloads, so the next
 * success goes to refreshItems instead of setItems. Errors and not-modified replies clear the flag
 * and stop the list's spinner.
 */
package melnevex.libv3.ui.feature.newspaper;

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

import com.crashlytics.android.Crashlytics;

public class NewspaperFeatureFragment extends BaseFragment2 {

    private VerticalHorizontalListView listView;
    private TabCallback listener;
    private int position = -1;

    private boolean refreshing;

    private boolean loaded;

    public void setListener(TabCallback l) {
        listener = l;
    }

    public static NewspaperFeatureFragment rebuildLayout() {
        NewspaperFeatureFragment f = new NewspaperFeatureFragment();
        return f;
    }

    /**
     * Started in onStart and asked to stop in onStop; the same manager is handed to the click
     * handler and to the list view.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private WidgetClickHandler clickHandler = new WidgetClickHandler(this, spiceManager, 3);

    /**
     * Swipe gestures from the list view come in here and take the same refresh7 path as an
     * analytics REFRESH event.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh7();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Newspaper Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list view is created only on the first call and returned as is afterwards, so items
        // already loaded stay in place when the fragment's view is recreated.
        if (listView == null) {
            listView = new VerticalHorizontalListView(getActivity(), spiceManager, 3, refreshListener);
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
        // loaded turns true only after a non-refresh success, so coming back after an error or a
        // not-modified reply tries again, while a loaded list is not fetched a second time.
        if (!loaded) {
            loadData();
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
     * Left empty; reloading goes through refresh7 instead.
     */
    @Override
    protected void refresh() {
    }

    protected void loadData() {
        // A not-modified reply leaves the items as they are and ends any refresh in progress.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature_tkbook", new ResultListener<WidgetRequestResult>() {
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
                // The refresh is ended before the activity check, so the flag and spinner are
                // reset even when the fragment is detached; only the toast needs an activity.
                endRefresh();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();

            }

            private void handleEmpty(WidgetRequestResult lastResult) {
                endRefresh();
            }

            private void handleResult(WidgetRequestResult widgetRequestResult) {
                // An invalid result has already shown a "Fetch data error." toast and leaves the
                // current items untouched.
                boolean isValid = hasValidResult(widgetRequestResult);
                if (!isValid) {
                    return;
                }

                // A pending refresh replaces the existing items through refreshItems; otherwise
                // this is the first load, and setting loaded keeps onStart from fetching again.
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
                endRefresh();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }


    private void refresh7() {
        // Set before loadData so that handleResult treats the answer as a refresh.
        refreshing = true;
        // Removes the SpiceManager's cached WidgetRequestResult stored under this key before
        // asking again.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurenewspaper");
        loadData();
    }

    private void endRefresh() {
        refreshing = false;
        listView.setRefreshing(false);
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false, after a toast, when the result or its sublist is null; the catch turns any
     * exception raised while reading the result, such as from a null result object, into the same
     * false.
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
        // Only AnalyticsEvent payloads of type REFRESH act here; the spinner is switched on by
        // hand before taking the same path a swipe uses.
        if (data instanceof AnalyticsEvent && ((AnalyticsEvent) data).getType() == AnalyticsEvent.REFRESH) {
            listView.setRefreshing(true);
            refresh7();
        }
    }
}
