package com.cytedex.comic.ui.activity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A result that one thread sets once and another waits for, e.g. the cover palette generated in
 * the background and applied by a thread that waits at most a given time for it.
 */
public class ResultFuture<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Written before the latch opens, so a thread released by get reads this value; null is
     * returned as is if null was set.
     */
    private volatile T result;

    public static <T> ResultFuture<T> create() {
        return new ResultFuture<>();
    }

    /**
     * Completes the future and wakes the waiting threads; only the first call counts.
     */
    public synchronized void set(T result) {
        // set is synchronized, so two callers cannot both pass this check; a later call leaves the
        // first result in place.
        if (latch.getCount() == 0) {
            return;
        }
        this.result = result;
        latch.countDown();
    }

    /**
     * Waits up to the given time for the result and throws TimeoutException if it has not been set
     * by then.
     */
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // A timeout of zero or less checks once and does not wait.
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return result;
    }
}
