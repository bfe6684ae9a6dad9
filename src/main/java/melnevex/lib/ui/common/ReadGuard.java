package melnevex.lib.ui.common;

/**
 * Asked before a downloaded issue is opened in a reader; the reader is not opened when it says no
 * (the shelves say no once the user has cancelled the download).
 */
public interface ReadGuard {

    boolean shouldContinue();
}
