package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Writes the relative humidity to its pin.
 */
public class HumiditySensor extends AbstractColorOnePinSensor {

    public HumiditySensor() {
        super(WidgetType.HUMIDITY);
    }
}
