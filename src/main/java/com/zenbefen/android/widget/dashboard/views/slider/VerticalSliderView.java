/*
 * Implements a vertical slider as a FrameLayout holding two children: an ImageView showing a
 * layered track, and a SliderThumbView carrying the handle. The track has a full path behind a
 * bottom-anchored clipped fill. Progress maps linearly to the thumb's y over range, the height
 * left after the thumb, where y 0 means max and y range means zero. The fill's clip level is then
 * derived from the thumb's y. All touches are intercepted and fed to a gesture detector: a tap
 * jumps the thumb, while scrolls and flings move it only if the touch began on the thumb, and the
 * listener hears each change plus a final commit.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import com.zenbefen.android.R;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.AppLogger;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.util.ThemeHelper;

import java.util.HashMap;

public class VerticalSliderView extends BaseSliderView {

    /**
     * Top drawable level. ClipDrawable shows its whole child at this level and nothing at zero.
     */
    private static final int FULL_LEVEL = 10000;

    //layers
    private LayerDrawable trackDrawable;
    private SliderThumbView thumbView;
    /**
     * Handle drawn inside the thumb. Its fill, stroke, strip colour and corner radius come from
     * applyTheme and setColor.
     */
    private HandleDrawable handleDrawable;
    /**
     * pathDrawable is the full-length track at the back. progressDrawable is wrapped in a
     * ClipDrawable so only the part below the thumb shows.
     */
    private GradientDrawable pathDrawable, progressDrawable;
    //params
    private float progress, max;
    /**
     * range is the thumb's travel in pixels. stripMargin is 5dp, serves as the track's horizontal
     * margin, and also caps the handle shadow radius.
     */
    private int range, stripMargin;
    //flags
    private boolean dragging;
    /**
     * Fill colour from the theme, reused as the stroke colour when the theme defines no stroke.
     */
    private int handleColor;
    private GestureDetectorCompat gestureDetector;

    /**
     * Maps each progress produced from a touch back to the exact pixel it came from, so
     * setProgress with that same value puts the thumb on the same pixel instead of a rounded
     * recomputation. It is cleared when range or max change, because the mapping no longer holds.
     */
    private final HashMap<Float, Integer> positionCache = new HashMap<>();

    /**
     * Keeps the fill level in step with each frame of an animated thumb move.
     */
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateLevel();
        }
    };

    //style fields
    private int handleStrokeWidth = 0;
    private int pathAlpha = 255;
    private boolean stripsStrictColor = false;
    private boolean hasHandleStroke = false;

    /**
     * Current thumb animation, if any. It is replaced on each animated move and released on
     * detach.
     */
    private ObjectAnimator animator = null;

    public VerticalSliderView(Context context) {
        super(context);
        init();
    }

    public VerticalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public VerticalSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing the listener before cancelling keeps a final update from touching the track of
        // a detached view.
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }
        animator = null;
    }

    /**
     * Example: range 200, max 100 and position 50 give (200 - 50) * 100 / 200 = 75. The min caps
     * the result at max, and the position is cached under that result.
     */
    private float positionToProgress(int position) {
        float progress = Math.min((range - position) * max / range, max);
        positionCache.put(progress, position);
        return progress;
    }

    /**
     * Inverse of positionToProgress: 75 with range 200 and max 100 gives (100 - 75) * 200 / 100 =
     * 50. Values at or above max go to 0, the top. A zero max puts every value at 0 and avoids
     * dividing by zero.
     */
    private int progressToPosition(float progress) {
        Integer value = positionCache.get(progress);

        if (value == null) {
            if (Float.compare(progress, max) >= 0) {
                value = 0;
            } else {
                value = (int) ((max == 0) ? 0 : ((max - progress) * range / max));
            }
        }

        return value;
    }

    protected void init() {
        progressDrawable = new GradientDrawable();
        pathDrawable = new GradientDrawable();

        Drawable[] drawables = new Drawable[2];
        drawables[0] = pathDrawable;
        // BOTTOM gravity with vertical clipping reveals the fill from the bottom upward as the
        // level rises.
        drawables[1] = new ClipDrawable(progressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        trackDrawable = new LayerDrawable(drawables);

        Context context = getContext();

        int inset = (int) ThemeHelper.dpToPx(3, context);
        // Insets only the path layer, by 3dp on each side, so the path behind is narrower than the
        // fill.
        trackDrawable.setLayerInset(0, inset, 0, inset, 0);

        ImageView pathView = new ImageView(context);
        pathView.setImageDrawable(trackDrawable);

        int pathPaddingTop = (int) ThemeHelper.dpToPx(10, context);
        int pathWidth = (int) ThemeHelper.dpToPx(8, context);
        // The track is 8dp wide, centred horizontally, and spans the height less 10dp margins at
        // top and bottom.
        LayoutParams pathParams = new LayoutParams(pathWidth, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);

        stripMargin = (int) ThemeHelper.dpToPx(5, context);
        pathParams.topMargin = pathPaddingTop;
        pathParams.bottomMargin = pathPaddingTop;
        pathParams.setMarginStart(stripMargin);
        pathParams.setMarginEnd(stripMargin);

        addView(pathView, pathParams);

        thumbView = new SliderThumbView(getContext());

        //create handle drawable
        Resources resources = context.getResources();

        int stripHeight = resources.getDimensionPixelSize(R.dimen.slider_strip_height);
        int stripWidth = resources.getDimensionPixelSize(R.dimen.slider_strip_width);

        handleDrawable = new HandleDrawable(false, stripHeight, stripWidth);
        thumbView.setThumbDrawable(handleDrawable);

        LayoutParams thumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        thumbView.setMinimumWidth(resources.getDimensionPixelSize(R.dimen.slider_handle_height));
        thumbView.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.slider_handle_width));
        addView(thumbView, thumbParams);

        setFadingEdgeLength(0);
        setPaddingRelative(0, 0, 0, 0);
        // With clipping off, the thumb and its shadow may draw past this view's bounds.
        setClipChildren(false);
        setClipToPadding(false);

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Whether the gesture began on the thumb decides whether later scroll and fling
                // events move it.
                dragging = isTouchOnThumb(e);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap anywhere jumps the thumb there with animation and reports both a change
                // and a commit, whether or not it hit the thumb.
                int y = clampPosition((int) e.getY());
                setPosition(y, true);
                progress = positionToProgress(y);

                if (listener != null) {
                    listener.onProgressChanged(VerticalSliderView.this, progress);
                    listener.onProgressCommitted(VerticalSliderView.this, progress);
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e2 holds the current finger position, and the thumb follows it without
                // animation.
                if (dragging) {
                    int y = clampPosition((int) e2.getY());
                    setPosition(y, false);
                    progress = positionToProgress(y);
                    notifyProgressChanged();
                }

                // Returning false when not dragging leaves the scroll unconsumed.
                return dragging;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling animates to the release point. The commit comes from onTouchEvent when
                // ACTION_UP is handled.
                if (dragging) {
                    int y = clampPosition((int) e2.getY());
                    setPosition(y, true);
                    progress = positionToProgress(y);
                    notifyProgressChanged();
                }

                return dragging;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb's top moves from 0 to range, so the whole thumb stays inside the view. Cached
        // positions are dropped because they were measured against the old range.
        this.range = h - thumbView.getMeasuredHeight();
        positionCache.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Placing the thumb again after every layout positions it once range is known. setProgress
        // does nothing while dragging.
        super.onLayout(changed, left, top, right, bottom);
        //re-apply the current progress after layout
        setProgress(progress);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While enabled, every touch is taken from the children, so all touches reach onTouchEvent
        // and the gesture detector.
        if (!isEnabled()) {
            return false;
        }

        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so onFling and onSingleTapUp still see the drag state before
        // ACTION_UP below clears it.
        boolean handled = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A commit is reported here only for drags; a tap has already committed in
                // onSingleTapUp.
                if (dragging) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    dragging = false;

                    if (listener != null) {
                        listener.onProgressCommitted(VerticalSliderView.this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnThumb(event)) {
                    // Stops an enclosing parent from intercepting a drag that starts on the thumb.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
        }

        return handled;
    }

    protected void setPosition(int y, boolean animate) {
        // Clamped again so callers need not clamp first.
        int position = clampPosition(y);

        if (animate) {
            if (animator != null) {
                animator.removeUpdateListener(updateListener);
                animator.cancel();
            }

            float currentPosition = thumbView.getY();
            // Duration scales with distance: a move across half the range takes half of
            // config_mediumAnimTime.
            int duration = (int) Math.abs(getResources().getInteger(android.R.integer.config_mediumAnimTime) * (currentPosition - position) / range);

            // Animates the thumb's y property, and updateListener refreshes the fill on each
            // frame.
            animator = ObjectAnimator.ofFloat(thumbView, "y", new float[]{position});
            animator.addUpdateListener(updateListener);
            animator.setDuration(duration);
            animator.start();
        } else {
            thumbView.setY(position);
            updateLevel();
        }
    }

    public int clampPosition(int y) {
        if (y < 0) {
            return 0;
        }

        if (y > range) {
            return range;
        }

        return y;
    }

    public float getMax() {
        return max;
    }

    @Override
    public void setMax(float max) {
        this.max = max;
        positionCache.clear();
        updateLevel();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void setProgress(float progress) {
        // Outside updates are ignored while the finger holds the thumb, so they cannot fight the
        // drag.
        if (dragging) {
            return;
        }

        this.progress = progress;
        //getting position
        int position = progressToPosition(progress);
        //setting values
        thumbView.setY(position);
        updateLevel();
    }

    protected void updateLevel() {
        // Before layout, or when the thumb is as tall as the view, there is no travel to divide
        // by.
        if (getHeight() == 0 || range == 0) {
            return;
        }

        AppLogger.logDebug("y={} height={}", thumbView.getY(), range);
        // Example: range 200 and thumb y 50 give (200 - 50) * 10000 / 200 = 7500, so the clipped
        // fill shows its bottom 75 percent. The LayerDrawable passes this level to its layers.
        int level = (int) ((range - thumbView.getY()) * FULL_LEVEL / range);
        trackDrawable.setLevel(level);
    }

    private boolean isTouchOnThumb(MotionEvent event) {
        //calculate the view (Thumb) coords.
        int handleHeight = thumbView.getHeight();
        // The check accepts touches from half a thumb height above the thumb's top to one and a
        // half heights below it, both ends excluded.
        int offsetY = (int) thumbView.getY() - (handleHeight / 2);

        return (((int) event.getY()) > offsetY && ((int) event.getY()) < (offsetY + (handleHeight * 2)));
    }

    protected void notifyProgressChanged() {
        updateLevel();

        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    @Override
    public void setColor(int color) {
        // The stroke flag and width come from the last applyTheme. Without a stroke, the width is
        // zero and the fill colour is used.
        if (hasHandleStroke) {
            int widthPx = (int) ThemeHelper.dpToPx(handleStrokeWidth, getContext());
            handleDrawable.setStroke(widthPx, color);
        } else {
            handleDrawable.setStroke(0, handleColor);
        }

        // The strips follow the given colour only when the theme did not fix their colour.
        if (!stripsStrictColor) {
            handleDrawable.setStripsColor(color);
        }
        setPathColor(color, pathAlpha);
    }

    /**
     * Must run before setColor for its stroke, alpha and strip choices to apply, since setColor
     * reads the fields set here.
     */
    @Override
    public void applyTheme(AppTheme theme) {
        SliderStyle sliderStyle = theme.widget.slider;

        handleColor = theme.parseColor(sliderStyle.getHandleFillColor());
        int shadowColor = theme.parseColor(sliderStyle.getHandleShadowColor(), sliderStyle.getHandleShadowAlpha());
        Context context = getContext();
        int radiusHandlePx = (int) ThemeHelper.dpToPx(sliderStyle.getHandleCornerRadius(), context);
        int radiusProgressPx = (int) ThemeHelper.dpToPx(sliderStyle.getProgressCornerRadius(), context);
        int radiusPathPx = (int) ThemeHelper.dpToPx(sliderStyle.getPathCornerRadius(), context);
        int shadowBlurPx = (int) ThemeHelper.dpToPx(sliderStyle.getHandleShadowBlur(), context);

        progressDrawable.setCornerRadius(radiusProgressPx);
        pathDrawable.setCornerRadius(radiusPathPx);

        handleDrawable.setColor(handleColor);
        handleDrawable.setCornersRadiusPercent(radiusHandlePx);

        setHandleShadow(shadowColor, shadowBlurPx);

        handleStrokeWidth = sliderStyle.getHandleStrokeWidth();
        // An Integer.MIN_VALUE stroke colour in the style marks that no stroke is defined.
        hasHandleStroke = sliderStyle.getHandleStrokeColor() != Integer.MIN_VALUE;
        if (hasHandleStroke) {
            int widthPx = (int) ThemeHelper.dpToPx(handleStrokeWidth, context);
            handleDrawable.setStroke(widthPx, theme.parseColor(sliderStyle.getHandleStrokeColor()));
        } else {
            handleDrawable.setStroke(0, handleColor);
        }

        //values reused by setColor
        pathAlpha = (int) (sliderStyle.getPathAlpha() * 255f);
        stripsStrictColor = sliderStyle.isStripsStrictColor();
        // A strict strip colour is applied once here, and later setColor calls leave it alone.
        if (stripsStrictColor) {
            handleDrawable.setStripsColor(theme.parseColor(sliderStyle.getStripsColor()));
        }
    }

    private void setHandleShadow(int shadowColor, int shadowRadius) {
        // The shadow radius is capped at stripMargin, the 5dp horizontal margin around the track.
        if (shadowRadius > stripMargin) {
            shadowRadius = stripMargin;
        }
        thumbView.setShadow(shadowColor, shadowRadius);

        // When this view sits in a LinearLayout, a negative top margin shifts it up by
        // stripMargin.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).setMargins(0, -stripMargin, 0, 0);
        }
    }

    private void setPathColor(int color, int alpha) {
        // The fill stays opaque, while only the path behind it takes the theme's alpha.
        progressDrawable.setColor(color);
        pathDrawable.setColor(color);
        pathDrawable.setAlpha(alpha);
    }
}
