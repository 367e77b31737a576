/*
 * A background job that turns a pushed message into a system notification for a project.
 * launchNotification packs the message and projectId into an intent and enqueues it for a given
 * subclass. onHandleWork later reads the extras and drops empty messages and messages that arrive
 * with no logged-in user. It then either rebroadcasts the message inside the app in force-login
 * mode, or builds and posts the notification. Subclasses supply the intent opened on tap through
 * createIntent. Per-project sounds are kept as URI strings in the "notification" shared
 * preferences.
 */
package com.zenbefen.android.notifications;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppLogger;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.notifications.channels.NotificationChannelManager;
import com.zenbefen.android.notifications.channels.NotificationChannels;
import com.zenbefen.android.util.SystemHelper;

import java.text.DateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNotificationWorker extends JobIntentService {

    protected static final Logger log = LoggerFactory.getLogger("AbstractNotificationWorker");

    /**
     * Every subclass is enqueued under job id 1001. No "ts" extra is set here, so work from this
     * path reaches onHandleWork with when = -1 and gets no date subtext.
     */
    static void launchNotification(Context context, Class<? extends AbstractNotificationWorker> clazz, String message, int projectId) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        intent.putExtra("projectId", projectId);
        enqueueWork(context, clazz, 1001, intent);
    }

    public static void saveSound(Context context, int projectId, String sound) {
        // The int goes through %s, so project 7 is stored under "sound_7", the same key getSound
        // reads back.
        context.getSharedPreferences("notification", Context.MODE_PRIVATE)
                .edit().putString(String.format("sound_%s", projectId), sound).apply();
    }

    public static Uri getSound(Context context, int projectId) {
        // -1 is the projectId used when none was supplied, so there is no per-project sound to
        // look up.
        if (projectId == -1) {
            return null;
        }

        String sound = context.getSharedPreferences("notification", Context.MODE_PRIVATE).getString(String.format("sound_%s", projectId), null);
        if (TextUtils.isEmpty(sound)) {
            return null;
        }

        return Uri.parse(sound);
    }

    protected static String formatDateTime(Context context, long when) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        Date date = new Date(when);
        // Time comes first, then date, each in the device's own format, for example "14:05
        // 3/4/21".
        return String.format("%s %s", timeFormat.format(date), dateFormat.format(date));
    }

    protected int getSmallIcon() {
        return AppResources.DrawableResources.ic_stat_zenbefen;
    }

    protected NotificationCompat.Builder buildNotification(Context context, String channelId, int projectId, String title, String bigText, long when) {
        // Create pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, createIntent(context, projectId),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(bigText)
                .setTicker(bigText)
                .setSmallIcon(getSmallIcon())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Only a positive timestamp adds the date subtext, so the -1 default skips it.
        if (when > 0) {
            notificationBuilder.setSubText(context.getString(AppResources.StringResources.notification_date,
                    formatDateTime(context, when)));
        }

        return notificationBuilder;
    }

    private void showNotification(Context context, int projectId, int id, String message, long when) {
        NotificationChannelManager notificationManager = NotificationChannels.getManager();
        // Each project gets its own channel, whose id is the project id as a string, inside one
        // shared "default" group. Creating these on every call keeps them in place before the
        // builder references the channel id.
        notificationManager.createChannelGroup(context, "default",
                context.getString(AppResources.StringResources.notification_channel_projects));

        String name = AppCache.getInstance().getProjectName(projectId);
        // A project whose cached name is empty gets the generic project title instead.
        final String title = TextUtils.isEmpty(name) ? getString(AppResources.StringResources.title_project) : name;
        String channelId = String.valueOf(projectId);
        notificationManager.createChannel(context, channelId, title, NotificationManager.IMPORTANCE_HIGH, "default");

        NotificationCompat.Builder notificationBuilder =
                buildNotification(context, channelId, projectId, title, message, when);

        // The stored sound URI is used only while external storage read permission is granted.
        // Without it, or with no stored sound, the system default sound is used.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Uri sound = getSound(context, projectId);
            if (sound == null) {
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            } else {
                notificationBuilder.setSound(sound);
            }
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and up, notifications from the same project are grouped under the
            // project's channel id.
            notificationBuilder.setGroup(channelId);
        }

        NotificationCompat.WearableExtender bigPictureStyle = new NotificationCompat.WearableExtender().setHintHideIcon(true);
        notificationBuilder.extend(bigPictureStyle);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle().addLine(message);
        notificationBuilder.setStyle(inboxStyle);

        // Fire the notification.
        NotificationManagerCompat notificationSdkManager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The message text is the tag and its hash code is the id. Posting the same
                // message again therefore replaces the earlier notification instead of adding a
                // second one.
                notificationSdkManager.notify(message, id, notificationBuilder.build());
            } catch (Throwable t) {
                AppLogger.logError("NotificationWorker", "notify", t);
                // Retry with a plain builder, without group, sound and styles.
                notificationSdkManager.notify(message, id,
                        buildNotification(context, channelId, projectId, title, message, when).build());
            }
        } else {
            notificationSdkManager.notify(message, id, notificationBuilder.build());
        }


        // Vibration happens after every posted notification, on both API branches.
        SystemHelper.vibrate(context);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String message = intent.getStringExtra("message");
        int projectId = intent.getIntExtra("projectId", -1);
        // "ts" falls back to -1 when absent, which suppresses the date subtext later.
        long when = intent.getLongExtra("ts", -1);

        log.debug("onReceive: message={} projectId={} ts={}", message, projectId, when);

        if (TextUtils.isEmpty(message)) {
            return;
        }

        ZenbefenApplication application = (ZenbefenApplication) getApplication();
        User user = application.getCurrentUser();
        // All three user checks must pass; otherwise the message is dropped silently with nothing
        // shown.
        if (user.isNotLogged()
                || !user.logged
                || user.revoked) {
            return;
        }

        if (application.isForceLogin()) {
            Intent localIntent = new Intent("com.zenbefen.android.NOTIFICATION");
            localIntent.putExtra("message", message);
            localIntent.putExtra("projectId", projectId);
            localIntent.setPackage(getPackageName());
            // No receiver permission is given; delivery is limited to this app's package, and the
            // message and projectId travel as extras.
            sendOrderedBroadcast(localIntent, null);
        } else {
            // The message's hash code becomes the notification id, matching the tag-and-id pairing
            // used when posting.
            showNotification(getBaseContext(), projectId, message.hashCode(), message, when);
        }
    }

    /**
     * Supplies the intent that the notification opens when tapped, for the given project;
     * buildNotification wraps it in a PendingIntent.
     */
    protected abstract Intent createIntent(Context context, int projectId);

}
