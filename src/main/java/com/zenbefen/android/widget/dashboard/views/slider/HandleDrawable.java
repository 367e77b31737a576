package com.zenbefen.android.widget.dashboard.views.slider;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * Slider handle: a rounded rectangle (fill and stroke from GradientDrawable) with three grip strips
 * in its centre. A horizontal slider's strips stand side by side, a vertical slider's lie one above
 * the other; stripWidth x stripHeight is the size of one strip.
 */
public class HandleDrawable extends GradientDrawable {

    private static final int STRIPS = 3;

    private final Paint stripsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean horizontal;
    private final int stripWidth;
    private final int stripHeight;

    public HandleDrawable(boolean horizontal, int stripWidth, int stripHeight) {
        this.horizontal = horizontal;
        this.stripWidth = stripWidth;
        this.stripHeight = stripHeight;
        setShape(GradientDrawable.RECTANGLE);
        stripsPaint.setStyle(Paint.Style.FILL);
        stripsPaint.setColor(Color.WHITE);
    }

    /**
     * Corner radius of the handle, in pixels.
     */
    public void setCornersRadiusPercent(int radius) {
        setCornerRadius(radius);
    }

    public void setStripsColor(int color) {
        stripsPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        if (horizontal) {
            // strips side by side, one strip width apart
            float total = STRIPS * stripWidth + (STRIPS - 1) * stripWidth;
            float left = cx - total / 2f;
            for (int i = 0; i < STRIPS; i++) {
                float x = left + i * 2 * stripWidth;
                canvas.drawRect(x, cy - stripHeight / 2f, x + stripWidth, cy + stripHeight / 2f, stripsPaint);
            }
        } else {
            // strips one above the other, one strip height apart
            float total = STRIPS * stripHeight + (STRIPS - 1) * stripHeight;
            float top = cy - total / 2f;
            for (int i = 0; i < STRIPS; i++) {
                float y = top + i * 2 * stripHeight;
                canvas.drawRect(cx - stripWidth / 2f, y, cx + stripWidth / 2f, y + stripHeight, stripsPaint);
            }
        }
    }
}
