/*
 * Draws a bar whose filled length is shownProgress over max, and moves shownProgress toward each
 * new progress value. setProgress stores the target and either jumps to it or starts a
 * ValueAnimator whose update listener writes shownProgress and invalidates. onDraw reads only
 * shownProgress, never progress. Detaching cancels any running animation and snaps shownProgress
 * to the target, so a reattached view draws the final value.
 */
package com.zenbefen.android.widget.dashboard.views.level;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;

/**
 * A level bar: a track with a filled part of progress / max, in the given colour. Orientation 2
 * fills from the bottom up, any other value from left to right; flipped fills from the opposite
 * end. A new progress slides there in at most maxAnimationDuration milliseconds.
 */
public class LevelView extends View {

    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int orientation = ORIENTATION_HORIZONTAL;
    private boolean flipped;
    private float max = 100;
    private float progress;
    /**
     * The progress currently drawn; it follows progress through the animator.
     */
    private float shownProgress;
    private int maxAnimationDuration = 300;
    private ValueAnimator animator;

    public LevelView(Context context) {
        super(context);
        init();
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(Color.DKGRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GREEN);
    }

    public void applyTheme(AppTheme appTheme) {
        trackPaint.setColor(appTheme.parseColor(appTheme.widget.getBorderStrokeColor()));
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    public void setMaxAnimationDuration(int maxAnimationDuration) {
        // This takes effect on the next setProgress and does not touch a running animation; zero
        // or a negative value makes progress jump without animating.
        this.maxAnimationDuration = maxAnimationDuration;
    }

    public void setProgress(float progress) {
        // An unchanged value returns here, so a running animation toward the same target is not
        // restarted.
        if (Float.compare(this.progress, progress) == 0) {
            return;
        }
        this.progress = progress;
        if (animator != null) {
            // After the cancel, shownProgress holds the value where the old animation stopped, and
            // the new animation starts from there, so quick updates slide on without a jump.
            animator.cancel();
        }
        // With animation turned off, or the view not attached to a window, shownProgress is set to
        // the target at once and one redraw is requested.
        if (maxAnimationDuration <= 0 || !isAttachedToWindow()) {
            shownProgress = progress;
            invalidate();
            return;
        }
        // Every animation takes the full duration however far it moves: 0 to 100 and 50 to 51 both
        // take 300 ms by default.
        animator = ValueAnimator.ofFloat(shownProgress, progress);
        animator.setDuration(maxAnimationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Snapping here keeps shownProgress equal to progress after a cancelled animation.
        shownProgress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, trackPaint);

        // The fraction is clamped to 0..1, and a max of zero gives 0 instead of a division by
        // zero: shownProgress 150 with max 100 fills the whole track, and -10 fills nothing.
        float fraction = max == 0 ? 0 : Math.max(0, Math.min(1, shownProgress / max));
        if (fraction <= 0) {
            return;
        }
        if (orientation == ORIENTATION_VERTICAL) {
            // For example, a 200 px track at fraction 0.25 fills 50 px, from bottom - 50 up to the
            // bottom, or when flipped from the top down to top + 50.
            float length = (bottom - top) * fraction;
            if (flipped) {
                canvas.drawRect(left, top, right, top + length, fillPaint);
            } else {
                canvas.drawRect(left, bottom - length, right, bottom, fillPaint);
            }
        } else {
            // When flipped, the fill grows leftward from the right padding edge instead of
            // rightward from the left.
            float length = (right - left) * fraction;
            if (flipped) {
                canvas.drawRect(right - length, top, right, bottom, fillPaint);
            } else {
                canvas.drawRect(left, top, left + length, bottom, fillPaint);
            }
        }
    }
}
