/*
 * Shows feature widgets as a vertical ListView of sections inside a swipe-refresh layout, each
 * section built from one top-level widget's sub-widget list. The owner calls setItems on first
 * load and replaceItems on refresh; both filter the incoming list by content type, sort it with
 * WidgetOrderComparator and notify ItemAdapter, which reads the shared widgets field on every
 * call. getView creates or recycles a ViewHolder per view type and binds it. Clicks go to the
 * WishListHandler from setClickListener, which must be set before rows are built because grid
 * adapters capture it then. createSubAdapter and getColumnCount are the hooks subclasses can
 * override.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.AppConfig;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.WidgetOrderComparator;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;
import melnevex.libv3.verticalhorizontallistview.FeatureItemAdapter;
import melnevex.libv3.verticalhorizontallistview.TwoWayView;
import melnevex.libv3.verticalhorizontallistview.WidgetGridAdapter;
import melnevex.libv3.wishlist.WishListActions;

public class HorizontalMainViewServiceV4 extends LinearLayout {
    private FragmentActivity activity;
    private ItemAdapter adapter;
    private SwipeRefreshHelper refreshHelper;
    /**
     * Starts at -1 and is set in the constructor before any items can arrive; filterItems compares
     * against it.
     */
    private int contentTypeValue = -1;
    /**
     * Passed to each grid adapter when its row is created and read by click handlers, so it must
     * be set before the first row is built.
     */
    private WishListActions.WishListHandler clickListener;
    /**
     * setItems and replaceItems replace this with the filtered list they receive, so the caller's
     * list object becomes this list.
     */
    private List<WidgetInfoServiceV4> widgets = new ArrayList<>();
    private SpiceManager spiceManager;

    /**
     * This constructor inflates no layout and builds no adapter or refresh helper; the other
     * constructor does that work.
     */
    public HorizontalMainViewServiceV4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalMainViewServiceV4(FragmentActivity context, SpiceManager service, int contentType, OnRefreshListener onRefreshListener) {
        super(context);
        this.activity = context;
        this.spiceManager = service;
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view first, because setupAdapter and setupRefresh look up
        // the list and swipe layout inside it.
        layoutInflater.inflate(AppResources.Layout.view_horizontal_main, this, true);
        setupAdapter(contentType);
        contentTypeValue = contentType;
        setupRefresh(onRefreshListener);
    }

    public void setClickListener(WishListActions.WishListHandler wishListHandler) {
        this.clickListener = wishListHandler;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideRefresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void hideProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(AppResources.Id.progress_bar);
        // A layout without the progress bar is tolerated here.
        if (progressBar != null)
            progressBar.setVisibility(INVISIBLE);
    }

    public void setItems(List<WidgetInfoServiceV4> widgets) {
        hideProgress();
        this.widgets = filterItems(widgets);
        Collections.sort(this.widgets, new WidgetOrderComparator());
        // The attribute-based constructor builds no adapter, so items can be stored while no
        // adapter exists.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private List<WidgetInfoServiceV4> filterItems(List<WidgetInfoServiceV4> widgetInfos) {
        // For SKILLLANE and ARTICLE every widget is kept. For any other type, widgets whose type
        // is 0 are removed from the given list in place, and that same list is returned.
        if (contentTypeValue != ContentType.SKILLLANE.getIntValue() && contentTypeValue != ContentType.ARTICLE.getIntValue()) {
            ArrayList<Integer> removeIndexes = new ArrayList<>();
            for (int i = 0; i < widgetInfos.size(); i++) {
                WidgetInfoServiceV4 info = widgetInfos.get(i);
                if (info.getType() == 0) removeIndexes.add(i);
            }
            // remove from the back so earlier indexes stay valid
            for (int i = removeIndexes.size() - 1; i >= 0; i--) {
                // intValue() selects remove(int index); remove(Object) with an Integer would look
                // for an equal element in the widget list and remove nothing.
                widgetInfos.remove(removeIndexes.get(i).intValue());
            }
        }
        return widgetInfos;
    }


    private void setupAdapter(int contentType) {
        final ListView listVertical = (ListView) findViewById(AppResources.Id.list_vertical);
        adapter = new ItemAdapter(contentType);
        listVertical.setAdapter(adapter);
        FragmentTabs.getTabsHelper().attachScrollListener(listVertical, (AbsListView.OnScrollListener) null);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void setupRefresh(OnRefreshListener onRefreshListener) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(AppResources.Id.swipe_refresh_layout);
        // The helper wires the swipe layout to the fragment's listener, so a swipe calls back into
        // the owning fragment.
        refreshHelper = new SwipeRefreshHelper(getContext(), swipeRefreshLayout, onRefreshListener);
    }

    private void showRefresh() {
        if (refreshHelper != null)
            refreshHelper.setActive(true);
    }

    public void hideRefresh() {
        if (refreshHelper != null)
            refreshHelper.setActive(false);
    }

    /**
     * Used by the owner to show the spinner before a reload it starts itself.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshHelper != null)
            refreshHelper.setRefreshing(refreshing);
    }

    public void replaceItems(List<WidgetInfoServiceV4> newItems) {
        // The refresh indicator is switched off now that the new items are in.
        hideRefresh();
        // The old list is emptied before the new filtered list takes its place.
        if (widgets != null)
            widgets.clear();
        this.widgets = filterItems(newItems);
        Collections.sort(this.widgets, new WidgetOrderComparator());
        adapter.notifyDataSetChanged();
    }

    protected WidgetGridAdapter createSubAdapter(FragmentActivity context, SpiceManager spiceManager, WishListActions.WishListHandler clickListener) {
        // Grid-mode adapter for each section; subclasses can override this to supply another.
        return new WidgetGridAdapter(context, spiceManager, clickListener).setGridMode(true);
    }

    protected int getColumnCount() {
        // Tablets read the column count from grid_columns; other devices use 2.
        return AppConfig.isTablet ? getResources().getInteger(AppResources.IntegerRes.grid_columns) : 2;
    }

    /**
     * One row per top-level widget; every call reads the outer widgets field, so the adapter
     * follows list replacements.
     */
    class ItemAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {
        private int contentType;
        LayoutInflater inflater;
        /**
         * Cached by resolveColumns, which runs in the constructor and again on every grid bind, so
         * a changed configuration gets the current count.
         */
        private int columns = 0;

        public ItemAdapter(int contentType) {
            this.contentType = contentType;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resolveColumns();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports type 2, so each row is built and bound as a grid section.
            switch (1) {
                default:
                    return 2;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Three types let the ListView keep separate recycled views for types 0, 1 and 2.
            return 3;
        }

        public int getCount() {
            return widgets == null ? 0 : widgets.size();
        }

        public WidgetInfoServiceV4 getWidget(int index) {
            return widgets.get(index);
        }

        @Override
        public Object getItem(int i) {
            return getWidget(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);
            ViewHolder viewHolder;

            // A widget with no sub-widgets gets an empty plain View with no tag, so it displays
            // nothing.
            if (org.springframework.util.CollectionUtils.isEmpty(widgets.get(position).getSubWidgetList())) {
                return new View(getContext());
            }
            // Recycled views without a ViewHolder tag, such as those empty placeholders, are
            // dropped so that a fresh holder is built.
            if (convertView != null && (ViewHolder) convertView.getTag() == null) convertView = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Each branch fills only the holder fields its type needs, and the binding below
                // reads the same subset.
                if (type == 0) {
                    viewHolder.cardAdapter = new CarouselView(getContext());
                    viewHolder.cardAdapter.setPagerLock(refreshHelper);
                    convertView = viewHolder.cardAdapter;
                } else if (type == 1) {
                    convertView = inflater.inflate(AppResources.Layout.item_horizontal_list, parent, false);
                    convertView.setBackgroundResource(AppResources.DrawableRes.item_background);
                    viewHolder.horizontalList = (TwoWayView) convertView.findViewById(AppResources.Id.horizontal_list);
                    viewHolder.horizontalList.setOnScrollListener(this);
                    viewHolder.horizontalAdapter = new FeatureItemAdapter(getContext());
                    viewHolder.horizontalList.setAdapter(viewHolder.horizontalAdapter);
                } else if (type == 2) {
                    convertView = inflater.inflate(AppResources.Layout.item_grid_section, parent, false);
                    convertView.setBackgroundResource(AppResources.DrawableRes.item_background);
                    viewHolder.gridView = (GridView) convertView.findViewById(AppResources.Id.grid_view);
                    viewHolder.container = (LinearLayout) convertView.findViewById(AppResources.Id.container);
                    viewHolder.titleView = (TextView) convertView.findViewById(AppResources.Id.title);
                    viewHolder.seeAllView = (TextView) convertView.findViewById(AppResources.Id.see_all);
                    viewHolder.gridView.setNumColumns(columns);
                    // The listener is captured here, so a listener set later does not reach grids
                    // that already exist.
                    viewHolder.gridAdapter = createSubAdapter(activity, spiceManager, clickListener);
                    viewHolder.gridView.setAdapter(viewHolder.gridAdapter);
                }
                if (convertView != null)
                    convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (type == 0) {
                viewHolder.cardAdapter.loadItems(widgets.get(position).getSubWidgetList());
                viewHolder.cardAdapter.setClickListener(clickListener);
            } else if (type == 1) {
                List<FeatureItem> featureItems = new ArrayList<>();
                for (WidgetInfoServiceV4 itemData : widgets.get(position).getSubWidgetList()) {
                    FeatureItem featureItem = new WidgetInfoServiceItem(itemData, contentType);
                    featureItems.add(featureItem);
                }
                viewHolder.horizontalAdapter.setItems(featureItems);
                viewHolder.horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        FeatureItem item = (FeatureItem) parent.getItemAtPosition(index);
                        String title = widgets.get(position).getTitle();
                        if (title == null) {
                            title = item.getTitle();
                        }
                        // The tapped item's link URL is opened through the click handler.
                        clickListener.openUrl("", "", item.getLinkUrl(), 1);
                    }
                });
                viewHolder.horizontalList.setVisibility(VISIBLE);
            } else if (type == 2) {
                // Refreshes the cached column count before it is used for the grid and for the
                // count passed below.
                viewHolder.gridView.setNumColumns(resolveColumns());
                viewHolder.gridView.setVisibility(VISIBLE);
                final WidgetInfoServiceV4 widget = widgets.get(position);
                viewHolder.seeAllView.setVisibility(VISIBLE);
                // Example: with 2 columns, a section with 5 sub-widgets passes 4 to the grid
                // adapter, and a section with 3 passes 2.
                int rowCount = columns;
                if (widget.getSubWidgetList().size() >= columns * 2) {
                    rowCount = columns * 2;
                }
                viewHolder.gridAdapter.setItems(widgets.get(position).getSubWidgetList(), contentType, rowCount);
                viewHolder.titleView.setText(widget.getTitle());
                viewHolder.seeAllView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This reads the list at click time, which may have been replaced since
                        // binding. The sort link from the widget captured at bind time is written
                        // into the current widget at this position as its link URL before opening.
                        if (position > widgets.size()) return;
                        String sortLinkUrl = widget.getSortLinkUrl();
                        WidgetInfoServiceV4 realSubWidget = widgets.get(position);
                        realSubWidget.setLinkUrl(sortLinkUrl);
                        clickListener.openMagazineIssue(new WidgetInfoServiceItem(realSubWidget, contentType), realSubWidget.getTitle());
                    }
                });
                viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        WidgetInfoServiceItem item = (WidgetInfoServiceItem) parent.getItemAtPosition(index);
                        WidgetInfoServiceV4 parentWidget = widgets.get(position);
                        String title = parentWidget.getTitle();
                        // The section title wins; the tapped item's title is used only when the
                        // section has none.
                        if (title == null) {
                            title = item.getTitle();
                        }
                        clickListener.openWidgetWithInfo(item, title, parentWidget, index);
                    }
                });
            }
            return convertView;
        }

        private int resolveColumns() {
            columns = getColumnCount();
            return columns;
        }

        @Override
        public void onScrollStateChanged(TwoWayView view, int scrollState) {
            // Returns for every state, so scroll events cause no action.
            switch (scrollState) {
                default:
                    return;
            }
        }

        @Override
        public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * One holder per row view; only the fields for that row's view type are filled.
         */
        class ViewHolder {
            GridView gridView;
            WidgetGridAdapter gridAdapter;
            TwoWayView horizontalList;
            TextView titleView;
            FeatureItemAdapter horizontalAdapter;
            TextView seeAllView;
            CarouselView cardAdapter;
            LinearLayout container;
        }
    }
}
