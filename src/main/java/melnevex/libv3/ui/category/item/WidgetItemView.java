/*
 * Builds one horizontal row in code: a weighted title, a small spinner, the menu button and a
 * hidden sub-item arrow. setWidget puts the row in STATE_READY and shows the button. setLoading
 * swaps the button for the spinner until the next setWidget. updateLabel chooses the button text
 * from the widget's follow flag and the content type. This view handles no clicks itself; it only
 * exposes its state and the button's id.
 */
package melnevex.libv3.ui.category.item;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import melnevex.library.AppResources;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * One category widget in the category grid: its title, an arrow when it holds sub-widgets, and
 * the follow button (id menuButton). Book widgets and publisher widgets are followed, the others
 * liked, as the category screen sends them.
 * <p>
 * STATE_IDLE until a widget is bound; STATE_READY while the button can send a follow change;
 * STATE_LOADING from a click until the grid is bound again.
 */
public class WidgetItemView extends LinearLayout {

    /**
     * Values returned by getState; a new view stays in STATE_IDLE until setWidget is called.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final TextView titleView;
    private final TextView subItemsView;
    private final TextView menuButton;
    private final ProgressBar progressBar;
    private WidgetInfo widget;
    private int contentType;
    private int state = STATE_IDLE;

    public WidgetItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp of padding, turned into pixels with the screen density.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // A small spinner that stays hidden until setLoading.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        menuButton = new TextView(context);
        // The fixed id lets code outside this class find the button by id.
        menuButton.setId(AppResources.Id.menuButton);
        menuButton.setPadding(pad, 0, pad, 0);
        addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subItemsView = new TextView(context);
        subItemsView.setText(">");
        subItemsView.setVisibility(GONE);
        addView(subItemsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setWidget(WidgetInfo widget) {
        this.widget = widget;
        // The widget must not be null; its title is read straight away.
        titleView.setText(widget.getTitle());
        // Any earlier loading state is cleared here, since each bind shows the button again.
        state = STATE_READY;
        progressBar.setVisibility(GONE);
        menuButton.setVisibility(VISIBLE);
        updateLabel();
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
        // updateLabel runs from both setters, so setWidget and setContentType can be called in
        // either order.
        updateLabel();
    }

    public int getState() {
        return state;
    }

    /** A follow change was sent; the button waits for the grid to be bound again. */
    public void setLoading() {
        state = STATE_LOADING;
        // INVISIBLE rather than GONE keeps the button's width, so the row does not shift while the
        // spinner shows.
        menuButton.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showSubItems() {
        subItemsView.setVisibility(VISIBLE);
    }

    public void hideSubItems() {
        subItemsView.setVisibility(GONE);
    }

    private void updateLabel() {
        if (widget == null) {
            return;
        }
        // A null id is treated as an empty string so the contains check below cannot fail.
        String id = widget.getId() == null ? "" : widget.getId();
        // Content type 1 always uses Follow/Following; an id containing "publishermagazine" does
        // too, whatever the type; any other widget uses Like/Liked.
        boolean follows = contentType == 1 || id.contains("publishermagazine");
        if (widget.getIsFollow()) {
            menuButton.setText(follows ? "Following" : "Liked");
        } else {
            menuButton.setText(follows ? "Follow" : "Like");
        }
    }
}
