/*
 * Builds the list of hardware models from board JSON files bundled in the app assets. loadModels
 * lists the release folder and parses each name ending in "json" through one shared
 * HardwareModelParser. It then adds the LightBlue-Bean file from the debug folder in every build,
 * and in debug builds adds the rest of that folder too. loadBoard wraps each parse, so an
 * unreadable file only logs a warning and is left out of the result.
 */
package com.zenbefen.android.model.boards;

import android.content.res.AssetManager;

import com.zenbefen.android.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds methods to load information about boards(like pins number, type) from assets.
 */
final class BoardsLoader {

    private static final String BOARD_FILE_EXTENSION = "json";

    private static final String PATH_BOARDS_DEBUG = "boards/debug";
    private static final String PATH_BOARDS_RELEASE = "boards";
    private static final String FILENAME_LBB = "LightBlue-Bean.json";

    private BoardsLoader() {
    }

    /**
     * Loads hardware models info from json files placed in assets folder.
     *
     * @return loaded hardware information.
     */
    public static List<HardwareModel> loadModels(AssetManager assetManager, boolean isDebug) {
        // Returned even when listing fails, so callers get an empty or partial list instead of an
        // exception.
        List<HardwareModel> models = new ArrayList<>();

        String[] files;
        try {
            files = assetManager.list(PATH_BOARDS_RELEASE);
        } catch (IOException e) {
            AppLogger.logError("Boards", "Error listing boards assets", e);
            return models;
        }

        HardwareModelParser parser = new HardwareModelParser(assetManager);

        //get all releases json
        for (String file : files)
            if (file.endsWith(BOARD_FILE_EXTENSION)) {
                loadBoard(models, parser, PATH_BOARDS_RELEASE, file);
            }

        //get lb_bean json
        loadBoard(models, parser, PATH_BOARDS_DEBUG, FILENAME_LBB);

        // If listing the debug folder fails, the release boards and the LightBlue-Bean entry
        // already loaded are still returned.
        if (isDebug) {
            try {
                files = assetManager.list(PATH_BOARDS_DEBUG);
            } catch (IOException e) {
                AppLogger.logError("Boards", "Error listing debug boards assets", e);
                return models;
            }
            //get all debug json
            for (String file : files)
                if (file.endsWith(BOARD_FILE_EXTENSION)) {
                    // That file was already loaded unconditionally above; skipping it keeps the
                    // model from appearing twice.
                    if (file.equals(FILENAME_LBB)) {
                        continue;
                    }
                    loadBoard(models, parser, PATH_BOARDS_DEBUG, file);
                }
        }

        return models;
    }

    private static void loadBoard(List<HardwareModel> models, HardwareModelParser parser, String dir, String filename) {
        // Any exception from parsing or building the model is caught, so one bad file cannot stop
        // the remaining boards from loading.
        try {
            HardwareModel model = parser.parse(dir + "/" + filename);
            models.add(model);
        } catch (Exception e) {
            AppLogger.logWarning("Error reading boards info. File '" + dir + "/" + filename + "'");
        }
    }
}
