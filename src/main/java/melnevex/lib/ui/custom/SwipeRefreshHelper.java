package melnevex.lib.ui.custom;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Binds a pull-to-reload layout to its listener and switches its spinner and its gesture.
 */
public class SwipeRefreshHelper {

    private final SwipeRefreshLayout swipeLayout;

    public SwipeRefreshHelper(Context context, SwipeRefreshLayout swipeLayout, OnRefreshListener listener) {
        this.swipeLayout = swipeLayout;
        swipeLayout.setOnRefreshListener(listener);
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    /** Shows or hides the spinner; posted, so it also works before the layout is measured. */
    public void setRefreshing(final boolean refreshing) {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(refreshing);
            }
        });
    }

    public void setActive(boolean active) {
        setRefreshing(active);
    }

    /** Turns the pull gesture on or off. */
    public void setRefreshEnabled(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }
}
