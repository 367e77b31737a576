/*
 * Holds the reply to a widget lookup, keeping the requested widget id and the widget when one is
 * returned.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;

public class GetWidgetResponse extends ServerResponse {

    private int widgetId;
    private Widget widget;

    /**
     * Chains to the three-argument constructor, so the action type and id are set in one place.
     */
    public GetWidgetResponse(int messageId, short status, int widgetId, Widget widget) {
        this(messageId, status, widgetId);
        this.widget = widget;
    }

    public GetWidgetResponse(int messageId, short status, int widgetId) {
        super(messageId, status, Action.GET_WIDGET);
        this.widgetId = widgetId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Null when built with the constructor that takes no widget.
     */
    public Widget getWidget() {
        return widget;
    }
}
