package com.zenbefen.android.model.enums;

import android.view.Gravity;

public enum TextAlignment {

    LEFT(Gravity.START),
    MIDDLE(Gravity.CENTER_HORIZONTAL),
    RIGHT(Gravity.END);

    private final int gravity;

    TextAlignment(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The horizontal Gravity flag for this alignment.
     */
    public int getGravity() {
        return gravity;
    }
}
