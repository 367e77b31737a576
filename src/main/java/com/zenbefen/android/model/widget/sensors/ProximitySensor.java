package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Writes the proximity sensor's distance to its pin.
 */
public class ProximitySensor extends AbstractColorOnePinSensor {

    public ProximitySensor() {
        super(WidgetType.PROXIMITY);
    }
}
