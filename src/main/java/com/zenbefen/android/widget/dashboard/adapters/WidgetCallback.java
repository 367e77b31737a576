package com.zenbefen.android.widget.dashboard.adapters;

import com.zenbefen.android.model.ServerAction;

import java.util.List;

/**
 * What a widget view reports back to the screen that hosts it: actions to send, actions to
 * confirm first, and widget-specific actions such as a pressed header button or a picked tile.
 */
public interface WidgetCallback {

    void sendAction(ServerAction action);

    /**
     * Asks the user before sending pendingActions. messageId is the title text (-1 for none) and
     * actionId the question text; the host sends the actions once the user confirms.
     */
    void showConfirmAction(List<ServerAction> pendingActions, int messageId, int actionId);

    /**
     * tag is an ActionTag for a pressed action view, or the model object that was picked (a Tile).
     */
    void onWidgetAction(int widgetId, Object tag);
}
