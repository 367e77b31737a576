/*
 * Bare subclass of JoystickPadHandler that overrides nothing and inherits every callback.
 */
package com.zenbefen.android.communication.handlers.widget.joystick;

public final class JoystickPadVariantHandler extends JoystickPadHandler {
}
