/*
 * Adapter for a StickyListHeadersListView. getView builds or recycles a two-text row for each
 * widget, getHeaderId assigns each row its title initial, and getHeaderView draws that initial.
 * updateWidgets swaps in a new list and makes the list redraw. The list draws a header wherever
 * the id changes from the previous row, so a list that is not ordered by title shows the same
 * letter more than once.
 */
package melnevex.libv3.ui.browse;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.LifecycleCallback;
import melnevex.libv3.service.shop.WidgetInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The rows of a browse list (authors, publishers, magazines) under sticky headers, one header per
 * first letter of the titles. Each row shows whether the widget is followed; the follow button is
 * on the widget's detail (WidgetDetailFragment), which a row tap opens and whose follow result the
 * screens hand back to that detail.
 */
public class WidgetListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private final LifecycleCallback listener;
    /**
     * Replaced, not copied, by the constructor and updateWidgets; the caller's list is read
     * directly.
     */
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    private int tabType;
    private int mode;
    /** Kept as the caller gives it; the browse screens pass false. */
    private final boolean flag;

    public WidgetListAdapter(Context context, List<WidgetInfo> widgets, LifecycleCallback listener, int tabType, int mode, boolean flag) {
        this.context = context;
        this.listener = listener;
        this.flag = flag;
        this.widgets = widgets;
        this.tabType = tabType;
        this.mode = mode;
    }

    public void updateWidgets(List<WidgetInfo> widgets, int tabType, int mode) {
        this.widgets = widgets;
        this.tabType = tabType;
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the other methods index the list without a null check and
        // rely on this count.
        return widgets == null ? 0 : widgets.size();
    }

    @Override
    public Object getItem(int position) {
        return widgets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a widget across updateWidgets.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView title;
        TextView follow;
        // A recycled row has the same layout built below: the title at child 0 and the follow
        // label at child 1.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            title = (TextView) row.getChildAt(0);
            follow = (TextView) row.getChildAt(1);
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            title = new TextView(context);
            // Zero width with weight 1 lets the title take all space left over, which pushes the
            // follow label to the right edge.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            follow = new TextView(context);
            follow.setPadding(pad, 0, 0, 0);
            row.addView(follow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final WidgetInfo widget = widgets.get(position);
        title.setText(widget.getTitle());
        // An empty string rather than hiding the view, so a recycled row keeps the same shape.
        follow.setText(widget.getIsFollow() ? "Following" : "");
        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad * 2, pad, pad, pad);
        header.setBackgroundColor(Color.rgb(0xE2, 0xE2, 0xE2));
        header.setTextColor(Color.BLACK);
        // Turns the header id back into a character: a title "apple" gives id 'A' (65), shown as
        // "A".
        header.setText(String.valueOf((char) getHeaderId(position)));
        return header;
    }

    /** The upper-cased first letter of the title; "#" for an empty title. */
    @Override
    public long getHeaderId(int position) {
        String title = widgets.get(position).getTitle();
        // A null or blank title falls under the '#' header.
        if (title == null || title.trim().isEmpty()) {
            return '#';
        }
        // Leading spaces are skipped, so "  zeta" groups under 'Z'; digits and symbols stay as
        // they are, so "9 lives" groups under '9'.
        return Character.toUpperCase(title.trim().charAt(0));
    }
}
