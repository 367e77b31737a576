package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

/**
 * Widgets whose colors follow the app theme. changeTheme appends any server actions to the given
 * list and reports whether anything changed.
 */
public interface ThemableWidget {

    void initTheme(AppTheme newTheme);

    boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean isByTag, List<ServerAction> serverActions, int msgId);

    /**
     * The color a widget color becomes when the theme changes (see ThemableWidgetHelper).
     */
    static int getColor(int color, AppTheme oldTheme, AppTheme newTheme) {
        return ThemableWidgetHelper.getColor(color, oldTheme, newTheme);
    }

}
