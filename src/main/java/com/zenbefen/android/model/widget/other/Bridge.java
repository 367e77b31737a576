package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * Lets the hardware send values to other devices through one (virtual) pin; the server does the
 * forwarding, the dashboard shows an icon.
 */
public class Bridge extends ColorOnePinWidget {

    public Bridge() {
        super(WidgetType.BRIDGE);
    }
}
