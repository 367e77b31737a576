/*
 * Supplies a lifecycle helper that asks for location access while a GPS streaming widget with a
 * pin is active. It also redraws GPS streaming widgets whenever location providers change.
 * onResume registers a provider-change receiver and onPause unregisters it, only logging if the
 * receiver was not registered. Becoming active while enabled looks up the project's GPS streaming
 * widget and, if it has a pin, runs requestLocationPermission. That method does one of four
 * things: requests fine and coarse location, explains first through a snackbar, prompts the user
 * to turn location on, or returns the Play Services check. A permission result with any grant runs
 * the check again.
 */
package com.zenbefen.android.communication.handlers.widget.sensor;

import android.Manifest.permission;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.zenbefen.android.AppLogger;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.util.LocationUtils;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSStream;

public final class GpsStreamHandler extends WidgetHelper {

    @Override
    public WidgetHelperBase getHelper() {
        return new WidgetHelperBase() {

            // Created once per helper, so the same receiver object is registered in onResume and
            // unregistered in onPause; a fresh instance would not match the registered one.
            private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The intent contents are ignored, so any provider change triggers a redraw.
                    onLocationProvidersChanged();
                }
            };

            @Override
            public void onCreate(Context context, Bundle savedInstanceState) {
                //nothing to do
            }

            @Override
            public void onResume(Context context) {
                // Registered on every resume, so it must be paired with the unregister in onPause.
                IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                context.registerReceiver(permissionReceiver, filter);
            }

            @Override
            public void onPause(Context context) {
                try {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered, for example a pause without a prior resume; that case is logged
                    // and otherwise ignored.
                    context.unregisterReceiver(permissionReceiver);
                } catch (IllegalArgumentException ex) {
                    AppLogger.logError("unregisterReceiver", "GPSStream", ex);
                }
            }

            @Override
            public void onDestroy(Context context) {
                //nothing to do
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Results are matched by array length, not by requestCode or permission names; any
                // other length, such as an empty array, does nothing.
                if (grantResults.length == 1) {
                    // Any result other than denied reruns the check, which now finds a permission
                    // held and moves on to the location-enabled step.
                    if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                        requestLocationPermission();
                    }
                } else if (grantResults.length == 2) {
                    // Either grant is enough, because requestLocationPermission only asks again
                    // when both fine and coarse are missing.
                    if (grantResults[0] != PackageManager.PERMISSION_DENIED
                            || grantResults[1] != PackageManager.PERMISSION_DENIED) {
                        requestLocationPermission();
                    }
                }
            }

            @Override
            public void setActive(boolean active) {
                super.setActive(active);
                // The check runs only when the helper turns active and the inherited enabled flag
                // is set; deactivation just records the state through super.
                if (active && enabled) {
                    checkGpsStreamWidget();
                }
            }

            private void checkGpsStreamWidget() {
                Project project = host.getProject();
                if (project == null) {
                    return;
                }

                // Only one GPS streaming widget per project is looked at; a project without one
                // causes no prompt.
                Widget widget = project.getWidgetByType(WidgetType.GPS_STREAMING);
                if (widget == null) {
                    return;
                }

                GPSStream gpsStream = (GPSStream) widget;
                // A widget without a pin never triggers a permission prompt.
                if (gpsStream.isPinNotEmpty()) {
                    requestLocationPermission();
                }
            }

            private void onLocationProvidersChanged() {
                // With no host the broadcast is dropped, since there is no dashboard to refresh.
                if (host == null) {
                    return;
                }
                host.getDashboard().refreshWidgets(WidgetType.GPS_STREAMING);
            }

            // Request code 2001 identifies the GPS stream location permission request
            private boolean requestLocationPermission() {
                // Returns true only when at least one location permission is held, location is on
                // and checkPlayServices returns true; every other path prompts the user and
                // returns false.
                Activity activity = host.getActivity();
                // Each flag is true for any state other than granted.
                boolean deniedFine = ActivityCompat.checkSelfPermission(
                        activity, permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED;
                boolean deniedCoarse = ActivityCompat.checkSelfPermission(
                        activity, permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED;

                // Prompts only when both are missing, so holding coarse alone or fine alone counts
                // as enough.
                if (deniedFine && deniedCoarse) {
                    // If the system says either permission needs an explanation, the request is
                    // deferred to the snackbar action, which asks for both with the same code.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity, permission.ACCESS_COARSE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                            activity, permission.ACCESS_FINE_LOCATION)) {
                        Snackbar.make(host.getCoordinator(),
                                StringResources.prompt_gps_permission,
                                Snackbar.LENGTH_LONG)
                                .setAction(StringResources.action_grant_permission, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the activity from host again at click time rather
                                        // than using the one captured when the snackbar was made.
                                        ActivityCompat.requestPermissions(
                                                host.getActivity(),
                                                new String[]{
                                                        permission.ACCESS_FINE_LOCATION,
                                                        permission.ACCESS_COARSE_LOCATION
                                                },
                                                2001
                                        );
                                    }
                                }).show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[]{
                                        permission.ACCESS_FINE_LOCATION,
                                        permission.ACCESS_COARSE_LOCATION
                                },
                                2001
                        );
                    }

                    // Returns false at once; the user's answer arrives later through
                    // onRequestPermissionsResult, which reruns this check on a grant.
                    return false;
                } else {
                    // Permission is held here, so when location is on the Play Services check
                    // decides the result.
                    if (LocationUtils.isLocationEnabled(activity)) {
                        return LocationUtils.checkPlayServices(activity);
                    }

                    // Location is off: shows a snackbar whose action opens the system location
                    // settings, and reports false.
                    Snackbar.make(host.getCoordinator(),
                            StringResources.inform_location_disabled,
                            Snackbar.LENGTH_LONG)
                            .setAction(StringResources.action_enable, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.getContext().startActivity(LocationUtils.createLocationSettingsIntent());
                                }
                            }).show();

                    return false;
                }

            }

        };
    }

}
