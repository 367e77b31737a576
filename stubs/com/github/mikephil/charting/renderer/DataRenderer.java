// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws a chart's data sets and its highlighted entries. */
public abstract class DataRenderer {

    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint;
    protected final Paint mHighlightPaint;

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.mAnimator = animator;
        this.mViewPortHandler = viewPortHandler;
        this.mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mRenderPaint.setStyle(Paint.Style.FILL);
        this.mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mHighlightPaint.setStyle(Paint.Style.STROKE);
        this.mHighlightPaint.setStrokeWidth(2f);
        this.mHighlightPaint.setColor(Color.rgb(255, 187, 115));
    }

    public abstract void drawData(Canvas c);

    public abstract void drawHighlighted(Canvas c, Highlight[] indices);
}
