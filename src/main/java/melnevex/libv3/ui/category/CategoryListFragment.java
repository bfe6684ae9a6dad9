/*
 * Shows a category's books as a sortable list that loads more items as you scroll. loadFirstPage
 * fetches the category widget by id. On a valid reply, sub-widgets titled Default, Rank, Date,
 * Price or Title become sort options, the reply is cached with setRequestResult, and applyResult
 * picks the starting sort. applySort turns a sort type into a widget id, fetchSorted loads that
 * widget's items and rebuilds the adapter, and reaching the end of the list calls loadMore.
 * loadMore appends pages from the widget id kept in currentSortKey. Refresh, reload, reconnect and
 * retry all start again at loadFirstPage.
 */
package melnevex.libv3.ui.category;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.List;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoCopyItem;
import melnevex.libv3.ui.follow.BookListFragment;
import melnevex.libv3.utilities.DeepLinkHandler;

public class CategoryListFragment extends BookListFragment<WidgetInfo> {
    /**
     * contentType goes to the base class and to every BookItemView and deep link made here.
     * titleLocked true stops applyResult from replacing the tab title with the category title.
     */
    public CategoryListFragment(int contentType, String categoryId, boolean titleLocked) {
        super(contentType);
        this.contentType = contentType;
        this.categoryId = categoryId;
        this.titleLocked = titleLocked;

        // Register sort keys
        this.sortPrefixDefault = "categories_default";
        // applySort joins each prefix with the matching sort widget id to form sortKey, so a rank
        // id of 42 gives categories_rank42.
        this.sortPrefixRank = "categories_rank";
        this.sortPrefixInvertRank = "categories_invertrank";
        this.sortPrefixDate = "categories_date";
        this.sortPrefixInvertDate = "categories_invertdate";
        this.sortPrefixPrice = "categories_price";
        this.sortPrefixInvertPrice = "categories_invertprice";
        this.sortPrefixTitle = "categories_title";
        this.sortPrefixInvertTitle = "categories_inverttitle";
    }

    private String categoryId;

    private boolean titleLocked;

    @Override
    public void onStart() {
        super.onStart();
        getTracker().trackScreen("Screen - Back Issues");
    }

    @Override
    protected void onRefresh() {
        // Refresh, like reload, reconnect and retry, fetches the category again, so the sort goes
        // back to the one applyResult picks from the new reply.
        loadFirstPage();
    }

    @Override
    protected void onEmptyState() {

    }

    @Override
    protected String getEmptyMessage() {
        return null;
    }

    @Override
    protected void onReload() {
        loadFirstPage();
    }

    @Override
    protected void onReconnect() {
        loadFirstPage();
    }

    @Override
    protected void onRetry() {
        loadFirstPage();
    }

    private void loadFirstPage() {
        // categoryId is the widget asked for. Success, failure and API error all clear the
        // progress and refresh indicators, while a not-modified reply changes nothing.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(categoryId, new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                hideProgress();
                stopRefreshing();
                // An invalid reply ends here with the indicators cleared and the list left as it
                // was. A reply is invalid when its result is null, its sub-widget list is null, or
                // reading them throws.
                if (!isValidResult(result)) {
                    return;
                }

                if (result.getResult().getSubListSubwidgets() != null) {
                    // This must come before onResultReady, because it stores sort ids such as
                    // dateSortId that applySort reads.
                    showSortOptions(result.getResult().getSubListSubwidgets());

                    // Cache lastResult result for later
                    setRequestResult(result);

                    // Must follow setRequestResult, since applyResult reads requestResult and
                    // applySort reads initialItems, and both are set there.
                    onResultReady();
                    showContent();
                }
            }

            @Override
            public void onFailure(String message) {
                hideProgress();
                stopRefreshing();
            }

            @Override
            public void onApiError(ApiError error) {
                hideProgress();
                stopRefreshing();
            }

