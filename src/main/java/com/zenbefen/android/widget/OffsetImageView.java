/*
 * Image view that moves its content down by about 1 dp while pressed, shifting padding from the
 * bottom to the top so its height does not change. setPressed posts a press or release runnable
 * only when the pressed state changes. The press runnable saves the top and bottom padding before
 * shifting them, and the release runnable writes the saved values back. OffsetImageButton
 * overrides both padding methods to add an alpha change.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenbefen.android.util.ThemeHelper;

/**
 * Simulates press and release behavior (via padding setting)
 */

public class OffsetImageView extends AppCompatImageView {

    private int savedPaddingTop = 0;
    private int savedPaddingBottom = 0;
    /**
     * Set in each constructor; the int cast drops any fraction of the pixel value.
     */
    private final int pressOffset;

    public OffsetImageView(Context context) {
        super(context);
        pressOffset = (int) ThemeHelper.dpToPx(1, getContext());
    }

    public OffsetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressOffset = (int) ThemeHelper.dpToPx(1, getContext());
    }

    public OffsetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pressOffset = (int) ThemeHelper.dpToPx(1, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeCallbacks(pressedPaddingRunnable);
        removeCallbacks(releasePaddingRunnable);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Read before super updates the state, so repeating the same value posts nothing.
        boolean changed = pressed != isPressed();

        super.setPressed(pressed);

        if (changed) {
            if (pressed) {
                post(pressedPaddingRunnable);
            } else {
                post(releasePaddingRunnable);
            }
        }
    }

    private final Runnable pressedPaddingRunnable = new Runnable() {
        @Override
        public void run() {
            applyPressPadding();
        }
    };

    protected void applyPressPadding() {
        savedPaddingTop = getPaddingTop();
        savedPaddingBottom = getPaddingBottom();
        // Example: 8 px top and bottom padding with a 2 px offset become 10 and 6.
        setPaddingRelative(getPaddingStart(), savedPaddingTop + pressOffset, getPaddingEnd(), savedPaddingBottom - pressOffset);
    }

    private final Runnable releasePaddingRunnable = new Runnable() {
        @Override
        public void run() {
            restorePadding();
        }
    };

    protected void restorePadding() {
        setPaddingRelative(getPaddingStart(), savedPaddingTop, getPaddingEnd(), savedPaddingBottom);
    }
}
