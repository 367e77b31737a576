package com.zenbefen.android;

/**
 * Keeps what the app reports about its use (the user, the server and the app it logs in with)
 * and writes the events to the debug log. No analytics service is attached.
 */
public class AnalyticsTracker {

    private String user;
    private String server;
    private String appName;

    public void setUser(String user) {
        this.user = user;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setApplication(ZenbefenApplication application) {
        this.appName = application.getAppName();
    }

    public void trackLogin() {
        AppLogger.debugLogger.debug("login: user={} server={} app={}", user, server, appName);
    }
}
