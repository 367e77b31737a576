package com.zenbefen.android.widget.swipe;

/**
 * Marks the rows that SwipeDeleteCallback lets the user swipe away.
 */
public interface RecipientBinder {
}
