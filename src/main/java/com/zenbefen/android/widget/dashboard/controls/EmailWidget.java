/*
 * Shows the email widget through IconWidgetAdapter's icon layout and tints the icon with the color
 * from the theme's mail widget style.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapters.IconWidgetAdapter;

public class EmailWidget extends IconWidgetAdapter {

    public EmailWidget() {
        super(WidgetType.EMAIL);
    }

    @Override
    protected void applyWidgetTheme(Context context,
                                    View widgetView, ThemeManager themeManager, AppTheme theme, Widget widget) {
        // theme.parseColor turns the mail style's color value into the int color that setIconColor
        // takes.
        setIconColor(widgetView, theme.parseColor(theme.widget.mail.getColor()));
    }

}
