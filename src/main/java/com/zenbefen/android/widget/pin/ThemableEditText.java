package com.zenbefen.android.widget.pin;

import com.zenbefen.android.themes.AppTheme;

/**
 * An edit text that styles itself from the theme; ThemeHelper.styleEditText leaves it to it.
 */
public interface ThemableEditText {

    void applyTheme(AppTheme theme);
}
