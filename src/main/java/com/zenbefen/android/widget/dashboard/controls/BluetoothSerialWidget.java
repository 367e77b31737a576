/*
 * Tints a Bluetooth serial widget's icon with one of two theme colors, chosen by whether
 * SystemHelper reports the device named by the widget as available. applyWidgetTheme reads both
 * colors from the theme's Bluetooth style into fields, and onWidgetBound later picks one of them.
 * The theme must therefore be applied before binding, or the icon is tinted with 0. The fields
 * belong to the adapter instance, so every widget it binds shares the latest theme colors.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.widget.dashboard.adapters.IconWidgetAdapter;

public class BluetoothSerialWidget extends IconWidgetAdapter {

    /**
     * Color with alpha used when the device check succeeds; it stays 0 until applyWidgetTheme
     * runs.
     */
    private int enabledColor;
    /**
     * Color with alpha used when the device check fails; it is also 0 until the theme is applied.
     */
    private int disabledColor;

    //-------------------------------------------------------------------------------------------
    //---------------------------------------- Constructor --------------------------------------
    //-------------------------------------------------------------------------------------------

    public BluetoothSerialWidget() {
        super(WidgetType.BLUETOOTH_SERIAL);
    }

    //-------------------------------------------------------------------------------------------
    //--------------------------------------  Life Cycle ----------------------------------------
    //-------------------------------------------------------------------------------------------

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        // A widget of another model type reaching this adapter fails here with ClassCastException.
        BluetoothSerial ble = (BluetoothSerial) widget;
        // Only the device name is passed to the check; the result selects the enabled or disabled
        // color.
        if (SystemHelper.isBluetoothDeviceAvailable(widgetView.getContext(), ble.getName())) {
            setIconColor(widgetView, enabledColor);
        } else {
            setIconColor(widgetView, disabledColor);
        }
    }

    //-------------------------------------------------------------------------------------------
    //---------------------------------------  Apply theme --------------------------------------
    //-------------------------------------------------------------------------------------------

    @Override
    protected void applyWidgetTheme(Context context, View widgetView, ThemeManager themeManager, AppTheme appTheme,
                                    Widget widget) {
        // Reads the same Bluetooth style that BluetoothWidget reads, so both widget kinds share
        // these two colors.
        BluetoothStyle bluetoothStyle = appTheme.widget.bluetooth;
        enabledColor = appTheme.parseColor(bluetoothStyle.getEnabledColor(), bluetoothStyle.getEnabledAlpha());
        disabledColor = appTheme.parseColor(bluetoothStyle.getDisabledColor(), bluetoothStyle.getDisabledAlpha());
    }

}
