package com.zenbefen.android.model.enums;

/**
 * Directions in which a widget may be resized on the dashboard.
 */
public enum ResizeSupport {
    NONE,
    HORIZONTAL,
    VERTICAL,
    BOTH
}
