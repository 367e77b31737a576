/*
 * Gives a widget with no pins a themable color, held in a mutable Color object next to a flag that
 * marks it as the theme default. copy pulls both fields from any ColorWidget, and initTheme loads
 * the theme's default color for this widget type. changeTheme asks ColorWidgetHelper for the new
 * color and queues a server color-change action only when it differs.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class ColorNoPinWidget extends NoPinWidget implements ColorWidget {

    private Color color = new Color();
    private boolean isDefaultColor = true;

    public ColorNoPinWidget(WidgetType widgetTypeEnum) {
        super(widgetTypeEnum);
        this.setDefaultColor(true);
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        // A source that is not a ColorWidget leaves this widget's color and default flag
        // untouched.
        if (w instanceof ColorWidget) {
            ColorWidget colorW = (ColorWidget) w;
            this.color.set(colorW.getColor());
            this.isDefaultColor = colorW.isDefaultColor();
        }
    }

    @Override
    public void initTheme(AppTheme newTheme) {
        // Sets the color only; the default flag is left as it is.
        setColor(newTheme.getDefaultColor(this.getType()));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean isByTag, List<ServerAction> serverActions, int msgId) {
        if (ColorWidgetHelper.changeColor(this, oldTheme, newTheme, isByTag)) {
            // getColor already returns the value changeColor stored, so the queued action sends
            // the new color.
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
