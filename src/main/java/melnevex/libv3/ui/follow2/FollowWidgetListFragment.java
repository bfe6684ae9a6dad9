/*
 * Shows followed items from a widget service in a grid, sorted by the mode the server names as
 * default or by the mode the user picks. A primary or secondary load fetches a widget keyed for
 * books or magazines, keeps its sub-widgets in items as the sort sources, and selects a sort. The
 * sort builds a query from one sub-widget's id, fetches that widget, and puts its sub-widgets in
 * displayedItems, which the grid adapter reads. Scrolling to the end asks for a further page of 48
 * by the same query and appends it. The loading flag is shared by the scroll listener, the sort
 * and the paging callbacks, and the listener requests nothing while it is set.
 */
package melnevex.libv3.ui.follow2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;
import java.util.Observable;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoCopyItem;
import melnevex.libv3.ui.follow.BaseFollowListFragment;
import melnevex.libv3.utilities.DeepLinkHandler;

public class FollowWidgetListFragment extends BaseFollowListFragment<WidgetInfo> {

    public FollowWidgetListFragment(int type, TabCallback callback) {
        super(type, callback);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }


    @Override
    public void refresh() {

    }

    @Override
    protected void loadPrimary() {
        // Success and not-modified answers are handled alike: the loading dialog is dismissed and,
        // when hasSubwidgets accepts the result, onWidgetLoaded picks the sort. Failures only
        // clear the dialog and progress, so items keep their earlier value.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.follow_book", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                onNotModified(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                dismissLoadingDialog();

                if (!hasSubwidgets(result))
                    return;

                onWidgetLoaded(result);

            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                hideProgress();
            }

