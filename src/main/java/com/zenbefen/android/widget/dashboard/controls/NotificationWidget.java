/*
 * Shows the notification widget through the shared icon adapter. When the theme is applied, it
 * tints the icon with the theme's default notification colour; the widget's own settings are not
 * consulted for that colour.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapters.IconWidgetAdapter;

public class NotificationWidget extends IconWidgetAdapter {

    public NotificationWidget() {
        super(WidgetType.NOTIFICATION);
    }

    @Override
    protected void applyWidgetTheme(Context context, View itemView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        setIconColor(itemView, appTheme.getDefaultColor(WidgetType.NOTIFICATION));
    }

}
