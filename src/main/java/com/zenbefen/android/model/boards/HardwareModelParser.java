/*
 * Turns one asset JSON file into a HardwareModel by reading it as UTF-8, mapping it with Gson onto
 * Board, and passing that Board to the HardwareModel constructor.
 */
package com.zenbefen.android.model.boards;

import android.content.res.AssetManager;

import com.zenbefen.android.model.boards.json.Board;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.util.IoUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

final class HardwareModelParser {

    private final AssetManager assetManager;
    private final Gson gson;

    HardwareModelParser(AssetManager assetManager) {
        this.assetManager = assetManager;
        this.gson = GsonFactory.createPlainGson();
    }

    /**
     * fileName is a path inside assets, such as "boards/x.json" as built by BoardsLoader. Open
     * failures propagate as IOException, and the stream is closed in finally even when Gson
     * throws.
     */
    public HardwareModel parse(String fileName) throws IOException {
        Reader reader = null;
        InputStream is = null;

        Board model;
        try {
            is = assetManager.open(fileName);
            reader = new InputStreamReader(is, "UTF-8");
            model = gson.fromJson(reader, Board.class);
        } finally {
            IoUtils.closeQuietly(is);
        }
        return new HardwareModel(model);
    }
}
