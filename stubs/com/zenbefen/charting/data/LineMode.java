// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.data;

/** How a line set joins its points. */
public final class LineMode {

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER
    }

    private LineMode() {
    }
}
