package com.zenbefen.android.communication.handlers.widget.displays;

import com.zenbefen.android.communication.handlers.widget.WidgetHandler;

/**
 * Helper of the value display widget. Declares no members and is final, so it behaves exactly as
 * WidgetHandler.
 */
public final class ValueDisplayHandler extends WidgetHandler {
}
