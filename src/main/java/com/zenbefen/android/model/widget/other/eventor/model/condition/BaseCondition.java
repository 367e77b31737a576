package com.zenbefen.android.model.widget.other.eventor.model.condition;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

/**
 * When an eventor rule fires, checked by the server against the trigger pin's value. The "type"
 * key picks the subclass (GsonFactory).
 */
public abstract class BaseCondition {

    private ConditionType type;

    protected BaseCondition(ConditionType type) {
        this.type = type;
    }

    public ConditionType getType() {
        return type;
    }
}
