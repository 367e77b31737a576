/*
 * Wraps a single ReportingValueView that fills this linear layout, and passes theme changes on to
 * it. Every constructor builds the child through initView, and callers reach it through
 * getValueView for binding.
 */
package com.zenbefen.android.widget.dashboard.views.reporting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;

/**
 * Reporting widget value layout.
 * 
 */
public class ReportingWidgetValueLayout extends WidgetLinearLayout {

    private ReportingValueView valueView;

    public ReportingWidgetValueLayout(Context context) {
        super(context);
        initView(context);
    }

    public ReportingWidgetValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReportingWidgetValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        valueView = new ReportingValueView(context);
        // Gives the inner view a fixed resource id, so it can also be looked up by id.
        valueView.setId(AppResources.IdResources.value);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.addView(valueView, layoutParams);
    }

    public void applyTheme(AppTheme theme) {
        // Only the inner view is themed here.
        valueView.applyTheme(theme);
    }

    public ReportingValueView getValueView() {
        return valueView;
    }
}
