/*
 * Runs a Task on a background executor and posts its result back to the main looper, where the
 * Callback receives it. Each call to execute takes a new generation number, and deliver checks it
 * against the current number. Only the latest run's result reaches the callback, and cancel works
 * by moving the number on. The Builder only fills in a loader; execute must still be called to
 * start it.
 */
package com.async.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one piece of work off the main thread and hands its result to a callback on the main
 * thread. A loader can be run again; cancel drops the result of the run in progress, so its
 * callback is not called.
 *
 * <pre>
 * new TaskLoader.Builder&lt;Boolean&gt;().setTask(task).setCallback(callback).build().execute();
 * </pre>
 */
public class TaskLoader<T> {

    /**
     * The work. Callers write it under one of three names: call, execute or run; each falls back
     * to the next, so the loader reaches whichever one is written.
     */
    public interface Task<T> {
        /**
         * If a task overrides none of the three methods, its work returns null.
         */
        default T call() {
            return execute();
        }

        default T execute() {
            return run();
        }

        default T run() {
            return null;
        }
    }

    /**
     * Gets the result of the work on the main thread. The loader calls onResult; a callback that
     * is written as onComplete gets it from there.
     */
    public interface Callback<T> {
        default void onResult(T result) {
            onComplete(result);
        }

        default void onComplete(T result) {
        }
    }

    /** A callback that a list hands the item the user picked; the loader's Callback under another name. */
    public interface ItemCallback<T> extends Callback<T> {
    }

    public static class Builder<T> {
        private Task<T> task;
        private Callback<T> callback;
        private Executor executor;

        public Builder<T> setTask(Task<T> task) {
            this.task = task;
            return this;
        }

        public Builder<T> setCallback(Callback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Builder<T> setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public TaskLoader<T> build() {
            TaskLoader<T> loader = new TaskLoader<>();
            loader.setTask(task);
            loader.setCallback(callback);
            if (executor != null) {
                loader.setExecutor(executor);
            }
            return loader;
        }
    }

    /**
     * One pool is shared by every loader; it makes a thread when all are busy and reuses idle
     * ones.
     */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The handler is bound to the main looper, so results land on the main thread whatever thread
     * built the loader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Task<T> task;
    private Callback<T> callback;
    private Executor executor = DEFAULT_EXECUTOR;
    private Future<?> running;
    /** Counts the runs; a result is delivered only when no later run or cancel came after it. */
    private int generation;

    public TaskLoader<T> setTask(Task<T> task) {
        this.task = task;
        return this;
    }

    public TaskLoader<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /** Starts the work; the callback, if any, gets its result on the main thread. */
    public synchronized void execute() {
        if (task == null) {
            return;
        }
        // For example, two calls give runs 1 and 2; when run 1 ends, 1 no longer equals generation
        // 2, so its result is dropped.
        final int run = ++generation;
        // The task is captured now, so a setTask call during the run does not change the work
        // already under way.
        final Task<T> work = task;
        Runnable body = new Runnable() {
            @Override
            public void run() {
                // This runs on the executor's thread; if call throws, nothing is posted and the
                // callback is never called.
                final T result = work.call();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(run, result);
                    }
                });
            }
        };
        if (executor instanceof ExecutorService) {
            running = ((ExecutorService) executor).submit(body);
        } else {
            // A plain Executor returns no Future, so the previous run's Future is cleared and
            // isRunning reports false for this run.
            running = null;
            executor.execute(body);
        }
    }

    /** Same as execute. */
    public void run() {
        execute();
    }

    /** Drops the result of the run in progress; its callback is not called. */
    public synchronized void cancel() {
        // Moving the number on makes deliver drop the pending result, even when the work itself
        // cannot be stopped.
        generation++;
        if (running != null) {
            // Passing false lets a run that has started finish on its thread; only a run that has
            // not started yet is prevented.
            running.cancel(false);
            running = null;
        }
    }

    public synchronized boolean isRunning() {
        // Done means the work has returned; its result may still be waiting in the main queue.
        return running != null && !running.isDone();
    }

    private void deliver(int run, T result) {
        Callback<T> target;
        synchronized (this) {
            if (run != generation) {
                return;
            }
            // The check and the clear happen under the lock, but the callback runs outside it, so
            // other threads calling execute or cancel do not wait on callback code.
            running = null;
            // The callback is read at delivery time, so a callback set after execute still
            // receives the result.
            target = callback;
        }
        if (target != null) {
            target.onResult(result);
        }
    }
}
