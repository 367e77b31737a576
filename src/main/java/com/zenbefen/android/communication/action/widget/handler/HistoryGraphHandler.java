/*
 * Loads a HistoryGraph's stored points from the server. onWidgetLoaded sends one request for
 * active widgets. onServerResponse finds the widget by the id echoed in the reply, replaces its
 * data, and decodes the binary body into one list of values per stream index.
 */
package com.zenbefen.android.communication.action.widget.handler;

import android.content.Context;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.GraphValue;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.HistoryGraph;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Gets history graph binary data from server.
 *
 */
public final class HistoryGraphHandler extends WidgetHelper {

    @Override
    public void onWidgetLoaded(Context context, Project project, Widget widget) {
        // Inactive widgets send nothing, so their graph stays as it was until a later load.
        if (widget.isActive()) {
            CommunicationService.startSendAction(context, GetGraphDataGroupAction.getGraphDataAction(project.getId(), (HistoryGraph) widget));
        }
    }

    @Override
    public void onServerResponse(Context context, Project project, ServerResponse response) {
        if (response instanceof GetGraphDataResponse) {
            GetGraphDataResponse getGraphDataResponse = (GetGraphDataResponse) response;
            if (getGraphDataResponse.getGraphDataGroupAction.getProjectId() == project.getId()) {
                // Linear search over every widget in the project, stopping at the first id match;
                // no match leaves historyGraph null and the reply is ignored.
                Iterator<Widget> widgetIterator = project.getAllWidgets().iterator();
                HistoryGraph historyGraph = null;
                while (widgetIterator.hasNext()) {
                    Widget widget = widgetIterator.next();
                    if (widget.getId() == getGraphDataResponse.getGraphDataGroupAction.getWidgetId()) {
                        historyGraph = (HistoryGraph) widget;
                        break;
                    }
                }

                if (historyGraph != null) {
                    // Cleared on every matching reply, so each response replaces rather than adds
                    // to earlier data, including when it reports no data.
                    historyGraph.clearGraphData();

                    if (getGraphDataResponse.isNoData()) {
                        // The literal "no_data" is the value set for an empty reply, while a reply
                        // with data stores its body.
                        historyGraph.setValue("no_data");
                    } else {
                        historyGraph.setValue(getGraphDataResponse.getBody());
                        byte[] data = getGraphDataResponse.data;
                        // The raw bytes are kept on the widget as well as decoded below, and a
                        // null array stops before decoding.
                        historyGraph.setData(data);

                        if (data != null) {
                            ByteBuffer buffer = ByteBuffer.wrap(data);
                            // leading int is skipped
                            buffer.getInt();

                            // Counts every block, including empty ones, so indices follow block
                            // order. For example, counts 0 then 2 give stream 0 nothing and stream
                            // 1 two points.
                            int streamIndex = 0;
                            // The blocks must fill the buffer exactly: a count promising more
                            // pairs than remain makes ByteBuffer throw BufferUnderflowException.
                            while (buffer.hasRemaining()) {
                                int pointsCount = buffer.getInt();
                                if (pointsCount == 0) {
                                    streamIndex++;
                                    continue;
                                }

                                ArrayList<GraphValue> graphValues = new ArrayList<>();
                                for (int i = 0; i < pointsCount; i++) {
                                    // Java evaluates arguments left to right, so getDouble
                                    // consumes the first 8 bytes of each pair and getLong the next
                                    // 8.
                                    graphValues.add(new GraphValue((float) buffer.getDouble(), buffer.getLong()));
                                }
                                historyGraph.putGraphData(streamIndex, graphValues);

                                // Advanced only after the block has been stored, keeping the index
                                // in step with the zero-count branch above.
                                streamIndex++;
                            }
                        }
                    }
                }
            }
        }
    }
}
