/*
 * Runs on the transport's executor to open an RFCOMM socket to one device and read framed messages
 * until the transport stops running or the stream fails. After connecting, it hands the socket to
 * the transport, which starts the writer and active checker. It then reads a 5-byte header for
 * each frame and sends the decoded frame back to the transport by action id. On exit it closes the
 * streams and, while the transport is still running, reports the outcome to the listener. It
 * always calls handleConnectionError so the transport can stop or schedule a reconnect.
 */
package com.zenbefen.android.communication.transport.impl.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.transport.PinValueValidator;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.util.ByteBufferIntWriter;
import com.zenbefen.android.util.InflateUtils;
import com.zenbefen.android.util.IoUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.UUID;

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;

final class BluetoothReader implements Runnable {

    /**
     * Copies of the transport's id, active project and target taken at construction; later changes
     * on the transport are not seen by this reader.
     */
    private final int requestId;
    private final int projectId;
    private final int targetId;

    private final String deviceAddress;
    private final UUID serviceUuid;

    /**
     * Checks each frame's action id against its declared length before the body is allocated and
     * read.
     */
    private final PinValueValidator readBuffer = new PinValueValidator(32767);

    private BluetoothSerialTransport transport;

    private BluetoothSocket socket;

    BluetoothReader(BluetoothSerialTransport transport, String deviceAddress, UUID serviceUuid) {
        this.transport = transport;
        requestId = transport.getId();
        projectId = transport.getActiveProjectId();
        targetId = transport.getTargetId();

        this.deviceAddress = deviceAddress;
        this.serviceUuid = serviceUuid;
    }

    /**
     * The transport uses this during shutdown to close the socket from another thread, which
     * aborts a pending connect or read in run.
     */
    Runnable createCloseTask() {
        return new Runnable() {
            @Override
            public void run() {
                IoUtils.close(socket);
            }
        };
    }

    /**
     * Error responses carry the project id captured at construction, not the transport's current
     * one.
     */
    private ServerResponse createErrorResponse(short errorCode) {
        ServerResponse response = new ServerResponse(ServerResponse.ACTION_BLUETOOTH, errorCode);
        response.setProjectId(projectId);
        return response;
    }

    @Override
    public void run() {
        final ResponseListener responseListener = transport.getListener();

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, or without a device for the address, the listener gets a connect
        // error and no socket is opened.
        if (bluetoothAdapter == null) {
            responseListener.onResponse(requestId, createErrorResponse(ServerResponse.BLUETOOTH_CONNECT_EXCEPTION));
            return;
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            responseListener.onResponse(requestId, createErrorResponse(ServerResponse.BLUETOOTH_CONNECT_EXCEPTION));
            return;
        }

        InputStream inputStream = null;
        DataInputStream dataInputStream = null;

        // set only when reading timed out
        boolean needReconnect = false;
        // set when the read loop ended without an error
        boolean readingFinished = false;

        try {
            socket = device.createRfcommSocketToServiceRecord(serviceUuid);
            // If the secure connect fails, the first socket is closed and one insecure socket is
            // tried. A failure of that second attempt propagates to the catch blocks below.
            try {
                socket.connect();
            } catch (IOException ioError) {
                AppLogger.logError("BluetoothReader", "connect", ioError);
                IoUtils.close(socket);
                try {
                    socket = device.createInsecureRfcommSocketToServiceRecord(serviceUuid);
                } catch (Exception e) {
                    AppLogger.logError("BluetoothReader", "connect reflexion", e);
                    throw e;
                }
                socket.connect();
            }
            // Starts the writer and active checker on the shared executor, so it must come after a
            // successful connect.
            transport.onSocketConnected(socket);

            inputStream = socket.getInputStream();
            dataInputStream = new DataInputStream(inputStream);

            // The header bytes are decoded in parseAndSend into action id, message id and code or
            // length.
            byte[] header = new byte[5];

            // Marks the transport active so the active checker may start polling.
            transport.active = true;
            readLoop:
            while (true) {
                int received = 0;
                // Polls available() with a 10 ms sleep instead of blocking in read, so clearing
                // running ends reading within about 10 ms. A header may arrive in pieces and
                // received adds them up; for example, reads of 3 and then 2 bytes complete it.
                // After a full frame, continue readLoop restarts with received at 0.
                while (transport.running) {
                    if (dataInputStream.available() <= 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }
                    int len = dataInputStream.read(header, received, (5 - received));
                    if (len == -1) {
                        break;
                    }
                    received += len;
                    if (received == 5) {
                        parseAndSend(ByteBuffer.wrap(header), dataInputStream);
                        continue readLoop;
                    }
                }
                // Reached on end of stream or when running is cleared; both count as a normal
                // finish.
                break;
            }
            readingFinished = true;
        } catch (SSLException sslEx) {
            sslEx.printStackTrace();
            if (StringUtils.contains(sslEx.getMessage(), "Broken pipe") || StringUtils.contains(sslEx.getMessage(), "Connection timed out")) {
                AppLogger.logError("BluetoothReader", "BT Socket connection problem.", sslEx);
            } else {
                AppLogger.logError("BluetoothReader", "Error working with reading ssl socket.", sslEx);
            }
            // The error is reported only while still running, so a deliberate stop produces no
            // error response.
            if (transport.running) {
                responseListener.onResponse(requestId, createErrorResponse(ServerResponse.BLUETOOTH_CONNECT_EXCEPTION));
            }
        } catch (IOException ioEx) {
            AppLogger.logError("BluetoothReader", "BT Socket reading exception.", ioEx);
            // A read timeout is not reported here; finally turns it into a connect-timeout
            // response.
            if (!(ioEx instanceof SocketTimeoutException)) {
                if (transport.running) {
                    responseListener.onResponse(requestId, createErrorResponse(ServerResponse.BLUETOOTH_CONNECT_EXCEPTION));
                }
            } else {
                needReconnect = true;
            }
        } catch (Exception ex) {
            // Any other exception is only logged; finally still runs the cleanup.
            AppLogger.logError("BluetoothReader", "BT Socket reading exception.", ex);
        } finally {
            IoUtils.close(inputStream);
            IoUtils.close(dataInputStream);
            IoUtils.close(socket);
            // A normal end yields BLUETOOTH_CLOSED and a timeout yields BLUETOOTH_CONNECT_TIMEOUT,
            // both only while the transport is running.
            if (transport.running) {
                if (readingFinished) {
                    responseListener.onResponse(requestId, createErrorResponse(ServerResponse.BLUETOOTH_CLOSED));
                } else if (needReconnect) {
                    responseListener.onResponse(requestId, createErrorResponse(ServerResponse.BLUETOOTH_CONNECT_TIMEOUT));
                }
            }
            // Runs on every exit path so the transport either schedules a reconnect or stops; the
            // transport reference is then dropped.
            transport.handleConnectionError();
            transport = null;
        }
    }

