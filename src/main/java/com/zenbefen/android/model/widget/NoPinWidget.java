/*
 * Base for widgets with no pin: isSame returns false for every address and setValue discards its
 * arguments, so subclasses hold only their own settings.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

/**
 * Widget without any pin: hardware values never reach it.
 */
public abstract class NoPinWidget extends Widget {

    public NoPinWidget(WidgetType type) {
        super(type);
    }

    @Override
    public boolean isSame(int deviceId, PinType type, int pin, boolean isOutput) {
        return false;
    }

    @Override
    public void setValue(int deviceId, PinType type, int pin, String value, boolean isOutput) {
    }
}
