package com.zenbefen.android.model.boards.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Digital or analog pins of a board: label to pin index, the operations they allow, and the value
 * range [min, max] they read or write.
 */
public class PinsGroup {

    public Map<String, Integer> pins = new LinkedHashMap<>();

    public String[] ops;

    public int[] range;

    /**
     * Without a range the group takes 0..1023.
     */
    public int getMin() {
        return range != null && range.length > 0 ? range[0] : 0;
    }

    public int getMax() {
        return range != null && range.length > 1 ? range[1] : 1023;
    }
}
