package com.zenbefen.android.model.enums;

/**
 * Priority of push notifications; the names are the profile JSON values.
 */
public enum NotificationPriority {
    normal,
    high
}
