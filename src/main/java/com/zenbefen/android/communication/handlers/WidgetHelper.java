/*
 * Defines per-widget-type behaviour in two layers. A WidgetHelper answers model events (server
 * responses and widget load, change and bind) with no-op defaults, accepts every command unless
 * overridden, and may hand out a WidgetHelperBase for screen-side lifecycle work.
 * WidgetHelperGroup keeps at most one WidgetHelperBase per widget type, creates or destroys them
 * to match a project's widgets, and passes every lifecycle call on to all of them.
 * SensorWidgetHelper is a WidgetHelperBase that listens to one device sensor while active and
 * feeds its readings to the project's widget of its type.
 */
package com.zenbefen.android.communication.handlers;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for widget behavior.
 */
public abstract class WidgetHelper {

    /**
     * A null result means the type has no screen-side helper, and WidgetHelperGroup then holds
     * nothing for it.
     */
    public WidgetHelperBase getHelper() {
        return null;
    }

    public void onServerResponse(Context context, Project project, ServerResponse serverResponse) {

    }

    public void onWidgetLoaded(Context context, Project project, Widget widget) {

    }

    public void onWidgetChanged(Context context, Project project, Widget widget, boolean cornersOnly) {

    }

    public void onWidgetBound(ZenbefenApplication app, Project project, Widget widget) {

    }

    public boolean canHandleCommand(Project project, Widget widget, int dataPin, PinType pinType, int widgetId, String command) {
        return true;
    }

    /**
     * Lifecycle object for one widget type on a screen. attach sets the host before any use of it
     * and detach clears it again. active says whether the screen currently wants live work;
     * enabled starts as true.
     */
    public static abstract class WidgetHelperBase {

        /**
         * Callbacks the screen offers to helpers, such as sending a server action or reaching the
         * project, activity, dashboard and coordinator.
         */
        public interface WidgetHost {

            Activity getActivity();

            void sendAction(ServerAction action);

            DashboardLayout getDashboard();

            CoordinatorLayout getCoordinator();

            Project getProject();

        }

        protected WidgetHost host;
        protected boolean active;
        protected boolean enabled = true;

        public abstract void onCreate(Context context, Bundle savedInstanceState);

        public abstract void onResume(Context context);

        public void onSaveState(Bundle outState) {

        }

        public void onStart() {

        }

        public abstract void onPause(Context context);

        public abstract void onDestroy(Context context);

        protected void detach() {
            this.host = null;
        }

        public void attach(WidgetHost host) {
            this.host = host;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        }
    }

    /**
     * Holds helpers by widget type, so a project with several widgets of one type still gets a
     * single helper. Every forwarding method below reaches each held helper once, in HashMap
     * iteration order.
     */
    public static final class WidgetHelperGroup {

        private WidgetHelperBase.WidgetHost host;
        private final HashMap<WidgetType, WidgetHelperBase> helpers = new HashMap<>();

        public WidgetHelperGroup(WidgetHelperBase.WidgetHost host) {
            this.host = host;
        }

        /**
         * Brings the held helpers in line with the project. widgetTypes starts as every held type,
         * and each type found among the project's widgets is struck off, so whatever remains
         * belongs to types the project no longer has. A new type gets its helper from the
         * application's registry, is attached, and is created with a null saved state; types whose
         * helper is null are asked again on every sync. Example: with A and B held and project
         * widgets of types A and C, C is created, A is kept, and B is destroyed and detached.
         */
        public void syncWidgets(ZenbefenApplication app, Project project) {
            List<WidgetType> widgetTypes = new ArrayList<>(helpers.keySet());
            List<Widget> projectWidgets = project.getAllWidgets();
            WidgetHelperRegistry helperRegistry = app.communicator;
            Context context = app.getBaseContext();
            for (Widget widget : projectWidgets) {
                WidgetType widgetType = widget.getType();
                if (helpers.containsKey(widgetType)) {
                    widgetTypes.remove(widgetType);
                } else {
                    WidgetHelper widgetHelper = helperRegistry.getHelper(widgetType);
                    WidgetHelperBase helperBase = widgetHelper.getHelper();
                    if (helperBase != null) {
                        helperBase.attach(host);
                        helperBase.onCreate(context, null);
                        helpers.put(widgetType, helperBase);
                        widgetTypes.remove(widgetType);
                    }
                }
            }

            // Leftover helpers are destroyed before they are detached, so onDestroy still runs
            // with the host set.
            for (Iterator<WidgetType> iterator = widgetTypes.iterator(); iterator.hasNext(); ) {
                WidgetType widgetType = iterator.next();
                iterator.remove();
                WidgetHelperBase helperBase = helpers.remove(widgetType);
                helperBase.onDestroy(context);
                helperBase.detach();
            }
        }

