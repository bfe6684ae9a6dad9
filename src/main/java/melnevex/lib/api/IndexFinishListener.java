/*
 * Callback a downloader uses to report that the work in its slot index has ended.
 */
package melnevex.lib.api;

public interface IndexFinishListener {
	void onIndexFinished(int index);
}
