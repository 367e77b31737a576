/*
 * Shows a webhook widget using the shared title-and-icon adapter, adding no behavior beyond
 * passing its widget type.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.adapters.TitleIconWidgetAdapter;

public class WebhookWidget extends TitleIconWidgetAdapter {

    //-------------------------------------------------------------------------------------------
    //---------------------------------------- Constructor --------------------------------------
    //-------------------------------------------------------------------------------------------

    public WebhookWidget() {
        // The widget type is all this class supplies; binding and theming stay with
        // TitleIconWidgetAdapter.
        super(WidgetType.WEBHOOK);
    }

}