        public void onCreate(Context context, Bundle savedInstanceState) {
            for (WidgetHelperBase helperBase : helpers.values()) {
                helperBase.onCreate(context, savedInstanceState);
            }
        }

        public void onSaveState(Bundle outState) {
            for (WidgetHelperBase helperBase : helpers.values()) {
                helperBase.onSaveState(outState);
            }
        }

        public void onResume(Context context) {
            for (WidgetHelperBase helperBase : helpers.values()) {
                helperBase.onResume(context);
            }
        }

        public void onPause(Context context) {
            for (WidgetHelperBase helperBase : helpers.values()) {
                helperBase.onPause(context);
            }
        }

        public void onDestroy(Context context) {
            for (WidgetHelperBase helperBase : helpers.values()) {
                helperBase.onDestroy(context);
            }
        }

        public void onStart() {
            for (WidgetHelperBase helperBase : helpers.values()) {
                helperBase.onStart();
            }
        }

        public void setActive(boolean active) {
            for (WidgetHelperBase helperBase : helpers.values()) {
                helperBase.setActive(active);
            }
        }

        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            for (WidgetHelperBase helperBase : helpers.values()) {
                helperBase.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Sensor-backed helper. The listener is registered only when the sensor exists and the helper
     * is active, either on resume or when activation happens. Subclasses choose the sensor type,
     * the widget type and what to do with the values.
     */
    public static abstract class SensorWidgetHelper extends WidgetHelperBase
            implements SensorEventListener {

        private SensorManager sensorManager;
        private Sensor sensor;

        @Override
        public void onCreate(Context context, Bundle savedInstanceState) {
            // A missing sensor service, or a device without this sensor type, leaves a field null,
            // and every later register or unregister is then skipped.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(getSensorType());
            }
        }

        @Override
        public void onResume(Context context) {
            if (sensorManager != null && sensor != null) {
                // Resuming while inactive registers nothing; a later setActive(true) does the
                // registering.
                if (active) {
                    sensorManager.registerListener(this, sensor, getSensorDelay());
                }
            }
        }

        /**
         * Package-private hook for subclasses; the default is the UI rate.
         */
        int getSensorDelay() {
            return SensorManager.SENSOR_DELAY_UI;
        }

        @Override
        public void onPause(Context context) {
            // Unregisters whether or not the helper is active, so no readings arrive while the
            // screen is paused.
            if (sensorManager != null && sensor != null) {
                sensorManager.unregisterListener(this);
            }
        }

        @Override
        public void onDestroy(Context context) {
            if (sensorManager != null && sensor != null) {
                sensorManager.unregisterListener(this);
            }
            // Clearing both fields turns onResume and setActive into no-ops until onCreate runs
            // again.
            sensorManager = null;
            sensor = null;
        }

        /**
         * Toggles registration at once, so activating a helper starts readings without waiting for
         * onResume. This also registers if it is called while the screen is paused.
         */
        @Override
        public void setActive(boolean active) {
            super.setActive(active);
            if (sensorManager != null && sensor != null) {
                if (active) {
                    sensorManager.registerListener(this, sensor, getSensorDelay());
                } else {
                    sensorManager.unregisterListener(this);
                }
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings are dropped while the helper is detached, when the host has no project or
            // an inactive one, or when the project has no widget of this helper's type.
            if (host != null && event != null) {
                Project project = host.getProject();
                if (project != null && project.isActive()) {
                    WidgetType widgetType = getWidgetType();
                    if (project.containsWidgetType(widgetType)) {
                        Widget widget = project.getWidgetByType(widgetType);
                        onSensorValues(widget, event.values);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public Sensor getSensor() {
            return sensor;
        }

        protected abstract void onSensorValues(Widget widget, float[] values);

        protected abstract WidgetType getWidgetType();

        protected abstract int getSensorType();
    }

}
