/*
 * Shows one widget's sublist as a paged grid of BookItemView cells under a swipe-to-refresh
 * wrapper whose listener comes from the creator. The three-argument constructor takes the first
 * page from the given result, and onCreateView inflates the layout and wires the refresh helper
 * and grid. When scrolling reaches the last item, loadMore asks ServiceHub for the next 48
 * sub-widgets of the same widget id, appends them and notifies the adapter; the loadingMore flag
 * keeps a second request from starting before the first one ends. The SpiceManager is shared with
 * the click handler and every cell, and follows the fragment's start and stop.
 */
package melnevex.libv3.ui.feature.sample;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoCopyItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class WidgetGridFragment extends Fragment {
    private View rootView;
    private SwipeRefreshHelper refreshHelper;
    private int columns;
    private OnRefreshListener listener;
    /**
     * Set when a page request starts and cleared by setItems, a not-modified reply or an error;
     * while true the scroll listener asks for nothing.
     */
    private boolean loadingMore = false;
    private ArrayAdapter<WidgetInfo> adapter;

    private WidgetClickHandler clickHandler;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Read by the adapter on each getView and getCount call, so growing or replacing this list and
     * then notifying the adapter is enough to change the grid.
     */
    private List<WidgetInfo> items = new ArrayList<WidgetInfo>();

    private WidgetRequestResult result;

    /**
     * Leaves columns at 0, result and click handler null and items empty; grid data comes only
     * through the other constructor.
     */
    public WidgetGridFragment() {

    }

    @SuppressLint("ValidFragment")
    public WidgetGridFragment(int columns, WidgetRequestResult object, OnRefreshListener listener) {
        this.columns = columns;
        this.listener = listener;
        result = object;
        items = object.getResult().getSubListSubwidgets();

        clickHandler = new WidgetClickHandler(this, spiceManager, this.columns);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(AppResources.Layout.fragment_widget_grid, container, false);
        setupSwipeRefresh(listener);
        setupGrid();

        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the manager only if it is not running yet and the activity is not finishing;
        // onStop likewise stops only a started manager.
        if (!spiceManager.isStarted() &&
                getActivity() != null && !getActivity().isFinishing()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        setRefreshing(false);
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // Clear imageLoader cache
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    private void setupSwipeRefresh(final OnRefreshListener refreshListener) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView.findViewById(AppResources.Id.swipe_refresh);
        refreshHelper = new SwipeRefreshHelper(getActivity(), refresh, refreshListener);
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshHelper != null) {
            refreshHelper.setRefreshing(refreshing);
        }
    }

    private void setupGrid() {
        GridView grid = (GridView) rootView.findViewById(AppResources.Id.grid_widgets);
        // Created empty with resource 0 because getView and getCount are overridden to read items
        // directly; the ArrayAdapter's own storage is never filled.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is rebound; a new BookItemView is built only when convertView is
                // null.
                BookItemView view = (BookItemView) (convertView == null ?
                        new BookItemView(getContext(), spiceManager, clickHandler, columns) : convertView);
                view.bindItem(new WidgetInfoCopyItem(items.get(position), columns));
                return view;
            }

            @Override
            public int getCount() {
                if (items == null) {
                    return 0;
                }
                return items.size();
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
                // Passes the whole list and the tapped position, so the deep link handler receives
                // the neighbouring items as well.
                DeepLinkHandler.openDeepLinkDefault(items.get(pos).getLinkUrl(), items, pos, getActivity(), spiceManager, columns,
                        items.get(pos).isMatureContent());
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: with 48 items, first visible 40 and 8 visible, lastInScreen is 48,
                // which equals totalItemCount, so loadMore(48, 48) asks for the next 48 starting
                // at offset 48.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Zero means nothing is laid out yet, which would otherwise match a totalItemCount
                // of 0 and start a load.
                if (lastInScreen == 0) {
                    return;
                }

                // load the next page once the end of the grid is visible
                if (lastInScreen == totalItemCount && !loadingMore) {
                    loadingMore = true;
                    loadMore(totalItemCount, 48);
                }

            }
        });
    }

    /**
     * Does nothing until setupGrid has created the adapter.
     */
    public void refreshGrid() {
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

    private void loadMore(int offset, int limit) {
        // The widget id comes from the result given to the constructor.
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(result.getResult().getId(), offset, limit, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult subWidgetRequestResult) {
                handleResult(subWidgetRequestResult);
            }

            @Override
            public void onNotModified(SubWidgetRequestResult lastResult) {
                handleEmpty(lastResult);
            }

            @Override
            public void onFailure(String token) {
                loadingMore = false;
                Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();

            }

            private void handleEmpty(SubWidgetRequestResult subWidgetRequestResult) {
                loadingMore = false;
            }

            private void handleResult(SubWidgetRequestResult subWidgetRequestResult) {
                // An empty page returns without clearing loadingMore, so the scroll listener asks
                // for no further pages after it.
                if (subWidgetRequestResult.getResult().size() == 0) {
                    return;
                }

                // New items are appended to the current list; setItems then reassigns the same
                // list, notifies the adapter and clears loadingMore.
                items.addAll(subWidgetRequestResult.getResult());
                setItems(items);
            }

            @Override
            public void onApiError(ApiError error) {
                loadingMore = false;
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Needs onCreateView to have run, since the adapter is created in setupGrid; a new list passed
     * here replaces the grid's contents.
     */
    public void setItems(List<WidgetInfo> list) {
        items = list;
        adapter.notifyDataSetChanged();
        loadingMore = false;
    }

}
