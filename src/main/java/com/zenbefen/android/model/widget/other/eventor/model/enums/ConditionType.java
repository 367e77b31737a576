/*
 * Maps each condition kind to its class: the six single-number comparisons to NumberCondition and
 * the two range kinds to BetweenCondition. find resolves a "type" name exactly and
 * case-sensitively.
 */
package com.zenbefen.android.model.widget.other.eventor.model.enums;

import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BetweenCondition;
import com.zenbefen.android.model.widget.other.eventor.model.condition.NumberCondition;

/**
 * Kinds of eventor conditions; the name is the "type" key of the condition JSON.
 */
public enum ConditionType {

    GT(NumberCondition.class),
    GTE(NumberCondition.class),
    LT(NumberCondition.class),
    LTE(NumberCondition.class),
    EQ(NumberCondition.class),
    NOT_EQUAL(NumberCondition.class),
    BETWEEN(BetweenCondition.class),
    NOT_BETWEEN(BetweenCondition.class);

    private final Class<? extends BaseCondition> conditionClass;

    ConditionType(Class<? extends BaseCondition> conditionClass) {
        this.conditionClass = conditionClass;
    }

    /**
     * Unknown or null names give EQ.
     */
    public static ConditionType find(String type) {
        // For example "gt" matches nothing and returns EQ, so a miswritten type is read as an
        // equality test.
        for (ConditionType value : values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        // null also ends here, since name().equals(null) is false.
        return EQ;
    }

    public Class<? extends BaseCondition> getConditionClass() {
        return conditionClass;
    }
}
