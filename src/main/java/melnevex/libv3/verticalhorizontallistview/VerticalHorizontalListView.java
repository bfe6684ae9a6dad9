/*
 * Inflates a layout holding a ListView, a SwipeRefreshLayout and possibly a progress bar into
 * itself; the ListView's SectionAdapter turns each top-level WidgetInfo into a SectionRow, whose
 * TwoWayView shows the section's sub-widgets through an ItemAdapter as BookItemViews. Loads go
 * through setItems or refreshItems, which swap the widgets list and notify the section adapter;
 * the other setters are plain aliases. Item taps go to DeepLinkHandler, and "See all" taps go to
 * the click handler, read at click time.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoCopyItem;
import melnevex.libv3.utilities.DeepLinkHandler;

/**
 * A featured screen of the shop: a vertical list with one row per widget section, each row its
 * title, a "See all" link and its items in a horizontal list. A pull refreshes through the
 * fragment's listener.
 */
public class VerticalHorizontalListView extends LinearLayout {

    private final FragmentActivity activity;
    private final SpiceManager spiceManager;
    private final int contentType;
    /**
     * May stay null, in which case See all does nothing.
     */
    private WidgetClickHandler clickHandler;
    private SwipeRefreshHelper refreshHelper;
    private final SectionAdapter adapter = new SectionAdapter();
    /**
     * Read by SectionAdapter on every count and bind; initially empty and never null, since
     * setItems replaces null with an empty list.
     */
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();

    public VerticalHorizontalListView(FragmentActivity activity, SpiceManager spiceManager, int contentType, OnRefreshListener refreshListener) {
        super(activity);
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        // Attaching to this view makes the inflated views its children, so the findViewById calls
        // below search them.
        LayoutInflater.from(activity).inflate(AppResources.Layout.view_horizontal_main, this, true);
        ListView list = (ListView) findViewById(AppResources.Id.list_vertical);
        list.setAdapter(adapter);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) findViewById(AppResources.Id.swipe_refresh_layout);
        // The swipe layout and refreshListener are handed to SwipeRefreshHelper; setRefreshing
        // below forwards to it.
        refreshHelper = new SwipeRefreshHelper(activity, swipe, refreshListener);
    }

    public void setClickHandler(WidgetClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /** The first load: the sections replace whatever the list showed. */
    public void setItems(List<WidgetInfo> widgets) {
        // Hides the progress bar with INVISIBLE, so it keeps its space in the layout.
        showProgress(false);
        // The caller's list is kept as is, not copied, so later changes to it show after the next
        // notify.
        this.widgets = widgets == null ? new ArrayList<WidgetInfo>() : widgets;
        adapter.notifyDataSetChanged();
    }

    /** A refreshed load: the sections replace the list and the pull indicator stops. */
    public void refreshItems(List<WidgetInfo> widgets) {
        setItems(widgets);
        setRefreshing(false);
    }

    // The featured screens call the same three operations under these names too.

    public void setWidgetClickHandler(WidgetClickHandler clickHandler) {
        setClickHandler(clickHandler);
    }

    public void setWidgets(List<WidgetInfo> widgets) {
        setItems(widgets);
    }

    public void refreshWidgets(List<WidgetInfo> widgets) {
        refreshItems(widgets);
    }

    public void replaceWidgets(List<WidgetInfo> widgets) {
        refreshItems(widgets);
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshHelper != null) {
            refreshHelper.setRefreshing(refreshing);
        }
    }

    public void showLoading() {
        showProgress(true);
    }

    private void showProgress(boolean show) {
        ProgressBar progressBar = (ProgressBar) findViewById(AppResources.Id.progress_bar);
        // The inflated layout may lack the bar; then loading states show nothing.
        if (progressBar != null) {
            progressBar.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return widgets.size();
        }

        @Override
        public Object getItem(int position) {
            return widgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused only when the recycled view is a SectionRow, then rebound to the
            // section now at this position.
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(getContext());
            row.bind(widgets.get(position));
            return row;
        }
    }

    /** One section: its title and "See all" above its items. */
    private class SectionRow extends LinearLayout {
        private final TextView titleView;
        private final TextView seeAllView;
        private final TwoWayView itemList;
        private final ItemAdapter itemAdapter = new ItemAdapter();

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // Eight density-independent pixels; at density 2.0 this is 16 pixels on every side and
            // before See all.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(HORIZONTAL);
            titleView = new TextView(context);
            // Zero width with weight 1 lets the title take all the width left after See all.
            header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            seeAllView = new TextView(context);
            seeAllView.setText("See all");
            seeAllView.setPadding(pad, 0, 0, 0);
            header.addView(seeAllView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            itemList = new TwoWayView(context);
            itemList.setAdapter(itemAdapter);
            // Wrap-content height makes the TwoWayView measure to its tallest item.
            addView(itemList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void bind(final WidgetInfo section) {
            titleView.setText(section.getTitle());
            // A section without sub-widgets gets an empty list, so the row shows an empty strip
            // rather than failing.
            final List<WidgetInfo> subWidgets = section.getSubListSubwidgets() == null
                    ? new ArrayList<WidgetInfo>() : section.getSubListSubwidgets();
            itemAdapter.setItems(subWidgets);
            // Listeners are replaced on every bind so a reused row acts on the section it now
            // shows; the handler is read at click time.
            seeAllView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickHandler != null) {
                        clickHandler.openWidget(section, section.getTitle());
                    }
                }
            });
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The TwoWayView position is also the index into subWidgets, since it keeps
                    // one child per adapter item in order.
                    WidgetInfo item = subWidgets.get(position);
                    // The whole row goes along with the index, as in the other widget sections.
                    DeepLinkHandler.openDeepLinkDefault(item.getLinkUrl(), subWidgets, position, activity, spiceManager,
                            contentType, item.isMatureContent());
                }
            });
        }
    }

    private class ItemAdapter extends BaseAdapter {
        private List<WidgetInfo> items = new ArrayList<WidgetInfo>();

        /**
         * Keeps the given list itself and asks the TwoWayView to rebuild its children.
         */
        void setItems(List<WidgetInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused BookItemView keeps the handler and content type it was built with; only new
            // views see the current clickHandler.
            BookItemView view = convertView instanceof BookItemView
                    ? (BookItemView) convertView : new BookItemView(getContext(), spiceManager, clickHandler, contentType);
            // Each widget is wrapped in a new WidgetInfoCopyItem on every bind, carrying the
            // screen's content type.
            view.bindItem(new WidgetInfoCopyItem(items.get(position), contentType));
            return view;
        }
    }
}
