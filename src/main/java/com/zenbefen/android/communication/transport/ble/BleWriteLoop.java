/*
 * Runs on the transport's executor, taking one item at a time from pendingQueue and passing its
 * bytes to writeBytes, splitting any item longer than maxChunkSize into chunks. Each action gets
 * the next id from a counter and is stored in actionStorage before it is sent, which lets replies
 * find it by message id. Writes are spaced at least minIntervalMs apart while shouldDelayWrite
 * returns true. Login payloads are masked in the debug log.
 */
package com.zenbefen.android.communication.transport.ble;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.BluetoothLoginAction;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes queued actions and responses and writes them to the board in chunks.
 */
class BleWriteLoop implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(BleWriteLoop.class);

    private final int maxChunkSize;
    private final int minIntervalMs;

    /**
     * Bytes of the item being sent, or null when the next item should be taken. Only the loop's
     * thread touches this and the fields below, apart from running.
     */
    private byte[] pendingBytes;
    private boolean hidePendingBytes;

    /**
     * Starts at 1 for each loop, and startSession creates a new loop, so numbering restarts each
     * session.
     */
    private AtomicInteger actionIdCounter = new AtomicInteger(1);
    private int writeOffset = 0;
    private long lastWriteTime = 0;

    private BaseBleTransport transport;
    /**
     * Cleared by stop(); volatile so the executor thread sees the change.
     */
    private volatile boolean running;

    BleWriteLoop(BaseBleTransport transport,
            int minIntervalMs, int maxChunkSize) {
        this.minIntervalMs = minIntervalMs;
        this.maxChunkSize = maxChunkSize;
        this.transport = transport;
        this.running = true;
    }

    void stop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            // Spins with yield until the interval has passed, even before taking a new item; with
            // a 1000 ms interval and a write at time t, nothing more is written before t plus
            // 1000.
            if ((System.currentTimeMillis() - lastWriteTime) < minIntervalMs &&
                    shouldDelayWrite()) {
                Thread.yield();
                continue;
            }

            if (pendingBytes == null) {
                Object command;
                try {
                    // Blocks until an item is queued; an interrupt only loops back to check
                    // running.
                    command = transport.pendingQueue.take();
                } catch (InterruptedException e) {
                    continue;
                }

                byte[] data = null;
                boolean hideData = false;
                if (command instanceof ServerAction) {
                    ServerAction action = (ServerAction) command;
                    // The id is set before the action is stored, so a reply's message id can match
                    // it.
                    action.setId(actionIdCounter.getAndIncrement());
                    transport.actionStorage.add(action);
                    data = CommandHelper.getCommandWith5BytesHeaderWithoutTarget(action);
                    // login actions carry the device token
                    hideData = action instanceof BluetoothLoginAction;
                } else if (command instanceof ServerResponse) {
                    // Responses get no id and are not stored; their bytes are sent as built.
                    data = ((ServerResponse) command).getBytes();
                }

                LOG.debug("to write: {} data={}",
                        hideData ? command.getClass().getSimpleName() : command,
                        hideData ? "***" : data);
                // An item of any other type leaves pendingBytes null and is skipped.
                pendingBytes = data;
                hidePendingBytes = hideData;
            }

            if (pendingBytes != null) {
                prepareWrite();

                // For example, a 50-byte item with maxChunkSize 20 goes out as 20, 20 and 10
                // bytes, one chunk per pass, with each chunk waiting the interval.
                if (pendingBytes.length > maxChunkSize) {
                    int len = Math.min(pendingBytes.length - writeOffset, maxChunkSize);

                    byte[] buf = new byte[len];
                    System.arraycopy(pendingBytes, writeOffset, buf, 0, buf.length);
                    writeOffset += buf.length;

                    if (writeOffset >= pendingBytes.length) {
                        pendingBytes = null;
                        writeOffset = 0;
                    }

                    LOG.debug("write: {}", hidePendingBytes ? "***" : buf);
                    transport.writeBytes(buf);
                } else {
                    LOG.debug("write: {}", hidePendingBytes ? "***" : pendingBytes);
                    transport.writeBytes(pendingBytes);
                    pendingBytes = null;
                }
                // Updated after every chunk, so the interval applies between chunks as well as
                // between items.
                lastWriteTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Always true here, so the interval is always enforced; a subclass can return false to drop
     * the spacing.
     */
    protected boolean shouldDelayWrite() {
        return true;
    }

    /**
     * Hook run before every chunk write; it does nothing here.
     */
    protected void prepareWrite() {
    }
}
