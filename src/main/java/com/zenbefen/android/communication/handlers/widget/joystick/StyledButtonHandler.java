package com.zenbefen.android.communication.handlers.widget.joystick;

import com.zenbefen.android.communication.handlers.widget.WidgetHandler;

/**
 * Helper of the styled button widget. Declares no members and is final, so it behaves exactly as
 * WidgetHandler.
 */
public final class StyledButtonHandler extends WidgetHandler {
}
