/*
 * Carries one synced value for a widget in a project; the pin type and index are set afterward
 * through setters.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class SyncValueResponse extends ServerResponse {

    /**
     * Not set by the constructor: pinIndex stays 0 and pinType stays null until the setters are
     * called.
     */
    private int pinIndex;
    private PinType pinType;

    private int widgetId;

    private String value;

    public SyncValueResponse(int messageId, int projectId, int widgetId, String value) {
        // The status is always ServerResponse.OK; this reply has no error form.
        super(messageId, ServerResponse.OK, Action.SYNC);
        this.widgetId = widgetId;
        this.value = value;
        // Stores the project id through the base setter, so getProjectId returns it.
        this.setProjectId(projectId);
    }

    public PinType getPinType() {
        return pinType;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Returns the value as the text the server sent; no parsing by pin type happens here.
     */
    public String getValue() {
        return value;
    }

}
