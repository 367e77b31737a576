/*
 * Paints one filled rounded rectangle covering a share of its bounds equal to a progress percent,
 * growing from the edge chosen by gravity (bottom by default). Each setter updates its state and
 * calls invalidateSelf so the host redraws. draw recomputes the rectangle from the current bounds
 * every time. DimmerTileLayout layers it above a plain fill, so the uncovered part shows the tile
 * color.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Stores and displays progress
 */
class LevelProgressDrawable extends Drawable {

    private final Paint paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();

    private int gravity = Gravity.BOTTOM;

    private int progress;
    /**
     * Zero unless setCornerRadius is called, which draws square corners.
     */
    private int cornersRadius;

    LevelProgressDrawable() {
        paintProgress.setColor(Color.WHITE);
        paintProgress.setStyle(Paint.Style.FILL);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornersRadius = cornerRadius;
        invalidateSelf();
    }

    /**
     * Clamps to 0..100, so callers may pass out-of-range percents: 117 draws as 100 and -5 as 0.
     */
    void setProgressPercent(int progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 100) {
            this.progress = 100;
        } else {
            this.progress = progress;
        }

        invalidateSelf();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Integer arithmetic truncates the covered length: with a height of 200 px and progress
        // 31, the bar spans 31 × 200 / 100 = 62 px up from the bottom.
        final Rect bounds = getBounds();

        // Gravity is matched with ==, so combined flags such as BOTTOM | LEFT match none of the
        // four edge branches.
        if (gravity == Gravity.LEFT) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.bottom;
            rectF.left = bounds.left;
            rectF.right = bounds.left + progress * bounds.width() / 100;
        } else if (gravity == Gravity.RIGHT) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.bottom;
            rectF.left = bounds.right - progress * bounds.width() / 100;
            rectF.right = bounds.right;
        } else if (gravity == Gravity.TOP) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.top + progress * bounds.height() / 100;
            rectF.left = bounds.left;
            rectF.right = bounds.right;
        } else if (gravity == Gravity.BOTTOM) {
            rectF.top = bounds.bottom - progress * bounds.height() / 100;
            rectF.bottom = bounds.bottom;
            rectF.left = bounds.left;
            rectF.right = bounds.right;
        } else { // other gravities fill the whole bounds
            rectF.set(bounds);
        }

        canvas.drawRoundRect(rectF, cornersRadius, cornersRadius, paintProgress);
    }

    /**
     * Paint.setColor also sets the alpha, so this replaces any earlier setAlpha value.
     */
    public void setColor(int color) {
        paintProgress.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paintProgress.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paintProgress.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Reports translucent, since the bar may cover only part of the bounds and has rounded
     * corners.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
