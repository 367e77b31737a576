/*
 * Gives a ranged one-pin widget a themable color on top of the min/max range it inherits. The
 * color is a mutable Color object, and a flag records whether it is the theme default. copy takes
 * both from any ColorWidget, and initTheme sets the theme default for this type. changeTheme hands
 * the decision to ColorWidgetHelper and, on a change, queues one server color-change action.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class ColorRangedOnePinWidget extends RangedOnePinWidget implements ColorWidget {

    private Color color = new Color();
    private boolean isDefaultColor = true;

    public ColorRangedOnePinWidget(WidgetType widgetTypeEnum) {
        super(widgetTypeEnum);
        this.setDefaultColor(true);
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        // Non-color sources still copy range and pin through super.copy but leave the color fields
        // as they were.
        if (w instanceof ColorWidget) {
            ColorWidget colorW = (ColorWidget) w;
            this.color.set(colorW.getColor());
            this.isDefaultColor = colorW.isDefaultColor();
        }
    }

    @Override
    public void initTheme(AppTheme newTheme) {
        // Writes the color only; isDefaultColor is not touched.
        setColor(newTheme.getDefaultColor(this.getType()));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean isByTag, List<ServerAction> serverActions, int msgId) {
        if (ColorWidgetHelper.changeColor(this, oldTheme, newTheme, isByTag)) {
            // The action reads back the color changeColor has just stored, so it must follow that
            // call.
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
