/*
 * Draws a pin field's background within getBounds: a rounded rectangle filled with fillPaint and
 * outlined with framePaint, then, for an index of 0 or more, a stripe and the bracketed label in
 * indexPaint. The setters and the Drawable overrides change the paints and call invalidateSelf so
 * the host redraws, and setAlpha and setColorFilter reach all three paints alike. The fill stays
 * transparent until setBackgroundColor is called.
 */
package com.zenbefen.android.widget.pin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Background of a pin field: a rounded frame (stroke in the stroke colour, inside filled with the
 * background colour) with, at its left, a stripe in the pin colour and the pin's label ("[name]",
 * or "[index]" without a name). An index below 0 draws no stripe and no label.
 */
public class IndexedRectDrawable extends Drawable {

    /**
     * The constructor's color goes to both the frame and the stripe and label paint, so
     * setStrokeColor later recolours only the frame.
     */
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by each draw call so drawing allocates no rectangles.
     */
    private final RectF rect = new RectF();
    private final Rect textBounds = new Rect();

    private final int index;
    private final int strokeWidth;
    private final String label;
    private final float cornerRadius;

    public IndexedRectDrawable(int index, int strokeWidth, int color, int indexTextSize, String indexName, float cornerRadius) {
        this.index = index;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;
        // Without a name the label is the index in brackets, e.g. index 3 gives "[3]", and name
        // "A" gives "[A]"; a negative index still builds a label, which draw never shows.
        this.label = String.format("[%s]", indexName != null ? indexName : String.valueOf(index));

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(strokeWidth);
        framePaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
        indexPaint.setColor(color);
        indexPaint.setTextSize(indexTextSize);
    }

    public void setTypeface(Typeface typeface) {
        indexPaint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setStrokeColor(int strokeColor) {
        framePaint.setColor(strokeColor);
        invalidateSelf();
    }

    public void setBackgroundColor(int backgroundColor) {
        fillPaint.setColor(backgroundColor);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // bounds: width 4 moves every edge in by 2.
        float half = strokeWidth / 2f;
        rect.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        // Android treats a stroke width of 0 as a one-pixel hairline, so a zero width skips the
        // frame rather than drawing it thin.
        if (strokeWidth > 0) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, framePaint);
        }
        if (index < 0) {
            return;
        }
        // At least 2 pixels wide even with no stroke: stroke 0 gives 2, stroke 3 gives 6.
        float stripeWidth = Math.max(strokeWidth, 1) * 2;
        // Keeps the stripe clear of the frame and the rounded corner: stroke 2 with radius 10
        // gives an inset of 5.
        float inset = Math.max(strokeWidth, cornerRadius / 2f);
        // Text is drawn with this paint too, so FILL is set on each draw to keep the stripe solid.
        indexPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds.left + inset, bounds.top + inset, bounds.left + inset + stripeWidth, bounds.bottom - inset, indexPaint);

        indexPaint.getTextBounds(label, 0, label.length(), textBounds);
        // The text starts one stripe width past the stripe. getTextBounds measures from the
        // baseline, so subtracting its centre centres the glyphs: bounds 0 to 40 (centre 20) and
        // text bounds -10 to 0 (centre -5) put the baseline at 25.
        canvas.drawText(label, bounds.left + inset + stripeWidth * 2, bounds.exactCenterY() - textBounds.exactCenterY(), indexPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        framePaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
        indexPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        framePaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        indexPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the fill may be transparent and the rounded corners
        // leave pixels unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
