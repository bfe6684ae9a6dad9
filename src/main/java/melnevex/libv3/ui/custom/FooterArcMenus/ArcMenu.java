/*
 * Wraps an ArcLayout inflated from a layout resource and keeps it hidden at first. It passes the
 * ArcLayout the start angle, end angle and child size from XML attributes. Views built from code
 * skip the attributes and keep ArcLayout's own values.
 */
package melnevex.libv3.ui.custom.FooterArcMenus;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import melnevex.library.AppResources;

// This is a container with a child arc layout.
public class ArcMenu extends RelativeLayout {
    public ArcMenu(Context context) {
        super(context);
        initViews(context);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // Must run after initViews, because it writes to arcLayout, which initViews looks up.
        applyAttributes(attrs);
    }

    private ArcLayout arcLayout;

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.arcMenu, this);

        // Child arc layout must always exist in ArcMenu. Fetch it once and
        // reuse.
        arcLayout = (ArcLayout) findViewById(AppResources.Id.arcLayout);
        arcLayout.setVisibility(View.INVISIBLE);
        arcLayout.setListener(new ArcLayout.ArcListener() {
        });
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.ArcMenu, 0, 0);
            // Missing angles fall back to 270 and 360 degrees, and setAngles requests a layout
            // only when they differ from the current ones.
            float startAngle = ta.getFloat(AppResources.Styleable.ArcMenu_startAngle, 270.0f);
            float endAngle = ta.getFloat(AppResources.Styleable.ArcMenu_endAngle, 360.0f);
            this.arcLayout.setAngles(startAngle, endAngle);

            int childSize = this.arcLayout.getChildSize();
            // The current child size is the default, so an absent attribute keeps it, and
            // setChildSize ignores negative or unchanged sizes.
            childSize = ta.getDimensionPixelSize(AppResources.Styleable.ArcMenu_childSize, childSize);
            this.arcLayout.setChildSize(childSize);
            ta.recycle();
        }
    }
}
