/*
 * Passes WidgetType.GRAVITY to PinWidgetAdapter, which supplies all behaviour; nothing here adds
 * to it.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.adapters.PinWidgetAdapter;

public class GravityWidget extends PinWidgetAdapter {

    public GravityWidget() {
        super(WidgetType.GRAVITY);
    }

}
