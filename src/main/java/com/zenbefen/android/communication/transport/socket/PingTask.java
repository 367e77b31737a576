/*
 * Runs on the transport's pool once the TLS handshake is done. While the transport keeps running,
 * it wakes every 10 seconds and sends a ping action whenever more than 30 seconds have passed
 * since the last one.
 */
package com.zenbefen.android.communication.transport.socket;

import com.zenbefen.android.model.protocol.action.user.PingAction;

class PingTask implements Runnable {

    private long lastPingTime;

    private SocketTransport transport;

    PingTask(SocketTransport transport) {
        this.transport = transport;
        // Starting the clock here means the first ping goes out only after 30 seconds of running,
        // not on the first pass of the loop.
        this.lastPingTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        while (transport.running) {
            long now = System.currentTimeMillis();
            if (now - lastPingTime > 30000) {
                transport.sendAction(new PingAction());
                lastPingTime = now;
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                //ignore
            }
        }
        transport = null;
    }
}
