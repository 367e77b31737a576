/*
 * Stores the two bounds of a range test; the type, BETWEEN or NOT_BETWEEN, chooses inside or
 * outside.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

/**
 * The pin value within [left, right] (BETWEEN) or outside it (NOT_BETWEEN).
 */
public class BetweenCondition extends BaseCondition {

    private double left;
    private double right;

    /**
     * Defaults to BETWEEN with both bounds 0.
     */
    private BetweenCondition() {
        super(ConditionType.BETWEEN);
    }

    public BetweenCondition(ConditionType type, double left, double right) {
        // Bounds are stored as given; nothing checks that left is at most right.
        super(type);
        this.left = left;
        this.right = right;
    }

    public double getLeft() {
        return left;
    }

    public double getRight() {
        return right;
    }
}
