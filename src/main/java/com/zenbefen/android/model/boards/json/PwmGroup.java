package com.zenbefen.android.model.boards.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels of the pins that support PWM and the PWM value range [min, max].
 */
public class PwmGroup {

    public List<String> pins = new ArrayList<>();

    public int[] range;

    /**
     * Without a range PWM takes 0..255.
     */
    public int getMin() {
        return range != null && range.length > 0 ? range[0] : 0;
    }

    public int getMax() {
        return range != null && range.length > 1 ? range[1] : 255;
    }
}
