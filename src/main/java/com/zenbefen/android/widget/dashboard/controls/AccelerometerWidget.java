/*
 * Registers the accelerometer widget type with the shared pin-based behaviour of PinWidgetAdapter
 * and adds nothing of its own.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.adapters.PinWidgetAdapter;

public class AccelerometerWidget extends PinWidgetAdapter {

    public AccelerometerWidget() {
        super(WidgetType.ACCELEROMETER);
    }

}
