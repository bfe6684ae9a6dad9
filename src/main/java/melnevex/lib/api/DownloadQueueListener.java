/*
 * Callback for a DownloadQueue once no downloader waits or runs any more.
 */
package melnevex.lib.api;

public interface DownloadQueueListener {	
	void onComplete();
}
