package com.zenbefen.android.themes.styles.widgets;

/**
 * Joystick widgets; the joystick takes its colors from the common widget style, so nothing is read
 * from here yet.
 */
public class JoystickStyle {
}
