package com.zenbefen.android.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the geofence and location updates that GpsWorker registers and queues them for
 * GPSIntentService.
 */
public class GPSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GPSIntentService.enqueueUpdate(context, intent);
    }
}
