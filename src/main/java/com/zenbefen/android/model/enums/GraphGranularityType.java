package com.zenbefen.android.model.enums;

/**
 * Unit of a graph period: type is the letter the server takes, scale the unit in milliseconds.
 */
public enum GraphGranularityType {

    SECOND('s', 1000L),
    MINUTE('m', 60 * 1000L),
    HOURLY('h', 60 * 60 * 1000L),
    DAILY('d', 24 * 60 * 60 * 1000L);

    public final char type;
    public final long scale;

    GraphGranularityType(char type, long scale) {
        this.type = type;
        this.scale = scale;
    }
}
