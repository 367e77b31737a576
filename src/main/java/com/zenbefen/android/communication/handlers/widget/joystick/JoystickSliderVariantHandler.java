/*
 * Bare subclass of JoystickSliderHandler that overrides nothing and inherits every callback.
 */
package com.zenbefen.android.communication.handlers.widget.joystick;

public final class JoystickSliderVariantHandler extends JoystickSliderHandler {
}
