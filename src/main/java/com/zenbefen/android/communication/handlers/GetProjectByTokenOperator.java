/*
 * Decodes a binary reply into a project and returns it in the response without adding it to the
 * application. Before parsing, it loads the hardware models and preloads the themes if either has
 * not been loaded yet. Non-binary messages give an OK response with no project.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetProjectByTokenResponse;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.GsonFactory;

import java.io.IOException;

final class GetProjectByTokenOperator extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase response, ServerAction action, CommunicationService communicationService) {
        if (response instanceof BinaryMessageBase) {
            String projectJson = null;
            try {
                projectJson = new String(((BinaryMessageBase) response).data, "utf-8");
            } catch (IOException e) {
                // will not happen
            }

            if (projectJson != null) {
                ZenbefenApplication zenbefenApp = communicationService.application;

                HardwareModelsManager hardwareManager = HardwareModelsManager.getInstance();
                // The hardware models load lazily, only when none have been loaded, so repeated
                // replies do not reload them.
                if (hardwareManager.getModels() == null) {
                    hardwareManager.load(zenbefenApp);
                }

                ThemeManager themeManager = ThemeManager.getInstance();
                // Themes are preloaded only when no theme names are known yet, using the
                // application's base context and theme files.
                if (themeManager.getThemeNames().isEmpty()) {
                    themeManager.preloadThemes(zenbefenApp.getBaseContext(), zenbefenApp.getThemeFiles());
                }

                // Parsed only after the models and themes are ready.
                Project project = GsonFactory.getGson().fromJson(projectJson, Project.class);

                return new GetProjectByTokenResponse(response.getMessageId(), ServerResponse.OK, project);
            }
        }

        // Reached when the message is not binary or its bytes could not be decoded.
        return new GetProjectByTokenResponse(response.getMessageId(), ServerResponse.OK);

    }
}
