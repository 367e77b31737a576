/*
 * Builds a sensor helper that turns ambient temperature readings into a whole-number value, in
 * Celsius or Fahrenheit according to the widget's setting. It sends the value when the widget has
 * a pin and a project is open, then redraws the temperature widgets. The overrides give the widget
 * type and the Android ambient temperature sensor type.
 */
package com.zenbefen.android.communication.handlers.widget.sensor;

import android.hardware.Sensor;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;

public final class TemperatureSensorHandler extends WidgetHelper {

    /**
     * Integer arithmetic multiplies before dividing and truncates toward zero. For example, 25
     * gives 225 / 5 + 32 = 77, and 21 gives 189 / 5 = 37, plus 32 = 69.
     */
    private static int toFahrenheit(int celsius) {
        return celsius * 9 / 5 + 32;
    }

    @Override
    public WidgetHelperBase getHelper() {
        return new SensorWidgetHelper() {
            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                TemperatureSensor temperatureSensor = (TemperatureSensor) widget;
                // The reading is truncated before any conversion, so 21.9 °C becomes 21 and then
                // 69 °F.
                int tValue = (int) values[0];
                if (temperatureSensor.isCelsius()) {
                    temperatureSensor.setValue(String.valueOf(tValue));
                } else {
                    temperatureSensor.setValue(String.valueOf(toFahrenheit(tValue)));
                }

                Project project = host.getProject();
                // The value is stored even when there is no pin or open project; only the send
                // depends on them.
                if (temperatureSensor.isPinNotEmpty() && project != null) {
                    host.sendAction(new WriteValueAction(temperatureSensor, project.getId()));
                }

                host.getDashboard().refreshWidgets(WidgetType.TEMPERATURE);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.TEMPERATURE;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_AMBIENT_TEMPERATURE;
            }
        };
    }

}
