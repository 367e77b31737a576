package com.zenbefen.android.model.auth;

import android.text.TextUtils;

import com.zenbefen.android.model.ServerHolder;

/**
 * The account the app logs in with, and the server it logs in to. The password is kept as the
 * user typed it; LoginAction hashes it. A shared-token user opens one shared project only.
 */
public class User {

    public String login;
    public String password;
    public boolean logged;

    public String server;
    public int port;
    /**
     * The server the login was redirected to, if any; it wins over server.
     */
    public String geoServer;

    public String sharedToken;
    public boolean isSharedPublic;
    public int sharedProjectId = -1;
    public String sharedProjectTitle;

    public String facebook;

    /**
     * Set when the server refused the stored credentials; no relogin is tried then.
     */
    public boolean revoked;

    public User(String login, String password, boolean logged, ServerHolder server) {
        this(login, password, logged, server, null, false);
    }

    public User(String login, String password, boolean logged, ServerHolder server, String sharedToken, boolean isSharedPublic) {
        this.login = login;
        this.password = password;
        this.logged = logged;
        if (server != null) {
            this.server = server.host;
            this.port = server.port;
        }
        this.sharedToken = sharedToken;
        this.isSharedPublic = isSharedPublic;
    }

    public boolean isNotLogged() {
        return TextUtils.isEmpty(login);
    }

    public boolean isShared() {
        return !TextUtils.isEmpty(sharedToken);
    }

    /**
     * Base URL of the server's HTTP API (used when no socket session is open), on the server's port.
     */
    public String getUserServerUrl() {
        String host = !TextUtils.isEmpty(geoServer) ? geoServer : server;
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return "https://" + host + (port > 0 ? ":" + port : "") + "/";
    }

    @Override
    public String toString() {
        return "User{" + "login='" + login + '\'' + ", logged=" + logged + ", server='" + server + '\''
                + ", port=" + port + ", geoServer='" + geoServer + '\'' + ", shared=" + isShared() + '}';
    }
}
