/*
 * Clears a terminal widget's contents whenever the widget is loaded. The widget is cast to
 * Terminal, so any other widget type reaching this throws ClassCastException.
 */
package com.zenbefen.android.communication.action.widget.handler;

import android.content.Context;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Terminal;

public final class TerminalClearHandler extends WidgetHelper {

    @Override
    public void onWidgetLoaded(Context context, Project project, Widget widget) {
        Terminal terminal = (Terminal) widget;
        terminal.clear();
    }
}
