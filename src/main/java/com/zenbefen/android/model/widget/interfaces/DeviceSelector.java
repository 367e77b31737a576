/*
 * Holds the settings and state of a widget that keeps an ordered list of connected device ids and
 * the chosen device, stored as a decimal string in value. It also keeps display settings: font
 * size, icon and main colors, hint and icon visibility. Theme changes recolor the icon and main
 * color and queue the matching server actions into the caller's list. The device hooks prune
 * deviceIds and, when the chosen device goes away, move the choice to the first remaining id.
 * isChanged reports any setting that differs from its initializer before asking the parent.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Device Selector widget representation class.
 */
public class DeviceSelector extends NoPinWidget implements ColorWidget, DeviceConnectedWidget {

    public static final int DEFAULT_ID = 200000;
    /**
     * isChanged counts any hint other than this exact text as a change.
     */
    public static final String DEFAULT_HINT = "Choose Device...";

    //Setting
    private ArrayList<Integer> deviceIds = new ArrayList<>();
    /**
     * MEDIUM is the baseline that isChanged compares against.
     */
    private FontSize fontSize = FontSize.MEDIUM;
    /**
     * Each widget owns its own Color instances, and every setter changes them in place through
     * set, so no Color object is shared between widgets.
     */
    private Color iconColor = new Color();
    private Color color = new Color();
    /**
     * Within this class it is written only by copy and setDefaultColor.
     */
    private boolean isDefaultColor = true;
    private boolean showIcon = true;
    private String hint = DEFAULT_HINT;

    //Value
    private String value;

    /**
     * A new selector covers a 4 by 1 area of the grid.
     */
    public DeviceSelector() {
        super(WidgetType.DEVICE_SELECTOR);
        setWidth(4);
        setHeight(1);
    }

    @Override
    public boolean isDeviceRemovalAllowed() {
        return false;
    }

    /**
     * Only display settings are copied. deviceIds and value stay as they were. Both Color fields
     * take over the other widget's color values, while each widget keeps its own Color instances.
     */
    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof DeviceSelector) {
            DeviceSelector deviceSelector = (DeviceSelector) widget;
            this.fontSize = deviceSelector.fontSize;
            // Copying through getInt moves only the number, so later edits to either widget's
            // colors stay separate.
            this.iconColor.set(deviceSelector.iconColor.getInt());
            this.color.set(deviceSelector.color.getInt());
            this.isDefaultColor = deviceSelector.isDefaultColor;
            this.showIcon = deviceSelector.showIcon;
            this.hint = deviceSelector.hint;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Font size, hint and icon visibility are checked here against their initial values;
        // colors and connected devices are not compared at this level.
        if (fontSize != FontSize.MEDIUM
                || !TextUtils.equals(hint, DEFAULT_HINT)
                || !showIcon) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void initTheme(AppTheme theme) {
        // The main color contrasts with the theme: the dark color on light themes, the light color
        // on dark ones, while the icon takes the theme's default for this widget type.
        setColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        iconColor.set(theme.getDefaultColor(WidgetType.DEVICE_SELECTOR));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean changeColor, List<ServerAction> actionsToExecute, int profileIndex) {
        boolean hasChanges = false;
        // ThemableWidget.getColor maps the current icon color from the old theme to the new one; a
        // different result means the icon has to follow the theme.
        int newColor = ThemableWidget.getColor(iconColor.getInt(), oldTheme, newTheme);
        if (newColor != iconColor.getInt()) {
            // A full widget update is queued for an icon change, and hasChanges then keeps the
            // color step below from adding a second action.
            actionsToExecute.add(new UpdateWidgetAction(profileIndex, this));
            iconColor.set(newColor);
            hasChanges = true;
        }

        //changing color
        if (ColorWidget.changeColor(this, oldTheme, newTheme, changeColor)) {
            if (!hasChanges) {
                actionsToExecute.add(SetWidgetPropertyAction.newColorChangeAction(profileIndex, getId(), getColor()));
            }
            hasChanges = true;
        }

        return hasChanges;
    }

    /* Getters & Setters */
    /**
     * Returns ids of connected devices.
     */
    public ArrayList<Integer> getDeviceIds() {
        // The live list is returned, so callers that add to it directly skip the move-to-end rule
        // of addDeviceId.
        return deviceIds;
    }

    /**
     * Adds device to connected list.
     */
    public void addDeviceId(Integer devId) {
        // Re-adding an existing id moves it to the end instead of duplicating it, e.g. [3, 5, 7]
        // plus 5 gives [3, 7, 5]; the Integer parameter makes remove act by value, not by index.
        if (deviceIds.contains(devId)) {
            deviceIds.remove(devId);
        }
        deviceIds.add(devId);
    }

    /**
     * Removes device from connected list.
     */
    public void removeDeviceId(Integer devId) {
        // Because devId is an Integer, this is remove(Object); an id not in the list leaves it
        // unchanged.
        deviceIds.remove(devId);
    }

    /**
     * Whether device with such id is connected to widget.
     */
    @Override
    public boolean isDeviceConnected(int deviceId) {
        return deviceIds.contains(deviceId);
    }

    @Override
    public void onDeviceRemoved(int deviceIdRemoved, int profileIndex, List<ServerAction> actionsToExecute) {
        // Boxing with Integer.valueOf selects remove(Object); passing the int would remove by list
        // position instead.
        deviceIds.remove(Integer.valueOf(deviceIdRemoved));

        // The choice moves only if it pointed at the removed device, e.g. ids [4, 9] with value
        // "4": removing 4 leaves [9] and value "9", and an empty list sets value to null.
        if (String.valueOf(deviceIdRemoved).equals(value)) {
            if (!deviceIds.isEmpty()) {
                value = String.valueOf(deviceIds.get(0));
            } else {
                value = null;
            }
        }
    }

    @Override
    public void removeNotExistingDevices(List<Device> deviceList, int profileIndex, List<ServerAction> actionsToExecute) {
        // Removing through the iterator allows deleting while traversing without a
        // ConcurrentModificationException.
        Iterator<Integer> iterator = deviceIds.iterator();
        while (iterator.hasNext()) {
            Integer id = iterator.next();
            // An id counts as missing when Device.find returns null for it.
            Device device = Device.find(deviceList, id);
            if (device == null) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

    /**
     * Returns current state.
     */
    public String getValue() {
        return value;
    }

    /**
     * Stores passed value to current state.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public int getIconColor() {
        return iconColor.getInt();
    }

    public void setIconColor(int iconColor) {
        this.iconColor.set(iconColor);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
}
