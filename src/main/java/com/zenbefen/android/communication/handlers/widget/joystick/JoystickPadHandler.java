/*
 * Bare subclass of WidgetHandler that overrides nothing and serves as a base class.
 */
package com.zenbefen.android.communication.handlers.widget.joystick;

import com.zenbefen.android.communication.handlers.widget.WidgetHandler;

public class JoystickPadHandler extends WidgetHandler {
}
