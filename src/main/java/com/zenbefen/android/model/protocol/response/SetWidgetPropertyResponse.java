package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * A widget property changed by the hardware (19): the widget, the property name and its new
 * value, already applied to the widget.
 */
public final class SetWidgetPropertyResponse extends ServerResponse {

    public final int widgetId;
    public final String property;
    public final String value;

    public SetWidgetPropertyResponse(int messageId, int projectId, int widgetId, String property, String value) {
        super(messageId, ServerResponse.OK, Action.SET_WIDGET_PROPERTY);
        setProjectId(projectId);
        this.widgetId = widgetId;
        this.property = property;
        this.value = value;
    }
}
