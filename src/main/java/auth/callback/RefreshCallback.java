/*
 * Lets one result reach whichever of three method names a listener overrides.
 */
package auth.callback;

/**
 * Told once a refresh of the user's library (or a return that refreshes it) has finished.
 * Implementations override the one name they use; onRefresh, which the shelf calls, passes the
 * result on to the other two.
 */
public interface RefreshCallback {

    /**
     * onComplete runs before onRefreshed; an implementation that overrides onRefresh replaces this
     * chain.
     */
    default void onRefresh(boolean success) {
        onComplete(success);
        onRefreshed(success);
    }

    default void onComplete(boolean success) {
    }

    default void onRefreshed(boolean success) {
    }
}
