/*
 * Declares a non-final WidgetHelper subclass with no members of its own, so everything comes from
 * the parent.
 */
package com.zenbefen.android.communication.handlers.widget.time;

import com.zenbefen.android.communication.handlers.WidgetHelper;

public class TimeHandlerBase extends WidgetHelper {

}
