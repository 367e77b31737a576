/*
 * Maps the export section of a theme JSON through Gson into a nested menu style that holds text
 * style names, a separator colour and the separator's alpha, all read back through getters.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

/**
 * Screens of the exported app; "ProjectMenu" holds the device list menu.
 */
public class ExportStyle {
    @SerializedName("ProjectMenu")
    private ProjectMenuStyle projectMenuStyle;

    /**
     * Returns null when the JSON has no ProjectMenu object, so callers must check it.
     */
    public ProjectMenuStyle getProjectMenuStyle() {
        return projectMenuStyle;
    }

    public static class ProjectMenuStyle {
        private String deviceAddTextStyle;
        private String deviceNameTextStyle;
        private String deviceDescriptionTextStyle;
        private String labelTextStyle;
        private int separatorColor;
        /**
         * Starts at 1.0 so the separator stays fully opaque when the JSON omits its alpha.
         */
        private float separatorAlpha = 1.0F;

        public String getDeviceAddTextStyle() {
            return deviceAddTextStyle;
        }

        public String getDeviceNameTextStyle() {
            return deviceNameTextStyle;
        }

        public String getDeviceDescriptionTextStyle() {
            return deviceDescriptionTextStyle;
        }

        public String getLabelTextStyle() {
            return labelTextStyle;
        }

        public int getSeparatorColor() {
            return separatorColor;
        }

        public float getSeparatorAlpha() {
            return separatorAlpha;
        }
    }
}
