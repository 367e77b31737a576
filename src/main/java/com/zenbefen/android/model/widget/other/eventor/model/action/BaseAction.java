package com.zenbefen.android.model.widget.other.eventor.model.action;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * What an eventor rule does when its condition holds. The server runs the rules; the app only
 * keeps them. The "type" key picks the subclass (GsonFactory).
 */
public abstract class BaseAction {

    private ActionType type;

    protected BaseAction(ActionType type) {
        this.type = type;
    }

    public ActionType getType() {
        return type;
    }
}
