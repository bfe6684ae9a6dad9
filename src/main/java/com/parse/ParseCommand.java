package com.parse;

import android.util.SparseArray;

import bolts.Task;

import java.util.concurrent.Semaphore;

/**
 * An abstract single command.
 */
abstract class ParseCommand
{
    /***
     * Whether this command is ready to execute.
     */
    private boolean ready;

    private LockSet locks;

    public void setReady( boolean ready ) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Does nothing when no lock set is attached.
     */
    protected void releaseLock( int index ) {
        if ( locks!=null ) {
            locks.release(index);
        }
    }

    /***
     * Executes the command.
     */
    public abstract Task<Object> execute(final Request request, final Decoder decoder);

    Task<Object> execute(final Session session, final Options options) {
        // By default this completes at once with a null result.
        return Task.forResult(null);
    }

    void releaseDefaultLocks()
    {
        if ( locks!=null )
        {
            // Releases the default locks in the order 3, 1, 5.
            locks.release(3);
            locks.release(1);
            locks.release(5);
        }
    }

    /***
     * Semaphores addressed by integer lock ids.
     */
    public static class LockSet
    {
        private final SparseArray<Semaphore> semaphores = new SparseArray<Semaphore>();

        /**
         * An id's semaphore is made, with no permits, on its first release.
         */
        public void release( int i ) {
            Semaphore semaphore = semaphores.get( i );
            if ( semaphore==null ) {
                semaphore = new Semaphore( 0 );
                semaphores.put( i, semaphore );
            }
            semaphore.release();
        }
    }
}
