/*
 * Drains the transport's write queue onto the Bluetooth socket's output stream while the transport
 * is running. Each action gets a fresh id from a counter starting at 1 and is registered before
 * its bytes are written, so a reply read at the same time can already be matched. Responses are
 * written as their own bytes. When writing fails or running is cleared, the stream is closed and
 * handleConnectionError is called.
 */
package com.zenbefen.android.communication.transport.impl.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

final class BluetoothWriter implements Runnable {
    private final BluetoothSerialTransport transport;
    private final BluetoothSocket socket;

    /**
     * Belongs to one writer, so ids restart at 1 on each new connection.
     */
    private final AtomicInteger nextId;

    BluetoothWriter(BluetoothSerialTransport transport, BluetoothSocket socket) {
        this.transport = transport;
        this.socket = socket;

        this.nextId = new AtomicInteger(1);
    }

    @Override
    public void run() {
        OutputStream outputStream = null;

        try {
            outputStream = socket.getOutputStream();

            while (transport.running) {
                try {
                    // take blocks until an item arrives; an interrupt from shutdownNow is
                    // swallowed, and the loop then checks running again.
                    Object action = transport.writeQueue.take();
                    byte[] cmd = null;

                    if (action instanceof ServerAction) {
                        ServerAction sAction = (ServerAction) action;
                        sAction.setId(nextId.getAndIncrement());
                        transport.actionRegistry.add(sAction);
                        cmd = CommandHelper.getCommandWith5BytesHeaderWithoutTarget(sAction);
                    } else if (action instanceof ServerResponse) {
                        cmd = ((ServerResponse) action).getBytes();
                    }

                    if (cmd != null) {
                        BluetoothSerialTransport.LOG.debug("to write: {} data={}", action, cmd);
                        outputStream.write(cmd);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        } catch (IOException ioEx) {
            AppLogger.logError("SocketWriter", "Error getting output stream for ssl socket.", ioEx);
        } catch (Exception ex) {
            AppLogger.logError("SocketWriter", "Error writing socket.", ex);
        } finally {
            IoUtils.close(outputStream);
            transport.handleConnectionError();
        }
    }
}
