package com.zenbefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.model.Device;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cc.zenbefen.export.AppResources.DrawableResources;

/**
 * Device and tile icons. An icon is named by its drawable's resource name (for example
 * "icn_device_arduino"). A pair icon, named "&lt;base&gt;_pair", has an on and an off drawable,
 * "&lt;base&gt;_on" and "&lt;base&gt;_off". Unknown or empty names give the default device icon.
 */
public final class DeviceIcons {

    private static final String PAIR_SUFFIX = "_pair";

    private static int defaultDeviceIcon = DrawableResources.icn_generic;

    /** The icons the icon picker offers; the first one is preselected. */
    private static final List<String> DEFAULT_ICONS = Collections.unmodifiableList(Arrays.asList(
            "icn_generic",
            "icn_default_device_new",
            "icn_device_arduino",
            "icn_device_espressif",
            "icn_device_particle",
            "icn_device_sparkfun",
            "icn_smartphone"));

    private DeviceIcons() {
    }

    public static void setDefaultDeviceIcon(int iconRes) {
        defaultDeviceIcon = iconRes;
    }

    public static List<String> getDefaultIcons() {
        return DEFAULT_ICONS;
    }

    public static int getIconRes(String iconName, Context context) {
        return resolveIconRes(iconName, context, defaultDeviceIcon);
    }

    /** The drawable named {@code iconName}, or {@code defaultRes} when there is none. */
    public static int resolveIconRes(String iconName, Context context, int defaultRes) {
        if (TextUtils.isEmpty(iconName)) {
            return defaultRes;
        }
        int res = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return res == 0 ? defaultRes : res;
    }

    public static int getDeviceIconRes(Device device, Context context) {
        return getIconRes(device == null ? null : device.getIconName(), context);
    }

    public static boolean isPairIcon(String iconName) {
        return iconName != null && iconName.endsWith(PAIR_SUFFIX) && iconName.length() > PAIR_SUFFIX.length();
    }

    public static int getPairOnIconRes(String iconName, Context context) {
        return getIconRes(pairBase(iconName) + "_on", context);
    }

    public static int getPairOffIconRes(String iconName, Context context) {
        return getIconRes(pairBase(iconName) + "_off", context);
    }

    private static String pairBase(String iconName) {
        return isPairIcon(iconName) ? iconName.substring(0, iconName.length() - PAIR_SUFFIX.length()) : iconName;
    }
}
