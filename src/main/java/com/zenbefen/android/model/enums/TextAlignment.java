package com.zenbefen.android.model.enums;

import android.view.Gravity;

public enum TextAlignment {

    LEFT(Gravity.START, 0),
    MIDDLE(Gravity.CENTER_HORIZONTAL, 2),
    RIGHT(Gravity.END, 1);

    private final int gravity;
    private final int flexJustifyContent;

    TextAlignment(int gravity, int flexJustifyContent) {
        this.gravity = gravity;
        this.flexJustifyContent = flexJustifyContent;
    }

    /**
     * The horizontal Gravity flag for this alignment.
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * The flexbox JustifyContent value for this alignment (FLEX_START, CENTER, FLEX_END).
     */
    public int getFlexJustifyContent() {
        return flexJustifyContent;
    }
}
