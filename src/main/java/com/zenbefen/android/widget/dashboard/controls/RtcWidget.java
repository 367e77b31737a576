/*
 * Icon adapter for the RTC widget type; its theming only tints the icon with the theme's default
 * color for RTC, and everything else is inherited from IconWidgetAdapter.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapters.IconWidgetAdapter;

public class RtcWidget extends IconWidgetAdapter {

    public RtcWidget() {
        super(WidgetType.RTC);
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme theme, Widget widget) {
        setIconColor(view, theme.getDefaultColor(WidgetType.RTC));
    }
}
