/*
 * Declares a final WidgetHandler subclass with no members of its own, so everything comes from the
 * parent.
 */
package com.zenbefen.android.communication.handlers.widget.rtc;

import com.zenbefen.android.communication.handlers.widget.WidgetHandler;

public final class RtcAlarmHandler extends WidgetHandler {

}
