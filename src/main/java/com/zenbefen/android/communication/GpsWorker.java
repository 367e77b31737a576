/*
 * Keeps the device's location registrations in line with the projects that use them. GPS trigger
 * widgets become geofences. GPS stream widgets share one location request that is delivered by
 * broadcast. Map widgets with my-location share a callback-based request whose fixes go to the
 * service handler. addProject registers all three kinds for a project and removeProject undoes
 * them, with per-project state held in sparse arrays keyed by project id and mirrored in AppCache,
 * so that restoreAll can rebuild the geofences and the stream request from the cache alone. Both
 * broadcast kinds go to GPSBroadcastReceiver and are told apart by their intent action.
 */
package com.zenbefen.android.communication;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.gps.GPSBroadcastReceiver;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.util.LocationUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.LinkedList;

public final class GpsWorker {

    /**
     * Tuning tables indexed by a stream's accuracy value, so that value must be 0, 1 or 2. Index 0
     * is the most accurate and polls most often. Intervals are in milliseconds: for example, index
     * 1 asks for a fix every 300000 ms (5 minutes), no faster than every 60000 ms, and batched for
     * at most 600000 ms.
     */
    private static final int[] PRIORITIES = new int[] {
            LocationRequest.PRIORITY_HIGH_ACCURACY,
            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
            LocationRequest.PRIORITY_LOW_POWER
    };
    private static final int[] FASTEST_INTERVALS = new int[] {20000, 60000, 600000};
    private static final int[] INTERVALS = new int[] {30000, 300000, 1800000};
    private static final int[] MAX_WAIT_TIMES = new int[] {60000, 600000, 3000000};

    /**
     * Trigger copies per project id. A project is present only if it had at least one set-up
     * trigger with a pin, and registerGeofences rebuilds its request from every list held here.
     */
    private final SparseArray<LinkedList<GPSTrigger>> triggersByProject = new SparseArray<>();
    /**
     * Stream copy per project id; once this becomes empty, the broadcast location request is
     * removed.
     */
    private final SparseArray<GPSStream> streamsByProject = new SparseArray<>();
    /**
     * Project id mapped to map widget id for projects that want my-location. Only its size and
     * keys are read; while it is non-empty, the callback request and its handler thread are live.
     */
    private final SparseIntArray activeMapProjects = new SparseIntArray();

    private final Context context;
    /**
     * Receives each fix from the map location callback through postLocation.
     */
    private final CommunicationService.ServiceHandler listener;

    private GeofencingClient geofencingClient;
    private FusedLocationProviderClient fusedClient;
    private HandlerThread handlerThread;

    /**
     * Runs on the MapLocation handler thread's looper rather than the main thread, because
     * startMapLocation passes that looper when it requests updates.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            AppLogger.logDebug("GPSWorker: onLocationResult - {}", locationResult);
            listener.postLocation(locationResult.getLastLocation());
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
        }
    };
    /**
     * Accuracy index of the live stream request, or -1 when none is registered. addStream compares
     * new streams against it, and removeStream uses it to know whether there is anything to
     * remove.
     */
    private int streamAccuracy = -1;
    private int lastAccuracy = -1;


    GpsWorker(Context context,
                     CommunicationService.ServiceHandler listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The same action, component and request code (100) always yield an equal PendingIntent. That
     * is what lets removeGeofences(PendingIntent) match the intent passed to addGeofences.
     * FLAG_UPDATE_CURRENT updates an existing intent's extras instead of creating another one.
     */
    private static PendingIntent createGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GPSBroadcastReceiver.class);
        intent.setAction("com.zenbefen.android.service.GPS_GEOFENCE");
        return PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A separate action and request code 101 keep this intent distinct from the geofence one, so
     * removing location updates by this intent leaves the geofences in place.
     */
    private static PendingIntent createLocationPendingIntent(Context context) {
        Intent intent = new Intent(context, GPSBroadcastReceiver.class);
        intent.setAction("com.zenbefen.android.service.GPS_LOCATION");
        return PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Any result other than SUCCESS counts as unavailable, including services that are disabled or
     * need an update.
     */
    private static boolean isPlayServicesUnavailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                != ConnectionResult.SUCCESS;
    }

    /**
     * Undoes addProject in the same three parts. There is no permission check here; each part
     * works only from the state already recorded and the project's own widgets.
     */
    public void removeProject(Project project) {
        removeTriggers(project);
        removeStream(project);
        removeMapLocation(project);
    }

