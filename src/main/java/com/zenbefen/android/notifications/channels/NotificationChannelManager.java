package com.zenbefen.android.notifications.channels;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates notification channels and their groups. Before Android 8 there are no channels and every
 * call does nothing. Creating an existing channel again only updates its name.
 */
public class NotificationChannelManager {

    public void createChannelGroup(Context context, String groupId, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        getNotificationManager(context).createNotificationChannelGroup(new NotificationChannelGroup(groupId, name));
    }

    /**
     * @param importance one of NotificationManager.IMPORTANCE_*
     * @param groupId    a group made by createChannelGroup, or null
     */
    public void createChannel(Context context, String channelId, String name, int importance, String groupId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        createChannelO(context, channelId, name, importance, groupId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannelO(Context context, String channelId, String name, int importance, String groupId) {
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setGroup(groupId);
        getNotificationManager(context).createNotificationChannel(channel);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
