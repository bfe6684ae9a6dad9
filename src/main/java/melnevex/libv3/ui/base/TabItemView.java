/*
 * Inflates the tab_item_view layout into itself and keeps references to its icon, label, badge,
 * overlay, subtitle, background and action button. Its setters show or hide those parts, switch
 * between a highlight color and the default background drawable, and forward action-button clicks,
 * together with a fixed string, to an OnActionListener.
 */
package melnevex.libv3.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnevex.library.AppResources;

public class TabItemView extends LinearLayout {

	private ImageView actionButton;
	private ImageView icon;
	private TextView label;
	private TextView badge;
	private LinearLayout background;
	private RelativeLayout overlay;
	private TextView subtitle;
	private OnActionListener actionListener;
	
	public interface OnActionListener {
		public void onAction(View view, String title);
	}

	public TabItemView(Context context) {
		super(context);

		// With attachToRoot set to true, this LinearLayout becomes the parent of the inflated
		// views, so bindViews can find them with its own findViewById.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(AppResources.Layout.tab_item_view, this, true);

		bindViews();
	}

    private void bindViews() {
        icon = (ImageView) findViewById(AppResources.Id.item_icon);
        label = (TextView) findViewById(AppResources.Id.item_label);
        badge = (TextView) findViewById(AppResources.Id.item_badge);
        overlay = (RelativeLayout) findViewById(AppResources.Id.item_overlay);
        subtitle = (TextView) findViewById(AppResources.Id.item_subtitle);
        background = (LinearLayout) findViewById(AppResources.Id.item_background);
        actionButton = (ImageView) findViewById(AppResources.Id.item_action);
    }

    /**
     * Sets only the icon and label; the badge, overlay, subtitle and action button stay as they
     * are.
     */
    public void bind(TabItem item) {
        icon.setImageResource(item.getIconRes());
        label.setText(item.getTitle());
    }

    public void setBadge(String number) {
        badge.setText(number);
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the badge's space in the layout, whereas hideOverlay uses GONE and frees
     * that space.
     */
    public void hideBadge() {
        badge.setVisibility(View.INVISIBLE);
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Paints both the overlay and the background with tab_highlight; setDefaultBackground restores
     * both.
     */
    public void setOverlayColor() {
        int selectedColor = getResources().getColor(AppResources.ColorIds.tab_highlight);

        overlay.setBackgroundColor(selectedColor);
        background.setBackgroundColor(selectedColor);
    }

    public void setDefaultBackground() {
        setBackgroundCompat(overlay, getResources().getDrawable(
                AppResources.DrawableRes.tab_item_background));

        setBackgroundCompat(background, getResources().getDrawable(
                AppResources.DrawableRes.tab_item_background));
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(View view, Drawable drawable) {
        // API 16 and later use setBackground, and earlier levels fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

	/**
	 * Showing installs a click handler that reads actionListener only at click time, so the
	 * listener can be set before or after this call. Hiding clears the handler.
	 */
	@SuppressLint("NewApi")
	public void setActionVisible(boolean visible, final String action) {
		if (visible) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (actionListener != null) {
						actionListener.onAction(view, action);
					}
				}
			});
		} else {
			actionButton.setVisibility(View.INVISIBLE);
			actionButton.setOnClickListener(null);
		}
	}

	public void setActionListener(OnActionListener actionListener) {
		this.actionListener = actionListener;
	}
}
