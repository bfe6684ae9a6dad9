/*
 * Callback that hands back a CoverDownloader once its result is ready.
 */
package melnevex.lib.api;

public interface ItemCallback {
	void onResult(CoverDownloader future);
}
