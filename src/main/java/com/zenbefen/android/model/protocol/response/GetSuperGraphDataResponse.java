/*
 * Holds the reply to a multi-series graph request, pairing the raw bytes with the request that
 * produced them. It uses the same GET_GRAPH_DATA_OLD action as GetGraphDataResponse, so the action
 * type alone does not tell the two apart; check the class instead.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;

public final class GetSuperGraphDataResponse extends ServerResponse {

    private GetSuperGraphDataAction getSuperGraphDataAction;
    private byte[] data;

    private boolean isNoData;

    /**
     * Status-only path: data and the request stay null, and getWidgetId returns -1.
     */
    public GetSuperGraphDataResponse(int messageId, short status) {
        super(messageId, status, Action.GET_GRAPH_DATA_OLD);
    }

    public GetSuperGraphDataResponse(int messageId, boolean isNoData, GetSuperGraphDataAction getSuperGraphDataAction) {
        super(messageId, ServerResponse.OK, Action.GET_GRAPH_DATA_OLD);
        this.getSuperGraphDataAction = getSuperGraphDataAction;
        this.isNoData = isNoData;
        // The project id is taken from the request so the reply can be routed to the right
        // project; a null request leaves it unset.
        if (getSuperGraphDataAction != null) {
            this.setProjectId(getSuperGraphDataAction.getProjectId());
        }
    }

    public GetSuperGraphDataResponse(int messageId, GetSuperGraphDataAction getSuperGraphDataAction, byte[] data) {
        // Delegates first, so isNoData is false and the project id is set before data is stored.
        this(messageId, false, getSuperGraphDataAction);
        this.data = data;
    }

    /**
     * Returns the array the constructor received, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public GetSuperGraphDataAction getGetSuperGraphDataAction() {
        return getSuperGraphDataAction;
    }

    public boolean isNoData() {
        return isNoData;
    }

    /**
     * Falls back to -1 when no request was attached, as in the status-only constructor.
     */
    public int getWidgetId() {
        if (getSuperGraphDataAction == null) {
            return -1;
        }
        return getSuperGraphDataAction.getWidgetId();
    }
}
