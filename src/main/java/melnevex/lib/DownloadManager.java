/*
 * Process-wide singleton that holds the file-work handler and the last loader registered through
 * enqueue. getCurrentLoader asks DownloadService first and uses its own field only when the
 * service has no running task. The stop methods and refreshQueue only forward to DownloadService
 * and the loader, so the queue itself lives entirely in DownloadService.
 */
package melnevex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Keeps the loader whose issue is being loaded right now, so the shelves can show its progress,
 * and the handler the loaders run their file work on (unpacking, reading books). The queue of
 * waiting issues is DownloadService's; this class asks it for the running item.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private Handler handler;
    private BaseContentLoader currentLoader;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** The handler the loaders use from now on (the auto-download service runs them on its own). */
    public synchronized void init(Context context, Handler handler) {
        // Only the handler is kept; whatever is passed replaces the lazily built one, even after
        // it was created.
        this.handler = handler;
    }

    /** The handler for file work; a background thread of its own unless init gave one. */
    public synchronized Handler getHandler() {
        if (handler == null) {
            // The thread is created on the first call only, and all later file work is posted to
            // it in order.
            HandlerThread thread = new HandlerThread("DownloadManager");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** Makes the loader the current one; the caller has started it. */
    public synchronized void enqueue(BaseContentLoader loader, boolean first) {
        // The loader is only recorded here; it is not queued in DownloadService or started.
        currentLoader = loader;
    }

    /** The loader of the item the download queue runs, else the one last enqueued here. */
    public synchronized BaseContentLoader getCurrentLoader() {
        // The service's running task wins, so a loader recorded here is returned only while the
        // service is idle.
        DownloadService.Task task = DownloadService.getInstance().getCurrentTask();
        if (task != null && task.getLoader() != null) {
            return task.getLoader();
        }
        return currentLoader;
    }

    public BaseContentLoader getActiveLoader() {
        return getCurrentLoader();
    }

    public synchronized void clearCurrentLoader() {
        currentLoader = null;
    }

    /** Stops the loading issue and empties the queue. */
    public void stop() {
        // The loader is read before stopAll, because stopAll clears the service's current task,
        // after which only the locally recorded loader could be found.
        BaseContentLoader loader = getCurrentLoader();
        DownloadService.getInstance().stopAll();
        if (loader != null) {
            loader.stop();
        }
        clearCurrentLoader();
    }

    /** Same as stop: what was loading is dropped and loads again when opened. */
    public void reset() {
        stop();
    }

    /** Starts the waiting items again after the shelf changed (nothing runs while they wait). */
    public void refreshQueue() {
        DownloadService.getInstance().startPending();
    }
}
