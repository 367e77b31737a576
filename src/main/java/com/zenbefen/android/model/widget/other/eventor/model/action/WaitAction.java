/*
 * Holds a delay in seconds and the single action run after it, which may itself be any BaseAction.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Runs another action after delay seconds.
 */
public class WaitAction extends BaseAction {

    private int delay;
    private BaseAction action;

    public WaitAction() {
        super(ActionType.WAIT);
    }

    public BaseAction getAction() {
        return action;
    }
}
