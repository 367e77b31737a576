package com.zenbefen.android.widget.dashboard.views.graph;

import java.util.concurrent.locks.AbstractQueuedSynchronizer;

/**
 * Latch whose count can rise as well as fall; await() blocks while the count is above zero, and
 * increment() can arm it again after it has reached zero.
 */
public class CountingLatch {

    private final Sync sync;

    /**
     * Constructs a {@code CountingLatch} initialized with the given count.
     *
     * @param count the initial count
     */
    public CountingLatch(int count) {
        sync = new Sync(count);
    }

    /**
     * Causes the current thread to wait until the count reaches zero.
     *
     * @throws InterruptedException if the current thread is interrupted
     *                              while waiting
     */
    public void await() throws InterruptedException {
        sync.acquireSharedInterruptibly(1);
    }

    /**
     * Increments the count of the latch
     */
    public void increment() {
        sync.increment();
    }

    /**
     * Decrements the count of the latch
     */
    public void release() {
        sync.releaseShared(1);
    }

    /**
     * Returns a string identifying this latch, as well as its state.
     * The state, in brackets, includes the String {@code "Count ="}
     * followed by the current count.
     *
     * @return a string identifying this latch, as well as its state
     */
    @Override
    public String toString() {
        return super.toString() + "[Count = " + sync.getCount() + "]";
    }

    /**
     * Synchronization control For CountingLatch.
     */
    private static final class Sync extends AbstractQueuedSynchronizer {

        Sync(int count) {
            setState(count);
        }

        int getCount() {
            return getState();
        }

        @Override
        protected int tryAcquireShared(int acquires) {
            // Any count above zero makes waiters block; a positive result lets every shared waiter
            // through once the count is zero.
            return (getState() == 0) ? 1 : -1;
        }

        protected int increment() {
            // Compare-and-set retry loop, so concurrent increments are never lost.
            for (; ; ) {
                int c = getState();
                int nextc = c + 1;
                if (compareAndSetState(c, nextc)) {
                    return 1;
                }
            }
        }

        @Override
        protected boolean tryReleaseShared(int releases) {
            // Decrement count; signal when transition to zero
            for (; ; ) {
                int c = getState();
                // A release at zero changes nothing, so the count never goes negative.
                if (c == 0) {
                    return false;
                }
                int nextc = c - 1;
                if (compareAndSetState(c, nextc)) {
                    // Only the 1 -> 0 transition wakes the waiters.
                    return nextc == 0;
                }
            }
        }
    }

}
