/*
 * Delivers binary graph data to the widget that requested it. handleMessage rejects replies not
 * tied to a GetGraphDataGroupAction, wraps the raw bytes in a GetGraphDataResponse and, when the
 * request's project is active, passes it to the helper for that widget. handleAction records the
 * requested history period for logger widgets and returns true.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;

final class GetGraphDataHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        // The instanceof test alone already rejects null; ILLEGAL_COMMAND_BODY is returned when
        // the reply cannot be tied to a graph request.
        if (handledAction == null || !(handledAction instanceof GetGraphDataGroupAction)) {
            return new ServerResponse(message.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        } else {
            GetGraphDataGroupAction action = (GetGraphDataGroupAction) handledAction;
            // The cast assumes graph replies arrive as binary messages; the bytes are passed on
            // unchanged.
            byte[] data = ((BinaryMessageBase) message).data;
            GetGraphDataResponse response = new GetGraphDataResponse(message.getMessageId(), action, data);
            response.setProjectId(action.getProjectId());
            response.setBody(message.getBody());

            ZenbefenApplication app = context.application;
            // The helper is notified only when the application has an active project and this
            // project is active; the response is returned either way.
            if (app.hasActiveProject()) {
                Project project = app.getProject(action.getProjectId());
                if (project != null && project.isActive()) {
                    Widget widget = project.getWidget(action.getWidgetId());
                    if (widget != null) {
                        // The communicator picks a helper for the widget, which receives the base
                        // context, the project and the response.
                        context.application.communicator.getHelperFor(widget).onServerResponse(context.getBaseContext(), project, response);
                    }
                }
            }
            return response;
        }
    }

    @Override
    public boolean handleAction(ServerAction action, CommunicationService context) {
        if (action instanceof GetGraphDataGroupAction) {
            GetGraphDataGroupAction groupAction = (GetGraphDataGroupAction) action;
            if (groupAction.getWidgetType() == WidgetType.LOGGER) {
                // Only logger widgets store the period in pushHelper, keyed by project id and
                // widget id.
                context.application.pushHelper.setHistoryPeriod(groupAction.getProjectId(), groupAction.getWidgetId(), groupAction.getGraphPeriod());
            }
        }
        // Returns true for every action, graph or not.
        return true;
    }
}
