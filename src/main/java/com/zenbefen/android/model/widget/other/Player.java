package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * Music player controls writing "play", "stop", "prev" and "next" to a pin; the pin's value
 * tells whether it is playing.
 */
public class Player extends ColorOnePinWidget {

    private boolean isOnPlay;

    public Player() {
        super(WidgetType.PLAYER);
    }

    @Override
    public void setValue(int targetId, PinType type, int pin, String value, boolean isAppSyncSupported) {
        super.setValue(targetId, type, pin, value, isAppSyncSupported);
        if ("play".equals(value)) {
            isOnPlay = true;
        } else if ("stop".equals(value)) {
            isOnPlay = false;
        }
    }

    public boolean isOnPlay() {
        return isOnPlay;
    }

    public void setOnPlay(boolean onPlay) {
        isOnPlay = onPlay;
    }
}
