/*
 * Runs a one-shot request that goes from Idle to Requesting and then to Finished or Cancelled, and
 * hands one result to a listener on the thread that started it. start2 creates a Handler and calls
 * the subclass's onStart. The subclass later calls postResult from any thread, which queues a
 * Message, and the Handler passes it to deliverResult. cancel removes a queued message and marks
 * the request Cancelled, so a late delivery is dropped. onComplete runs after finishing or
 * cancelling.
 */
package melnevex.lib.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class AsyncRequest<E> {

    public enum RequestState {
        Requesting,
        Idle,
        Cancelled,
        Finished,
    }

    protected ResultCallback<E> listener;
    private boolean aborted;
    private Handler handler;
    /**
     * Set by postResult to reject a second post, and set again in deliverResult.
     */
    private boolean resultPosted;
    protected Context context;
    private RequestState state = RequestState.Idle;
    /**
     * Kept so cancel can remove the queued result and release any waiting latch.
     */
    private Message pendingMessage;

    public boolean isRequesting() {
        return state == RequestState.Requesting;
    }

    public void ignoreResults() {
        aborted = true;
    }

    protected void postRunnable(Runnable r) {
        handler.post(r);
    }

    public final void start2(Context context) {
        if (state == RequestState.Idle) {
            this.context = context;
            state = RequestState.Requesting;
            // Handler(Callback) binds to the calling thread's Looper, so start2 must be called on
            // a thread that has one, and results arrive on that thread.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    deliverResult((RequestResult<E>) msg.obj);
                    // Wake up a thread waiting for this result to be delivered
                    if (msg.obj instanceof LatchResult) {
                        ((LatchResult)msg.obj).getLatch().countDown();
                    }
                    return false;
                }
            });
            onStart();
        }
    }

    protected abstract void onStart();

    public final void cancel() {
        if (state == RequestState.Requesting) {
            onCancel();
            if (pendingMessage != null) {
                // Removes the queued result by its what and obj. Its latch is then counted down so
                // that a thread waiting on it is released and does not block forever.
                handler.removeMessages(pendingMessage.what, pendingMessage.obj);
                if (pendingMessage.obj instanceof LatchResult) {
                    ((LatchResult)pendingMessage.obj).getLatch().countDown();
                }
            }
            resultPosted = false;
            state = RequestState.Cancelled;
            onComplete();
        }
    }

    protected abstract void onCancel();

    private void deliverResult(RequestResult<E> result) {
        // A cancelled request silently drops a late result, while a second delivery or a delivery
        // before start is an error.
        if (state == RequestState.Finished) {
            throw new IllegalStateException("resultFinished more then one");
        } else if (state == RequestState.Idle) {
            throw new IllegalStateException("can't call didFinished before start");
        } else if (state == RequestState.Cancelled) {
            return;
        }
        state = RequestState.Finished;

        if (listener != null) {
            listener.onResult(result);
        }

        resultPosted = true;
        onComplete();
    }

    /**
     * Synchronized so that two threads posting at the same moment cannot both pass the
     * resultPosted check.
     */
    protected synchronized void postResult(RequestResult<E> obj) {
        if (state == RequestState.Idle) {
            throw new IllegalStateException("postResult will finish after request");
        } else if (resultPosted) {
            throw new IllegalStateException("postResult more then one");
        }
        resultPosted = true;

        pendingMessage = new Message();
        pendingMessage.obj = obj;
        handler.sendMessage(pendingMessage);
    }

    protected void onComplete() {
    }

    public void setListener(ResultCallback<E> listener) {
        this.listener = listener;
    }

}
