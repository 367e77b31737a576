/*
 * The drawable draws its points in a centred row and picks the lit point from the value of a
 * ValueAnimator. The animator runs from 0 to pointsCount and repeats. start creates and starts the
 * animator, and stop cancels and drops it. litPoint is shared state: the update listener writes it
 * and draw reads it, with -1 meaning that no point is lit. Three alphas combine in draw: the
 * colour's own alpha, a per-point alpha and the alpha from setAlpha.
 */
package cc.zenbefen.export.widget.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A row of points where one point after the other lights up, looping, while started: the "in
 * progress" dots between the phone and the device. Unlit points are drawn faint.
 */
public class PointProgressDrawable extends Drawable implements Animatable {

    /**
     * This is about 30% of full alpha (77 / 255).
     */
    private static final int FAINT_ALPHA = 77;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pointsCount;
    private final int pointRadius;
    private int alpha = 255;
    private long duration = 1000;
    private int litPoint = -1;
    private ValueAnimator animator;

    public PointProgressDrawable(int pointsCount, int pointRadius, int color) {
        // Clamping to at least one point keeps pointsCount - 1 non-negative in draw and keeps the
        // intrinsic width positive.
        this.pointsCount = Math.max(1, pointsCount);
        this.pointRadius = pointRadius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    /**
     * Time for one round over all points, in milliseconds.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        if (animator != null) {
            // A running animation takes the new duration at once.
            animator.setDuration(duration);
        }
    }

    @Override
    public void start() {
        // Calling start again while running does nothing, so there is never a second animator.
        if (isRunning()) {
            return;
        }
        // The truncated linear value gives each point an equal share of the round. For 3 points
        // and 1000 ms, point 0 is lit up to about 333 ms, point 1 up to about 666 ms and point 2
        // after that.
        animator = ValueAnimator.ofInt(0, pointsCount);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The end value pointsCount is reached only at the very end of a round, so it is
                // clamped to the last point.
                int point = Math.min(pointsCount - 1, (int) animation.getAnimatedValue());
                // A redraw happens only when the lit point changes, not on every animation frame.
                if (point != litPoint) {
                    litPoint = point;
                    invalidateSelf();
                }
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // -1 matches no index, so every point is drawn faint after stopping.
        litPoint = -1;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        // points one diameter apart
        return pointRadius * 2 * (pointsCount * 2 - 1);
    }

    @Override
    public int getIntrinsicHeight() {
        return pointRadius * 2;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float step = pointRadius * 4;
        // Centres are 4 × radius apart, so a gap of one diameter separates the points. For 3
        // points of radius 4, the first centre is 16 left of the middle.
        float left = bounds.exactCenterX() - (step * (pointsCount - 1)) / 2f;
        float cy = bounds.exactCenterY();
        int baseAlpha = Color.alpha(paint.getColor());
        for (int i = 0; i < pointsCount; i++) {
            int pointAlpha = i == litPoint ? 255 : FAINT_ALPHA;
            // The alphas multiply in integer steps. For a base of 255, a faint point and
            // setAlpha(128): 255 × 77 / 255 = 77, then 77 × 128 / 255 = 38.
            paint.setAlpha(baseAlpha * pointAlpha / 255 * alpha / 255);
            canvas.drawCircle(left + i * step, cy, pointRadius, paint);
        }
        // Without this restore, the next draw would read the last point's alpha as the colour's
        // base alpha.
        paint.setAlpha(baseAlpha);
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha is kept in a field, not on the paint, because draw rewrites the paint's alpha
        // for every point.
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
