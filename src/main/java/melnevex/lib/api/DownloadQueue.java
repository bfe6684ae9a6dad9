/*
 * Runs a list of BatchDownloaders one after another on a Handler bound to the thread that built
 * the queue. start moves the first waiting item into slot 0 and starts it; when a downloader
 * reports its slot index finished, the listener refills that slot with the next waiting item, or
 * tells the DownloadQueueListener once nothing waits or runs. stop cancels everything and drops a
 * start not yet run. Any failed downloader clears the flag read by isAllOk.
 */
package melnevex.lib.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {
	
	/**
	 * Downloaders started and not yet reported finished; stop cancels these.
	 */
	private List<BatchDownloader> pending = new ArrayList<BatchDownloader>();
	/**
	 * Maps a slot index to its downloader; the index given to each downloader comes back in
	 * onIndexFinished.
	 */
	private BatchDownloader[] slots = new BatchDownloader[3];
	/**
	 * Downloaders still waiting to start; the constructor keeps the caller's list itself, so
	 * removals here change that list.
	 */
	private List<BatchDownloader> allOk;
	private DownloadQueueListener listener;
	private boolean running;
	
	private Handler handler = new Handler();
	private Runnable startTask;
	private Context context;
	
	public boolean isAllOk() {
		return allOk2;
	}

	private boolean allOk2 = true;
	private IndexFinishListener finishListener = new IndexFinishListener() {
		
		@Override
		public synchronized void onIndexFinished(int index) {
			Log.d("TDoe.Download", "on finish Main [ " + index+" ]");
			BatchDownloader finished = slots[index];
			if(!finished.isSuccess()){
				allOk2 = false;
			}
			if (!running)
				return;
			
			pending.remove(finished);
			if (allOk.size() == 0 && pending.size() == 0){
				
				// setListener must have been called before the last download reports, since
				// listener is used here without a null check.
				listener.onComplete();
			} else if (allOk.size() > 0) {
				final BatchDownloader next = allOk.remove(0);
				slots[index] = next;
				pending.add(next);
				next.setIndexListener(this,index);
				handler.post(new Runnable() {
					// A downloader whose parts are all done is resumed instead of started afresh.
					public void run() {
						if (next.isAllDone())
							next.resume();
						else
							next.start2(context);
					}
				});
			}
		}
	};
	
	public DownloadQueue(List<BatchDownloader> downloadList) {
		allOk = downloadList;
		Log.d("TDoe.Download", "prepare queue " + allOk.size());
	}
	
	public void start(Context context) {
		this.context = context;
		running = true;
		
		startTask = new Runnable() {
			
			@Override
			public void run() {
				int remain = allOk.size();
				// The i < 1 bound starts only one downloader; the rest start one at a time from
				// onIndexFinished, reusing slot 0.
				for (int i = 0; i < remain && i < 1; i++) {
					Log.d("TDoe.Download", "start ["+i+"]");
					BatchDownloader request = allOk.remove(0);
					slots[i] = request;
					pending.add(request);
					request.setIndexListener(finishListener, i);

					request.start2(DownloadQueue.this.context);
				}
			}
		};
		
		handler.post(startTask);
	}
	
	public void stop() {
		Log.d("TDoe.Stop.Request","QfileReuest");
		running = false;
		allOk.clear();
		for (BatchDownloader request: pending) {
			request.cancel();
		}
		pending.clear();
		handler.removeCallbacks(startTask);
	}
	
	public void setListener(DownloadQueueListener listener) {
		this.listener = listener;
	}
}
