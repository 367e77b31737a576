/*
 * Adds no members; every WidgetHelper callback keeps its inherited behaviour.
 */
package com.zenbefen.android.communication.action.widget.handler;

import com.zenbefen.android.communication.handlers.WidgetHelper;

public final class NoOpWidgetHandler extends WidgetHelper {
}
