/*
 * Draws a horizontal slider: a track image whose fill is clipped at the thumb, plus a thumb view
 * the user taps, drags or flings. While the slider is enabled, touches are intercepted and handled
 * in onTouchEvent, which feeds a gesture detector. Tap and fling animate the thumb, a drag that
 * starts on the thumb moves it directly, and each path turns the thumb pixel into progress and
 * tells the listener. Pixels map to values linearly over trackLength, which is reset from the
 * width on each size change. progress, max, trackLength and touchingHandle are shared by the
 * touch, layout and setter paths, and setProgress is ignored while a finger holds the thumb.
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
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;

import java.util.HashMap;

public class HorizontalSliderView extends BaseSliderView {

    private static final boolean legacyDevice = (Build.VERSION.SDK_INT < 23);

    //main
    private float progress, max;
    private SliderThumbView handle;
    private GestureDetectorCompat gestureDetector;
    /**
     * Pixels the thumb's left edge can travel: view width minus thumb width, set in onSizeChanged.
     */
    private int trackLength;
    /**
     * Set on each down by onDown and cleared on up or cancel.
     */
    private boolean touchingHandle;

    //draw
    private int handleMargin;
    /**
     * Holds at most one value-to-pixel pair; it is cleared whenever max or size changes, since
     * those change the mapping.
     */
    private final HashMap<Float, Integer> pixelByValue = new HashMap<>();

    //themable
    private int handleColor;
    /**
     * Stroke width in dp, converted to pixels only when applied.
     */
    private int handleStrokeWidth = 0;
    /**
     * Alpha from 0 to 255 for the track background only.
     */
    private int pathAlpha = 255;
    private HandleDrawable handleDrawable;
    /**
     * When true, setColor leaves the strips in the color chosen by the theme.
     */
    private boolean stripsStrictColor = false;
    private boolean hasHandleStroke = false;

    //animation
    private ObjectAnimator animator = null;
    /**
     * Each animation frame redraws the fill so it follows the moving thumb.
     */
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateLevel();
        }
    };

    private GradientDrawable trackBackground;
    private GradientDrawable progressFill;
    private LayerDrawable trackDrawable;

    public HorizontalSliderView(Context context) {
        super(context);
        init();
    }

    public HorizontalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The animator is stopped and unhooked so it stops moving the thumb and redrawing once the
        // view is detached.
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }

        animator = null;
    }

    /**
     * Maps a thumb x to a value, capped at max. With max 100 and trackLength 200, pixel 50 gives
     * 25. The pixel of the latest value is remembered so that valueToPixel returns the exact pixel for that
     * value, with no rounding drift.
     */
    private float pixelToValue(int pixel) {
        final float value = Math.min(pixel * max / trackLength, max);
        // Clearing before the put keeps only the newest pair, so repeated drags never grow the
        // map.
        pixelByValue.clear();
        pixelByValue.put(value, pixel);
        return value;
    }

    /**
     * Uses the remembered pixel on an exact value match; otherwise values at or above max pin to
     * trackLength, and others scale linearly, e.g. max 100, trackLength 200, value 30 gives 60. A
     * max of zero gives pixel 0.
     */
    private int valueToPixel(float value) {
        Integer pixel = pixelByValue.get(value);
        if (pixel == null) {
            if (Float.compare(value, max) >= 0) {
                pixel = trackLength;
            } else {
                pixel = (int) (max != 0 ? (value * trackLength / max) : 0);
            }
        }
        return pixel;
    }

    protected void init() {
        progressFill = new GradientDrawable();
        trackBackground = new GradientDrawable();
        // With left gravity and horizontal clipping, the fill shows only from the left edge up to
        // level/10000 of its width; updateLevel sets that level.
        ClipDrawable clipProgress = new ClipDrawable(progressFill, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        trackDrawable = new LayerDrawable(new Drawable[]{trackBackground, clipProgress});

        //vertical padding for bottom and top
        Context context = getContext();
        int pad = (int) ThemeHelper.dpToPx(3, context);
        // The background layer is inset 3 dp at the top and bottom, so it is drawn thinner than
        // the fill layered over it.
        trackDrawable.setLayerInset(0, 0, pad, 0, pad);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(trackDrawable);

        Resources res = getResources();
        int sidePadding = res.getDimensionPixelSize(R.dimen.control_padding);
        imageView.setPaddingRelative(sidePadding, 0, sidePadding, 0);

        //track with horizontal margins
        int trackHeight = (int) ThemeHelper.dpToPx(8, context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, trackHeight, Gravity.CENTER_VERTICAL);
        // This margin also offsets the fill level in updateLevel and caps the shadow size in
        // applyShadow.
        handleMargin = (int) ThemeHelper.dpToPx(5, context);
        lp.setMarginStart(handleMargin);
        lp.setMarginEnd(handleMargin);

        addView(imageView, lp);

        handle = new SliderThumbView(context);
        res = context.getResources();
        int stripWidth = res.getDimensionPixelSize(R.dimen.slider_strip_width);
        int stripHeight = res.getDimensionPixelSize(R.dimen.slider_strip_height);

        handleDrawable = new HandleDrawable(true, stripWidth, stripHeight);
        handle.setThumbDrawable(handleDrawable);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        handle.setMinimumWidth(res.getDimensionPixelSize(R.dimen.slider_handle_width));
        handle.setMinimumHeight(res.getDimensionPixelSize(R.dimen.slider_handle_height));

        addView(handle, lp);

        setFadingEdgeLength(0);
        setPaddingRelative(0, 0, 0, 0);
        // Children may draw outside their bounds, so the thumb and its shadow are not cut off at
        // the slider's edges.
        setClipChildren(false);
        setClipToPadding(false);

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector delivering the rest of the gesture, whether or
                // not it started on the thumb.
                touchingHandle = isTouchOnHandle(e);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The thumb is centered on the tap, e.g. a tap at x 120 with a 40 px thumb gives
                // pixel 100; with trackLength 200 and max 100 that is progress 50. The thumb is
                // animated, but progress is set and committed at once.
                int pixel = clampPixel(((int) e.getX()) - handle.getWidth() / 2);
                moveHandle(pixel, true);
                progress = pixelToValue(pixel);
                if (listener != null) {
                    listener.onProgressChanged(HorizontalSliderView.this, progress);
                    listener.onProgressCommitted(HorizontalSliderView.this, progress);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a drag that began on the thumb moves it; otherwise the scroll is reported
                // unhandled.
                if (touchingHandle) {
                    int pixel = clampPixel(((int) e2.getX()) - handle.getWidth() / 2);
                    moveHandle(pixel, false);
                    progress = pixelToValue(pixel);
                    updateProgress();
                }
                return touchingHandle;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touchingHandle) {
                    // A fling moves the thumb to the last finger position with an animation
                    // instead of jumping.
                    int pixel = clampPixel(((int) e2.getX()) - handle.getWidth() / 2);
                    moveHandle(pixel, true);
                    progress = pixelToValue(pixel);
                    updateProgress();
                }
                return touchingHandle;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, width 240 and a 40 px thumb give trackLength 200; the cached pixel no
        // longer matches, so it is cleared.
        trackLength = w - handle.getMeasuredWidth();
        pixelByValue.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-places the thumb from the stored progress so it fits the current trackLength.
        setProgress(progress);
    }

    /**
     * While enabled, touches are always taken from child views, so the thumb never consumes them
     * and onTouchEvent handles every gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (legacyDevice) {
            return true;
        }
        return true;
    }

    public int clampPixel(int pixel) {
        // Keeps the thumb's left edge within 0 to trackLength.
        if (pixel < 0) {
            pixel = 0;
        } else if (pixel > trackLength) {
            pixel = trackLength;
        }
        return pixel;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isTouchOnHandle(event)) {
                    // A parent that scrolls must not steal a drag that starts on the thumb.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return gestureDetector.onTouchEvent(event);
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // The detector sees the up first, so a fling still settles the thumb. The stop
                // event is sent only for gestures that started on the thumb.
                boolean handled = gestureDetector.onTouchEvent(event);
                if (touchingHandle) {
                    if (listener != null) {
                        listener.onProgressCommitted(this, progress);
                    }

                    // Lets the parent intercept again once the thumb is released.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    touchingHandle = false;
                }
                return handled;
            }
            default: {
                return gestureDetector.onTouchEvent(event);
            }
        }
    }

    public float getMax() {
        return max;
    }

    @Override
    public void setMax(float max) {
        this.max = max;
        // The thumb is not moved here; only the fill is redrawn, and the thumb follows on the next
        // setProgress or layout.
        pixelByValue.clear();
        updateLevel();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void setProgress(float progress) {
        // While the finger holds the thumb, outside progress updates are dropped so they do not
        // fight the drag.
        if (touchingHandle) {
            return;
        }

        this.progress = progress;
        // The pixel is clamped because a value below zero or a stale cached pixel could lie
        // outside the track.
        int pixel = clampPixel(valueToPixel(progress));
        handle.setX(pixel);

        updateLevel();
    }

    protected void moveHandle(int pixel, boolean animate) {
        int p = clampPixel(pixel);

        if (animate) {
            // A running animation is stopped first so two animators never drive the thumb's x.
            if (animator != null) {
                animator.removeUpdateListener(updateListener);
                animator.cancel();
            }

            float fromX = handle.getX();
            float toX = p;

            int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            // Duration scales with distance, e.g. moving 50 of 200 px takes a quarter of the
            // platform's medium animation time.
            duration = (int) Math.abs(duration * (fromX - toX) / trackLength);
            animator = ObjectAnimator.ofFloat(handle, "x", toX);
            animator.addUpdateListener(updateListener);
            animator.setDuration(duration);
            animator.start();
        } else {
            handle.setX(p);
            updateLevel();
        }
    }

    protected void updateLevel() {
        // Before layout the width is zero, which would divide by zero below.
        if (getWidth() == 0) {
            return;
        }

        // The thumb's center plus handleMargin, as a share of the view width in ClipDrawable's 0
        // to 10000 range: width 240, thumb x 100, thumb width 40, margin 10 gives 130 * 10000 /
        // 240 = 5416.
        int level = (int) ((handle.getX() + handleMargin + handle.getWidth() / 2) * 10000f / getWidth());
        trackDrawable.setLevel(level);
    }

    /**
     * Compares the raw screen x with the thumb's on-screen edges; a touch exactly on an edge does
     * not count as on the thumb.
     */
    private boolean isTouchOnHandle(MotionEvent event) {
        int[] location = new int[2];
        handle.getLocationOnScreen(location);

        int left = location[0];
        int right = location[0] + handle.getMeasuredWidth();

        int x = (int) event.getRawX();
        return (x > left && x < right);
    }

    /**
     * Sends only the change event; the commit follows when the finger lifts.
     */
    protected void updateProgress() {
        updateLevel();

        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    @Override
    public void setColor(int color) {
        //handle
        if (!stripsStrictColor) {
            // Strips follow the given color unless the theme fixed their color.
            handleDrawable.setStripsColor(color);
        }

        // With a themed stroke, the stroke takes the new color and replaces the stroke color
        // applyTheme set; without one, the stroke width is zero.
        if (hasHandleStroke) {
            int strokePx = (int) ThemeHelper.dpToPx(handleStrokeWidth, getContext());
            handleDrawable.setStroke(strokePx, color);
        } else {
            handleDrawable.setStroke(0, handleColor);
        }

        //back
        applyColor(color, pathAlpha);
    }

    @Override
    public void applyTheme(AppTheme appTheme) {
        SliderStyle sliderStyle = appTheme.widget.slider;

        handleColor = appTheme.parseColor(sliderStyle.getHandleFillColor());
        int shadowColor = appTheme.parseColor(sliderStyle.getHandleShadowColor(), sliderStyle.getHandleShadowAlpha());

        Context context = getContext();
        int handleCornerRadius = (int) ThemeHelper.dpToPx(sliderStyle.getHandleCornerRadius(), context);
        int progressCornerRadius = (int) ThemeHelper.dpToPx(sliderStyle.getProgressCornerRadius(), context);
        int pathCornerRadius = (int) ThemeHelper.dpToPx(sliderStyle.getPathCornerRadius(), context);
        int shadow = (int) ThemeHelper.dpToPx(sliderStyle.getHandleShadowBlur(), context);

        //back
        progressFill.setCornerRadius(progressCornerRadius);
        trackBackground.setCornerRadius(pathCornerRadius);

        //handle
        handleDrawable.setColor(handleColor);
        handleDrawable.setCornersRadiusPercent(handleCornerRadius);
        applyShadow(shadowColor, shadow);

        handleStrokeWidth = sliderStyle.getHandleStrokeWidth();
        // A stroke color of Integer.MIN_VALUE is treated as no stroke.
        hasHandleStroke = (sliderStyle.getHandleStrokeColor() != Integer.MIN_VALUE);

        if (hasHandleStroke) {
            int strokePx = (int) ThemeHelper.dpToPx(handleStrokeWidth, context);
            handleDrawable.setStroke(strokePx, appTheme.parseColor(sliderStyle.getHandleStrokeColor()));
        } else {
            handleDrawable.setStroke(0, handleColor);
        }

        //set pathAlpha
        pathAlpha = (int) (sliderStyle.getPathAlpha() * 255);
        //fixed strips color from the style
        stripsStrictColor = sliderStyle.isStripsStrictColor();
        if (stripsStrictColor) {
            handleDrawable.setStripsColor(appTheme.parseColor(sliderStyle.getStripsColor()));
        }
    }

    private void applyShadow(int shadowColor, int size) {
        // The shadow is capped at handleMargin so it fits within the margin beside the track.
        if (size > handleMargin) {
            size = handleMargin;
        }

        //handle shadow
        handle.setShadow(shadowColor, size);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // When the slider sits in a LinearLayout, a negative top margin equal to the shadow size
        // pulls it up; params are null before the view is added, and then nothing changes.
        if (layoutParams != null && layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).setMargins(0, -size, 0, 0);
        }
    }

    private void applyColor(int color, int alpha) {
        // The fill stays fully opaque; only the background's alpha is set.
        progressFill.setColor(color);
        trackBackground.setColor(color);
        trackBackground.setAlpha(alpha);
    }
}
