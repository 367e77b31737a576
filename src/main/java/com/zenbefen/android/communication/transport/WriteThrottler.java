package com.zenbefen.android.communication.transport;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds back writes to a pin that arrive too soon after the last one. Only the latest pending
 * action per pin key is kept.
 */
public final class WriteThrottler {

    private final ConcurrentHashMap<FastActionKey, ThrottledWrite> pendingWrites = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<FastActionKey, Long> lastWriteTimes = new ConcurrentHashMap<>();

    private final MainThreadPoster scheduler;
    private final Transport transport;

    private boolean scheduled = false;

    public WriteThrottler(Transport transport, MainThreadPoster scheduler) {
        this.scheduler = scheduler;
        this.transport = transport;
    }

    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            // minFreq starts at 1000 and drops to the smallest pending frequency. Half of it is
            // passed to the scheduler, e.g. frequencies 300 and 500 give 150.
            if (pendingWrites.size() > 0) {
                Enumeration<FastActionKey> keys = pendingWrites.keys();
                int minFreq = 1000;
                while (keys.hasMoreElements()) {
                    FastActionKey actionKey = keys.nextElement();
                    ThrottledWrite throttledWrite = pendingWrites.get(actionKey);
                    Long lastWriteTime = lastWriteTimes.get(actionKey);
                    minFreq = Math.min(minFreq, throttledWrite.frequency);
                    // A pending write goes out once its own frequency has passed since the
                    // last write to that pin, or when that pin has no recorded write. That pin's
                    // time is then restamped.
                    if (lastWriteTime == null ||
                            (System.currentTimeMillis() - lastWriteTime >= throttledWrite.frequency)) {
                        pendingWrites.remove(actionKey);
                        lastWriteTimes.put(actionKey, System.currentTimeMillis());
                        transport.dispatchAction(throttledWrite.action);
                    }
                }
                scheduler.postDelayed(this, minFreq / 2);
            } else {
                // The flag is cleared only when no writes remain pending.
                scheduled = false;
            }
        }
    };

    /**
     * Lets immediate writes through at once. Any other write that comes within
     * the widget's frequency of the previous one for the same pin is held back
     * and sent later by the scheduled task.
     *
     * @param action        action.
     * @param writeFrequencyWidget widget.
     * <p>
     * return true - do not send, false - otherwise.
     */
    public boolean throttleWrite(WriteValueAction action, WriteFrequencyWidget writeFrequencyWidget) {
        FastActionKey actionKey = new FastActionKey(action);
        if (action.isImmediate()) {
            // An immediate write supersedes any held write for the same pin and restarts its
            // timing.
            pendingWrites.remove(actionKey);
            lastWriteTimes.put(actionKey, System.currentTimeMillis());
            if (pendingWrites.size() == 0 && scheduled) {
                scheduler.removeCallbacks(sendTask);
                scheduled = false;
            }
            return false;
        }

        ThrottledWrite throttledWrite = pendingWrites.get(actionKey);
        int frequency = writeFrequencyWidget.getFrequency();
        if (throttledWrite != null) {
            // it's subsequent write. update the data in pending writes map.
            throttledWrite.action = action;
            pendingWrites.put(actionKey, throttledWrite);

            // schedule operation send.
            if (!scheduled) {
                scheduler.postDelayed(sendTask, 100L);
                scheduled = true;
            }

            return true;
        } else {
            // Take a last write at 1000 ms with frequency 200. A write at 1150 or 1200 is held,
            // while one at 1250 is sent and stamped.
            Long lastWriteTime = lastWriteTimes.get(actionKey);
            // no pending write. check whether the last write was within the frequency.
            if (lastWriteTime != null &&
                    (System.currentTimeMillis() - lastWriteTime) <= frequency) {
                pendingWrites.put(actionKey, new ThrottledWrite(action, frequency));

                // schedule operation send.
                if (!scheduled) {
                    scheduler.postDelayed(sendTask, 100L);
                    scheduled = true;
                }

                return true;
            }

            lastWriteTimes.put(actionKey, System.currentTimeMillis());

            // outside the throttling period. send immediately.
            return false;
        }
    }

    /**
     * Drops write times but leaves pending writes in the map.
     */
    public void clear() {
        scheduler.removeCallbacks(sendTask);
        scheduled = false;
        lastWriteTimes.clear();
    }

    private static class ThrottledWrite {
        WriteValueAction action;
        int frequency;

        ThrottledWrite(WriteValueAction action,
                       int frequency) {
            this.action = action;
            this.frequency = frequency;
        }
    }

}
