/*
 * Adds no code of its own; its binding comes from IconWidgetAdapter, given only
 * WidgetType.EVENTOR.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.adapters.IconWidgetAdapter;

public class EventorWidget extends IconWidgetAdapter {

    public EventorWidget() {
        super(WidgetType.EVENTOR);
    }

}
