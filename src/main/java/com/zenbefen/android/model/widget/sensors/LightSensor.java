package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Writes the ambient light level to its pin.
 */
public class LightSensor extends AbstractColorOnePinSensor {

    public LightSensor() {
        super(WidgetType.LIGHT);
    }
}
