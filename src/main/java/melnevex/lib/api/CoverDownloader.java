/*
 * Downloads one image as a byte array on a static pool of three threads, shared by all instances.
 * onStart submits the task and keeps its Future so onCancel can interrupt it. A 200 response is
 * read fully, with progress reports, and the bytes are posted through the DownloadManager handler,
 * followed by the item callback. A null URL, a non-200 status or any exception falls through to an
 * "Error Connection" result.
 */
package melnevex.lib.api;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.BookFileUtils;
import melnevex.lib.DownloadManager;
import melnevex.lib.data.listener.ProgressListener;

public class CoverDownloader extends AsyncRequest<byte[]> {
	private URL url;
	private ProgressListener progressCallback;
	private boolean done = true;
	/**
	 * Holds this, so the anonymous runnables can hand the downloader itself to the item callback.
	 */
	private CoverDownloader self;
	private boolean decodeUrl;
	@Override
	protected void onStart() {
		done = false;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					if (url != null) {
						
						if (decodeUrl) {
							
							// Rebuilds the URL from protocol, host and path only, so any port,
							// query or fragment is dropped before decoding.
							String path = URLDecoder.decode(url.getProtocol()+"://"+url.getHost()+url.getPath());
							url = new URL(path);
						}
						
						HttpURLConnection connection = (HttpURLConnection) (url.openConnection());
						int response = connection.getResponseCode();
						if (response == 200) {
							InputStream stream = connection.getInputStream();
							if(progressCallback != null)
								progressCallback.onStatus(connection.getContentLength());
							final byte[] bytes = BookFileUtils.readAllBytesWithProgress(stream, progressCallback);
							stream.close();
							connection.disconnect();
							done = true;
							DownloadManager.getInstance().getHandler().post(new Runnable() {

								@Override
								public void run() {
									postResult(RequestResult.ofSuccess(bytes, "coversuccess"));

									if (listener4 != null) {
										postRunnable(new Runnable() {
											
											@Override
											public void run() {
												listener4.onResult(self);
											}
										});
									}
								}
							});
							// Returns so the error path below runs only on failure.
							return;
						}
						else {
							connection.disconnect();
						}
					}
					
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				done = true;
				RequestResult<byte[]> error = RequestResult.ofError("Error Connection");
				postResult(error);
				listener4.onResult(self);
			}
		};
		future = pool.submit(task);
	}

	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	
	private Future<?> future;
	
	public CoverDownloader(String urlPath, boolean decodeUrl) {
		this(urlPath, decodeUrl, null);
	}

	public CoverDownloader(String urlPath, boolean decodeUrl, ProgressListener callback) {
		this.decodeUrl = decodeUrl;
		try {
			// A malformed URL leaves url null, which onStart turns into an error result.
			url = new URL(urlPath);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		self = this;
		progressCallback = callback;
	}

	@Override
	protected void onCancel() {
		future.cancel(true);
		future = null;
	}

	@Override
	protected void onComplete() {
		future = null;
	}

	private ItemCallback listener4;
	
	public void setItemCallback(ItemCallback listener) {
		this.listener4 = listener;
	}
}
