/*
 * Adapter for the reporting widget, whose root view is itself a ReportingWidgetValueLayout.
 * Binding hands the model to that layout's value view, and theming applies the theme and then the
 * model's own font size. applyWidgetData and recycle do nothing.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.reporting.ReportingWidgetValueLayout;

public class ReportsWidget extends WidgetAdapter {

    public ReportsWidget() {
        super(AppResources.LayoutResources.control_reports);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        // The root view is cast directly, so the control_reports layout must have
        // ReportingWidgetValueLayout as its root.
        ReportingWidgetValueLayout valueLayout = (ReportingWidgetValueLayout) view;
        valueLayout.getValueView().bind((ReportingWidget) widget);
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {

    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme theme, Widget widget) {
        ReportingWidgetValueLayout widgetView = (ReportingWidgetValueLayout) view;
        widgetView.applyTheme(theme);

        final ReportingWidget reportingWidget = (ReportingWidget) widget;
        // The font size comes from the model and is set after the theme.
        widgetView.getValueView().getValueTextView().setFontSize(reportingWidget.getFontSize());
    }


    @Override
    public void recycle(View view) {

    }


}
