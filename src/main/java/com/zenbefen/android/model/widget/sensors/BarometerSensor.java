package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Writes the air pressure to its pin.
 */
public class BarometerSensor extends AbstractColorOnePinSensor {

    public BarometerSensor() {
        super(WidgetType.BAROMETER);
    }
}
