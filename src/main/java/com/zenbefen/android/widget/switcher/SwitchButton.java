/*
 * A draggable on/off switch: a LinearLayout with one thumb ImageView whose selected flag holds the
 * checked state. Checked places the thumb at translation 0 and unchecked at the far right. Touches
 * go through a GestureDetector whose listener handles taps by toggling and drags by moving the
 * thumb. setCheckedInternal is the shared path that stores the state and notifies the listener.
 * After a drag, a delayed animateRunnable snaps the thumb to its end. onMeasure stretches the
 * thumb to the container's height.
 */
package com.zenbefen.android.widget.switcher;

import com.zenbefen.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.util.ThemeHelper;

public final class SwitchButton extends LinearLayout implements Checkable {

    private final Runnable animateRunnable = new Runnable() {
        @Override
        public void run() {
            animateThumb();
        }
    };
    /**
     * Snaps the thumb with no animation: checked sits at translation 0, unchecked at width minus
     * thumb width. For example, 60 and 28 give 32.
     */
    private final Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            if (thumb.isSelected()) {
                thumb.setTranslationX(0);
            } else {
                thumb.setTranslationX(getMeasuredWidth() - thumb.getMeasuredWidth());
            }
        }
    };

    private ImageView thumb;
    /**
     * Created in initView on the constructing thread's Looper, and used both by the gesture
     * detector and for the delayed snap after a drag.
     */
    private Handler handler;
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap inverts the state and then animates the thumb to the matching end.
            if (thumb.isSelected()) {
                setCheckedInternal(false);
            } else {
                setCheckedInternal(true);
            }
            animateThumb();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so subtracting it follows the
            // finger. The result is clamped to between 0 and the free width. For example, width 60
            // and thumb 30 allow 0 to 30, and the state flips once the thumb crosses 15 (half the
            // thumb width, by integer division).
            float currentX = thumb.getTranslationX();
            float newX = currentX - distanceX;
            newX = Math.min(getMeasuredWidth() - thumb.getMeasuredWidth(), Math.max(0, newX));

            thumb.setTranslationX(newX);

            if (thumb.isSelected() && newX > thumb.getMeasuredWidth() / 2) {
                setCheckedInternal(false);
            } else if (!thumb.isSelected() && newX < thumb.getMeasuredWidth() / 2) {
                setCheckedInternal(true);
            }

            // Each scroll event restarts the 100 ms timer, so the snap animation runs only after
            // the drag pauses.
            handler.removeCallbacks(animateRunnable);
            handler.postDelayed(animateRunnable, 100);
            return true;
        }
    };
    private OnCheckedChangeListener checkedChangeListener;
    private GestureDetectorCompat gestureDetector;

    public SwitchButton(Context context) {
        super(context);
        initView();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(AppResources.DrawableResources.bg_switch);

        Resources resources = getResources();
        setMinimumHeight(resources.getDimensionPixelSize(R.dimen.switch_height));
        setMinimumWidth(resources.getDimensionPixelSize(R.dimen.switch_width));

        ImageView thumb = new ImageView(getContext());
        thumb.setImageResource(AppResources.DrawableResources.bg_switch_thumb);
        // New switches start checked, which matches translation 0 without any positioning step.
        thumb.setSelected(true);

        LayoutParams thumbLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        thumbLp.gravity = Gravity.CENTER_VERTICAL;

        addView(thumb, thumbLp);
        this.thumb = thumb;

        handler = new Handler();
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener, handler);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //updating thumb size according to container
        if (thumb.getMeasuredHeight() != getMeasuredHeight()) {
            thumb.getLayoutParams().height = getMeasuredHeight();
            requestLayout();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener changeListener) {
        this.checkedChangeListener = changeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        // Holding off the parent during a gesture keeps a scrolling container from taking over a
        // horizontal drag; release or cancel gives control back.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Disallow the parent to intercept touch events.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Allow the parent to intercept touch events.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // The detector's result decides whether the view consumes the event.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels any positioning or snap queued on this view.
        removeCallbacks(positionRunnable);
        removeCallbacks(animateRunnable);
    }

    protected void animateThumb() {
        if (thumb.isSelected()) {
            ViewCompat.animate(thumb).translationX(0).setDuration(300).start();
        } else {
            // Unchecked moves to the right end, computed from the measured sizes, over 300 ms.
            ViewCompat.animate(thumb).translationX(getMeasuredWidth() - thumb.getMeasuredWidth()).setDuration(300).start();
        }
    }

    /**
     * Shared by tap, drag and toggle: it stores the state and reports it without moving the thumb,
     * and the caller moves it.
     */
    protected void setCheckedInternal(boolean checked) {
        thumb.setSelected(checked);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, thumb.isSelected());
        }
    }

    @Override
    public boolean isChecked() {
        return thumb.isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        thumb.setSelected(checked);
        // Positioning is posted so the measured widths exist by the time it runs.
        post(positionRunnable);

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, thumb.isSelected());
        }
    }

    @Override
    public void toggle() {
        boolean checked = !thumb.isSelected();
        setCheckedInternal(checked);
        animateThumb();
    }

    public void setStrokeColor(int color) {
        // mutate gives this view its own copy of the drawable, so the stroke doesn't change other
        // views that share the resource. This requires the background to be a GradientDrawable.
        // The stroke is 2 dp wide.
        GradientDrawable bg = (GradientDrawable) getBackground().mutate();
        bg.setStroke(
                (int) ThemeHelper.dpToPx(2f, getContext()),
                color
        );
    }

    public void setHandleColor(int color) {
        // The thumb drawable must be a GradientDrawable; mutating it first keeps other thumbs
        // loaded from the same resource unchanged.
        GradientDrawable bg = (GradientDrawable) thumb.getDrawable().mutate();
        bg.setColor(color);
    }

    public interface OnCheckedChangeListener {

        /**
         * Called when the checked state of a button has changed.
         *
         * @param thumb     The button view whose state has changed.
         * @param isChecked The new checked state of the button.
         */
        void onCheckedChanged(SwitchButton thumb, boolean isChecked);
    }

}
