/*
 * Loads a sort-configuration widget for books or magazines and turns its sub-widgets titled
 * Default, Rank, Date, Price and Title into widget ids and visible sort buttons. It then picks the
 * first sort from the response's default sort. applySort builds a sort key and requests the list
 * for the chosen widget id, appending ".desc" for descending sorts. The list is bound into a
 * GridView whose scroll listener pages further items 48 at a time from currentWidgetId. The order
 * matters: setWidgetResult must run before applyDefaultSort, because selectDefaultSort reads
 * widgetResult and applySort reads sortOptions and the ids.
 */
package melnevex.libv3.ui.audio2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.follow.BookListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoCopyItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class SortableWidgetFragment extends BookListFragment<WidgetInfo> {

    @Override
    protected String getTabTitle() {
        return null;
    }

    /**
     * The sort-configuration response. selectDefaultSort reads its default sort and sub-widgets,
     * so it is set before applyDefaultSort runs.
     */
    private WidgetRequestResult widgetResult;

    /**
     * Each prefix is joined with a widget id in applySort to form currentSortKey and the matching
     * per-sort key. For example, dateSortPrefix with a date widget id "42" gives
     * "internaltest_date42".
     */
    public SortableWidgetFragment(int tabType, TabCallback callback) {
        super(tabType, callback);
        defaultSortPrefix = "internaltest_default";
        rankSortPrefix = "internaltest_rank";
        invertRankSortPrefix = "internaltest_invertrank";
        dateSortPrefix = "internaltest_date";
        invertDateSortPrefix = "internaltest_invertdate";
        priceSortPrefix = "internaltest_price";
        invertPriceSortPrefix = "internaltest_invertprice";
        titleSortPrefix = "internaltest_title";
        invertTitleSortPrefix = "internaltest_inverttitle";
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void loadBookWidgets() {

        // The book and magazine loaders differ only in the widget key they request; both handle
        // the response the same way.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature.book.internaltest.sort", new ResultListener<WidgetRequestResult>() {

            @Override
            public void onSuccess(WidgetRequestResult result) {
                handleSortResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                ignoreSortResult(result);
            }

            public void handleSortResult(WidgetRequestResult result) {
                // Progress is hidden before validation, so it disappears even when the response is
                // rejected.
                hideProgress();

                if (!isValidResult(result)) {
                    return;
                }

                // bindSortOptions fills the widget ids and setWidgetResult fills sortOptions
                // before applyDefaultSort runs. applySort returns early on an empty sortOptions
                // and builds its request from those ids.
                if (result.getResult().getSubListSubwidgets() != null) {

                    bindSortOptions(result.getResult().getSubListSubwidgets());
                    setWidgetResult(result);
                    applyDefaultSort();

                    showContent();
                }
            }

            @Override
            public void onFailure(String token) {

            }

            @Override
            public void onApiError(ApiError apiError) {

            }

            public void ignoreSortResult(WidgetRequestResult result) {

            }
        });
    }

    @Override
    protected void loadMagazineWidgets() {
        // Same flow as loadBookWidgets, for the magazine sort widget.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.feature.magazine.internaltest.sort", new ResultListener<WidgetRequestResult>() {

            @Override
            public void onSuccess(WidgetRequestResult result) {
                handleSortResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                ignoreSortResult(result);
            }

            public void handleSortResult(WidgetRequestResult result) {
                hideProgress();

                if (!isValidResult(result)) {
                    return;
                }

                if (result.getResult().getSubListSubwidgets() != null) {

                    bindSortOptions(result.getResult().getSubListSubwidgets());
                    setWidgetResult(result);
                    applyDefaultSort();

                    showContent();
                }
            }

            @Override
            public void onFailure(String token) {

            }

            @Override
            public void onApiError(ApiError apiError) {

            }

            public void ignoreSortResult(WidgetRequestResult result) {

            }
        });
    }

    /**
     * Each sub-widget is matched by exact, case-sensitive title. Titles outside the five known
     * ones are ignored, and a later duplicate title overwrites the earlier id.
     */
    private void bindSortOptions(List<WidgetInfo> subWidgets) {
        for (int i = 0; i < subWidgets.size(); i ++) {
            if ("Default".equals(subWidgets.get(i).getTitle())) {
                defaultWidgetId = subWidgets.get(i).getId();
                rankSortButton.setVisibility(View.VISIBLE);
            }
            else if ("Rank".equals(subWidgets.get(i).getTitle())) {
                rankWidgetId = subWidgets.get(i).getId();
                rankSortButton.setVisibility(View.VISIBLE);
            }
            else if ("Date".equals(subWidgets.get(i).getTitle())) {
                dateWidgetId = subWidgets.get(i).getId();
                dateSortButton.setVisibility(View.VISIBLE);
            }
            else if ("Price".equals(subWidgets.get(i).getTitle())) {
                priceWidgetId = subWidgets.get(i).getId();
                priceSortButton.setVisibility(View.VISIBLE);
            }
            else if ("Title".equals(subWidgets.get(i).getTitle())) {
                titleWidgetId = subWidgets.get(i).getId();
                titleSortButton.setVisibility(View.VISIBLE);
            }
        }

        // The sort bar appears only when more than one sub-widget came back.
        if (subWidgets.size() > 1) {
            sortBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any exception counts as invalid, the same as a null payload or a null sub-widget list. For
     * example, a null result makes getResult throw.
     */
    private boolean isValidResult(WidgetRequestResult result) {

        try {
            if (result.getResult() == null) {
                return false;
            }

            if (result.getResult().getSubListSubwidgets() == null) {
                return false;
            }
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    private void applyDefaultSort() {
        selectDefaultSort();
    }

    private void selectDefaultSort() {

        // A non-empty default sort is used as is. An empty one falls back to the first
        // sub-widget's title, while null skips the fallback and ends in sort 0.
        String selection = widgetResult.getResult().getDefaultSort();

        if (selection != null && selection.isEmpty() && !widgetResult.getResult().getSubListSubwidgets().isEmpty()) {
            selection = widgetResult.getResult().getSubListSubwidgets().get(0).getTitle();
        }

        // Titles map to ascending ids: Rank 1, Date 2, Price 3, Title 4. Anything else, including
        // "Default", selects 0.
        if ("Date".equals(selection)) {
            applySort(2);
        }
        else if ("Rank".equals(selection)) {
            applySort(1);
        }
        else if ("Price".equals(selection)) {
            applySort(3);
        }
        else if ("Title".equals(selection)) {
            applySort(4);
        }
        else {
            applySort(0);
        }

        updateSortSelection();
    }

    public void refreshItems(List<WidgetInfo> items) {
        showItems(items);
    }



    public void setWidgetResult(WidgetRequestResult result) {
        widgetResult = result;
        // sortOptions holds the same sub-widget list; applySort does nothing while it is empty.
        sortOptions = result.getResult().getSubListSubwidgets();
    }

    @Override
    protected void applySort(int id) {

        if (sortOptions.isEmpty()) {
            return;
        }

        // currentSort keeps the given id even when the switch falls to the default branch and only
        // a toast is shown.
        currentSort = id;

        // 0-4 are ascending sorts, 5-8 the descending ones
        switch (currentSort) {
            case 0:
                currentSortKey = defaultSortPrefix + defaultWidgetId;
                defaultSortKey = currentSortKey;

                requestSortedList(defaultWidgetId);
                break;
            case 1:
                currentSortKey = rankSortPrefix + rankWidgetId;
                rankSortKey = currentSortKey;

                requestSortedList(rankWidgetId);
                break;
            case 2:
                currentSortKey = dateSortPrefix + dateWidgetId;
                dateSortKey = currentSortKey;

                requestSortedList(dateWidgetId);
                break;
            case 3:
                currentSortKey = priceSortPrefix + priceWidgetId;
                priceSortKey = currentSortKey;

                requestSortedList(priceWidgetId);
                break;
            case 4:
                currentSortKey = titleSortPrefix + titleWidgetId;
                titleSortKey = currentSortKey;

                requestSortedList(titleWidgetId);
                break;
            case 5:
                // Descending requests reuse the ascending widget id with ".desc" appended. For a
                // rank id "7", the request is "7.desc" and the key is
                // "internaltest_invertrank7.desc".
                String selection0 = rankWidgetId + ".desc";
                currentSortKey = invertRankSortPrefix + selection0;
                invertRankSortKey = currentSortKey;

                requestSortedList(selection0);
                break;
            case 6:
                String selection1 = dateWidgetId + ".desc";
                currentSortKey = invertDateSortPrefix + selection1;
                invertDateSortKey = currentSortKey;

                requestSortedList(selection1);
                break;
            case 7:
                String selection2 = priceWidgetId + ".desc";
                currentSortKey = invertPriceSortPrefix + selection2;
                invertPriceSortKey = currentSortKey;

                requestSortedList(selection2);
                break;
            case 8:
                String selection3 = titleWidgetId + ".desc";
                currentSortKey = invertTitleSortPrefix + selection3;
                invertTitleSortKey = currentSortKey;

                requestSortedList(selection3);
                break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
        }

        // Clearing loadingMore re-enables paging for the newly requested list.
        loadingMore = false;
    }

    private void requestSortedList(String selection) {

        // currentWidgetId is stored before the request so that loadMoreItems pages the same widget
        // the grid shows.
        currentWidgetId = selection;

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(selection, new ResultListener<WidgetRequestResult>() {

            @Override
            public void onSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                ignoreResult(result);
            }

            public void handleResult(WidgetRequestResult result) {
                hideProgress();

                // A pending reset clears the view before the new list replaces items.
                if (resetPending) {
                    resetPending = false;
                    resetView();
                }

                // The response's sub-widgets become the grid items, and the grid is rebuilt with a
                // fresh adapter.
                items = result.getResult().getSubListSubwidgets();
                itemsLoaded = true;
                bindGridView();
            }

            @Override
            public void onFailure(String token) {

            }

            @Override
            public void onApiError(ApiError apiError) {

            }

            public void ignoreResult(WidgetRequestResult result) {

            }
        });
    }

    private void bindGridView() {

        // Each call builds a new adapter and new listeners over the shared items field, so items
        // appended later are seen through getCount.
        GridView gridView = (GridView) rootView.findViewById(AppResources.Id.gridView);

        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                BookItemView view;

                // Recycled rows are reused as BookItemView. Each row binds a WidgetInfoCopyItem
                // wrapping the item at that position with the current content type.
                if (convertView == null) {
                    view = new BookItemView(getContext(), requestManager, displayMode, contentType);
                }
                else {
                    view = (BookItemView) convertView;
                }

                view.bindItem(new WidgetInfoCopyItem(items.get(position), contentType));
                return view;
            }

            @Override
            public int getCount() {
                // A null items list yields an empty grid instead of an exception.
                return items == null ? 0 : items.size();
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The deep-link handler gets the whole items list and the position, along with the
                // tapped item's link and mature-content flag.
                DeepLinkHandler.openDeepLinkDefault(items.get(position).getLinkUrl(), items, position, getActivity(), requestManager, contentType, items.get(position).isMatureContent());
            }
        });

        FragmentTabs.getTabsHelper().attachScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: with firstVisibleItem 40 and 8 visible, the sum is 48; if
                // totalItemCount is also 48, the next request asks for items from offset 48, 48 at
                // a time. A sum of zero means nothing is on screen yet.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == 0) {
                    return;
                }

                // load the next page once the last item is on screen
                if (lastInScreen == totalItemCount && !loadingMore) {
                    // loadingMore is set before the call, so further scroll events cannot start a
                    // second request for the same page.
                    loadingMore = true;
                    loadMoreItems(totalItemCount, 48);
                }
            }
        });
    }

    private void loadMoreItems(int start, int limit) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(currentWidgetId, start, limit, new ResultListener<SubWidgetRequestResult>() {

            @Override
            public void onSuccess(SubWidgetRequestResult result) {
                handleSubResult(result);
            }

            @Override
            public void onNotModified(SubWidgetRequestResult result) {
                ignoreSubResult(result);
            }

            @Override
            public void onFailure(String token) {
                // Failures clear loadingMore, so the next scroll to the end retries the same
                // offset.
                loadingMore = false;
                Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
            }

            public void handleSubResult(SubWidgetRequestResult result) {

                // An empty page returns without clearing loadingMore, so no more pages are
                // requested until applySort resets it.
                if (result.getResult().size() == 0) {
                    return;
                }

                // New items are appended to the shared list the adapter reads, and the list is
                // then passed on through refreshItems.
                items.addAll(result.getResult());
                refreshItems(items);
                loadingMore = false;
            }

            @Override
            public void onApiError(ApiError apiError) {
                loadingMore = false;
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void ignoreSubResult(SubWidgetRequestResult result) {

            }
        });
    }
}
