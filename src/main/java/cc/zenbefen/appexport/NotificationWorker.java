/*
 * Builds the notifications for the base notification worker: each one opens ProjectActivity for
 * its project in a fresh task and is dismissed when tapped. buildNotification gets its tap target
 * from createIntent.
 */
package cc.zenbefen.appexport;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.notifications.AbstractNotificationWorker;

public class NotificationWorker extends AbstractNotificationWorker {

    @Override
    protected Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, ProjectActivity.class);
        intent.putExtra("projectId", projectId);
        // Clearing the task makes the tapped project the only screen, with no transition
        // animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected NotificationCompat.Builder buildNotification(Context context, String channel, int dashId, String title, String description, long when) {

        Intent intent = createIntent(context, dashId);

        // The project id as request code gives each project its own PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, dashId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is always app_name, and the description fills both the content text and the
        // ticker.
        return new NotificationCompat.Builder(context, channel)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(description)
                .setTicker(description)
                .setSmallIcon(getSmallIcon())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
    }
}
