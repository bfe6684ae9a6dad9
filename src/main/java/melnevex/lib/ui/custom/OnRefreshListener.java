package melnevex.lib.ui.custom;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Called when a list is pulled down to reload; SwipeRefreshHelper hands it to its layout.
 */
public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
}
