// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.animation;

/** Animation phases; the stand-in does not animate, so both stay at 1. */
public class ChartAnimator {

    private float phaseX = 1f;
    private float phaseY = 1f;

    public float getPhaseX() {
        return phaseX;
    }

    public float getPhaseY() {
        return phaseY;
    }
}
