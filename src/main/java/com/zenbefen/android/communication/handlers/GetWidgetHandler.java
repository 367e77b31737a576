/*
 * Turns get-widget traffic into GetWidgetResponse objects. A message body is parsed as widget
 * JSON, passed through checkAndFix and, when the pending action is a GetWidgetAction, handed to
 * the matching project. A bare response code is wrapped with the requested widget id. Failures
 * carry widget id -1 and still keep the project id when the action has one.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.GsonFactory;

/**
 * Handler for get widget action
 *
 */
public class GetWidgetHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction serverAction, CommunicationService service) {
        // A null parse result selects the ILLEGAL_COMMAND_BODY branch below.
        Widget widget = GsonFactory.getGson().fromJson(message.getBody(), Widget.class);

        GetWidgetResponse getWidgetResponse;

        if (widget != null) {
            widget.checkAndFix();

            getWidgetResponse = new GetWidgetResponse(message.getMessageId(),
                    ServerResponse.OK, widget.getId(), widget);

            // Only a GetWidgetAction attaches the project id on success, so another
            // ProjectServerAction leaves a successful response without one, unlike the failure
            // branch.
            if (serverAction instanceof GetWidgetAction) {
                GetWidgetAction action = (GetWidgetAction) serverAction;
                int projectId = action.getProjectId();
                getWidgetResponse.setProjectId(projectId);
                Project project = service.application.getProject(projectId);
                if (project != null) {
                    // The parsed widget goes to the project's updateWidget; a project id with no
                    // local project skips this step but the widget is still returned.
                    project.updateWidget(widget);
                }
            }

        } else {
            getWidgetResponse = new GetWidgetResponse(message.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY, -1);
            if (serverAction instanceof ProjectServerAction) {
                getWidgetResponse.setProjectId(((ProjectServerAction) serverAction).getProjectId());
            }
        }

        return getWidgetResponse;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        GetWidgetResponse getWidgetResponse;

        // Without a GetWidgetAction there is no requested widget id to report, so -1 is used.
        if (serverAction instanceof GetWidgetAction) {
            GetWidgetAction action = (GetWidgetAction) serverAction;

            getWidgetResponse = new GetWidgetResponse(response.getMessageId(),
                    response.getResponseCode(), action.getWidgetId());
            getWidgetResponse.setProjectId(action.getProjectId());

        } else {
            getWidgetResponse = new GetWidgetResponse(response.getMessageId(), response.getResponseCode(), -1);
            if (serverAction instanceof ProjectServerAction) {
                getWidgetResponse.setProjectId(((ProjectServerAction) serverAction).getProjectId());
            }
        }

        return getWidgetResponse;
    }

}
