package com.zenbefen.android;

/**
 * Builds the {@link PlatformConfig} of the app.
 */
public final class ConfigFactory {

    private ConfigFactory() {
    }

    /**
     * @param allowDeviceIconChange whether users may see and change device icons
     *                              (R.bool.allow_device_icon_change)
     */
    public static PlatformConfig createConfig(boolean allowDeviceIconChange) {
        return new PlatformConfig(true, true, !allowDeviceIconChange, !allowDeviceIconChange);
    }
}
