package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Writes the accelerometer's x, y and z to its pin.
 */
public class AccelerometerSensor extends AbstractColorOnePinSensor {

    public AccelerometerSensor() {
        super(WidgetType.ACCELEROMETER);
    }
}
