/*
 * Builds a sensor helper that copies gravity readings into the widget, sends them to the device
 * and redraws the matching widgets. Two overrides give the widget type and the Android gravity
 * sensor type. Each reading reaches onSensorValues, which stores the value, sends a
 * WriteValueAction only when the widget has a pin and a project is open, then refreshes.
 */
package com.zenbefen.android.communication.handlers.widget.sensor;

import android.hardware.Sensor;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GravitySensor;

public final class GravitySensorHandler extends WidgetHelper {

    @Override
    public WidgetHelperBase getHelper() {
        return new SensorWidgetHelper() {
            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                GravitySensor gravitySensor = (GravitySensor) widget;
                // Combines the three axis components into one hardware message, so each reading
                // needs at least three values.
                gravitySensor.setValue(HardwareMessage.create(
                        values[0],
                        values[1],
                        values[2]
                ));

                Project project = host.getProject();
                if (gravitySensor.isPinNotEmpty() && project != null) {
                    host.sendAction(new WriteValueAction(gravitySensor, project.getId()));
                }

                // The refresh runs whether or not an action was sent.
                host.getDashboard().refreshWidgets(WidgetType.GRAVITY);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.GRAVITY;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_GRAVITY;
            }
        };
    }

}
