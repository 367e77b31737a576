/*
 * Loads a shared project from a JSON message body, stores it in the application and runs the
 * common project preparation inherited from ProjectSyncHandler. Themes are preloaded first if the
 * theme manager has none yet. The reply carries the project and, when the action is a
 * GetSharedProjectAction, that action's token.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.GetSharedProjectAction;
import com.zenbefen.android.model.protocol.response.GetSharedProjectResponse;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.GsonFactory;

final class GetSharedProjectHandler extends ProjectSyncHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        final ZenbefenApplication app = target.application;

        Project project = GsonFactory.getGson().fromJson(msg.getBody(), Project.class);

        ThemeManager themeManager = ThemeManager.getInstance();

        if (themeManager.getThemeNames().isEmpty()) {
            themeManager.preloadThemes(app.getBaseContext(), app.getThemeFiles());
        }

        // The id from the JSON is replaced by the current user's shared project id. This must
        // happen before addProject and prepareProject, because prepareProject reads the id to key
        // the push-helper lookups and the project name.
        int projectId = app.getCurrentUser().sharedProjectId;
        project.setId(projectId);

        app.addProject(project);
        prepareProject(target, project);

        if (action instanceof GetSharedProjectAction) {
            GetSharedProjectAction getSharedProjectAction = (GetSharedProjectAction) action;
            return new GetSharedProjectResponse(msg.getMessageId(), project,
                    getSharedProjectAction.getToken());
        } else {
            // Any other action type still gets the project, only with a null token.
            return new GetSharedProjectResponse(msg.getMessageId(), project, null);
        }
    }
}
