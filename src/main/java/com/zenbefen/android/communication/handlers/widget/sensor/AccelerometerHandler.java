/*
 * Builds a sensor helper that copies accelerometer readings into the widget, sends them to the
 * device and redraws the matching widgets. Two overrides give the widget type and the Android
 * sensor type. Each reading reaches onSensorValues, which stores the value. It then sends a
 * WriteValueAction only when the widget has a pin and a project is open, and refreshes either way.
 */
package com.zenbefen.android.communication.handlers.widget.sensor;

import android.hardware.Sensor;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.AccelerometerSensor;

public final class AccelerometerHandler extends WidgetHelper {

    @Override
    public WidgetHelperBase getHelper() {
        return new SensorWidgetHelper() {
            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                AccelerometerSensor accelerometerSensor = (AccelerometerSensor) widget;
                // Packs the x, y and z axes into one hardware message, so each reading needs at
                // least three values.
                accelerometerSensor.setValue(HardwareMessage.create(
                        values[0],
                        values[1],
                        values[2]
                ));

                Project project = host.getProject();
                if (accelerometerSensor.isPinNotEmpty() && project != null) {
                    host.sendAction(new WriteValueAction(accelerometerSensor, project.getId()));
                }

                // The refresh runs even when no action was sent, so the dashboard always shows the
                // stored value.
                host.getDashboard().refreshWidgets(WidgetType.ACCELEROMETER);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.ACCELEROMETER;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_ACCELEROMETER;
            }
        };
    }

}
