package com.zenbefen.android.widget.dashboard;

/**
 * Tag passed with WidgetCallback.onWidgetAction when a widget's own action button is pressed. It
 * carries the id of the pressed view, for example action_more or action_fullscreen.
 */
public class ActionTag {

    private final int actionId;

    public ActionTag(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }
}
