package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Widget for showing humidity values. Extends {@link ValueTextWidget}.
 */
public class HumidityWidget extends ValueTextWidget {

    /**
     * All display logic is inherited from ValueTextWidget; only the type is HUMIDITY.
     */
    public HumidityWidget() {
        super(WidgetType.HUMIDITY);
    }

}
