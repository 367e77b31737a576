package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Writes the gravity vector's x, y and z to its pin.
 */
public class GravitySensor extends AbstractColorOnePinSensor {

    public GravitySensor() {
        super(WidgetType.GRAVITY);
    }
}
