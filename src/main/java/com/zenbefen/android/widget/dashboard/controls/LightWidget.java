/*
 * Gives the LIGHT widget type the shared ValueTextWidget behavior unchanged.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;

public class LightWidget extends ValueTextWidget {

    public LightWidget() {
        super(WidgetType.LIGHT);
    }

}
