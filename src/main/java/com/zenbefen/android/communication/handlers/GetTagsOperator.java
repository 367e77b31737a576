/*
 * Parses a JSON list of tags from the reply and replaces the tag list of the project named by the
 * GetTagsAction. The parsed list is returned in an OK response.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.tag.GetTagsAction;
import com.zenbefen.android.model.protocol.response.GetTagsResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

final class GetTagsOperator extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase response, ServerAction action, CommunicationService communicationService) {
        //handle response body
        Type collectionType = new TypeToken<ArrayList<Tag>>(){}.getType();
        ArrayList<Tag> tags = GsonFactory.getGson().fromJson(response.getBody(), collectionType);

        //update project
        if (action instanceof GetTagsAction) {
            // The project is looked up by the id the request action carried. An unknown id leaves
            // every project untouched.
            int projectId = ((GetTagsAction) action).getProjectId();
            Project project = communicationService.application.getProject(projectId);
            if (project != null) {
                ArrayList<Tag> currentProjectTags = project.getTags();

                // Clearing and refilling keeps the same list object, so any code that holds the
                // project's list sees the new tags.
                currentProjectTags.clear();
                currentProjectTags.addAll(tags);
            }
        }

        return new GetTagsResponse(response.getMessageId(), ServerResponse.OK, tags);
    }
}