    /**
     * Decodes a header and, except for responses, reads a body of codeOrLength bytes, wraps it as
     * a message and hands it to the transport.
     */
    private void parseAndSend(ByteBuffer buffer, DataInputStream inputStream) throws IOException {
        final byte actionId = buffer.get();
        final int messageId = ByteBufferIntWriter.readInt(buffer);
        final int codeOrLength = ByteBufferIntWriter.readInt(buffer);

        BluetoothSerialTransport.LOG.debug("parseAndSend: actionId={} messageId={} codeOrLength={} data={}",
                actionId, messageId, codeOrLength, buffer.array());

        // may be response for a command?
        if (actionId == Action.RESPONSE) {
            // For responses the last header value is a status code, not a length, and no body is
            // read.
            transport.handleResponse(actionId, new Response(messageId, (short) codeOrLength));
            return;
        }

        // An invalid action and length pair is treated as a connection error, and the body is not
        // read.
        if (!readBuffer.isValidValue(actionId, codeOrLength)) {
            transport.handleConnectionError();
            return;
        }

        final byte[] body = new byte[codeOrLength];
        // readFully blocks until the whole body arrives or throws EOFException, which ends run
        // through the IOException handler.
        inputStream.readFully(body);

        // Hardware, sync and widget-property bodies get the project and target pair prepended and
        // are dropped if verification fails. Widget-property messages use a different verify
        // overload.
        switch (actionId) {
            case Action.HARDWARE:
            case Action.SYNC: {
                final String message = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, targetId), new String(body));
                if (HardwareMessage.verify(message)) {
                    transport.handleMessage(actionId, new MessageBase(actionId, messageId, message));
                }
                return;
            }
            case Action.SET_WIDGET_PROPERTY: {
                final String message = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, targetId), new String(body));
                if (HardwareMessage.verify(message, 4)) {
                    transport.handleMessage(actionId, new MessageBase(actionId, messageId, message));
                }
                return;
            }
        }

        // Binary responses are inflated before dispatch. Any other body is decoded with the
        // platform default charset and forwarded as text.
        if (Action.isBinaryResponse(actionId)) {
            transport.handleMessage(actionId, new BinaryMessageBase(actionId, messageId, InflateUtils.inflate(body)));
            return;
        }

        String bodyStr = new String(body);
        transport.handleMessage(actionId, new MessageBase(actionId, messageId, bodyStr));
    }
}
