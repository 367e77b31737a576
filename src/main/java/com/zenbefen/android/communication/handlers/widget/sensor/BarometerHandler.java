/*
 * Builds a sensor helper that turns pressure readings into a whole-number widget value. It sends
 * the value when the widget has a pin and a project is open, then redraws the barometer widgets.
 * The overrides give the widget type and the Android pressure sensor type.
 */
package com.zenbefen.android.communication.handlers.widget.sensor;

import android.hardware.Sensor;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.BarometerSensor;

public final class BarometerHandler extends WidgetHelper {

    @Override
    public WidgetHelperBase getHelper() {
        return new SensorWidgetHelper() {
            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                BarometerSensor sensor = (BarometerSensor) widget;
                // The int cast truncates toward zero, so a reading of 1013.7 hPa is stored as
                // "1013".
                sensor.setValue(String.valueOf((int) values[0]));

                Project project = host.getProject();
                // Without a pin or an open project the value is still stored on the widget; only
                // the send is skipped.
                if (sensor.isPinNotEmpty() && project != null) {
                    host.sendAction(new WriteValueAction(sensor, project.getId()));
                }

                host.getDashboard().refreshWidgets(WidgetType.BAROMETER);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.BAROMETER;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_PRESSURE;
            }
        };
    }

}
