/*
 * A pill-shaped on/off switch built from a LinearLayout holding one round thumb ImageView, with
 * its checked state stored as the thumb's selected flag. initView builds both background shapes
 * and the thumb, and a click on the container calls toggle. toggle animates the thumb, while
 * setChecked snaps it into place through positionRunnable posted after layout. Both paths also set
 * the container's selected flag, which picks the state-list background, and then notify the
 * listener. applyTheme and setSelectedColor recolor the shared GradientDrawables in place.
 */
package com.zenbefen.android.widget.switcher;

import com.zenbefen.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;

public final class SmallSwitchButton extends LinearLayout implements Checkable {

    private final Runnable animateRunnable = new Runnable() {
        @Override
        public void run() {
            animateThumb();
        }
    };
    /**
     * Moves the thumb at once, with no animation. Checked puts it against the right padding,
     * unchecked against the left. For example, width 48, thumb 20 and right padding 4 give x = 24.
     */
    private final Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            if (thumb.isSelected()) {
                thumb.setX(getWidth() - thumb.getWidth() - getPaddingRight());
            } else {
                thumb.setX(getPaddingLeft());
            }
        }
    };

    private ImageView thumb;
    private GradientDrawable selectedBackground;
    private GradientDrawable unselectedBackground;
    private GradientDrawable thumbDrawable;

    private OnCheckedChangeListener checkedChangeListener;
    private int selectedColor;
    /**
     * Once setSelectedColor runs, this stays true, and applyTheme stops replacing the checked
     * color with the theme's primary color.
     */
    private boolean userColorSet;

    public SmallSwitchButton(Context context) {
        super(context);
        initView();
    }

    public SmallSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmallSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The minimum height drives both corner radii, so the backgrounds stay fully rounded at that
     * height.
     */
    protected void initView() {
        setOrientation(HORIZONTAL);

        Resources res = getResources();
        int minHeight = res.getDimensionPixelSize(R.dimen.switch_small_height);
        setMinimumHeight(minHeight);
        setMinimumWidth(res.getDimensionPixelSize(R.dimen.switch_small_width));

        selectedBackground = new GradientDrawable();
        selectedBackground.setShape(GradientDrawable.RECTANGLE);
        // Integer division: a height of 32 gives a radius of 16, and 33 also gives 16.
        selectedBackground.setCornerRadius(minHeight / 2);

        unselectedBackground = new GradientDrawable();
        unselectedBackground.setShape(GradientDrawable.RECTANGLE);
        unselectedBackground.setCornerRadius(minHeight / 2);

        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so the selected entry must come
        // before the wildcard; otherwise the wildcard would match every state.
        background.addState(new int[]{android.R.attr.state_selected}, selectedBackground);
        background.addState(StateSet.WILD_CARD, unselectedBackground);

        setBackground(background);

        int paddings = res.getDimensionPixelSize(R.dimen.switch_small_thumb_padding);
        // Horizontal padding sets the inset that positionRunnable and animateThumb keep the thumb
        // inside at either end.
        setPaddingRelative(paddings, 0, paddings, 0);

        ImageView thumb = new ImageView(getContext());

        thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumb.setImageDrawable(thumbDrawable);

        int thumbSize = res.getDimensionPixelSize(R.dimen.switch_small_thumb_size);

        LayoutParams thumbLp = new LayoutParams(thumbSize, thumbSize);
        thumbLp.gravity = Gravity.CENTER_VERTICAL;

        addView(thumb, thumbLp);
        this.thumb = thumb;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * The thumb takes the dark color on a light theme and the light color otherwise. The unchecked
     * track uses the separator color with its alpha. The checked track follows the primary color
     * only if no color was set by the caller.
     */
    public void applyTheme(AppTheme appTheme) {
        thumbDrawable.setColor(appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor());
        unselectedBackground.setColor(appTheme.parseColor(appTheme.widgetBox.getSeparatorColor(),
                appTheme.widgetBox.getSeparatorAlpha()));

        if (!userColorSet) {
            selectedColor = appTheme.getPrimaryColor();
            selectedBackground.setColor(selectedColor);
        }
    }

    /**
     * Overrides the theme for the checked track from now on, including later applyTheme calls.
     */
    public void setSelectedColor(int selectedColor) {
        this.userColorSet = true;
        this.selectedColor = selectedColor;
        this.selectedBackground.setColor(selectedColor);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener changeListener) {
        this.checkedChangeListener = changeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the container never claims touches that its children receive.
        if (!isEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops queued runnables so they don't run against a detached view.
        removeCallbacks(positionRunnable);
        removeCallbacks(animateRunnable);
    }

    /**
     * Slides the thumb over 300 ms to the same end positions that positionRunnable uses, measured
     * from the current width.
     */
    protected void animateThumb() {
        if (thumb.isSelected()) {
            ViewCompat.animate(thumb)
                    .x(getWidth() - thumb.getWidth() - getPaddingRight())
                    .setDuration(300).start();
        } else {
            ViewCompat.animate(thumb)
                    .x(getPaddingLeft())
                    .setDuration(300).start();
        }
    }

    @Override
    public boolean isChecked() {
        return thumb.isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        // The container's selected flag switches the background. Positioning is posted because the
        // width may still be zero before the first layout. The listener fires on every call, even
        // when the state is unchanged.
        thumb.setSelected(checked);
        setSelected(checked);
        post(positionRunnable);

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        // Flips the thumb's flag, then animates rather than snapping, and reports the new value.
        boolean checked = !thumb.isSelected();

        thumb.setSelected(checked);
        setSelected(checked);

        animateThumb();

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public interface OnCheckedChangeListener {

        /**
         * Called when the checked state of a button has changed.
         *
         * @param thumb     The button view whose state has changed.
         * @param isChecked The new checked state of the button.
         */
        void onCheckedChanged(SmallSwitchButton thumb, boolean isChecked);
    }
}
