package melnevex.lib.ui.content;

/**
 * Told how restoring a removed library item ended: onRestored when removed rows were made active
 * again, onCancelled when there was nothing to restore because the item is still in the library.
 */
public interface RestoreCallback {

    void onRestored();

    void onCancelled();
}
