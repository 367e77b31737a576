/*
 * Holds the settings of a single-pin widget showing a list of labels with a hint, font size and
 * icon color, on top of the parent's color. Labels arrive as one delimited string through
 * updateProperty and are padded to at least two entries. copy gives each widget its own labels
 * array and Color instance. changeTheme recolors the icon and the main color and queues one server
 * action for the change. isChanged treats two empty labels, the default hint and MEDIUM font as
 * the unchanged state.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

import java.util.Arrays;
import java.util.List;

/**
 * Menu Widget representation class.
 */
public class Menu extends ColorOnePinWidget {

    /**
     * isChanged expects exactly this many labels in the unchanged state.
     */
    public static final int MIN_COUNT = 2;
    /**
     * isChanged counts any hint not equal to this text as a change.
     */
    public static final String DEFAULT_HINT = "Choose...";

    //Setting
    private FontSize fontSize = FontSize.MEDIUM;
    private Color iconColor = new Color();
    private String hint;
    private String[] labels;

    public Menu() {
        super(WidgetType.MENU);
        setWidth(4);
        setHeight(1);
        // Two empty labels form the default state that isChanged recognises.
        labels = new String[]{"", ""};
    }

    @Override
    public void updateProperty(String property, String updateValue) {
        super.updateProperty(property, updateValue);

        if ("labels".equals(property)) {
            // HardwareMessage.split breaks the incoming string into one entry per label.
            String[] newLabels = HardwareMessage.split(updateValue);
            // Fewer than two pieces are padded with empty strings, e.g. a single "Off" becomes
            // ["Off", ""]; two or more pieces are used as they are.
            if (newLabels.length < 2) {
                labels = new String[]{"", ""};
                System.arraycopy(newLabels, 0, labels, 0, newLabels.length);
            } else {
                labels = newLabels;
            }
        }
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof Menu) {
            Menu st = (Menu) widget;
            // Arrays.copyOf gives this widget its own array, so edits to one menu's labels don't
            // show in the other.
            this.labels = Arrays.copyOf(st.labels, st.labels.length);
            this.hint = st.hint;
            this.fontSize = st.fontSize;
            // The values are taken over from the other Color, while each widget keeps its own
            // instance.
            this.iconColor.set(st.iconColor);
        }
    }

    @Override
    public void initTheme(AppTheme theme) {
        // Main color contrasts with the theme, and the icon takes the theme's default for menus.
        setColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        iconColor.set(theme.getDefaultColor(WidgetType.MENU));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean changeColor, List<ServerAction> actionsToExecute, int profileIndex) {
        boolean hasChanges = false;
        //changing icon color
        boolean iconChanged = false;
        int newColor = ThemableWidget.getColor(iconColor.getInt(), oldTheme, newTheme);
        if (newColor != iconColor.getInt()) {
            iconColor.set(newColor);
            hasChanges = true;
            iconChanged = true;
        }

        //changing color
        if (ColorWidget.changeColor(this, oldTheme, newTheme, changeColor)) {
            // A color-only action is queued only when no full update follows, e.g. color change
            // alone gives one SetWidgetPropertyAction, while icon plus color gives one
            // UpdateWidgetAction.
            if (!iconChanged) {
                actionsToExecute.add(SetWidgetPropertyAction.newColorChangeAction(profileIndex, getId(), getColor()));
            }
            hasChanges = true;
        }

        // The full update is queued after both colors have been set on this widget.
        if (iconChanged) {
            actionsToExecute.add(new UpdateWidgetAction(profileIndex, this));
        }

        return hasChanges;
    }

    @Override
    public boolean isChanged(Project project) {
        if (!TextUtils.equals(hint, DEFAULT_HINT)
                || fontSize != FontSize.MEDIUM) {
            return true;
        }

        // A null array, a length other than two or any non-empty label counts as a change.
        String[] labels = getLabels();
        if (labels == null
                || labels.length != MIN_COUNT
                || !TextUtils.isEmpty(labels[0])
                || !TextUtils.isEmpty(labels[1])) {
            return true;
        }

        return super.isChanged(project);
    }

    /* Getters & Setters */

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

    public String[] getLabels() {
        // The array itself is returned and stored by the setter, so callers share it with the
        // widget.
        return labels;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

}
