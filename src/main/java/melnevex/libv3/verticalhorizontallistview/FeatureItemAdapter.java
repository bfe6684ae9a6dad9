/*
 * Adapts a list of FeatureItem entries for a horizontal row: setItems swaps in the caller's list
 * and notifies observers, and getView binds each entry into a reused or new SimpleBookItemView
 * through a WidgetDisplay that forwards the entry's title and image URL.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.widget.WidgetDisplay;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.topseller.SimpleBookItemView;

/**
 * The featured entries of one horizontal row, each shown as its cover and title.
 */
public class FeatureItemAdapter extends BaseAdapter {

    private final Context context;
    private List<FeatureItem> items = new ArrayList<FeatureItem>();

    public FeatureItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FeatureItem> items) {
        // The caller's list itself is kept, so it is read at every count and bind; null is allowed
        // and counts as empty.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleBookItemView view = convertView instanceof SimpleBookItemView
                ? (SimpleBookItemView) convertView : new SimpleBookItemView(context);
        final FeatureItem item = items.get(position);
        // The anonymous display reads the item on each call rather than copying its fields.
        view.bindBook(new WidgetDisplay() {
            @Override
            public String getTitle() {
                return item.getTitle();
            }

            @Override
            public String getImageUrl() {
                return item.getImageUrl();
            }
        });
        return view;
    }
}
