package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * A phone sensor whose readings are written to one pin.
 */
public abstract class AbstractColorOnePinSensor extends ColorOnePinWidget {

    protected AbstractColorOnePinSensor(WidgetType type) {
        super(type);
    }
}