    /**
     * Stops only the map callback request and its thread. Geofences, the stream request and the
     * entries in activeMapProjects are left as they are. Nothing happens when no map project is
     * recorded, since in that case no request or thread was started.
     */
    public void stop() {
        if (activeMapProjects.size() > 0) {
            getFusedClient().removeLocationUpdates(locationCallback);
            if (handlerThread != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely, available from API 18, lets messages that are already due be
                    // handled before the looper stops. Older releases only have quit, which drops
                    // pending messages.
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
                handlerThread = null;
            }
        }
    }

    /**
     * Only projects whose MAP widget supports my-location are counted. The first such project
     * starts the thread and a single balanced-power request (a fix every 40 s, no faster than 20
     * s, batched for at most 60 s). Later projects only add their id, so all maps share that one
     * request.
     */
    private void startMapLocation(Project project) {
        Widget widget = project.getWidgetByType(WidgetType.MAP);
        if (widget instanceof Map) {
            Map mapWidget = (Map) widget;
            if (mapWidget.isMyLocationSupported) {
                activeMapProjects.put(project.getId(), mapWidget.getId());

                if (handlerThread == null) {
                    handlerThread = new HandlerThread("MapLocation");
                    handlerThread.start();
                    LocationRequest request = new LocationRequest()
                            .setFastestInterval(20000)
                            .setInterval(40000)
                            .setMaxWaitTime(60000)
                            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    getFusedClient().requestLocationUpdates(request, locationCallback,
                            handlerThread.getLooper());
                }
            }
        }
    }

