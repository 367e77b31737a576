/*
 * Shows a Twitter notification widget as an icon that switches between on and off drawables
 * depending on whether the widget holds a secret. applyWidgetTheme reads the tint from the app
 * theme into iconColor, and onWidgetBound reuses it, so the theme has to be applied before binding
 * for the icon to get the theme color.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapters.IconWidgetAdapter;

public class TwitterWidget extends IconWidgetAdapter {

    /**
     * Stays 0 until applyWidgetTheme runs.
     */
    private int iconColor;

    public TwitterWidget() {
        super(WidgetType.TWITTER, R.drawable.icn_twitter_off);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        Twitter twitter = (Twitter) widget;
        // Only a null secret counts as off.
        if (twitter.getSecret() != null) {
            setIconWithColor(view, R.drawable.icn_twitter_on, iconColor);
        } else {
            setIconWithColor(view, R.drawable.icn_twitter_off, iconColor);
        }
    }

    @Override
    protected void applyWidgetTheme(Context context,
                                    View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        iconColor = appTheme.parseColor(appTheme.widget.twitter.getColor());

        setIconColor(view, iconColor);
    }

}
