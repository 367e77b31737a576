package com.zenbefen.android.model.widget.other.eventor.model.condition;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

/**
 * The pin value compared with one number, as its type says (GT, GTE, LT, LTE, EQ, NOT_EQUAL).
 */
public class NumberCondition extends BaseCondition {

    private double value;

    private NumberCondition() {
        super(ConditionType.EQ);
    }

    public NumberCondition(ConditionType type, double value) {
        super(type);
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}