            @Override
            public void onApiError(ApiError apiError) {
                dismissLoadingDialog();
                hideProgress();
            }
        });
    }

    @Override
    protected void loadSecondary() {
        // Same flow as loadPrimary; only the requested widget key differs.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.follow_magazine", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                onNotModified(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                dismissLoadingDialog();

                if (!hasSubwidgets(result))
                    return;

                onWidgetLoaded(result);
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                hideProgress();
            }

            @Override
            public void onApiError(ApiError apiError) {
                dismissLoadingDialog();
                hideProgress();
            }
        });
    }

    @Override
    protected void onWidgetLoaded(WidgetRequestResult result) {
        // The whole result is kept, and its sub-widgets become items, which onSortSelected indexes
        // by sort mode.
        this.widgetResult = result;
        this.items = result.getResult().getSubListSubwidgets();

        // Maps the server's default sort name to a mode: Date 2, Rank 1, Price 3, Title 4. Any
        // other name selects mode 0 without redrawing the sort tabs. onSortSelected already stores
        // the mode, and the assignment after it sets the same value before updateSortTabs runs.
        if (widgetResult.getResult().getDefaultSort().equals("Date")) {
            onSortSelected(2);
            sortMode = 2;
            updateSortTabs();
        } else if (widgetResult.getResult().getDefaultSort().equals("Rank")) {
            onSortSelected(1);
            sortMode = 1;
            updateSortTabs();
        } else if (widgetResult.getResult().getDefaultSort().equals("Price")) {
            onSortSelected(3);
            sortMode = 3;
            updateSortTabs();
        } else if (widgetResult.getResult().getDefaultSort().equals("Title")) {
            onSortSelected(4);
            sortMode = 4;
            updateSortTabs();
        } else {
            onSortSelected(0);
        }
    }

    @Override
    protected void onSortSelected(int sortMode) {
        // With no sub-widgets there is nothing to build a query from, so the mode, the query and
        // the loading flag are left as they were.
        if (items.isEmpty())
            return;

        this.sortMode = sortMode;
        String suffix = getCategorySuffix(filterType);
        // Modes 0 to 4 use the sub-widget at the same index. Modes 5 to 8 reuse sub-widgets 1 to 4
        // with ".desc" before the suffix for the reverse order. Each case records its keyword in
        // its own sort field. For example, if sub-widget 1 has id "R" and the suffix is "S", mode
        // 5 gives query "R.descS" and keyword "myfollow_invertrankR.descS". Modes 4 and 8 read the
        // fifth sub-widget.
        switch (this.sortMode) {
            case 0:
                query = items.get(0).getId() + suffix;
                filterKeyword = "myfollow_default" + query;
                sortDefault = filterKeyword;
                onFilterChanged(query);
                break;
            case 1:
                query = items.get(1).getId() + suffix;
                filterKeyword = "myfollow_rank" + query;
                sortRank = filterKeyword;
                onFilterChanged(query);
                break;
            case 2:
                query = items.get(2).getId() + suffix;
                filterKeyword = "myfollow_date" + query;
                sortDate = filterKeyword;
                onFilterChanged(query);
                break;
            case 3:
                query = items.get(3).getId() + suffix;
                filterKeyword = "myfollow_price" + query;
                sortPrice = filterKeyword;
                onFilterChanged(query);
                break;
            case 4:
                query = items.get(4).getId() + suffix;
                filterKeyword = "myfollow_title" + query;
                sortTitle = filterKeyword;
                onFilterChanged(query);
                break;
            case 5:
                query = items.get(1).getId() + ".desc" + suffix;
                filterKeyword = "myfollow_invertrank" + query;
                sortInvertRank = filterKeyword;
                onFilterChanged(query);
                break;
            case 6:
                query = items.get(2).getId() + ".desc" + suffix;
                filterKeyword = "myfollow_invertdate" + query;
                sortInvertDate = filterKeyword;
                onFilterChanged(query);
                break;
            case 7:
                query = items.get(3).getId() + ".desc" + suffix;
                filterKeyword = "myfollow_invertprice" + query;
                sortInvertPrice = filterKeyword;
                onFilterChanged(query);
                break;
            case 8:
                query = items.get(4).getId() + ".desc" + suffix;
                filterKeyword = "myfollow_inverttitle" + query;
                sortInvertTitle = filterKeyword;
                onFilterChanged(query);
                break;

            default:
                // Any mode outside 0 to 8 only shows this message; the query and the filter stay
                // as before.
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
                break;
        }

        // Cleared as soon as the fetch is issued, not when it returns, so the scroll listener is
        // free again once a sort is chosen.
        loading = false;

    }

    @Override
    protected void onFilterChanged(String query) {
        // Stored before the request so that onRangeChanged pages the same query.
        this.query = query;

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(query, new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                onNotModified(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                dismissLoadingDialog();
                hideProgress();
                // Replaces rather than appends, so a new filter starts the list over from this
                // answer. An empty answer shows the empty state; otherwise updateItems refreshes
                // the grid and clears loading.
                displayedItems = result.getResult().getSubListSubwidgets();

                if (displayedItems.isEmpty()) {
                    showEmptyState();
                } else {
                    updateItems(displayedItems);
                    showList();
                }

                // Set only when an answer arrives; failures leave it unchanged.
                loaded = true;
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                hideProgress();
            }

            @Override
            public void onApiError(ApiError apiError) {
                dismissLoadingDialog();
                hideProgress();
            }
        });
    }

    @Override
    protected void onViewReady() {
        GridView gridView = (GridView) rootView.findViewById(AppResources.Id.grid_view);

        // The adapter is backed by displayedItems, not by its own storage, so a change to that
        // field shows after notifyDataSetChanged. getCount gives 0 until the first filter answer
        // arrives.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(final int position, final View convertView, ViewGroup parent) {
                // A recycled row is reused as a BookItemView and rebound to the item at this
                // position, wrapped with the current followType.
                final BookItemView bookItemView = convertView == null ? new BookItemView(getContext(), spiceManager, clickHandler, followType) : (BookItemView) convertView;
                bookItemView.bindItem(new WidgetInfoCopyItem(displayedItems.get(position), followType));

                return bookItemView;
            }

            @Override
            public int getCount() {
                return displayedItems == null ? 0 : displayedItems.size();
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the item's link and mature flag to the deep link handler, together with
                // the whole list and the position.
                DeepLinkHandler.openDeepLinkDefault(displayedItems.get(position).getLinkUrl(), displayedItems, position, getActivity(), spiceManager, followType, displayedItems.get(position).isMatureContent());
            }
        });
        FragmentTabs.getTabsHelper().attachScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts rows up to the bottom of the screen. First 10 with 8 visible gives 18; if
                // 18 rows are loaded, the end is reached and a page of 48 is requested, skipping
                // those 18. A sum of zero means nothing is laid out yet.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if (lastInScreen == 0)
                    return;

                if (lastInScreen == totalItemCount && !loading) {
                    // Set before the request, so further scroll events do nothing until the page
                    // or an error clears it.
                    loading = true;
                    onRangeChanged(totalItemCount, 48);
                }
            }
        });

    }

    @Override
    protected void onRangeChanged(int skip, int limit) {
        // Each page uses the current query, with skip as the number of rows already shown.
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(query, skip, limit, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult results) {
                onNotModified(results);
            }

            @Override
            public void onFailure(String error) {
                // A detached fragment has no activity to show the toast in. Loading is cleared
                // either way, so a later scroll can try again.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "token " + error, Toast.LENGTH_SHORT).show();
                }
                loading = false;
            }

            @Override
            public void onNotModified(SubWidgetRequestResult results) {
                // An empty page returns with loading still set. Scrolling then requests no more
                // pages until a new sort or an updateItems call clears it.
                if (results.getResult().size() == 0)
                    return;

                // Appends to displayedItems in place and rebinds the grid; updateItems also clears
                // loading.
                displayedItems.addAll(results.getResult());
                updateItems(displayedItems);
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                loading = false;
            }
        });
    }

    @Override
    protected void updateItems(List<WidgetInfo> items) {
        // Takes the given list as the adapter's source and clears loading, which ends the wait
        // that the scroll listener began.
        this.displayedItems = items;
        adapter.notifyDataSetChanged();
        loading = false;
    }
}