    private void removeMapLocation(Project project) {
        Widget widget = project.getWidgetByType(WidgetType.MAP);
        if (widget instanceof Map) {
            Map mapWidget = (Map) widget;
            if (mapWidget.isMyLocationSupported) {
                // The shared request and thread are torn down only when the last map project is
                // removed. Deleting an id that is not present is ignored by SparseIntArray.
                activeMapProjects.delete(project.getId());
                if (activeMapProjects.size() == 0) {
                    getFusedClient().removeLocationUpdates(locationCallback);
                    if (handlerThread != null) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            handlerThread.quitSafely();
                        } else {
                            handlerThread.quit();
                        }
                        handlerThread = null;
                    }
                }
            }
        }
    }

    /**
     * Static, so it needs only a Context and the cache, not a GpsWorker instance. It re-adds
     * geofences for every cached trigger that has a pin and is set up, plus one stream request
     * sized for the most accurate cached stream. Failure or completion of either request is only
     * logged.
     */
    public static void restoreAll(Context context, AppCache appCache) {
        if (!LocationUtils.hasLocationPermission(context) || isPlayServicesUnavailable(context)) {
            return;
        }

        SparseArray<LinkedList<GPSTrigger>> triggerSparseArray = appCache.getGpsTriggers();
        LinkedList<Geofence> geoFences = new LinkedList<>();
        for (int i = 0, size = triggerSparseArray.size(); i < size; i++) {
            int key = triggerSparseArray.keyAt(i);
            LinkedList<GPSTrigger> triggers = triggerSparseArray.valueAt(i);
            for (GPSTrigger trigger : triggers) {
                // Triggers without a pin, or not yet set up, get no geofence.
                if (trigger.isPinNotEmpty() && !trigger.isNotSetuped()) {
                    // Each geofence fires on both entering and leaving the circle, never expires,
                    // and carries a request id built from the project id and trigger id.
                    // removeTriggers later rebuilds the same id to remove one project's fences.
                    geoFences.add(new Geofence.Builder()
                            .setCircularRegion(trigger.getTriggerLat(),
                                    trigger.getTriggerLon(),
                                    trigger.getTriggerRadius())
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .setRequestId(GPSTrigger.getRequestId(key, trigger.getId()))
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .build());
                }
            }
        }

        // When no trigger qualifies, no geofencing request is made at all.
        if (!geoFences.isEmpty()) {
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geoFences).build();
            geofencingClient.addGeofences(request,
                    createGeofencePendingIntent(context))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            AppLogger.logError("GPSWorker", ": GeofencingClient.onFailure", e);
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    AppLogger.logDebug("GPSWorker: refresh GeofencingClient.onComplete - task={}", task);
                }
            });
        }

        // Finds the smallest accuracy index among streams that have a pin, meaning the most
        // accurate one. For example, cached accuracies 2, 1 and 2 give 1, so all streams share the
        // balanced-power request. If the result stays -1, no stream qualified and no request is
        // made.
        int accuracy = -1;
        SparseArray<GPSStream> sparseArray = appCache.getGpsStreams();
        for (int i = 0, size = sparseArray.size(); i < size; i++) {
            GPSStream stream = sparseArray.valueAt(i);
            if (stream.isPinNotEmpty() && (accuracy == -1 || accuracy > stream.getAccuracy())) {
                accuracy = stream.getAccuracy();
            }
        }

        if (accuracy != -1) {
            // Unlike addStream, no custom interval is applied here; the table values for the
            // chosen index are always used.
            LocationRequest request = new LocationRequest().setPriority(PRIORITIES[accuracy]);
            request.setFastestInterval(FASTEST_INTERVALS[accuracy])
                    .setInterval(INTERVALS[accuracy])
                    .setMaxWaitTime(MAX_WAIT_TIMES[accuracy]);
            LocationServices.getFusedLocationProviderClient(context)
                    .requestLocationUpdates(request, createLocationPendingIntent(context))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            AppLogger.logError("GPSWorker", ": LocationProviderClient.onFailure", e);
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    AppLogger.logDebug("GPSWorker: refresh LocationProviderClient.onComplete - task={}", task);
                }
            });
        }
    }

    /**
     * Projects without a GPS streaming widget are ignored. Removing one stream out of several
     * leaves the live request unchanged. The request is dropped only when the last stream goes and
     * one had been registered.
     */
    private void removeStream(Project project) {
        Widget widget = project.getWidgetByType(WidgetType.GPS_STREAMING);
        if (widget == null) {
            return;
        }

        int projectId = project.getId();
        AppCache.getInstance().removeGpsStream(projectId);
        streamsByProject.remove(projectId);

        if (streamsByProject.size() == 0) {
            if (streamAccuracy != -1) {
                // A freshly created intent works here because it equals the one registered in
                // addStream or restoreAll.
                getFusedClient().removeLocationUpdates(createLocationPendingIntent(context));
                streamAccuracy = -1;
            }
        }
    }

    /**
     * Stores a copy of the project's stream widget, with a new Pin built from the widget's pin
     * index, pin type and PWM mode, both in this worker and in AppCache. It then registers a new
     * broadcast request only if this stream is at least as accurate as the live one (an equal or
     * lower index). A less accurate stream simply joins the existing request.
     */
    private void addStream(Project project) {
        Widget widget = project.getWidgetByType(WidgetType.GPS_STREAMING);
        if (widget == null) {
            return;
        }

        GPSStream widgetStream = (GPSStream) widget;
        GPSStream streamCopy = new GPSStream();
        streamCopy.copy(widgetStream);
        streamCopy.setId(widgetStream.getId());
        streamCopy.setPin(new Pin(null, widgetStream.getPinIndex(),
                widgetStream.getPinType(), widgetStream.isPwmMode()));
        int projectId = project.getId();
        streamsByProject.put(projectId, streamCopy);
        AppCache.getInstance().putGpsStream(projectId, streamCopy);

        int accuracy = widgetStream.getAccuracy();
        if (streamAccuracy == -1 || streamAccuracy >= accuracy) {
            LocationRequest request = new LocationRequest().setPriority(PRIORITIES[accuracy]);
            // At index 0, a positive custom interval replaces the table values: for example, 10000
            // ms gives a fastest interval of 5000, an interval of 10000 and a max wait of 15000. A
            // zero or negative interval, or any other index, falls back to the table.
            if (widgetStream.getAccuracy() == 0 && widgetStream.getInterval() > 0) {
                long interval = widgetStream.getInterval();
                request.setFastestInterval(interval / 2)
                        .setInterval(interval)
                        .setMaxWaitTime(interval * 3 / 2);
            } else {
                request.setFastestInterval(FASTEST_INTERVALS[accuracy])
                        .setInterval(INTERVALS[accuracy])
                        .setMaxWaitTime(MAX_WAIT_TIMES[accuracy]);
            }
            // remember the active accuracy so updates can be removed with the last stream
            streamAccuracy = accuracy;
            // Requesting again with the same PendingIntent replaces the earlier request with these
            // settings rather than adding a second one.
            getFusedClient().requestLocationUpdates(request, createLocationPendingIntent(context))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            AppLogger.logError("GPSWorker", ": LocationProviderClient.onFailure", e);
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    AppLogger.logDebug("GPSWorker: LocationProviderClient.onComplete - task={}", task);
                }
            });
        }
    }

    /**
     * Does nothing for projects that have no recorded triggers. If this was the last project with
     * triggers, every geofence registered with the shared intent is removed at once; otherwise
     * only this project's fences are removed, by their request ids.
     */
    private void removeTriggers(Project project) {
        int projectId = project.getId();
        if (triggersByProject.indexOfKey(projectId) >= 0) {
            LinkedList<GPSTrigger> triggerList = triggersByProject.get(projectId);
            triggersByProject.remove(projectId);
            AppCache.getInstance().removeGpsTrigger(projectId);

            if (triggersByProject.size() == 0) {
                getGeofencingClient().removeGeofences(createGeofencePendingIntent(context));
            } else if (triggerList != null) {
                LinkedList<String> requestIds = new LinkedList<>();
                for (GPSTrigger trigger : triggerList) {
                    requestIds.add(GPSTrigger.getRequestId(projectId, trigger.getId()));
                }
                getGeofencingClient().removeGeofences(requestIds);
            }
        }
    }

    /**
     * Only triggers that are set up and have a pin are copied. Each copy is added to AppCache as
     * it passes, and registerGeofences runs only if at least one trigger passed.
     */
    private void addTriggers(Project project) {
        LinkedList<Widget> triggers = project.getWidgetsByType(WidgetType.GPS_TRIGGER);
        if (triggers != null) {
            int projectId = project.getId();
            LinkedList<GPSTrigger> addedTriggers = new LinkedList<>();
            AppCache appCache = AppCache.getInstance();
            for (Widget widget : triggers) {
                GPSTrigger trigger = (GPSTrigger) widget;
                if (!trigger.isNotSetuped() && !trigger.isPinEmpty()) {
                    GPSTrigger triggerCopy = new GPSTrigger();
                    triggerCopy.copy(trigger);
                    triggerCopy.setPin(new Pin(null, trigger.getPinIndex(), trigger.getPinType(), trigger.isPwmMode()));
                    triggerCopy.setId(trigger.getId());
                    addedTriggers.add(triggerCopy);
                    appCache.addGpsTrigger(projectId, triggerCopy);
                }
            }

            if (!addedTriggers.isEmpty()) {
                triggersByProject.put(projectId, addedTriggers);
                // Re-adds every project's fences, not only this project's; fences that reuse an
                // existing request id replace the registered ones.
                registerGeofences();
            }
        }
    }

    /**
     * Created on first use and reused afterwards; getFusedClient below works the same way.
     */
    private GeofencingClient getGeofencingClient() {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(context);
        }
        return geofencingClient;
    }

    private FusedLocationProviderClient getFusedClient() {
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        }
        return fusedClient;
    }

    /**
     * Builds one request from all trigger lists. Callers reach this only after putting a non-empty
     * list, so the request always holds at least one fence.
     */
    private void registerGeofences() {
        LinkedList<Geofence> geoFences = new LinkedList<>();
        for (int i = 0, size = triggersByProject.size(); i < size; i++) {
            int key = triggersByProject.keyAt(i);
            LinkedList<GPSTrigger> triggers = triggersByProject.valueAt(i);
            for (GPSTrigger trigger : triggers) {
                geoFences.add(new Geofence.Builder()
                        .setCircularRegion(trigger.getTriggerLat(),
                                trigger.getTriggerLon(),
                                trigger.getTriggerRadius())
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setRequestId(GPSTrigger.getRequestId(key, trigger.getId()))
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build());
            }
        }
        getGeofencingClient().addGeofences(new GeofencingRequest.Builder().addGeofences(geoFences).build(),
                createGeofencePendingIntent(context))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        AppLogger.logError("GPSWorker", ": GeofencingClient.onFailure", e);
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                AppLogger.logDebug("GPSWorker: GeofencingClient.onComplete - task={}", task);
            }
        });
    }

    /**
     * Without location permission or usable Play services, nothing is registered or recorded.
     * Otherwise the order is triggers, then stream, then map location, and each step skips
     * projects that lack its widget type.
     */
    public void addProject(Project project) {
        if (!LocationUtils.hasLocationPermission(context) || isPlayServicesUnavailable(context)) {
            return;
        }

        addTriggers(project);
        addStream(project);
        startMapLocation(project);
    }

}
