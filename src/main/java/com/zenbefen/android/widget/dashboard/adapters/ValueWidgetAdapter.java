/*
 * Binds widgets that show a title and a value. The layout's root view must be a WidgetValueLayout,
 * because each method casts the root to reach the title and value views. Subclasses decide how the
 * value text is styled and which font size it uses. For widget types whose title is optional, an
 * empty label hides the title. For other types, an empty label falls back to the default
 * empty-title resource.
 */
package com.zenbefen.android.widget.dashboard.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

/**
 * Value adapter
 *
 */
public abstract class ValueWidgetAdapter extends WidgetAdapter {

    public ValueWidgetAdapter(WidgetType type) {
        super(AppResources.LayoutResources.control_default_value, type.getEmptyTitleResId());
    }

    @Override
    protected void applyWidgetData(Context context, View widgetView, Project project, Widget widget) {
        WidgetValueLayout valueLayout = (WidgetValueLayout) widgetView;
        // Runs on every bind before the theme step, so the subclass styling is in place when the
        // theme is applied.
        styleValueView(valueLayout.getValueView());
    }

    protected abstract void styleValueView(FontSizeDependentTextView valueView);

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        WidgetValueLayout valueLayout = (WidgetValueLayout) widgetView;
        String label = widget.getLabel();
        // Optional titles are shown or hidden depending on the label. Required titles always
        // receive text, which may be the default title resource.
        if (widget.getType().isTitleOptional()) {
            if (TextUtils.isEmpty(label)) {
                valueLayout.hideTitle();
            } else {
                valueLayout.showTitle();
                valueLayout.getTitleView().setText(label);
            }
        } else {
            // e.g. an empty label with a default resource shows that resource's text; with no
            // default (-1) it shows "".
            setTitleText(valueLayout.getTitleView(), label);
        }
    }

    @Override
    public void recycle(View widgetView) {
        //NOP
    }

    @Override
    protected void applyWidgetTheme(Context context, View widgetView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        WidgetValueLayout valueLayout = (WidgetValueLayout) widgetView;
        valueLayout.applyTheme(appTheme);
        // This runs only when the view's theme tag changes. bindView clears the tag, so every full
        // bind sets the font size again.
        valueLayout.getValueView().setFontSize(getFontSize(widget));
    }

    protected abstract FontSize getFontSize(Widget widget);
}
