/*
 * Pairs a result with a CountDownLatch, which AsyncRequest counts down when the result is
 * delivered or its queued message is cancelled.
 */
package melnevex.lib.api;

import java.util.concurrent.CountDownLatch;

public class LatchResult<E> extends RequestResult<E> {
    private CountDownLatch latch;
    public LatchResult(E value, String message, boolean success, CountDownLatch latch) {
        super(value, message, success);
        this.latch = latch;
    }
    public CountDownLatch getLatch() {
        return latch;
    }
}
