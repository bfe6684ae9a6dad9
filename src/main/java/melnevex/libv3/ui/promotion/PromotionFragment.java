/*
 * Lists promotions in a staggered grid with a category dropdown, pull-to-refresh and paging on
 * scroll. On first start it fetches the 0.promotions widget, takes its sub-widgets as categories
 * and selects the first. It then sets up the popup and swipe refresher and loads a first page of 9
 * items. Choosing a category clears the list and reloads it, a swipe sets refreshing so the
 * response replaces the list, and reaching the end requests 20 more from the current item count.
 * Each response is sorted by order id and added to the one list the adapter reads, and taps open
 * the item's link through DeepLinkHandler.
 */
package melnevex.libv3.ui.promotion;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources.DimenRes;
import melnevex.library.AppResources.Id;
import melnevex.library.AppResources.IntegerRes;
import melnevex.library.AppResources.Layout;
import melnevex.library.AppResources.StringRes;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.service.shop.GetPromotionRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.promotion.adapter.PromotionAdapter;
import melnevex.libv3.utilities.DeepLinkHandler;

public class PromotionFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnPromotionClickListener {
    private SwipeRefreshHelper refresher;
    private View rootView;
    private RecyclerView recyclerView;
    private PromotionAdapter adapter;
    /**
     * Categories from the widget response. A popup position indexes this list directly, so titles
     * and ids stay in step.
     */
    public List<WidgetInfo> widgets = new ArrayList<>();
    private ListPopupWindow categoryPopup;
    private TextView categoryView;
    protected ProgressBar progressBar;
    /**
     * firstLoad stays true until a promotions response arrives, so a failed first fetch is retried
     * on the next start. It also gates all scroll paging.
     */
    private boolean firstLoad = true, hasLoaded;
    /**
     * selectedWidgetId is the category id sent with promotion requests. It is set from the widget
     * response and from the popup.
     */
    private String categoryName = "", selectedWidgetId = "";
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * The adapter holds this same list, so changes show after notifyDataSetChanged. The list is
     * cleared and filled in place, never reassigned.
     */
    private List<GetPromotionInfo> promotions = new ArrayList<>();
    private TextView emptyView;
    /**
     * True from a swipe until its response or failure. It makes a successful non-empty response
     * replace the list instead of adding to it.
     */
    private boolean refreshing;
    private TabCallback tabListener;
    /**
     * Blocks further page requests while one is running. Every outcome of loadMorePromotions
     * clears it.
     */
    private boolean loadingMore;

    private PromotionListener promotionListener = new PromotionListener() {
    };

    public void setTabListener(TabCallback listener) {
        this.tabListener = listener;
    }

    public PromotionFragment() {
    }

    public static PromotionFragment newInstance() {
        PromotionFragment fragment = new PromotionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Promotion Tab");
        // The retained instance keeps rootView, adapter and promotions across configuration
        // changes, which is why the view and the adapter are only built when null.
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(Layout.fragment_promotion, container, false);

            progressBar = (ProgressBar) rootView.findViewById(Id.promotion_progress);
        }

