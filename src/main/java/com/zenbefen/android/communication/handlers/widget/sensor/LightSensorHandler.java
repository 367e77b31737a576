/*
 * Builds a sensor helper that turns light readings into a whole-number widget value. It sends the
 * value when the widget has a pin and a project is open, then redraws the light widgets. The
 * overrides give the widget type and the Android light sensor type.
 */
package com.zenbefen.android.communication.handlers.widget.sensor;

import android.hardware.Sensor;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.LightSensor;

public final class LightSensorHandler extends WidgetHelper {

    @Override
    public WidgetHelperBase getHelper() {
        return new SensorWidgetHelper() {
            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                LightSensor lightSensor = (LightSensor) widget;
                // Truncates toward zero, so a reading of 320.6 lux is stored as "320".
                lightSensor.setValue(String.valueOf((int) values[0]));

                Project project = host.getProject();
                // The send is skipped without a pin or an open project, but the value above is
                // already stored.
                if (lightSensor.isPinNotEmpty() && project != null) {
                    host.sendAction(new WriteValueAction(lightSensor, project.getId()));
                }

                host.getDashboard().refreshWidgets(WidgetType.LIGHT);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.LIGHT;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_LIGHT;
            }
        };
    }

}
