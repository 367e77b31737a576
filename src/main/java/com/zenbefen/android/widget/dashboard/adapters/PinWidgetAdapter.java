/*
 * Extends the titled icon adapter with a pin label, using a layout that contains a pin text view.
 * The label is filled only while the project is not active. Its text is the name of the pin that
 * the hardware models manager resolves for a one-pin widget. The label is visible when the
 * widget's children are disabled and invisible when they are enabled. Its text style is taken from
 * the theme's pin label style and is applied after the inherited icon tint.
 */
package com.zenbefen.android.widget.dashboard.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

/**
 * Pin title icon adapter.
 *
 */
public abstract class PinWidgetAdapter extends TitleIconWidgetAdapter {

    public PinWidgetAdapter(WidgetType type) {
        super(AppResources.LayoutResources.control_default_title_pin_icon, type, type.getIconResId());
    }

    public PinWidgetAdapter(WidgetType type, int iconResId) {
        super(AppResources.LayoutResources.control_default_title_pin_icon, type, iconResId);
    }

    @Override
    public void setChildrenEnabled(View widgetView, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(widgetView, project, widget, enabled);

        // INVISIBLE rather than GONE keeps the label's space, so toggling it does not shift the
        // other children.
        widgetView.findViewById(AppResources.IdResources.pin).setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        // Runs the title binding and ColorWidget tint from TitleIconWidgetAdapter before the pin
        // label is filled.
        super.onWidgetBound(widgetView, project, widget);

        if (!project.isActive() && widget instanceof OnePinWidget) {
            TextView pinView = (TextView) widgetView.findViewById(AppResources.IdResources.pin);

            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, (OnePinWidget) widget);
            // An unresolved pin clears the label, so a reused view does not keep the pin name of a
            // widget bound earlier.
            if (pin == null) {
                pinView.setText("");
            } else {
                pinView.setText(pin.getName());
            }

        }

    }

    @Override
    protected void applyWidgetTheme(Context context, View widgetView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetTheme(context, widgetView, themeManager, appTheme, widget);


        TextView pinView = (TextView) widgetView.findViewById(AppResources.IdResources.pin);
        // The inherited call above has already tinted the icon; this adds the pin label's style on
        // top.
        themeManager.applyTextStyle(pinView, appTheme, appTheme.getTextStyle(appTheme.widget.getPinLabelTextStyle()));
    }


}
