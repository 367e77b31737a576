/*
 * Maps each action kind to the class its JSON is read into; the three message kinds share
 * MessageAction and differ only by this type. find resolves a "type" name.
 */
package com.zenbefen.android.model.widget.other.eventor.model.enums;

import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.MessageAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPinAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.WaitAction;

/**
 * Kinds of eventor actions; the name is the "type" key of the action JSON.
 */
public enum ActionType {

    SETPIN(SetPinAction.class),
    WAIT(WaitAction.class),
    NOTIFY(MessageAction.class),
    MAIL(MessageAction.class),
    TWIT(MessageAction.class);

    private final Class<? extends BaseAction> actionClass;

    ActionType(Class<? extends BaseAction> actionClass) {
        this.actionClass = actionClass;
    }

    /**
     * Unknown or null names give NOTIFY.
     */
    public static ActionType find(String type) {
        // Exact, case-sensitive match: "setpin" fails against SETPIN and falls through.
        for (ActionType value : values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        // null lands here too, because name().equals(null) is false, so a missing type reads as a
        // push message.
        return NOTIFY;
    }

    public Class<? extends BaseAction> getActionClass() {
        return actionClass;
    }
}
