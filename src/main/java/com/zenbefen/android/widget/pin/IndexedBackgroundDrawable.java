/*
 * Drawable that paints one coloured connector line per pin. Each line runs down from the top edge
 * to its pin's row, then across to a quarter of the width, where a subclass may draw a block
 * through drawBlock. setPinsCount builds bracketed index labels and measures their widest width,
 * setColor assigns each pin a colour, and draw lays the pins out inside a layer carrying the
 * drawable's alpha.
 */
package com.zenbefen.android.widget.pin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;

public class IndexedBackgroundDrawable extends Drawable {

    /**
     * Line colour per pin; a pin without an entry is drawn opaque white.
     */
    private SparseIntArray colors = new SparseIntArray();

    private SparseArray<String> texts = new SparseArray<>();
    /**
     * Vertical centre of each label's text bounds, truncated to int.
     */
    private SparseIntArray offsets = new SparseIntArray();
    /**
     * Widest measured label. It starts at MIN_VALUE and is only ever raised through Math.max.
     */
    private int maxTextWidth = Integer.MIN_VALUE;

    private Paint paint = new Paint();

    private int pinsCount;
    private int strokeWidth;
    private int horizontalMargin;
    private int verticalMargin;
    /**
     * Height of each pin's row; rows are separated by verticalMargin.
     */
    private int blockHeight;
    private int alpha = 255;

    public IndexedBackgroundDrawable(int strokeWidth, int verticalMargin, int heightInPixel, int textSizeInPixel) {
        this.strokeWidth = strokeWidth;
        this.verticalMargin = verticalMargin;
        this.blockHeight = heightInPixel;
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSizeInPixel);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    /**
     * Sets the number of pins and measures their index labels.
     *
     * @param pinsCount count of pins
     */
    public void setPinsCount(int pinsCount) {
        this.pinsCount = pinsCount;

        texts.clear();
        offsets.clear();

        // Labels read "[0]", "[1]" and so on, measured with the paint's current typeface and size,
        // so set the typeface before this call for the widths to match.
        Rect bounds = new Rect();
        for (int i = 0; i < pinsCount; i++) {
            String value = String.format("[%s]", i);

            paint.getTextBounds(value, 0, value.length(), bounds);

            texts.put(i, value);
            offsets.put(i, (int)bounds.exactCenterY());

            maxTextWidth = Math.max(maxTextWidth, bounds.width());
        }
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setColor(int pin, int color) {
        colors.put(pin, color);
    }

    public void setIndexName(int pin, String name) {
        // Replaces one pin's label with its name in brackets. offsets and maxTextWidth keep the
        // values measured for the numeric label.
        texts.put(pin, String.format("[%s]", name));
    }

    @Override
    public void draw(Canvas canvas) {
        if (pinsCount <= 0)
            return;

        Rect bounds = getBounds();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Everything is drawn into an offscreen layer, so alpha applies to the whole picture
            // at once. From Android O the overload without save flags is used.
            canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha);
        } else {
            canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        }

        int quarterWidth = bounds.width() / 4;

        int internalWidth = bounds.width() - 2 * horizontalMargin;
        int quarterInternalWidth = internalWidth / 4;
        int centerInternalWidth = quarterInternalWidth / 2;
        int centerX = horizontalMargin + centerInternalWidth;
        // Integer expression evaluated left to right. For example, width 400, margin 20,
        // strokeWidth 4 and 3 pins give internal 360, quarter 90, centre 45, centerX 65, and top =
        // 65 - 9 = 56, so the lines sit at x = 56, 62 and 68.
        int top = centerX - 3 * strokeWidth / 2 * pinsCount / 2;

        for (int i = 0; i < pinsCount; i++) {
            // Pins are visited in reverse. The last pin gets the bottom row and the leftmost line,
            // and pin 0 gets the top row and the rightmost line, so the lines do not cross. For
            // example, with 3 pins, margin 8 and height 20, pin 0 sits at y = 18 and pin 2 at y =
            // 74.
            int offset = pinsCount - i - 1;
            int y = verticalMargin + (verticalMargin + blockHeight) * offset + blockHeight / 2;
            int x = top + strokeWidth * i * 3 / 2;

            paint.setColor(colors.get(offset, 0xFFFFFFFF));

            canvas.drawLine(x, 0, x, y, paint);
            canvas.drawLine(x, y, quarterWidth, y, paint);

            // The block's right edge is offset by the widest label width past the end of the
            // horizontal line.
            drawBlock(canvas, offset, quarterWidth + maxTextWidth, y);
        }

        canvas.restore();
    }

    /**
     * Hook for subclasses; the base class draws no block.
     */
    protected void drawBlock(Canvas canvas, int index, int right, int centerY) {
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored and applied as the layer alpha in draw, not on the paint.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
