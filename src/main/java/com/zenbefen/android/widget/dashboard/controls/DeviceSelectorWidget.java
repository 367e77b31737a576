/*
 * Shows a device selector as a dropdown-style text field that names the chosen device, or shows a
 * faded hint when no valid device is chosen. styleValueView puts a dropdown arrow at the end of
 * the value view. onWidgetBound tints that arrow, applies the font size, and then calls
 * setDeviceText or setHintText, which add, retint or remove an optional device icon at the start.
 * Three caches keyed by widget id hold the last arrow color, icon resource and icon color, so
 * repeated binds skip drawable work. applyWidgetData clears them so the next bind rebuilds
 * everything.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.R;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.adapters.ValueWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

public class DeviceSelectorWidget extends ValueWidgetAdapter {

    // per widget id: dropdown icon color, device icon resource and device icon color
    final private SparseIntArray valueColors = new SparseIntArray();
    /**
     * -1 marks that no icon is shown. It is also the default returned for an absent id, so a
     * missing entry and a hidden icon compare the same.
     */
    final private SparseIntArray iconResIds = new SparseIntArray();
    /**
     * Read with a default of 0 in setDeviceText, and written only after an icon drawable has
     * actually been tinted.
     */
    final private SparseIntArray iconColors = new SparseIntArray();

    //-------------------------------------------------------------------------------------------
    //---------------------------------------- Constructor --------------------------------------
    //-------------------------------------------------------------------------------------------

    public DeviceSelectorWidget() {
        super(WidgetType.DEVICE_SELECTOR);
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView valueView) {
        Context context = valueView.getContext();
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        Drawable menuIcon = ContextCompat.getDrawable(context, R.drawable.icn_menu_dropdown);
        if (menuIcon != null) {
            // mutate gives this view its own drawable state, so the later tint does not spread to
            // other users of the same resource.
            menuIcon = DrawableCompat.wrap(menuIcon.mutate());
            // setCompoundDrawablesRelative uses the drawable's own bounds, so they are set to its
            // intrinsic size here.
            menuIcon.setBounds(0, 0, menuIcon.getIntrinsicWidth(), menuIcon.getIntrinsicHeight());
        }
        // The relative slots are start, top, end and bottom. Index 2 (end) holds the arrow, and
        // the other methods keep it whenever they change the start slot.
        valueView.setCompoundDrawablesRelative(null, null, menuIcon, null);

        valueView.setBackgroundResource(R.drawable.edit_text_bg);
    }

    //-------------------------------------------------------------------------------------------
    //--------------------------------------  Life Cycle ----------------------------------------
    //-------------------------------------------------------------------------------------------

    @Override
    protected void applyWidgetData(Context context, View widgetView, Project project, Widget widget) {
        super.applyWidgetData(context, widgetView, project, widget);
        int widgetId = widget.getId();
        // Dropping the cached entries forces updateIconColor and setDeviceText to retint and
        // rebuild on the next bind.
        valueColors.delete(widgetId);
        iconResIds.delete(widgetId);
        iconColors.delete(widgetId);
    }

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        super.onWidgetBound(widgetView, project, widget);

        DeviceSelector deviceSelector = (DeviceSelector) widget;
        updateIconColor(widgetView, deviceSelector);

        WidgetValueLayout layout = (WidgetValueLayout) widgetView;
        FontSizeDependentTextView valueView = layout.getValueView();

        FontSize fontSize = deviceSelector.getFontSize();
        if (fontSize != valueView.getFontSize()) {
            valueView.setFontSize(fontSize);
        }

        // A missing or non-numeric value parses to -1. For example, "7" gives 7, but it is shown
        // only if the project has device 7 and the selector lists it; otherwise the hint appears.
        int devId = NumberParser.parseInt(deviceSelector.getValue(), -1);
        if (devId != -1 && project.containsDevice(devId) && deviceSelector.getDeviceIds().contains(devId)) {
            setDeviceText(valueView, project.getDevice(devId), deviceSelector);
        } else {
            setHintText(valueView, deviceSelector.getHint(), deviceSelector);
        }
    }

    protected void setHintText(TextView valueView, String hintText, DeviceSelector deviceSelector) {
        if (TextUtils.isEmpty(hintText)) {
            // Falls back to a fixed English prompt when the hint is null or empty.
            hintText = "Choose Device...";
        }
        valueView.setText(hintText);
        int color = deviceSelector.getColor();
        // The hint uses the selector color at alpha (int)(0.48 * 255) = 122 out of 255.
        valueView.setTextColor(ColorUtils.setAlphaComponent(color, (int) (0.48f * 255)));
        // Forgetting the icon entries makes the next setDeviceText create the icon again.
        iconResIds.delete(deviceSelector.getId());
        iconColors.delete(deviceSelector.getId());
        // Removes any start icon and keeps the end arrow.
        valueView.setCompoundDrawablesRelative(null, null, valueView.getCompoundDrawablesRelative()[2], null);
    }

    protected void setDeviceText(TextView valueView, Device device, DeviceSelector deviceSelector) {
        Context context = valueView.getContext();
        String valueText = device.getName();

        if (TextUtils.isEmpty(valueText)) {
            // A null or empty device name falls back to a localized default.
            valueText = context.getString(R.string.default_device_name);
        }

        int color = deviceSelector.getColor();
        valueView.setText(valueText);
        valueView.setTextColor(color);

        final int uniqueID = deviceSelector.getId();

        // With icons off, the start drawable is removed only if one is present. -1 is cached, so
        // turning icons back on builds a new one.
        if (!deviceSelector.isShowIcon()) {
            Drawable[] compoundDrawables = valueView.getCompoundDrawablesRelative();
            if (compoundDrawables[0] != null) {
                valueView.setCompoundDrawablesRelative(null, null, compoundDrawables[2], null);
                valueView.postInvalidate();
            }
            iconResIds.put(uniqueID, -1);
            return;
        }

        int deviceIconRes = DeviceIcons.getDeviceIconRes(device, context);

        // A cache miss or a changed resource builds a new tinted icon. For example, the first bind
        // reads -1, which differs from the resource, so it builds. A second bind with the same
        // resource and color does nothing, and a change of color alone goes to the retint branch.
        if (iconResIds.get(uniqueID, -1) != deviceIconRes) {
            iconResIds.put(uniqueID, deviceIconRes);
            Drawable drawable = ContextCompat.getDrawable(context, deviceIconRes);
            // If the drawable cannot be loaded, the resource is still cached but no color is, and
            // the start slot is set to null.
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable.mutate());
                DrawableCompat.setTint(drawable, color);
                // The icon is sized to 20dp converted to pixels, independent of its intrinsic
                // size.
                int size = (int) ThemeHelper.dpToPx(20, context);
                drawable.setBounds(0, 0, size, size);
                iconColors.put(uniqueID, color);
            }
            valueView.setCompoundDrawablesRelative(drawable, null, valueView.getCompoundDrawablesRelative()[2], null);
            valueView.postInvalidate();
        } else if (iconColors.get(uniqueID, 0) != color) {
            Drawable[] compoundDrawables = valueView.getCompoundDrawablesRelative();
            if (compoundDrawables[0] != null) {
                DrawableCompat.setTint(compoundDrawables[0], color);
                valueView.setCompoundDrawablesRelative(compoundDrawables[0], null, compoundDrawables[2], null);
                valueView.postInvalidate();
                iconColors.put(uniqueID, color);
            }
        }
    }

    protected void updateIconColor(View widgetView, DeviceSelector widget) {
        // Looks the value view up by id rather than through the layout getter that onWidgetBound
        // uses.
        FontSizeDependentTextView valueView = (FontSizeDependentTextView) widgetView.findViewById(R.id.value);

        int widgetId = widget.getId();
        // Using Integer.MIN_VALUE as the default makes the first call for a widget tint the arrow,
        // unless the icon color is exactly that value.
        int oldColor = valueColors.get(widgetId, Integer.MIN_VALUE);
        int newColor = widget.getIconColor();
        if (oldColor != newColor) {
            valueColors.put(widgetId, newColor);
            Drawable[] compoundDrawablesRelative = valueView.getCompoundDrawablesRelative();
            // Tints the end (dropdown) drawable, which is separate from the device icon tinted in
            // setDeviceText.
            DrawableCompat.setTint(compoundDrawablesRelative[2], newColor);
        }
    }

    //-------------------------------------------------------------------------------------------
    //---------------------------------------  Apply theme --------------------------------------
    //-------------------------------------------------------------------------------------------

    @Override
    protected void applyWidgetTheme(Context context, View widgetView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetTheme(context, widgetView, themeManager, appTheme, widget);

        WidgetValueLayout layout = (WidgetValueLayout) widgetView;
        FontSizeDependentTextView valueView = layout.getValueView();

        ThemeHelper.applyInputFieldBackground(valueView, appTheme, appTheme.widgetSettings.inputField);

        // 8dp is used for the start and end padding and for the gap between the drawables and the
        // text.
        int padding = (int) ThemeHelper.dpToPx(8, context);
        valueView.setPaddingRelative(padding, 0, padding, 0);
        valueView.setCompoundDrawablePadding(padding);
        // Sets the base text color; setHintText shows a faded variant of this same color.
        valueView.setTextColor(((DeviceSelector) widget).getColor());
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        // Reads the font size from the selector model.
        return ((DeviceSelector) widget).getFontSize();
    }

}
