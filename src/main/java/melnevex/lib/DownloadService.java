/*
 * Process-wide singleton queue of issue downloads. enqueue adds a Task, and processNext moves the
 * head of waiting into current, marks it RUNNING and calls its loader's start. The loader later
 * calls notifyLoadFinished, which comes back to processNext. All queue methods lock the singleton,
 * and processNext calls start while holding that lock. Java monitors are reentrant, so a loader
 * that finishes inside start can call processNext again on the same thread.
 */
package melnevex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.content.ContentItem;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.v3.config.LibraryManager;

/**
 * The queue of issue downloads. One item's loader runs at a time; when it finishes it calls
 * processNext and the next waiting item starts. An item asked for first (an audio book about to
 * play) goes to the head of the queue.
 */
public class DownloadService {

    /** Told when a file download of an issue ends; its readiness counts as completion. */
    public interface CompletionListener extends DownloadListener {
        void onComplete();

        void onCancel();

        @Override
        default void onReady() {
            // Gives CompletionListener users the onReady call through onComplete, so they
            // implement only onComplete and onCancel.
            onComplete();
        }
    }

    /** Told when the downloaded issue is ready to open. */
    public interface DownloadListener {
        void onReady();
    }

    public enum Status {
        WAITING, RUNNING
    }

    /** One queued issue and its loader. */
    public static class Task {
        private final ContentItem item;
        /**
         * A task stays WAITING until processNext takes it; nothing sets it back.
         */
        private Status status = Status.WAITING;

        Task(ContentItem item) {
            this.item = item;
        }

        public BaseContentLoader getLoader() {
            // The loader is the item's metadata, so removing or replacing that metadata changes
            // which loader the task runs.
            return item.getMetadata();
        }

        public Issue getCurrentIssue() {
            return getLoader().getIssue();
        }

        public Status getStatus() {
            return status;
        }
    }

    private static DownloadService instance;

    private final List<Task> waiting = new ArrayList<>();
    private Task current;

    public static synchronized DownloadService getInstance() {
        if (instance == null) {
            instance = new DownloadService();
        }
        return instance;
    }

    /** Queues the item; with first set it goes ahead of the waiting ones. Starts it when idle. */
    public synchronized void enqueue(ContentItem item, boolean first) {
        Task task = new Task(item);
        if (first) {
            // Each first item goes to index 0, so the latest one leads: enqueue A first, then B
            // first, gives B, A.
            waiting.add(0, task);
        } else {
            waiting.add(task);
        }
        // Nothing starts while another item runs; the new task waits for the running loader to
        // call processNext.
        if (current == null) {
            processNext();
        }
    }

    public void addTask(ContentItem item, boolean first) {
        enqueue(item, first);
    }

    /** Starts the queue if nothing is running, e.g. after several items were queued at once. */
    public synchronized void startPending() {
        if (current == null) {
            processNext();
        }
    }

    /** The running item is done: the next waiting one starts. */
    public synchronized void processNext() {
        // current is cleared before the empty check, so an empty queue leaves the service idle and
        // the next enqueue starts at once.
        current = null;
        if (waiting.isEmpty()) {
            return;
        }
        current = waiting.remove(0);
        current.status = Status.RUNNING;
        // false is passed as the immersiveMode flag; the base loader ignores it.
        current.getLoader().start(false);
    }

    /**
     * Takes the item (found by its issue) off the queue. When it is the running one and
     * startNext is set, the next waiting item starts.
     */
    public synchronized void removeItem(ContentItem item, boolean startNext) {
        Iterator<Task> it = waiting.iterator();
        while (it.hasNext()) {
            // Every matching task is removed, so an issue queued twice leaves the queue entirely.
            if (same(it.next().item, item)) {
                it.remove();
            }
        }
        if (current != null && same(current.item, item)) {
            // Without startNext the queue stays idle until enqueue or startPending runs
            // processNext.
            current = null;
            if (startNext) {
                processNext();
            }
        }
    }

    public void remove(ContentItem item, boolean startNext) {
        removeItem(item, startNext);
    }

    public void removeTask(ContentItem item, boolean startNext) {
        removeItem(item, startNext);
    }

    /** Empties the queue; the running loader finishes on its own but starts nothing after it. */
    public synchronized void stopAll() {
        // With current cleared, the next enqueue starts its item at once, even while the old
        // loader is still running.
        waiting.clear();
        current = null;
    }

    public void cancelDownloads() {
        stopAll();
    }

    public synchronized Task getCurrent() {
        return current;
    }

    public Task getCurrentTask() {
        return getCurrent();
    }

    /** This service while an item is running, else null. */
    public synchronized DownloadService getDownloader() {
        return current == null ? null : this;
    }

    public synchronized Task getActiveViewer() {
        return current;
    }

    /** Shows the message as a toast, from any thread. */
    public void show(final String message) {
        // The context comes from LibraryManager; if it has none yet, the message is dropped.
        final Context context = LibraryManager.getDefault().getAppContext();
        if (context == null || message == null) {
            return;
        }
        // Posting to the main looper lets background loaders call this; a toast must be shown from
        // a thread with a looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static boolean same(ContentItem a, ContentItem b) {
        // Items match if they are equal or their loaders' issues share a non-null issue code. A
        // missing loader, issue or code on either side means no match unless equals holds.
        if (a.equals(b)) {
            return true;
        }
        Issue left = a.getMetadata() == null ? null : a.getMetadata().getIssue();
        Issue right = b.getMetadata() == null ? null : b.getMetadata().getIssue();
        return left != null && right != null && left.getIssueCode() != null
                && left.getIssueCode().equals(right.getIssueCode());
    }
}
