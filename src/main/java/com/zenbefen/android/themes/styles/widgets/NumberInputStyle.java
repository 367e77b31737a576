package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.settings.InputField;

/**
 * Number input widget: an input field style of its own (text style, stroke, corners, background),
 * used in place of the generic input field when the theme has one.
 */
public class NumberInputStyle extends InputField {
}
