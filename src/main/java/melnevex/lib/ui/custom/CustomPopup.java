package melnevex.lib.ui.custom;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that shows a content view under the view it is anchored to, as the drawer's tooltips
 * do; a tap outside it closes it.
 */
public class CustomPopup {

    private final View anchor;
    private final PopupWindow window;

    public CustomPopup(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
    }

    public void setContent(View content) {
        window.setContentView(content);
    }

    public void show() {
        window.showAsDropDown(anchor);
    }
}
