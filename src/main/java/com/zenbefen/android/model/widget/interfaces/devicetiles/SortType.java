package com.zenbefen.android.model.widget.interfaces.devicetiles;

/**
 * Order of the tiles of a device tiles widget.
 */
public enum SortType {
    CUSTOM,
    DEVICE_NAME_ASC,
    DEVICE_NAME_DESC,
    TEMPLATE_NAME_ASC,
    TEMPLATE_NAME_DESC
}