            @Override
            public void onNotModified(WidgetRequestResult requestResult) {

            }
        });
    }

    /**
     * Matches each sub-widget by its exact, case-sensitive title and stores its id for applySort.
     * Other titles are skipped, and a repeated title keeps the id of its last match.
     */
    private void showSortOptions(List<WidgetInfo> options) {
        for (int i = 0; i < options.size(); i++) {
            if ("Default".equals(options.get(i).getTitle())) {
                defaultSortId = options.get(i).getId();
                sortDefaultView.setVisibility(View.VISIBLE);
            } else if ("Rank".equals(options.get(i).getTitle())) {
                rankSortId = options.get(i).getId();
                sortDefaultView.setVisibility(View.VISIBLE);
            } else if ("Date".equals(options.get(i).getTitle())) {
                dateSortId = options.get(i).getId();
                sortDateView.setVisibility(View.VISIBLE);
            } else if ("Price".equals(options.get(i).getTitle())) {
                priceSortId = options.get(i).getId();
                sortPriceView.setVisibility(View.VISIBLE);
            } else if ("Title".equals(options.get(i).getTitle())) {
                titleSortId = options.get(i).getId();
                sortTitleView.setVisibility(View.VISIBLE);
            }
        }

        // The sort bar appears only when there are two or more sub-widgets, whatever their titles.
        if (options.size() > 1) {
            sortBar.setVisibility(View.VISIBLE);
        }
    }

    private boolean isValidResult(WidgetRequestResult result) {
        // Any exception, including a NullPointerException from a null result, becomes false, so
        // the caller just returns.
        try {
            if (result.getResult() == null) {
                return false;
            }

            List<WidgetInfo> items = result.getResult().getSubListSubwidgets();
            if (items == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    private WidgetRequestResult requestResult;

    public void onResultReady() {
        applyResult();
    }

    private void applyResult() {
        // A null defaultSort stays null and falls to sort type 0, while an empty string is
        // replaced below.
        String defaultSort = requestResult.getResult().getDefaultSort();

        if (!titleLocked) {
            FragmentTabs.setTitleText(requestResult.getResult().getTitle());
            FragmentTabs.pushTitle(requestResult.getResult().getTitle());
        }

        // Example: defaultSort "" with a first sub-widget titled "Price" becomes "Price" and leads
        // to applySort(3). If the list is empty it stays "" and reaches applySort(0), which
        // returns at once.
        if (defaultSort != null && defaultSort.isEmpty() && !requestResult.getResult().getSubListSubwidgets().isEmpty()) {
            defaultSort = requestResult.getResult().getSubListSubwidgets().get(0).getTitle();
        }

        // Titles map to sort types: Date 2, Rank 1, Price 3, Title 4. Any other value, including
        // Default, uses 0.
        if ("Date".equals(defaultSort)) {
            applySort(2);
        } else if ("Rank".equals(defaultSort)) {
            applySort(1);
        } else if ("Price".equals(defaultSort)) {
            applySort(3);
        } else if ("Title".equals(defaultSort)) {
            applySort(4);
        } else {
            applySort(0);
        }

        // These run once applySort has only sent the sorted request, so they do not wait for the
        // sorted items.
        highlightSort();

        loadHeaderImage(requestResult.getResult().getHeadImageUrl());
    }

    /**
     * loadMore calls this with the whole list built up so far, not just the new page.
     */
    public void refreshItems(List<WidgetInfo> items) {
        showItems(items);
    }

    public void setRequestResult(WidgetRequestResult requestResult) {
        this.requestResult = requestResult;
        this.initialItems = requestResult.getResult().getSubListSubwidgets();
    }

    @Override
    protected void applySort(int type) {
        // With no sub-widgets there is nothing to sort, so sortType and sortKey keep their old
        // values and nothing is fetched.
        if (initialItems.isEmpty()) {
            return;
        }

        this.sortType = type;

        String suffix;
        // Types 0 to 4 use the plain sort ids. Types 5 to 8 use the rank, date, price and title
        // ids with .desc added. Example: type 6 with dateSortId "42" fetches widget "42.desc" and
        // sets sortKey to categories_invertdate42.desc.
        switch (sortType) {
            case 0:
                suffix = defaultSortId;
                sortKey = sortPrefixDefault + suffix;
                defaultSortKey = sortKey;
                break;
            case 1:
                suffix = rankSortId;
                sortKey = sortPrefixRank + suffix;
                rankSortKey = sortKey;
                break;
            case 2:
                suffix = dateSortId;
                sortKey = sortPrefixDate + suffix;
                dateSortKey = sortKey;
                break;
            case 3:
                suffix = priceSortId;
                sortKey = sortPrefixPrice + suffix;
                priceSortKey = sortKey;
                break;
            case 4:
                suffix = titleSortId;
                sortKey = sortPrefixTitle + suffix;
                titleSortKey = sortKey;
                break;
            case 5:
                suffix = rankSortId + ".desc";
                sortKey = sortPrefixInvertRank + suffix;
                invertRankSortKey = sortKey;
                break;
            case 6:
                suffix = dateSortId + ".desc";
                sortKey = sortPrefixInvertDate + suffix;
                invertDateSortKey = sortKey;
                break;
            case 7:
                suffix = priceSortId + ".desc";
                sortKey = sortPrefixInvertPrice + suffix;
                invertPriceSortKey = sortKey;
                break;
            case 8:
                suffix = titleSortId + ".desc";
                sortKey = sortPrefixInvertTitle + suffix;
                invertTitleSortKey = sortKey;
                break;
            // An unknown type shows a toast, clears loadingMore and returns without fetching.
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
                loadingMore = false;
                return;
        }

        fetchSorted(suffix);
        // loadingMore is cleared as soon as the request is sent, not when the reply arrives.
        loadingMore = false;
    }

    private void fetchSorted(String variant) {
        refreshHelper.setRefreshing(true);
        // The sorted widget id is kept so that loadMore pages through the same sort.
        currentSortKey = variant;

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(variant, new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                hideProgress();
                stopRefreshing();
                if (refreshPending) {
                    refreshPending = false;
                    hideProgress();
                }

                // The first sorted page replaces the whole list, and the adapter built by
                // setupAdapter reads items directly.
                items = result.getResult().getSubListSubwidgets();

                hasLoaded = true;

                setupAdapter();
            }

            @Override
            public void onFailure(String message) {
                hideProgress();
                stopRefreshing();
            }

            @Override
            public void onApiError(ApiError error) {
                hideProgress();
                stopRefreshing();
            }

            @Override
            public void onNotModified(WidgetRequestResult requestResult) {

            }
        });
    }

    private void setupAdapter() {
        // Resource 0 is never inflated, because getView builds BookItemView rows itself.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                if (items == null) {
                    return 0;
                }
                return items.size();
            }

            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                View view = convertView;
                // A recycled row is only rebound, and a new row is built only when there is none
                // to reuse.
                if (view == null) {
                    view = new BookItemView(getContext(), listener, menuCallback, contentType);
                }

                ((BookItemView) view).bindItem(new WidgetInfoCopyItem(items.get(i), contentType));
                return view;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the item's link, passing the category title from the cached reply, the
                // whole list with the tapped position, and the item's mature flag.
                DeepLinkHandler.openDeepLink(items.get(position).getLinkUrl(), requestResult.getResult().getTitle(), items, position, getActivity(), listener, contentType, items.get(position).isMatureContent());
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // lastInScreen counts rows through the end of the visible range. It is 0 only when
                // nothing is visible, and then no paging starts.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == 0) {
                    return;
                }

                // Example: firstVisibleItem 40, visibleItemCount 8 and totalItemCount 48 give 48,
                // so loadMore(48, 48) asks for 48 items from offset 48. Setting loadingMore first
                // stops later scroll callbacks from sending the same request again.
                if ((lastInScreen == totalItemCount) && !loadingMore) {
                    loadingMore = true;
                    loadMore(totalItemCount, 48);
                }
            }
        });
    }


    private void loadMore(int offset, int limit) {
        refreshHelper.setRefreshing(true);

        // Paging uses currentSortKey, so loadMore needs fetchSorted to have set it first.
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(currentSortKey, offset, limit, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult result) {
                stopRefreshing();
                // An empty page returns before loadingMore is cleared, so the end-of-list check
                // stays blocked until applySort runs again.
                if (result.getResult().size() == 0) {
                    return;
                }

                hideProgress();
                loadingMore = false;

                // New items are added to the same list the adapter reads, so earlier pages keep
                // their positions.
                items.addAll(result.getResult());
                refreshItems(items);
            }

            @Override
            public void onFailure(String message) {
                // A failure clears loadingMore, so the next scroll to the end asks for the same
                // offset again.
                hideProgress();
                stopRefreshing();
                loadingMore = false;
            }

            @Override
            public void onApiError(ApiError error) {
                hideProgress();
                stopRefreshing();
                loadingMore = false;
            }

            @Override
            public void onNotModified(SubWidgetRequestResult requestResult) {

            }
        });
    }
}
