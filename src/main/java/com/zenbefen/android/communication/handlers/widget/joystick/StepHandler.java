package com.zenbefen.android.communication.handlers.widget.joystick;

import com.zenbefen.android.communication.handlers.widget.WidgetHandler;

/**
 * Helper of the step widget. Declares no members and is final, so it behaves exactly as
 * WidgetHandler.
 */
public final class StepHandler extends WidgetHandler {
}
