/*
 * Starts a batch of FileDownloaders all at once and calls TaskQueueListener.onStop when the last
 * running one reports back. Every downloader gets the shared callback, which drops it from the
 * running list and records any failure in the flag read by isComplete. stop cancels waiting and
 * running downloads, keeps them for restart and shuts down the downloader pool; restart starts
 * those kept downloads again with the saved context.
 */
package melnevex.lib.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
	interface TaskCallback {
		void onTaskFinished(FileDownloader task);
	}
	
	/**
	 * Downloaders not yet started; the constructor keeps the caller's list itself, so start
	 * empties that list.
	 */
	private List<FileDownloader> isComplete = new ArrayList<FileDownloader>();
	private List<FileDownloader> running = new ArrayList<FileDownloader>();
	/**
	 * Downloaders cancelled by stop, which restart starts again.
	 */
	private List<FileDownloader> finished = new ArrayList<FileDownloader>();
	/**
	 * Cleared by any failed download and never set back to true, not even by restart.
	 */
	private boolean complete = true;
	private TaskQueueListener listener;
	private Context context;
	
	private TaskCallback callback = new TaskCallback() {
		
		@Override
		public synchronized void onTaskFinished(FileDownloader task) {
			if (!task.isSuccess())
				complete = false;
			
			// The last running download empties both lists and tells the listener; with no
			// listener set the end passes silently.
			if (running.size() == 1) {
				running.remove(task);
				isComplete.clear();
				running.clear();
				if (listener != null) {
					listener.onStop();
				}
			} else {
				running.remove(task);
			}
		};
	};
	
	public TaskQueue(List<FileDownloader> task) {
		isComplete = task;
	}
	
	public boolean isComplete() {
		return complete;
	}
	
	public void stop() {
		Log.d("TDoe.Stop.Request","QfileDownload");
		int size = isComplete.size();
		for (int i = 0; i < size; i++) {
			FileDownloader request = isComplete.remove(0);
			request.cancel();
			finished.add(request);
		}
		isComplete.clear();
		for (FileDownloader request : new ArrayList<FileDownloader>(running)) {
			request.cancel();
			finished.add(request);
		}
		FileDownloader.shutdownPool();
	}
	
	public void start(Context context) {
		this.context = context;
		
		// Held by the callback too: a download that ends while the others are still being started
		// is counted once all of them run, not taken for the last one (which clears the list).
		synchronized (callback) {
			int size = isComplete.size();
			for (int i = 0; i < size; i++) {
				FileDownloader request = isComplete.remove(0);
				request.setTaskCallback(callback);
				running.add(request);
				request.start2(context);
			}
		}
	}
	
	public void restart(){
		// Only downloads that stop cancelled are started again, with the context from the last
		// start call; calling restart before start passes a null context.
		isComplete = new ArrayList<FileDownloader>(finished);
		start(context);
	}
	
	public void setListener(TaskQueueListener listener) {
		this.listener = listener;
	}
}
