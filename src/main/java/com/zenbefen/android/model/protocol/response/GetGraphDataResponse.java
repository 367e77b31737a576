/*
 * Holds the server's graph-data reply, tied to the graph request it answers. The data, the request
 * and the no-data flag are filled in by whichever constructor matches the case.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;

public final class GetGraphDataResponse extends ServerResponse {

    /**
     * Public and mutable, so callers may read or replace the raw bytes directly.
     */
    public byte[] data;
    public GetGraphDataGroupAction getGraphDataGroupAction;
    private boolean isNoData;

    /**
     * Error or status-only path: the data and the request stay null, isNoData stays false, and
     * getWidgetId returns -1.
     */
    public GetGraphDataResponse(int messageId, short status) {
        super(messageId, status, Action.GET_GRAPH_DATA_OLD);
    }

    public GetGraphDataResponse(int messageId, boolean isNoData, GetGraphDataGroupAction getGraphDataGroupAction) {
        super(messageId, ServerResponse.OK, Action.GET_GRAPH_DATA_OLD);
        this.getGraphDataGroupAction = getGraphDataGroupAction;
        this.isNoData = isNoData;
        // The project id is copied from the request only when one is present; otherwise the base
        // value is left unset.
        if (getGraphDataGroupAction != null) {
            this.setProjectId(getGraphDataGroupAction.getProjectId());
        }
    }

    public GetGraphDataResponse(int messageId, GetGraphDataGroupAction getGraphDataGroupAction, byte[] data) {
        // A reply that carries data always means isNoData is false.
        this(messageId, false, getGraphDataGroupAction);
        this.data = data;
    }

    public boolean isNoData() {
        return isNoData;
    }

    /**
     * -1 stands for no request being attached, for example a reply built with the status-only
     * constructor.
     */
    public int getWidgetId() {
        if (getGraphDataGroupAction == null) {
            return -1;
        }
        return getGraphDataGroupAction.getWidgetId();
    }
}