        return rootView;
    }

    @Override
    protected void createContent() {

    }

    protected void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Change animations are off so that notifyDataSetChanged redraws items in place without
        // cross-fading.
        recyclerView = (RecyclerView) getView().findViewById(Id.promotion_recycler);
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        emptyView = (TextView) getView().findViewById(Id.promotion_empty);
        emptyView.setVisibility(View.GONE);

        // Built once and bound to promotions, so a retained instance reuses it, items included,
        // when the view is recreated.
        if (adapter == null) {
            adapter = new PromotionAdapter(promotions, getActivity());
            adapter.setClickListener(this);
        }

        recyclerView.setAdapter(adapter);

        // The column count comes from an integer resource, so it can vary with the configuration.
        // onConfigurationChanged applies the new value.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(IntegerRes.promotion_columns), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        FragmentTabs.getTabsHelper().attachScrollListener(recyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int[] firstVisibleItems = new int[layoutManager.getSpanCount()];
                layoutManager.findFirstVisibleItemPositions(firstVisibleItems);

                // load the next page once the end of the list comes into view
                if (!firstLoad) {
                    if (!loadingMore) {
                        // Only the first span's first visible position is checked. With 12 there,
                        // 8 children and 20 items, 12 + 8 >= 20, so offset 20 and limit 20 are
                        // requested.
                        if ((firstVisibleItems[0] +
                                visibleItemCount) >= layoutManager.getItemCount()) {
                            loadingMore = true;
                            loadMorePromotions(layoutManager.getItemCount(), 20);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner and the category fetch run only while firstLoad holds. Later starts after
        // onStop keep the list already loaded.
        if (firstLoad)
            showLoading();
        setupTracker();
        FragmentTabs.setFragmentVisible(true);
        spiceManager.start(getActivity());

        if (firstLoad)
            refreshContainer();
    }

    @Override
    public void onStop() {
        // Stops the swipe indicator and the request manager started in onStart, and clears the
        // image loader's memory cache.
        FragmentTabs.setFragmentVisible(false);
        stopRefreshing();
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Runs only after the widget response, so pull-to-refresh works only once categories exist.
     */
    private void setupRefresher(OnRefreshListener onRefreshListener) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(Id.promotion_swipe_refresh);
        refresher = new SwipeRefreshHelper(getActivity(), swipeRefreshLayout, onRefreshListener);
    }

    private void stopRefreshing() {
        if (refresher != null)
            refresher.setRefreshing(false);
    }

    private void refreshContainer() {
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.promotions", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleWidgetResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                ignoreWidgetResult((WidgetRequestResult) result);
            }

            @Override
            public void onFailure(String token) {
                progressBar.setVisibility(View.GONE);
                // Both failure paths hide the spinner and show a toast. The category view and the
                // refresher stay unset.
                Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError err) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Cannot get function from server", Toast.LENGTH_SHORT).show();
            }

            private void handleWidgetResult(WidgetRequestResult result) {
                // Needs at least one sub-widget. The first becomes the selected category and its
                // title fills the category view before the popup, refresher and first page are set
                // up.
                widgets = result.getResult().getSubListSubwidgets();

                categoryView = (TextView) rootView.findViewById(Id.promotion_category);
                selectedWidgetId = widgets.get(0).getId();
                categoryView.setText(widgets.get(0).getTitle());

                setupCategoryPopup();
                setupRefresher(refreshListener);
                loadPromotions();
            }

            // A not-modified reply changes nothing, so no categories or first page come from it.
            private void ignoreWidgetResult(WidgetRequestResult result) {

            }
        });
    }

    private void loadPromotions() {
        // During a swipe refresh the swipe indicator already shows progress, so the spinner is
        // skipped. The first page uses offset 0 and limit 9.
        if (!refreshing)
            showLoading();
        ServiceHub.Companion.getInstance().getObServiceAPI().getPromotion(selectedWidgetId, 0, 9, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handlePromotionResult((GetPromotionRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                ignorePromotionResult((GetPromotionRequestResult) result);
            }

            @Override
            public void onFailure(String token) {
                progressBar.setVisibility(View.GONE);
                // Failures reset refreshing and the swipe indicator so that a later swipe starts a
                // fresh refresh.
                refreshing = false;
                stopRefreshing();
                Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError err) {
                progressBar.setVisibility(View.GONE);
                refreshing = false;
                stopRefreshing();
                Toast.makeText(getActivity(), err.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            private void handlePromotionResult(GetPromotionRequestResult result) {
                // Cleared before validation, so paging is enabled even when the result is
                // rejected.
                firstLoad = false;
                if (!validateResult(result))
                    return;

                progressBar.setVisibility(View.GONE);
                hasLoaded = true;

                if (result.getResult().size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else {
                    emptyView.setVisibility(View.GONE);
                    sortPromotions(result);

                    // On a refresh the old items are dropped first, so after a swipe only this
                    // page is shown.
                    if (refreshing) {
                        promotions.clear();
                        appendPromotions(result.getResult());
                        refreshing = false;
                        stopRefreshing();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        appendPromotions(result.getResult());
                    }
                }
            }

            private void ignorePromotionResult(GetPromotionRequestResult result) {

            }
        });
    }

    /**
     * Popup titles are built in the order of widgets, so a tapped position maps to the same index
     * in widgets.
     */
    private void setupCategoryPopup() {
        categoryPopup = new ListPopupWindow(getActivity());
        ArrayList<String> titles = new ArrayList<>();

        for (WidgetInfo i : widgets)
            titles.add(i.getTitle());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), Layout.popup_category_item, titles);
        categoryPopup.setContentWidth(getResources().getDimensionPixelSize(DimenRes.popup_category_width));
        categoryPopup.setAdapter(adapter);
        categoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedWidgetId = widgets.get(position).getId();
                categoryView.setText(widgets.get(position).getTitle());

                // The grid is emptied and notified before the request, so the old category's items
                // vanish at once. refreshing is false here, so the new page is appended to the
                // empty list.
                promotions.clear();
                PromotionFragment.this.adapter.notifyDataSetChanged();
                loadPromotions();

                if (categoryPopup.isShowing())
                    categoryPopup.dismiss();
            }
        });

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors to the tapped category view and toggles, so a second tap closes the open
                // popup.
                categoryPopup.setAnchorView(v);

                if (categoryPopup.isShowing())
                    categoryPopup.dismiss();
                else
                    categoryPopup.show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the column count for the new configuration and redraws the grid.
        super.onConfigurationChanged(newConfig);

        ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(getResources().getInteger(IntegerRes.promotion_columns));
        adapter.notifyDataSetChanged();
    }

    private void setupTracker() {
        // The application must implement AnalyticsTracker. Each onStart sends one event hit with
        // custom dimensions 14 and 15 for the screen named by getScreenName.
        Tracker t = ((AnalyticsTracker) getActivity().getApplication()).getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.EventBuilder().
                setCustomDimension(14, getActivity().getResources().getString(StringRes.analytics_custom_dimension)).
                setCustomDimension(15, "promotion").
                build());
    }

    /**
     * Sorts the response in place, ascending by order id, before it is added. The combined list is
     * therefore ordered within each page, not across pages. Order ids 3, 1, 2 become 1, 2, 3.
     */
    private void sortPromotions(GetPromotionRequestResult result) {
        Collections.sort(result.getResult(), new Comparator() {
            @Override
            public int compare(Object one, Object two) {
                return compareByOrderId((GetPromotionInfo) one, (GetPromotionInfo) two);
            }

            private int compareByOrderId(GetPromotionInfo one, GetPromotionInfo two) {
                if (one.getOrderId() == two.getOrderId())
                    return 0;
                else if (one.getOrderId() > two.getOrderId())
                    return 1;
                else
                    return -1;
            }
        });
    }

    /**
     * Adds to the shared list and refreshes the whole adapter, not just the new range.
     */
    private void appendPromotions(List<GetPromotionInfo> list) {
        promotions.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reached through refreshListener when the user swipes.
     */
    private void onRefresh() {
        refreshing = true;
        loadPromotions();
    }

    /**
     * Shows the swipe indicator if the refresher exists yet.
     */
    private void startRefreshing() {
        if (refresher != null)
            refresher.setRefreshing(true);
    }

    /**
     * Returns false for a null list, or for any exception thrown while reading it, such as one
     * from a null result. On success it shows the empty view, which the caller then hides for a
     * non-empty list.
     */
    private boolean validateResult(GetPromotionRequestResult result) {
        try {
            if (result.getResult() == null) {
                return false;
            }
            emptyView.setVisibility(View.VISIBLE);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both click paths open the link of the promotion at the given position, so the position must
     * index the current list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeepLinkHandler.openDeepLinkDefault(promotions.get(position).getLinkUrl(), null, 0, getActivity(), spiceManager, 1, false);
    }

    @Override
    protected String getScreenName() {
        // Screen name that setupTracker sends to the tracker.
        return "shop";
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Bridges the swipe helper's callback to the private onRefresh. setupRefresher passes this
     * listener in.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            PromotionFragment.this.onRefresh();
        }
    };

    private void loadMorePromotions(int offset, int limit) {
        // Pages follow the category picked, as the first page does.
        ServiceHub.Companion.getInstance().getObServiceAPI().getPromotion(selectedWidgetId, offset, limit, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleMoreResult((GetPromotionRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                ignoreMoreResult((GetPromotionRequestResult) result);
            }

            @Override
            public void onFailure(String token) {
                loadingMore = false;
                Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError err) {
                loadingMore = false;
                Toast.makeText(getActivity(), err.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            private void handleMoreResult(GetPromotionRequestResult result) {
                // A null list, a not-modified reply or a failure all clear loadingMore, so the
                // next scroll can ask again.
                if (result.getResult() == null) {
                    loadingMore = false;
                    return;
                }
                sortPromotions(result);

                appendPromotions(result.getResult());
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
            }

            private void ignoreMoreResult(GetPromotionRequestResult result) {
                loadingMore = false;
            }
        });
    }

    @Override
    public void onPromotionClick(View view, int position) {
        DeepLinkHandler.openDeepLinkDefault(promotions.get(position).getLinkUrl(), null, 0, getActivity(), spiceManager, 1, false);
    }
}
