// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.utils;

/** A double point, returned by the transformer's conversions. */
public class MPPointD {

    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
