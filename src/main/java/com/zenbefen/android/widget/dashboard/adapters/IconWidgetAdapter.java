/*
 * Shows one icon in a widget view and tints it. The constructors fix the layout, the icon resource
 * and the widget type. On each bind, applyWidgetData sets the icon image. The colour then comes
 * from one of two paths. A ColorWidget is tinted with its own colour in onWidgetBound. Any other
 * widget gets the theme's default colour for the adapter's widget type in applyWidgetTheme. Every
 * lookup goes through the shared icon id, so the layout must contain an ImageView with that id.
 */
package com.zenbefen.android.widget.dashboard.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

/**
 * The Widget adapter designed to produce Icon controls for the dashboard.
 *
 */
public abstract class IconWidgetAdapter extends WidgetAdapter {

    /**
     * This icon is drawn on every bind. Subclasses can show a different one through
     * setIconWithColor without changing this field.
     */
    private final int iconResId;
    /**
     * Supplies the empty-title resource to the base adapter and selects the theme's default icon
     * colour.
     */
    private final WidgetType widgetType;

    /**
     * Creates a new instance of the adapter.
     *
     * @param widgetType the type of the widget
     * @param iconResId  a resource id for the icon
     */
    public IconWidgetAdapter(WidgetType widgetType, int iconResId) {
        this(AppResources.LayoutResources.control_default_icon, widgetType, iconResId);
    }

    /**
     * Creates a new instance of the adapter.
     *
     * @param widgetType the type of the widget
     */
    public IconWidgetAdapter(WidgetType widgetType) {
        this(AppResources.LayoutResources.control_default_icon, widgetType, widgetType.getIconResId());
    }

    /**
     * Package-private so subclasses in this package, such as the pin variant, can pass their own
     * layout resource.
     */
    IconWidgetAdapter(int layoutResId, WidgetType widgetType, int iconResId) {
        super(layoutResId, widgetType.getEmptyTitleResId());
        this.iconResId = iconResId;
        this.widgetType = widgetType;
    }

    @Override
    protected void applyWidgetData(Context context, View widgetView, Project project, Widget widget) {
        ImageView iconView = (ImageView) widgetView.findViewById(AppResources.IdResources.icon);
        // Only the image is set here; the tint is applied later in bindView, by the theme step or
        // by onWidgetBound.
        iconView.setImageResource(iconResId);
    }

    @Override
    public void recycle(View widgetView) {
    }

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        if (widget instanceof ColorWidget) {
            ImageView iconView = (ImageView) widgetView.findViewById(AppResources.IdResources.icon);
            iconView.setColorFilter(((ColorWidget) widget).getColor());
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View widgetView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // Leaves a ColorWidget's colour to onWidgetBound, which bindView calls after the theme
        // step.
        if (widget instanceof ColorWidget) {
            return; //Handled by widget binding separately.
        }
        setIconColor(widgetView, getDefaultColor(appTheme));
    }

    protected int getDefaultColor(AppTheme appTheme) {
        return appTheme.getDefaultColor(widgetType);
    }

    /**
     * Unlike setIconColor, this also replaces the drawable. SRC_ATOP recolours the icon's opaque
     * pixels and keeps its transparent areas.
     */
    protected void setIconWithColor(View widgetView, int iconResId, int color) {
        ImageView iconView = (ImageView) widgetView.findViewById(AppResources.IdResources.icon);
        iconView.setImageResource(iconResId);
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    protected void setIconColor(View widgetView, int color) {
        ImageView iconView = (ImageView) widgetView.findViewById(AppResources.IdResources.icon);
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

}
