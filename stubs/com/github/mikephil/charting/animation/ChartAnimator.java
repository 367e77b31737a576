// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.animation;

/** Animation phases; the stand-in does not animate, so both stay at 1. */
public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
