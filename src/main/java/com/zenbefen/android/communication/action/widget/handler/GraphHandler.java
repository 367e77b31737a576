/*
 * Keeps a Graph widget's point set filled from two sources: a history request sent when the widget
 * loads, and single values pushed by hardware commands. onWidgetLoaded clears the data set and
 * asks the server for the graph's pin. onServerResponse fills the set from the reply only while it
 * is still empty, so points that arrive through canHandleCommand first keep the history out.
 * canHandleCommand and onWidgetChanged both reset the widget's value to null.
 */
package com.zenbefen.android.communication.action.widget.handler;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.GraphData;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.util.NumberParser;

import java.nio.ByteBuffer;

/**
 * Special handler for Graph widget processing
 *
 */
public final class GraphHandler extends WidgetHelper {

    @Override
    public void onWidgetLoaded(Context context, Project project, Widget widget) {
        Graph graph = (Graph) widget;
        // A graph without a pin sends no request and keeps its current points.
        if (graph.isPinNotEmpty()) {
            GraphData dataSet = graph.getDataSet();
            // Clearing before the request is what lets onServerResponse accept the reply, because
            // it only fills an empty data set.
            dataSet.clear();

            GetGraphDataGroupAction action = new GetGraphDataGroupAction(WidgetType.GRAPH, project.getId(), graph.getTargetId(), widget.getId());
            // Only the graph's own pin is added, so the reply carries one stream, which is all
            // onServerResponse reads.
            action.add(graph.getPinType(), graph.getPinIndex());
            CommunicationService.startSendAction(context, action.build());
        }
    }

    @Override
    public void onWidgetChanged(Context context, Project project, Widget widget, boolean reloadData) {
        ((Graph) widget).setValue(null);
    }

    /**
     * Accepts any non-empty body and returns true even when no point could be added. An empty or
     * null body returns false and leaves the graph untouched.
     */
    @Override
    public boolean canHandleCommand(Project project, Widget widget, int pin, PinType pinType, int command, String body) {
        if (!TextUtils.isEmpty(body)) {
            Graph graph = (Graph) widget;
            String[] bodyParts = HardwareMessage.split(body);
            if (bodyParts.length >= 1) {
                GraphData dataSet = graph.getDataSet();
                // The first part is always the value; no timestamp is read from it.
                float value = NumberParser.parseFloat(bodyParts[0]);
                try {
                    // With one part the point is stamped with the device clock. With two or more
                    // parts the second is taken as epoch milliseconds and any later parts are
                    // ignored. A non-numeric second part makes parseLong throw, and the catch
                    // below drops the point.
                    long timestamp = bodyParts.length == 1
                            ? System.currentTimeMillis()
                            : Long.parseLong(bodyParts[1]);
                    dataSet.add(timestamp, value);
                } catch (NumberFormatException e) {
                    // Such a point is not added.
                }
            }
            // Runs whether or not a point was added, so even a dropped point resets the value.
            graph.setValue(null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onServerResponse(Context context, Project project, ServerResponse response) {
        if (response instanceof GetGraphDataResponse) {
            GetGraphDataResponse getGraphDataResponse = (GetGraphDataResponse) response;
            // Replies for another project are ignored, since every loaded project's handler may
            // see the same response.
            if (getGraphDataResponse.getGraphDataGroupAction.getProjectId() == project.getId()) {
                Widget widget = project.getWidget(getGraphDataResponse.getGraphDataGroupAction.getWidgetId());
                // The instanceof check also rejects a null lookup, so an id that matches no widget
                // is ignored.
                if (widget instanceof Graph) {
                    Graph graph = (Graph) widget;
                    GraphData dataSet = graph.getDataSet();
                    // A set that already holds live points keeps them, and the server history is
                    // then discarded.
                    if (dataSet.isEmpty()) {
                        if (getGraphDataResponse.isNoData()) {
                            dataSet.setIsEmpty(true);
                            graph.setValue(null);
                        } else {
                            dataSet.setIsEmpty(false);
                            // The raw body is kept as the value only when there is data; a no-data
                            // reply stores null instead.
                            graph.setValue(response.getBody());
                            // The points kept on the server come as in HistoryGraphHandler: a
                            // leading int, which is skipped, then the graph's one stream as a
                            // point count and pairs of double value and long timestamp.
                            ByteBuffer buffer = ByteBuffer.wrap(getGraphDataResponse.data);
                            buffer.getInt();
                            // Reads exactly one count and that many 16-byte pairs. For example, a
                            // count of 2 reads bytes 8 to 39 after the two ints, and any bytes
                            // left over are not read.
                            for (int i = buffer.getInt(); i > 0; i--) {
                                // The double is read before the long because this is the order of
                                // each pair in the buffer.
                                float value = (float) buffer.getDouble();
                                dataSet.add(buffer.getLong(), value);
                            }
                        }
                    }
                }
            }
        }
    }

}
