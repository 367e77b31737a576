package com.zenbefen.android.model;

/**
 * The server the app talks to: host and port, and whether it is the default (cloud) server.
 */
public class ServerHolder {

    public final boolean isDefault;
    public final String host;
    public final int port;

    public ServerHolder(boolean isDefault, String host, int port) {
        this.isDefault = isDefault;
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return "ServerHolder{" + "isDefault=" + isDefault + ", host='" + host + '\'' + ", port=" + port + '}';
    }
}
