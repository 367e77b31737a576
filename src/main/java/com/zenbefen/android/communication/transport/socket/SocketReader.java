/*
 * Owns the TLS socket for one connection attempt. It builds the SSL context, connects and
 * handshakes, then reads fixed 7-byte headers in a loop and turns each frame into a response for
 * the transport's listener. The handshake listener hands control to the transport, which starts
 * the writer and ping workers while this thread keeps reading. It reads and writes the transport's
 * running, connected, authorized and pendingRequestId fields directly. When the loop ends, the
 * socket and the transport connection are closed, and a closed or timeout status is reported
 * unless an error path or a pending relogin ruled that out.
 */
package com.zenbefen.android.communication.transport.socket;

import android.net.TrafficStats;
import android.os.Build;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.transport.PinValueValidator;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.util.ByteBufferIntWriter;
import com.zenbefen.android.util.InflateUtils;
import com.zenbefen.android.util.IoUtils;
import com.zenbefen.android.util.SslContextFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SocketReader implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("SocketReader");

    /**
     * Checks each non-zero operation's header before its body is allocated. A frame it rejects
     * closes the connection instead of being read.
     */
    private final PinValueValidator readBuffer = new PinValueValidator(10485760);
    private final int transportId;
    private final String host;
    private final int port;
    /**
     * Cleared at the end of run, so the finished reader no longer holds the transport.
     */
    private SocketTransport transport;

    /**
     * Assigned in run and read by the close task on another thread, so that task sees whatever
     * socket run has assigned so far.
     */
    private SSLSocket socket;

    SocketReader(SocketTransport transport,
                 String host, int port) {
        this.transport = transport;
        this.transportId = transport.getId();
        this.host = host;
        this.port = port;
    }

    /**
     * Lets shutdownPool unblock this reader. Closing the socket from another thread makes the
     * blocking read in run fail or end, so the loop exits and the finally cleanup runs.
     */
    Runnable createCloseTask() {
        return new Runnable() {
            @Override
            public void run() {
                IoUtils.closeSilently(socket);
            }
        };
    }

    /**
     * The thread body: will be running till the thread is stopped
     */
    @Override
    public void run() {
        final ResponseListener listener = transport.getResponseListener();

        logger.debug("connect to {}", host);
        SSLContext context;
        try {
            // If the context cannot be created there is no connection at all. The listener gets a
            // broken-connect status, and run returns before any socket or cleanup exists.
            context = SslContextFactory.create(transport.getResources(), host).sslContext;
        } catch (Exception e) {
            logger.error("Could not init SSLEngine. {}", e.getMessage(), e);
            AppLogger.logError("SocketReader", "initContext", e);
            listener.onResponse(transportId, new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_CONNECT_BROKEN));
            return;
        }

        // These flags pick the final status sent after cleanup. It is closed when the loop ends
        // normally, a timeout after a SocketTimeoutException, and nothing when an error path or a
        // pending relogin cleared tryRelogin.
        boolean tryRelogin = true;
        boolean connectionTimeout = false;

        DataInputStream dataInputStream = null;

        TrafficStats.setThreadStatsTag(10000);

        try {

            final SocketFactory socketFactory = context.getSocketFactory();
            socket = (SSLSocket) socketFactory.createSocket(host, port);
            TrafficStats.tagSocket(socket);

            // Below Lollipop, the socket's enabled protocols are replaced with every protocol the
            // context reports as supported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String[] suppProtocols = context.getSupportedSSLParameters().getProtocols();
                logger.debug("protocols: {}", StringUtils.join(suppProtocols, ','));
                socket.setEnabledProtocols(suppProtocols);
            }

            socket.setUseClientMode(true);

            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);

            socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    logger.info("handshakeCompleted: event = {}", event);
                    transport.onHandshakeCompleted(event);
                }
            });

            // startHandshake blocks until the TLS handshake finishes. The listener above fires
            // then, so the writer and ping workers start only after the channel is set up.
            socket.startHandshake();

            dataInputStream = new DataInputStream(socket.getInputStream());

            // message header: 1 byte command, 2 bytes message id, 4 bytes length or status
            byte[] bytes = new byte[7];
            // Counts the header bytes received so far, because read may return fewer bytes than
            // asked. For example, reads of 3 and then 4 bytes fill the header across two passes of
            // the loop.
            int bufferSize = 0;

            SocketAddress socketAddress = socket.getRemoteSocketAddress();
            logger.info("startHandshake: socketAddress = {}", socketAddress);
            if (socketAddress != null) {
                // The ip the socket reached (InetAddress.toString would give "hostname/ip").
                String serverUrl = ((InetSocketAddress) socketAddress).getAddress().getHostAddress();
                // Stores the numeric address the socket actually reached, through the transport's
                // saveServer.
                transport.saveServer(serverUrl);
            }

            // The loop also stops when the transport clears running, or when the close task closes
            // the socket.
            while (transport.running && !socket.isClosed()) {

                int len = dataInputStream.read(bytes, bufferSize, 7 - bufferSize);
                if (len == -1) {
                    logger.warn("End of stream reached. Most probably socket closed.");
                    break;
                }
                bufferSize += len;

                if (bufferSize == 7) {
                    ByteBuffer buf = ByteBuffer.wrap(bytes);
                    readMessage(listener, buf, dataInputStream);
                    // readMessage has consumed the body from the stream, so the next header is
                    // read from offset zero.
                    bufferSize = 0;
                }
            }
        } catch (SSLException e) {
            // An SSL failure always reports a connect exception and suppresses the later closed
            // status. Broken-pipe or timeout messages are logged as connection problems instead of
            // reading errors.
            tryRelogin = false;
            if (!StringUtils.contains(e.getMessage(), "Broken pipe") && !StringUtils.contains(e.getMessage(), "Connection timed out")) {
                logger.error("Error working with reading ssl socket.", socket);
                AppLogger.logError("SocketReader", "Error working with reading ssl socket.", e);
            } else {
                logger.error("SSLSocket connection problem.", e.getMessage());
                AppLogger.logError("SocketReader", "SSLSocket connection problem.", e);
            }
            listener.onResponse(transportId, new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_CONNECT_EXCEPTION));
        } catch (IOException e) {
            logger.error("SSLSocket reading exception.", e);
            AppLogger.logError("SocketReader", "SSLSocket reading exception.", e);
            // While a relogin to another host is pending, no status is sent. Otherwise a timeout
            // is remembered for the final status, and any other IO error reports a connect
            // exception at once.
            if (transport.isReloginPending()) {
                tryRelogin = false;
            } else {
                if (e instanceof SocketTimeoutException) {
                    connectionTimeout = true;
                } else {
                    listener.onResponse(transportId, new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_CONNECT_EXCEPTION));
                    tryRelogin = false;
                }
            }
        } catch (Exception e) {
            tryRelogin = false;
            AppLogger.logError("SocketReader", "SSLSocket reading exception.", e);
            logger.error("SSLSocket reading exception.", e);
        } finally {
            logger.debug("SSLSocket closeSilently.");
            IoUtils.closeSilently(dataInputStream);
            IoUtils.closeSilently(socket);
            // Passing false closes the logical connection without shutting down the pool, because
            // this thread is one of that pool's own threads.
            transport.closeConnection(false);
            // A relogin that started while this reader was ending takes over, so no closed or
            // timeout status is sent for the old connection.
            if (transport.isReloginPending()) {
                tryRelogin = false;
            }
        }
        if (tryRelogin) {
            if (!connectionTimeout) {
                listener.onResponse(transportId, new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_CLOSED));
            } else {
                listener.onResponse(transportId, new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_CONNECT_TIMEOUT));
            }
        }
        transport = null;
    }

    /**
     * Decodes a 7-byte header: a signed operation byte, an unsigned 16-bit message id, and a
     * 4-byte field. That field is a status for operation 0 and a body length otherwise. When this
     * method returns normally, the stream is positioned at the next header.
     */
    private void readMessage(ResponseListener listener, ByteBuffer buf, DataInputStream dataInputStream) throws IOException {
        byte operationId = buf.get();
        int messageId = ByteBufferIntWriter.getUnsignedShort(buf);
        int bodyLength = buf.getInt();

        if (operationId == 0) {
            // Only the answer to the request the transport is waiting on decides the login. Status
            // 200 marks the transport connected; any other status makes onAuthFailed close the
            // connection and stop the threads.
            if (messageId == transport.pendingRequestId) {
                transport.pendingRequestId = -1;
                transport.connected = bodyLength == 200;
                if (!transport.connected) {
                    transport.onAuthFailed();
                }
            }

            // A status of 18 is followed by an extra 4-byte project id. It is read here so it is
            // not taken as the start of the next header.
            if (bodyLength == 18) {
                int responseProjectId = dataInputStream.readInt();
                listener.onResponse(transportId, new ResponseWithProjectId(messageId, (short) bodyLength, responseProjectId));
            } else {
                listener.onResponse(transportId, new Response(messageId, (short) bodyLength));
            }
        } else if (readBuffer.isValidValue(operationId, bodyLength)) {
            // Allocates exactly the validated length. readFully blocks until all of it arrives, or
            // throws if the stream ends first.
            byte[] data = new byte[bodyLength];
            dataInputStream.readFully(data);

            // When a message with id 0 carries text equal to the current server host, decoded with
            // the platform default charset, the transport is marked authorized.
            if (messageId == 0) {
                String text = new String(data);
                if (transport.getServerHost().equals(text)) {
                    transport.authorized = true;
                }
            }

            // Binary operations are inflated before delivery; all others are delivered as text.
            if (Action.isBinaryResponse(operationId)) {
                listener.onResponse(transportId, new BinaryMessageBase(operationId, messageId, InflateUtils.inflate(data)));
            } else {
                listener.onResponse(transportId, new MessageBase(operationId, messageId, new String(data)));
            }
        } else {
            // A rejected header leaves its body unread, so later headers can't be located. The
            // connection is closed and the threads are stopped.
            transport.closeConnection(true);
        }
    }

}
