package com.zenbefen.android.widget.swipe;

/**
 * A row that shows itself picked up while it is dragged or swiped.
 */
public interface Pressable {

    void onPressed();

    void onReleased();
}
