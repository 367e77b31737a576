/*
 * After the server confirms a widget creation, registers a push token for the project when the new
 * widget is a notification widget, then returns ResponseHandler's normal response. The check
 * applies only when the trigger action is a CreateWidgetAction.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.CreateWidgetAction;

class CreateWidgetHandler extends ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction triggerAction, CommunicationService context) {
        // The reply code is compared with the literal 200; any other code, or another trigger
        // action, skips registration and only builds the normal response.
        if (response.getResponseCode() == 200
                && triggerAction instanceof CreateWidgetAction) {
            CreateWidgetAction createWidgetAction = (CreateWidgetAction) triggerAction;
            if (createWidgetAction.getWidgetType() == WidgetType.NOTIFICATION) {
                Project project = context.application.getProject(createWidgetAction.getProjectId());
                if (project != null) {
                    // Registration runs only if the application still has the project cached.
                    context.registerPushToken(project);
                }
            }
        }

        return super.buildResponse(response, triggerAction, context);
    }

}
