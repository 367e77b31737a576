/*
 * Builds a sensor helper that reduces proximity readings to a near or far flag. It sends the flag
 * when the widget has a pin and a project is open, then redraws the proximity widgets. The
 * overrides give the widget type and the Android proximity sensor type.
 */
package com.zenbefen.android.communication.handlers.widget.sensor;

import android.hardware.Sensor;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.ProximitySensor;

public final class ProximitySensorHandler extends WidgetHelper {

    @Override
    public WidgetHelperBase getHelper() {
        return new SensorWidgetHelper() {
            @Override
            protected void onSensorValues(Widget widget, float[] values) {
                ProximitySensor proximitySensor = (ProximitySensor) widget;

                // "1" when the object is closer than half of the sensor's maximum range
                if (Float.compare(values[0], getSensor().getMaximumRange() / 2) < 0) {
                    // For example, with a maximum range of 5.0 the cut-off is 2.5. A reading of
                    // 0.0 gives "1", while 2.5 or 5.0 gives "0", because Float.compare must be
                    // negative.
                    proximitySensor.setValue("1");
                } else {
                    proximitySensor.setValue("0");
                }

                // The flag is stored before the send check, so the dashboard shows it even when
                // nothing is sent.
                Project project = host.getProject();
                if (proximitySensor.isPinNotEmpty() && project != null) {
                    host.sendAction(new WriteValueAction(proximitySensor, project.getId()));
                }

                host.getDashboard().refreshWidgets(WidgetType.PROXIMITY);
            }

            @Override
            protected WidgetType getWidgetType() {
                return WidgetType.PROXIMITY;
            }

            @Override
            protected int getSensorType() {
                return Sensor.TYPE_PROXIMITY;
            }
        };
    }

}
