package com.zenbefen.android.model.boards.json;

/**
 * A board definition as read from assets (boards/*.json): its name and pin map.
 */
public class Board {

    public String name;

    public PinMappings map;
}
