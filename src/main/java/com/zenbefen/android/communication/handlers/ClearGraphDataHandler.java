/*
 * Empties the stored graph points for one data stream of a SuperGraph widget, or for all of them.
 * handleAction goes from the project to the widget and then to the chosen streams. For each chosen
 * stream it empties both the value list and the live value list. A missing project or widget, an
 * index below -1 or past the end, or any other action type leaves everything as it was.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

import java.util.ArrayList;

/**
 * Clears graph data locally for a ClearSuperGraphDataAction. Returns true for every action.
 */
final class ClearGraphDataHandler extends ResponseHandler {

    @Override
    public boolean handleAction(ServerAction action, CommunicationService cs) {
        if (action instanceof ClearSuperGraphDataAction) {
            ClearSuperGraphDataAction clearSuperGraphDataAction = (ClearSuperGraphDataAction) action;

            int projectId = clearSuperGraphDataAction.getProjectId();
            // A project id with no matching project ends the work here without an error.
            Project project = cs.application.getProject(projectId);
            if (project != null) {

                Widget widget = project.getWidget(clearSuperGraphDataAction.getWidgetId());
                if (widget != null) {
                    // The widget id must name a SuperGraph; any other widget type fails on this
                    // cast.
                    SuperGraph superGraph = (SuperGraph) widget;
                    int streamIndex = clearSuperGraphDataAction.getStreamIndex();
                    ArrayList<GraphDataStream> streams = superGraph.getDataStreams();
                    // -1 clears every stream of the graph
                    if (streamIndex == -1) {
                        for (GraphDataStream dataStream : streams) {
                            // Both lists are cleared. Clearing only one of them would leave points
                            // behind in the other.
                            dataStream.getValues().clear();
                            dataStream.getLiveValues().clear();
                        }
                    } else if (streamIndex >= 0 && streamIndex < streams.size()) {
                        // This branch runs only when 0 <= index < size. For a graph with 3
                        // streams, index 2 clears the last stream, while 3 or -2 clears nothing.
                        GraphDataStream dataStream = streams.get(streamIndex);
                        dataStream.getValues().clear();
                        dataStream.getLiveValues().clear();
                    }
                }

            }

        }

        return true;
    }
}
