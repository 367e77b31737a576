/*
 * Receives FCM data messages and hands them to the notification worker. A message with no data
 * map, or no "message" entry, is ignored. "dashId" becomes the project id, with -1 when it is
 * missing or does not parse. The work is then enqueued on the worker class chosen by the
 * application.
 */
package com.zenbefen.android.notifications;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.util.NumberParser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZenbefenMessagingService extends FirebaseMessagingService {

    private static final Logger log = LoggerFactory.getLogger(ZenbefenMessagingService.class);

    /**
     * Called when message is received.
     *
     * @param remoteMessage the received message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            return;
        }

        String message = data.get("message");
        if (message == null) {
            return;
        }

        String strDashId = data.get("dashId");

        int dashId = -1;
        if (strDashId != null) {
            dashId = NumberParser.parseInt(strDashId, -1);
        }

        log.debug("onMessageReceived: message={} projectId={}", message, dashId);

        // dashId travels as the projectId extra. A -1 here means the worker looks up no
        // per-project sound and falls back to the generic project title unless the cache names
        // project -1.
        AbstractNotificationWorker.launchNotification(this, ((ZenbefenApplication) getApplication()).getNotificationReceiverClass(), message, dashId);
    }

}
