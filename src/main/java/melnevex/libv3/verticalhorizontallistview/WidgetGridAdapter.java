/*
 * setItems converts a section's WidgetInfoServiceV4 list into WidgetInfoServiceItem entries
 * carrying the content type, and getView binds each entry to a reused or new ContentItemView built
 * with the activity, spice manager and wish-list handler. Grid mode only changes the layout params
 * set in getView.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.book.ContentItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;
import melnevex.libv3.wishlist.WishListActions;

/**
 * The sub-widgets of one feature section as content item views, at most the row count given
 * with the items. In grid mode each view fills its cell's width.
 */
public class WidgetGridAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final SpiceManager spiceManager;
    private final WishListActions.WishListHandler handler;
    private final List<WidgetInfoServiceItem> items = new ArrayList<WidgetInfoServiceItem>();
    private int contentType;
    private boolean gridMode;

    public WidgetGridAdapter(FragmentActivity activity, SpiceManager spiceManager, WishListActions.WishListHandler handler) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.handler = handler;
    }

    /**
     * Returns the adapter for chaining; it does not notify, so views already shown change only
     * when rebound.
     */
    public WidgetGridAdapter setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        return this;
    }

    public void setItems(List<WidgetInfoServiceV4> widgets, int contentType, int rowCount) {
        this.contentType = contentType;
        items.clear();
        // At most rowCount entries are kept: 10 widgets with rowCount 4 give 4 items, and a
        // rowCount of 0 or below gives none.
        for (int i = 0; i < widgets.size() && i < rowCount; i++) {
            items.add(new WidgetInfoServiceItem(widgets.get(i), contentType));
        }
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
        // New views take the current content type; reused views keep the one they were built with.
        ContentItemView view = convertView instanceof ContentItemView
                ? (ContentItemView) convertView : new ContentItemView(activity, spiceManager, handler, contentType);
        if (gridMode) {
            // AbsListView params are what a list or grid parent expects; outside grid mode the
            // view keeps whatever params it has.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.bindItem(items.get(position));
        return view;
    }
}
