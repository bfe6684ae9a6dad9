/*
 * Downloads one URL into a "temp" folder under the target directory, on a static pool of three
 * threads shared by all instances. When a partial temp file exists, a Range request asks for only
 * the missing bytes. Results go out through postResult and the TaskQueue callback, and progress is
 * forwarded both to the caller and to the CacheManager tracker for the source item. onCancel
 * closes the stream, deletes the temp file and interrupts the task.
 */
package melnevex.lib.api;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.BookFileUtils;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.cache.CacheManager;
import melnevex.lib.content.ContentItem;
import melnevex.lib.logging.AppLog;

/**
 * Downloads a file into a temp folder under the target directory, resuming a partial download when possible.
 * 
 */
public class FileDownloader extends AsyncRequest<File> {
	private boolean unzip;
	private URL url;
	private File dir;
	private String fileName;
	
	private File tempFile;
	
	private boolean cancelled;
	/**
	 * progressCallback wraps callback; it is null when no callback is given.
	 */
	private ProgressListener callback, progressCallback;
	private boolean done = true;
	private boolean success = true;
	private ContentItem source;
	
	public FileDownloader(String urlPath, File dir, String fileName, ProgressListener callback, boolean unzip) {
		this.unzip = unzip;
		try {
			if (urlPath != null) {
				url = new URL(urlPath);
			}
			this.dir = dir;
			this.fileName = fileName;
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Runs after dir and fileName are set, since it builds the path from them.
		tempFile = createTempFile();
		this.callback = callback;
		if (this.callback != null) {
			progressCallback = new ProgressListener() {

				@Override
				public void onStatus(int contentSize) {
					// After cancel, progress reports are dropped, so neither the tracker nor the
					// caller sees them.
					if(cancelled) return;
					CacheManager.getInstance().getTracker(source).setMax(contentSize);
					callback.onStatus(contentSize);
				}

				@Override
				public void onProgress(int progress) {
					if(cancelled) return;
					CacheManager.getInstance().getTracker(source).setProgress(progress);
					callback.onProgress(progress);
				}

				@Override
				public void onDone() {
					if(cancelled) return;
					callback.onDone();
				}
			};
		}

	}

	/**
	 * Indicates whether the download succeeded.
	 * 
	 * @return false, once the download has failed; otherwise true.
	 */
	public boolean isSuccess() {
		return success;
	}
	
	public void setSource(ContentItem source) {
		this.source = source;
	}
	
	private InputStream stream;
	private HttpURLConnection connection;
	private Future<?> future;
	@Override
	protected void onStart() {
		done = false;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					if (url != null) {
						int offset = 0;
						connection = (HttpURLConnection) (url.openConnection());
						// Example: a 1000-byte temp file sends "Range: bytes=1000-". Files named
						// like book.zip are deleted and fetched whole instead.
						if(tempFile.exists()) {
							if(fileName.contains("book.zip")) {
								tempFile.delete();
							} else {
								offset = (int) tempFile.length();
								connection.setRequestProperty("Range", "bytes=" + offset + "-");
							}
						}
						int response = connection.getResponseCode();
						if (response == 200 || response == 206) {
							stream = connection.getInputStream();
							if(progressCallback != null)
								progressCallback.onStatus(connection.getContentLength());
							// Append only when the server resumes (206 with offset > 0). Otherwise any
							// old bytes are overwritten.
							FileOutputStream fos = new FileOutputStream(tempFile, response == 206 && offset > 0 ? true : false);
							BookFileUtils.copyStream(fos, stream, progressCallback, unzip, false);
							connection.disconnect();
							done = true;
							// If the request stopped while copying, success is cleared and no
							// result is posted.
							if (!isRequesting()) {
								success = false;
								return;
							} else {
								AppLog.debug("Rhea.CheckDownload", "isscucess" + success);
								postResult(RequestResult.ofSuccess(tempFile, "success"));
								if (listener2 != null) {
									listener2.onTaskFinished(FileDownloader.this);
								}
								return;
							}
						} else if (response == 416) {
							connection.disconnect();
							if (!isRequesting()) {
								success = false;
								return;
							}
							done = true;
							postResult(RequestResult.ofSuccess(tempFile, "oldtemp"));
							AppLog.debug("Rhea.CheckDownload", "isscucess" + success);
							if (listener2 != null) {
								listener2.onTaskFinished(FileDownloader.this);
							}
							return;
						} else if (response == 404) {
							connection.disconnect();
							success = false;
							AppLog.debug("Rhea.CheckDownload", "isscucess" + success);

						}
					}
				}
				catch (Exception ex) {
					// A failed book.zip download is deleted so the next attempt does not resume
					// from it.
					if(fileName.contains("book.zip")){
						tempFile.delete(); 
					}
					success = false;
					done = true;
					AppLog.debug("Rhea.CheckDownload", "isscucess" + success);
					RequestResult<File> error = RequestResult.ofError("Error Connection");
					postResult(error);
					if (listener2 != null) {
						listener2.onTaskFinished(FileDownloader.this);
					}
					ex.printStackTrace();
					return;
				}
				// Reached for a null URL, 404 or any other status: posts "Error Connection" and
				// notifies the queue.
				success = false;
				AppLog.debug("Rhea.CheckDownload", "isscucess" + success);
				done = true;
				RequestResult<File> error = RequestResult.ofError("Error Connection");
				postResult(error);
				if (listener2 != null) {
					listener2.onTaskFinished(FileDownloader.this);
				}
			}
		};
		future = pool.submit(task);
	}

	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	
	/**
	 * Interrupts running downloads and replaces the pool, so later starts still have threads.
	 */
	public static void shutdownPool() {
		pool.shutdownNow();
		pool = Executors.newFixedThreadPool(3);
	}
	
	@Override
	protected void onCancel() {
		AppLog.debug("uuu.epub", "Download Cancelling");
		// Repeat cancels return early once the cancelled flag is set.
		if(cancelled ) return;
		if(isRequesting()) {
			cancelled = true;
		}
		// Closing and disconnecting run on an AsyncTask background thread, off the calling thread;
		// the temp file is deleted even if closing fails.
		new AsyncTask<HttpURLConnection, Void, Void>(){
			File file = tempFile;
			@Override
			protected Void doInBackground(HttpURLConnection... params) {
				try {
					stream.close();
					connection.disconnect();
					AppLog.debug("uuu.epub", "Download success disconnect");
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.debug("uuu.epub", "Download failt disconnect");
				}finally {
					if (file != null) {
						file.delete();
					}
				}
				return null;
			}
		}.execute(connection);
		if (future != null) {
			AppLog.debug("uuu.epub", "Download future not null");
			future.cancel(true);
			future = null;
		}
	}

	@Override
	protected void onComplete() {
		future = null;
	}

	private TaskQueue.TaskCallback listener2;

	public void setTaskCallback(TaskQueue.TaskCallback listener) {
		this.listener2 = listener;
	}

	/**
	 * Example: fileName "../x" resolves outside dir/temp, so null is returned and url is cleared,
	 * which makes onStart post an error.
	 */
	private File createTempFile() {
		File tmpDir = new File(dir, "temp");
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		File file = new File(tmpDir, fileName);
		if (!isWithin(tmpDir, file)) {
			url = null;
			return null;
		}
		return file;
	}

	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e) {
			return false;
		}
	}
}
