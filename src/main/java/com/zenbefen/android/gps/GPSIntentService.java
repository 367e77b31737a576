/*
 * Handles location work in the background for three intent actions: geofence transitions for GPS
 * triggers, location fixes for GPS streams, and location fixes for map widgets. enqueueUpdate
 * copies an incoming intent's action and extras into a new work intent and queues it, and
 * onHandleWork later branches on that action. Every branch stops early when no user is logged in
 * or the user's server URL is empty. Trigger and stream values are sent through writeWidgetValue,
 * which either queues a write action on CommunicationService or writes the pin over HTTP using the
 * project's device token. Each branch that gets past its guards sends an UPDATE_WIDGETS_BY_TYPE
 * broadcast naming the widget type it changed.
 */
package com.zenbefen.android.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.http.ZenbefenHttpClient;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class GPSIntentService extends JobIntentService {

    private static final Logger logger = LoggerFactory.getLogger("GPSIntentService");

    public GPSIntentService() {
    }

    //---------------------------------------------------------------------------------------
    //  Static methods
    //---------------------------------------------------------------------------------------

    static void enqueueUpdate(Context context, Intent requestIntent) {
        logger.debug("enqueueUpdate: intent={}", requestIntent);

        // A fresh intent carries only the action and extras; enqueueWork supplies the component.
        Intent workIntent = new Intent();
        if (requestIntent.getExtras() != null) {
            // Copying extras can throw while the bundle is read; the error is logged and the
            // update is dropped rather than queued.
            try {
                workIntent.putExtras(requestIntent.getExtras());
            } catch (RuntimeException e) {
                AppLogger.logError("GPS", "", e);
                return;
            }
        }

        workIntent.setAction(requestIntent.getAction());

        // JobIntentService needs the same job id for every enqueue of one service class, so all
        // work uses 1000.
        GPSIntentService.enqueueWork(context, GPSIntentService.class, 1000, workIntent);
    }

    //---------------------------------------------------------------------------------------
    //  JobIntentService
    //---------------------------------------------------------------------------------------

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();

        logger.debug("onHandleWork: action={}", action);

        if ("com.zenbefen.android.service.GPS_GEOFENCE".equals(action)) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // Events the location services report as errors are dropped without logging.
            if (geofencingEvent.hasError()) {
                return;
            }

            int transition = geofencingEvent.getGeofenceTransition();
            // Only enter and exit transitions are handled; any other transition type is ignored.
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
                    || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                ZenbefenApplication app = (ZenbefenApplication) getApplication();
                if (app.getCurrentUser().isNotLogged() || TextUtils.isEmpty(app.getCurrentUser().getUserServerUrl())) {
                    return;
                }

                // Triggers are keyed by project id, and each key holds that project's list of
                // triggers.
                SparseArray<LinkedList<GPSTrigger>> gpsTriggers = app.gpsController.getGpsTriggers();

                List<Geofence> geofenceList = geofencingEvent.getTriggeringGeofences();
                for (Geofence geofence : geofenceList) {
                    // A null result means the request id could not be split. Otherwise ids[0] is
                    // the project id and ids[1] the trigger id.
                    int[] ids = GPSTrigger.wrapRequestId(geofence.getRequestId());
                    if (ids == null) {
                        logger.debug("onHandleWork: ACTION_WIDGET_GPS_GEOFENCE ids == null");
                        continue;
                    }
                    int projectId = ids[0];

                    LinkedList<GPSTrigger> gpsTriggersForStream = gpsTriggers.get(projectId);

                    logger.debug("onHandleWork: ACTION_WIDGET_GPS_GEOFENCE gps={}", gpsTriggersForStream);

                    if (gpsTriggersForStream != null) {
                        for (GPSTrigger trigger : gpsTriggersForStream) {
                            // The trigger id from the request id must match the trigger's own id,
                            // and the trigger must have a pin set, before any value is written.
                            int triggerId = ids[1];
                            if (triggerId == trigger.getId() && trigger.isPinNotEmpty()) {
                                // Worked cases: a trigger set to fire on enter gets "1" on enter
                                // and "0" on exit; one set to fire on exit gets "1" on exit and
                                // "0" on enter.
                                boolean enter = trigger.isTriggerOnEnter() && transition == Geofence.GEOFENCE_TRANSITION_ENTER;
                                boolean exit = !trigger.isTriggerOnEnter() && transition == Geofence.GEOFENCE_TRANSITION_EXIT;
                                trigger.setValue(enter || exit ? "1" : "0");
                                // The token is looked up per project and target device, and may be
                                // null, in which case writeWidgetValue skips the HTTP write.
                                String token = app.cloudService.getDeviceToken(projectId, trigger.getTargetId());
                                writeWidgetValue(app, projectId, token, trigger);

                                // The broadcast is sent inside the loop, once for each matching
                                // trigger, not once for the whole event.
                                Intent updateIntent = createBroadcastIntent(WidgetType.GPS_TRIGGER);
                                sendBroadcast(updateIntent);
                            }
                        }
                    }
                }
            }
        } else if ("com.zenbefen.android.service.GPS_LOCATION".equals(action)) {
            if (!LocationResult.hasResult(intent)) {
                return;
            }

            // Only the newest fix in the result is used; earlier fixes in the batch are ignored.
            LocationResult locationResult = LocationResult.extractResult(intent);
            Location location = locationResult.getLastLocation();
            if (location == null) {
                return;
            }
            ZenbefenApplication app = (ZenbefenApplication) getApplication();
            if (app.getCurrentUser().isNotLogged() || TextUtils.isEmpty(app.getCurrentUser().getUserServerUrl())) {
                return;
            }

            logger.debug("onHandleWork: ACTION_WIDGET_GPS_LOCATION");
            SparseArray<GPSStream> streamingData = app.gpsController.getGpsStreams();

            // One message is built from latitude, longitude, altitude and speed, and shared by
            // every stream.
            String hardwareMessage = HardwareMessage.create(location.getLatitude(),
                    location.getLongitude(), location.getAltitude(), location.getSpeed());

            // A SparseArray is walked by index; keyAt gives the project id for the stream at the
            // same index.
            int len = streamingData.size();
            for (int i = 0; i < len; i++) {
                int projectId = streamingData.keyAt(i);
                GPSStream stream = streamingData.valueAt(i);
                if (stream.isPinNotEmpty()) {
                    stream.setValue(hardwareMessage);
                    String token = app.cloudService.getDeviceToken(projectId, stream.getTargetId());
                    writeWidgetValue(app, projectId, token, stream);
                }
            }

            // Sent once after the loop, even when no stream had a pin and nothing was written.
            Intent updateIntent = createBroadcastIntent(WidgetType.GPS_STREAMING);
            sendBroadcast(updateIntent);
        } else if ("com.zenbefen.android.service.MAP_LOCATION".equals(action)) {
            if (!LocationResult.hasResult(intent)) {
                return;
            }
            LocationResult locationResult = LocationResult.extractResult(intent);
            Location location = locationResult.getLastLocation();
            if (location == null) {
                return;
            }

            ZenbefenApplication app = (ZenbefenApplication) getApplication();
            if (app.getCurrentUser().isNotLogged() || TextUtils.isEmpty(app.getCurrentUser().getUserServerUrl())) {
                return;
            }

            logger.debug("onHandleWork: ACTION_WIDGET_MAP_LOCATION");
            // Nothing is sent to the server here; only the in-memory map widgets of the sorted
            // projects are updated.
            for (Project project : app.getSortedProjects()) {
                Map mapWidget = (Map) project.getWidgetByType(WidgetType.MAP);

                if (mapWidget == null) continue;
                // Only maps whose stored coordinates differ from the fix are rewritten, and the
                // fix is narrowed to float when stored.
                if (Double.compare(mapWidget.lat, location.getLatitude()) != 0
                        || Double.compare(mapWidget.lon, location.getLongitude()) != 0) {
                    mapWidget.lat = (float) location.getLatitude();
                    mapWidget.lon = (float) location.getLongitude();
                }
            }

            Intent updateIntent = createBroadcastIntent(WidgetType.MAP);
            sendBroadcast(updateIntent);
        }
    }

    //---------------------------------------------------------------------------------------
    //  Private methods
    //---------------------------------------------------------------------------------------

    private Intent createBroadcastIntent(WidgetType widgetType) {
        //to update widgets
        Intent updateIntent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        // The enum is passed as the extra, so receivers read it back by the "widgetType" key.
        updateIntent.putExtra("widgetType", widgetType);
        return updateIntent;
    }

    private void writeWidgetValue(ZenbefenApplication app, int projectId, String pushToken, OnePinWidget widget) {
        // With force login set, the write is queued as a WriteValueAction on CommunicationService
        // and no HTTP call is made here.
        if (app.isForceLogin()) {
            WriteValueAction writeAction = new WriteValueAction(widget, projectId);
            CommunicationService.startSendAction(this, writeAction);
        } else if (pushToken != null && widget.isPinNotEmpty()) { // else saving to server
            Response<Void> response = null;
            ZenbefenHttpClient client = ZenbefenHttpClient.create(app);
            // The pin name is the pin type's code followed by its index; a code of V with index 5
            // gives "V5".
            String pin = widget.getPinType().code + String.valueOf(widget.getPinIndex());
            try {
                // Any Throwable is logged and leaves response null, which counts as a failure for
                // the retry below.
                response = client.writePin(pushToken, pin, widget.getValue());
            } catch (Throwable throwable) {
                AppLogger.logError("GPSIntentService", "write", throwable);
            }
            // retry with the second client when the first write failed
            if (app.isCloudServer() && (response == null || !response.isSuccessful())) {
                client = ZenbefenHttpClient.createPreferWifi(app);
                try {
                    client.writePin(pushToken, pin, widget.getValue());
                } catch (Throwable throwable) {
                    AppLogger.logError("GPSIntentService", "write ssl", throwable);
                }
            }
        }
    }

}
