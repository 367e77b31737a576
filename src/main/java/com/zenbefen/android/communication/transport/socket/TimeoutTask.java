/*
 * Posted 30 seconds after connect. If the login has not succeeded by then, it resets the transport
 * and reports a broken connection to the listener. It then drops its transport reference, so
 * running it again does nothing.
 */
package com.zenbefen.android.communication.transport.socket;

import com.zenbefen.android.model.protocol.ServerResponse;

class TimeoutTask implements Runnable {

    private SocketTransport transport;

    TimeoutTask(SocketTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        if (transport != null) {
            if (!transport.connected) {
                transport.reset();
                transport.getResponseListener().onResponse(transport.getId(), new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_CONNECT_BROKEN));
            }
        }
        transport = null;
    }
}
