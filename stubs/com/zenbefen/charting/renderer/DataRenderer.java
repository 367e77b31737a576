// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenbefen.charting.animation.ChartAnimator;
import com.zenbefen.charting.highlight.Highlight;
import com.zenbefen.charting.utils.ViewPortHandler;

/** Draws data sets; values and extras are not drawn by the stand-in. */
public abstract class DataRenderer {

    protected final ChartAnimator animator;
    protected final ViewPortHandler viewPortHandler;
    protected final Paint renderPaint;
    protected final Paint highlightPaint;

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.animator = animator;
        this.viewPortHandler = viewPortHandler;
        this.renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.renderPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setStyle(Paint.Style.STROKE);
        this.highlightPaint.setColor(Color.rgb(255, 187, 115));
    }

    /** Sizes the per-set buffers after the data changed. */
    public void initBuffers() {
    }

    public abstract void drawData(Canvas c);

    /** Draws a vertical line at each highlight's draw position. */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight high : indices) {
            c.drawLine(high.getDrawX(), viewPortHandler.contentTop(), high.getDrawX(), viewPortHandler.contentBottom(), highlightPaint);
        }
    }

    public void drawValues(Canvas c) {
    }

    public void drawExtras(Canvas c) {
    }
}
