package com.zenbefen.android;

/**
 * Which optional features this build of the app offers.
 */
public class PlatformConfig {

    private final boolean billingEnabled;
    private final boolean reportsEnabled;
    private final boolean deviceIconHidden;
    private final boolean iconPickerDisabled;

    public PlatformConfig(boolean billingEnabled, boolean reportsEnabled, boolean deviceIconHidden, boolean iconPickerDisabled) {
        this.billingEnabled = billingEnabled;
        this.reportsEnabled = reportsEnabled;
        this.deviceIconHidden = deviceIconHidden;
        this.iconPickerDisabled = iconPickerDisabled;
    }

    /** Energy purchases through Play Billing. */
    public boolean isBillingEnabled() {
        return billingEnabled;
    }

    /** The reports widget opens its report list. */
    public boolean isReportsEnabled() {
        return reportsEnabled;
    }

    /** The device screen hides the device icon. */
    public boolean isDeviceIconHidden() {
        return deviceIconHidden;
    }

    /** Provisioning does not offer the icon picker. */
    public boolean isIconPickerDisabled() {
        return iconPickerDisabled;
    }
}
