/*
 * Gives the whole app one NotificationChannelManager, built when the class loads; the private
 * constructor blocks instances.
 */
package com.zenbefen.android.notifications.channels;

/**
 * Holds the one NotificationChannelManager of the app.
 */
public final class NotificationChannels {

    private static final NotificationChannelManager manager = new NotificationChannelManager();

    private NotificationChannels() {
    }

    public static NotificationChannelManager getManager() {
        return manager;
    }
}
