/*
 * Builds a static section header. It finds a separator view and a title TextView by id inside the
 * row, colours the separator and styles the title from the current theme's settings body, then
 * sets the title text once from a string resource.
 */
package com.zenbefen.android.widget.erase;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.Body;

class EraseHeaderHolder extends RecyclerView.ViewHolder {

    EraseHeaderHolder(View v, @StringRes int titleId) {
        super(v);
        View separator = v.findViewById(R.id.separator);
        TextView title = (TextView) v.findViewById(R.id.title);

        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getCurrentTheme();

        Body body = appTheme.widgetSettings.body;
        separator.setBackgroundColor(appTheme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha()));
        themeManager.applyTextStyle(title, appTheme, appTheme.getTextStyle(body.getLabelTextStyle()));
        title.setText(titleId);
    }

}
