/*
 * Displays a bridge widget as an icon, supplying only its widget type to the icon adapter.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.adapters.IconWidgetAdapter;

public class BridgeWidget extends IconWidgetAdapter {

    public BridgeWidget() {
        super(WidgetType.BRIDGE);
    }

}
