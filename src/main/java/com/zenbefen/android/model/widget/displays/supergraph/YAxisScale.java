package com.zenbefen.android.model.widget.displays.supergraph;

/**
 * How a data stream's Y axis is scaled: to the data (AUTO), to fixed bounds (MINMAX, values are
 * clamped), to a share of the chart height (HEIGHT), or around the data by a delta (DELTA).
 */
public enum YAxisScale {
    AUTO,
    MINMAX,
    HEIGHT,
    DELTA
}
