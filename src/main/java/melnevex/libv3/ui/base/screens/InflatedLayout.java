/*
 * Creates a LinearLayout whose content is inflated from a fixed layout resource when it is
 * constructed.
 */
package melnevex.libv3.ui.base.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import melnevex.library.R;

public class InflatedLayout extends LinearLayout {
	public InflatedLayout(Context context) {
		super(context);
		int layoutResId = R.layout.relativenc;

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true, the inflated views become children of this LinearLayout itself.
		layoutInflater.inflate(layoutResId, this, true);
	}
}
