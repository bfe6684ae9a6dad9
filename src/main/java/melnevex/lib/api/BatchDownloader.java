/*
 * Fetches a file list through a source request, then downloads each listed file with a TaskQueue
 * of FileDownloader tasks and moves each successful download to its final place. onStart hooks the
 * source's result, and that result builds and starts the queue; when the queue stops, the batch
 * result is posted and the index listener is told. Page mode, the observer and the progress
 * callback are read when each downloader is built, so they must be set before the list arrives.
 */
package melnevex.lib.api;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import melnevex.lib.BookFileUtils;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.data.FileInfo;
import melnevex.lib.ui.interactive.FileSelectListener;

public class BatchDownloader extends AsyncRequest<List<FileInfo>> {
	private File dir;
	private int assetIndex;
	
	private AsyncRequest<List<FileInfo>> source;
	private boolean started = true;
	/**
	 * Starts true; set to the queue's completion state when it stops, or false when the list
	 * request fails. isSuccess returns it.
	 */
	private boolean ok = true;
	private TaskQueue batch;
	private boolean pageMode, succeeded, paused;
	private ProgressListener callback;
	private FileSelectListener observer;
	
	public BatchDownloader(AsyncRequest<List<FileInfo>> source, File dir, String placeName, int assetIndex) {
		this.source = source;
		this.dir = dir;
		this.assetIndex = assetIndex;
	}

	public boolean isSuccess() {
		return ok;
	}
	
	public void stop() {
		paused = true;
	}
	public void enablePageMode() {
		pageMode = true;
	}
	
	public void setObserver(FileSelectListener observer) {
		this.observer = observer;
	}
	
	/**
	 * Queries whether the file list was loaded successfully.
	 * 
	 * @return true, once the source request has returned the file list.
	 */
	public boolean isAllDone() {
		return this.succeeded;
	}

	/**
	 * Sets a listener notified when the batch starts and when each file download finishes.
	 * 
	 * @param callback A listener object for receiving download state.
	 */
	public void setStateListener(StateListener callback) {
		this.stateListener = callback;
	}
	
	public void setCallback(ProgressListener callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onStart() {
		if (stateListener != null) {
			stateListener.onStart();
		}
		// The listener is attached before the source is started, so the list result always has a
		// receiver.
		this.source.setListener(new ResultCallback<List<FileInfo>>() {
			@Override
			public void onResult(RequestResult<List<FileInfo>> response) {
				if (response.isSuccess()) {
					succeeded = true;
					final List<FileInfo> files = response.getValue();
					int total = files.size();
					List<FileDownloader> tasks = new ArrayList<FileDownloader>();
					List<File> downloaded = new ArrayList<File>();
					// One FileDownloader per listed file, in list order.
					for (int i = 0; i < total; i++) {
						FileInfo file = files.get(i);
						tasks.add(createDownloader(files.get(i)));
					}
					
					// An empty list builds no queue and posts success at once.
					if (tasks.size() > 0) {
						batch = new TaskQueue(tasks);
						batch.setListener(new TaskQueueListener() {
							
							@Override
							public void onStop() {
								started = true;
								ok = batch.isComplete();
								// Blocks the queue's thread until the latch inside the posted
								// LatchResult is counted down, so the index listener only hears of
								// the finish after that.
								CountDownLatch latch = new CountDownLatch(1);
								postResult(new LatchResult(files, "", ok, latch));
								try {
									latch.await();
								}
								catch (InterruptedException e) {}
								
								if(listener3 != null) {
									listener3.onIndexFinished(fileIndex);
								}
							}
						});
						batch.start(context);
					}
					else {
						postResult(RequestResult.ofSuccess(files, ""));
						if(listener3 != null) {
							listener3.onIndexFinished(fileIndex);
						}
					}
				}
				else {
					// A failed list request posts a failed result with a null value.
					ok = false;
					started = true;
					RequestResult<List<FileInfo>> error = new RequestResult<List<FileInfo>>(null, "", false);
					postResult(error);
					listener3.onIndexFinished(fileIndex);
				}
				
				
			}
		});
		postRunnable(new Runnable() {
			
			@Override
			public void run() {
				source.start2(context);
			}
		});
	}

	/**
	 * Has no effect until the list has arrived and the queue exists.
	 */
	public void resume() {
		if(batch != null) {
			batch.restart();
		}
	}

	@Override
	protected void onCancel() {
		if (batch != null) {
			batch.stop();
		}
	}

	private IndexFinishListener listener3;
	private int fileIndex;
	public void setIndexListener(IndexFinishListener listener, int index) {
		this.fileIndex =index;
		this.listener3 = listener;
	}

	private boolean hasNoExtension(FileInfo file) {
		// Example: id "cover" gives true and "a.png" gives false; the result is passed to
		// FileDownloader as its unzip flag.
		return file.getFileId().indexOf('.') > -1 ? false : true;
	}
	
	private FileDownloader createDownloader(final FileInfo info) {
		File sdir = dir;
		ProgressListener cb = callback;
		
		// In page mode the temp download goes under dir itself; otherwise it goes under dir's
		// parent.
		File tdir = pageMode ? sdir : sdir.getParentFile();
		
		FileDownloader op = new FileDownloader(info.getPrimaryUrl(), tdir, info.getFileId(), cb, hasNoExtension(info));

		op.setListener(new ResultCallback<File>() {
			
			@Override
			public void onResult(RequestResult<File> result) {
				if (result.isSuccess()) {
					saveFile(info, result.getValue());
				}
				if(stateListener != null) {
					stateListener.onFinished(result.isSuccess());
				}
			}
		});
		return op;
	}

	/**
	 * Runs only for successful downloads. Page mode renames the temp file to "page_<id>.ob" inside
	 * dir and hands the updated FileInfo to the observer; ids with a dot go to an asset file under
	 * dir's parent, for assetIndex; other ids are renamed to dir's own path.
	 */
	private void saveFile(FileInfo file, File originFile) {
		String filename = file.getFileId();
		
		if (pageMode) {
			File pageFile = new File(dir, "page_" + filename + ".ob");
			if (!isWithin(dir, pageFile)) {
				return;
			}
			if (originFile.renameTo(pageFile)) {
				file.setFilePath(pageFile.getPath());
				observer.onFileSelected(file);
			}
			return;
		}
		
		if (filename.indexOf('.') > -1) {
			File xFile = BookFileUtils.interactiveAssetFile(dir.getParentFile(), filename, assetIndex);
			if (isWithin(dir.getParentFile(), xFile)) {
				originFile.renameTo(xFile);
			}
		}
		else {
			if (originFile.renameTo(dir)) {
				file.setFilePath(dir.getPath());
			}
		}
	}

	/**
	 * A separator is appended so a sibling does not pass. Example: base /a/b gives "/a/b/", so
	 * /a/bc/x fails and /a/b/x passes. Canonical paths resolve "..", and an I/O error counts as
	 * outside.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e) {
			return false;
		}
	}

	public interface StateListener {
		void onStart();
		void onFinished(boolean success);
	}
	private StateListener stateListener;
}
