package com.zenbefen.android.model.enums;

/**
 * The groups widget types are listed under.
 */
public enum WidgetGroup {
    CONTROLLERS,
    DISPLAYS,
    NOTIFICATIONS,
    INTERFACE,
    OTHER,
    SENSORS,
    DEVICE_MANAGEMENT
}
