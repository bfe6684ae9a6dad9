/*
 * A single callback that a tab gets after its page finishes loading.
 */
package melnevex.libv3.listener;

/**
 * Told when a page has finished loading, so its tab can refresh its own state.
 */
public interface RefreshListener {
    void onRefresh();
}
