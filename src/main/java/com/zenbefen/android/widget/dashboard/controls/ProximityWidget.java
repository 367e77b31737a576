/*
 * Registers the proximity widget type with the shared ValueTextWidget display.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;

public class ProximityWidget extends ValueTextWidget {

    public ProximityWidget() {
        super(WidgetType.PROXIMITY);
    }

}
