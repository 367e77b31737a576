/*
 * Shows a temperature widget through ValueTextWidget, passing only the TEMPERATURE widget type.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;

public class TemperatureControl extends ValueTextWidget {
    public TemperatureControl() {
        super(WidgetType.TEMPERATURE);
    }
}
