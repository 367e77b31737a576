/*
 * On a token refresh, picks which FirebaseApp the instance-id token is read from. The "local" app
 * is used when the current user's server is a local one and that app can be obtained; otherwise
 * the default app is used. A non-empty token is sent in-process with the FCM_REFRESH action under
 * the "token" extra, and a null or empty token is dropped.
 */
package com.zenbefen.android.notifications;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.util.GeoUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ZenbefenInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken;

        if (GeoUtils.isLocalServer(((ZenbefenApplication) getApplication()).getCurrentUser().server)) {
            FirebaseApp localApp = FirebaseUtil.getLocalServerApp(ZenbefenInstanceIDListenerService.this);
            // If the local app cannot be created or found, the default app's token is used
            // instead.
            if (localApp == null) {
                refreshedToken = FirebaseInstanceId.getInstance().getToken();
            } else {
                refreshedToken = FirebaseInstanceId.getInstance(localApp).getToken();
                AppLogger.logDebug("GET TOKEN FROM LOCAL APP");
            }
        } else {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        }

        if (!TextUtils.isEmpty(refreshedToken)) {
            Intent intent = new Intent("com.zenbefen.android.service.FCM_REFRESH");
            intent.putExtra("token", refreshedToken);
            LocalBroadcastManager.getInstance(ZenbefenInstanceIDListenerService.this).sendBroadcast(intent);
        }
    }
}
