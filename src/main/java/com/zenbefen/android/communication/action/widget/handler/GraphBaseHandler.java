/*
 * Bare subclass of WidgetHandler that overrides nothing and inherits every callback.
 */
package com.zenbefen.android.communication.action.widget.handler;

import com.zenbefen.android.communication.handlers.widget.WidgetHandler;

public class GraphBaseHandler extends WidgetHandler {
}
