/*
 * Gives a widget with several split pins a themable color, kept in a mutable Color object beside a
 * flag that marks it as still being the theme default. copy, initTheme and changeTheme read and
 * write these two fields. changeTheme lets ColorWidgetHelper pick the new color, then queues one
 * server action only when the color really changed.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public abstract class ColorMultiPinWidget extends MultiPinWidget implements ColorWidget {

    private Color color = new Color();
    private boolean isDefaultColor = true;

    public ColorMultiPinWidget(WidgetType widgetTypeEnum, int pinsCount) {
        super(widgetTypeEnum, pinsCount);
        this.setDefaultColor(true);
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        // Any ColorWidget source supplies both the color and the default flag; for any other
        // source, this widget's color fields stay as they were after super.copy.
        if (w instanceof ColorWidget) {
            ColorWidget colorW = (ColorWidget) w;
            this.color.set(colorW.getColor());
            this.isDefaultColor = colorW.isDefaultColor();
        }
    }

    @Override
    public void initTheme(AppTheme newTheme) {
        // Only the color is set here; isDefaultColor keeps whatever value it had.
        setColor(newTheme.getDefaultColor(this.getType()));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean isByTag, List<ServerAction> serverActions, int msgId) {
        if (ColorWidgetHelper.changeColor(this, oldTheme, newTheme, isByTag)) {
            // The action reads the color that changeColor has just stored, so it carries the new
            // value and must come after that call.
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
