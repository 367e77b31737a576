/*
 * Adds a themable color to a one-pin widget, stored as a mutable Color object plus a flag telling
 * whether it is still the theme default. copy takes both fields from any ColorWidget, and
 * initTheme applies the theme's default for the widget type. changeTheme delegates to
 * ColorWidgetHelper and appends a color-change action, tagged with msgId and this widget's id,
 * when the color changed.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class ColorOnePinWidget extends OnePinWidget implements ColorWidget {

    private Color color = new Color();
    private boolean isDefaultColor = true;

    public ColorOnePinWidget(WidgetType widgetTypeEnum) {
        super(widgetTypeEnum);
        this.setDefaultColor(true);
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        // Only ColorWidget sources pass their color and flag on; other sources leave this widget's
        // color unchanged.
        if (w instanceof ColorWidget) {
            ColorWidget colorW = (ColorWidget) w;
            this.color.set(colorW.getColor());
            this.isDefaultColor = colorW.isDefaultColor();
        }
    }

    @Override
    public void initTheme(AppTheme newTheme) {
        // The default flag is not reset, so a custom flag set earlier survives.
        setColor(newTheme.getDefaultColor(this.getType()));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean isByTag, List<ServerAction> serverActions, int msgId) {
        if (ColorWidgetHelper.changeColor(this, oldTheme, newTheme, isByTag)) {
            // Placed after changeColor so the action carries the color just written.
            serverActions.add(SetWidgetPropertyAction.newColorChangeAction(msgId, getId(), getColor()));
            return true;
        }
        return false;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int value) {
        color.set(value);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        this.isDefaultColor = defaultColor;
    }
}
