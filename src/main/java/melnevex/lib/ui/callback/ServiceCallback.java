package melnevex.lib.ui.callback;

/**
 * What measuring the space the downloads use reports (StorageManager.measureSize): onStarted when
 * it begins, onSizeMeasured with the bytes used, onFailed when it could not measure. A callback
 * overrides what it needs.
 */
public interface ServiceCallback {

    default void onStarted() {
    }

    default void onSizeMeasured(long bytes) {
    }

    default void onFailed() {
    }
}
