/*
 * Turns a server reply to a tag-creation request into a CreateTagResponse and, for project-scoped
 * requests, stores the parsed tag in the project held by the application. handleMessage parses the
 * message body with the shared Gson and changes the cached project. buildResponse covers replies
 * that carry only a response code, so its response holds no tag.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.CreateTagResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

class CreateTagHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        Gson gson = GsonFactory.getGson();
        // The body is parsed as JSON into a Tag; the result, possibly null, goes into the response
        // whether or not a project is found.
        Tag tag = gson.fromJson(message.getBody(), Tag.class);

        CreateTagResponse response = new CreateTagResponse(message.getMessageId(), ServerResponse.OK, tag);

        // Only project-scoped actions carry a project id; for any other action the response has no
        // project id and no project is changed.
        if (handledAction instanceof ProjectServerAction) {
            int projectId = ((ProjectServerAction) handledAction).getProjectId();
            response.setProjectId(projectId);

            Project project = context.application.getProject(projectId);
            if (project != null && tag != null) {
                project.addTag(tag);
                // Stamps the project with the current wall-clock time in milliseconds, then passes
                // it to addProject so the application's stored copy reflects the new tag.
                project.setUpdatedAt(System.currentTimeMillis());
                context.application.addProject(project);
            }
        }

        return response;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction triggerAction, CommunicationService context) {
        // The tag is null because a code-only Response has no body to parse.
        return new CreateTagResponse(response.getMessageId(), response.getResponseCode(), null);
    }
}
