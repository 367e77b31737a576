package com.zenbefen.android.widget.dashboard.adapters;

import android.view.View;
import android.widget.ImageView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * The Widget adapter designed to produce Icon controls with a title for the dashboard.
 *
 */
public abstract class TitleIconWidgetAdapter extends IconWidgetAdapter {

    /**
     * Creates a new instance of the adapter.
     *
     * @param widgetType the type of the widget
     */
    public TitleIconWidgetAdapter(WidgetType widgetType) {
        // Uses the title-plus-icon layout, so bindTitle finds a title view.
        this(AppResources.LayoutResources.control_default_title_icon, widgetType, widgetType.getIconResId());
    }

    /**
     * Package-private so PinWidgetAdapter can pass a layout that also has a pin label.
     */
    TitleIconWidgetAdapter(int layoutResId, WidgetType widgetType, int iconResId) {
        super(layoutResId, widgetType, iconResId);
    }

    @Override
    public void recycle(View widgetView) {
    }

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        // Replaces the parent's onWidgetBound instead of calling it, so the color-widget tint is
        // repeated below.
        bindTitle(widgetView, widget);
        if (widget instanceof ColorWidget) {
            ImageView iconView = (ImageView) widgetView.findViewById(AppResources.IdResources.icon);
            iconView.setColorFilter(((ColorWidget) widget).getColor());
        }
    }
}
