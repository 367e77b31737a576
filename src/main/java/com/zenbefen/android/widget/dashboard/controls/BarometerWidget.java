/*
 * Barometer dashboard widget; all display behavior comes from ValueTextWidget, bound to the
 * BAROMETER type.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;

public class BarometerWidget extends ValueTextWidget {

    public BarometerWidget() {
        super(WidgetType.BAROMETER);
    }

}
