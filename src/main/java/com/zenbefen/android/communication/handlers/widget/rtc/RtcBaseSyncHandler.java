/*
 * Declares a non-final WidgetHandler subclass with no members of its own, so everything comes from
 * the parent.
 */
package com.zenbefen.android.communication.handlers.widget.rtc;

import com.zenbefen.android.communication.handlers.widget.WidgetHandler;

public class RtcBaseSyncHandler extends WidgetHandler {

}
