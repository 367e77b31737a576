package com.zenbefen.android.model.boards.json;

/**
 * Virtual pins of a board: the inclusive index range [first, last] and the operations they allow.
 */
public class VirtualGroup {

    public int[] pinsRange = new int[]{0, 127};

    public String[] ops;
}
