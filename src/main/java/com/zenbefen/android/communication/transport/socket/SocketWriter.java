package com.zenbefen.android.communication.transport.socket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes queued actions one by one while the transport runs, numbers them, registers them for
 * their replies and writes them as 7-byte-header frames. A write failure closes the socket, which
 * ends the reader and reports the broken connection.
 */
final class SocketWriter implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("SocketWriter");

    private final SocketTransport transport;
    private final SSLSocket socket;

    /**
     * Message ids are two bytes on the wire; each connection counts from 1 and skips 0.
     */
    private int lastId = 0;

    SocketWriter(SocketTransport transport, SSLSocket socket) {
        this.transport = transport;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            OutputStream outputStream = socket.getOutputStream();
            while (transport.running) {
                ServerAction action;
                try {
                    action = transport.pendingActions.take();
                } catch (InterruptedException e) {
                    // stopping: the loop checks running again
                    continue;
                }

                action.setId(nextId());
                // The reply to the login (or register) decides whether the connection is accepted;
                // SocketReader matches it by this id. A password reset needs no login.
                if (isAuthAction(action)) {
                    transport.pendingRequestId = action.getId();
                }
                transport.registry.add(action);

                logger.debug("write action={}", action);
                outputStream.write(CommandHelper.getCommandWith7BytesHeader(action));
                outputStream.flush();
            }
        } catch (IOException e) {
            logger.error("SSLSocket writing exception.", e);
            AppLogger.logError("SocketWriter", "Error writing socket.", e);
            IoUtils.closeSilently(socket);
        }
    }

    private int nextId() {
        lastId = lastId % 0xFFFF + 1;
        return lastId;
    }

    private static boolean isAuthAction(ServerAction action) {
        return action instanceof LoginAction || action instanceof ShareLoginAction
                || action instanceof FacebookLoginAction || action instanceof RegisterAction;
    }
}
