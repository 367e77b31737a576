/*
 * Handles a super-graph data reply for the action that requested it. Binary replies are wrapped
 * with the raw data and the project id. The response is also handed to the widget's helper when
 * the owning project is present and active. Non-binary replies give a flagged response with no
 * data, and a missing action is rejected with ILLEGAL_COMMAND_BODY.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;

final class GetSuperGraphDataOperator extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase response, ServerAction action, CommunicationService communicationService) {
        // Without the original action there is no project or widget to attach the data to.
        if (action == null) {
            return new ServerResponse(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        }

        GetSuperGraphDataAction superGraphDataAction = (GetSuperGraphDataAction) action;
        // Only binary messages carry graph data. The response keeps both the raw bytes and the
        // text body.
        if (response instanceof BinaryMessageBase) {
            GetSuperGraphDataResponse getSuperGraphDataResponse =
                    new GetSuperGraphDataResponse(response.getMessageId(), superGraphDataAction, ((BinaryMessageBase) response).data);
            getSuperGraphDataResponse.setProjectId(superGraphDataAction.getProjectId());
            getSuperGraphDataResponse.setBody(response.getBody());

            // set data in widget
            ZenbefenApplication zenbefenApp = communicationService.application;
            // The widget update runs only if the app has an active project, the project with the
            // action's id exists and is active, and the widget is found. Otherwise the response is
            // still returned, but no widget is updated.
            if (zenbefenApp.hasActiveProject()) {
                Project project = zenbefenApp.getProject(superGraphDataAction.getProjectId());
                if (project != null && project.isActive()) {
                    Widget widget = project.getWidget(superGraphDataAction.getWidgetId());
                    if (widget != null) {
                        communicationService.application.communicator.getHelperFor(widget)
                                .onServerResponse(communicationService.getBaseContext(), project, getSuperGraphDataResponse);
                    }
                }
            }

            return getSuperGraphDataResponse;
        }

        // The non-binary path builds the response with the flag set to true and no data, keeping
        // the project id.
        GetSuperGraphDataResponse getSuperGraphDataResponse =
                new GetSuperGraphDataResponse(response.getMessageId(), true, superGraphDataAction);
        getSuperGraphDataResponse.setProjectId(superGraphDataAction.getProjectId());

        return getSuperGraphDataResponse;
    }
}
