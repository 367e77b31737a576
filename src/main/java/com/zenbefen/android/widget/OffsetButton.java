/*
 * Button that moves its content down by about 1 dp while pressed, shifting padding from the bottom
 * to the top so its height does not change. setPressed posts one runnable on each change of
 * pressed state. The press runnable saves the current top and bottom padding before shifting them,
 * and the release runnable writes the saved values back. Subclasses can override applyPressPadding
 * and restorePadding to add other effects.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zenbefen.android.util.ThemeHelper;

/**
 * Simulates press and release behavior via padding setting
 */
@SuppressWarnings("unused")
public class OffsetButton extends AppCompatButton {

    private int savedPaddingTop = 0;
    private int savedPaddingBottom = 0;
    private int pressOffset;


    public OffsetButton(Context context) {
        super(context);

        initView();
    }

    public OffsetButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public OffsetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * The int cast drops any fraction of the pixel value. Long click and text selection are turned
     * off.
     */
    private void initView() {
        pressOffset = (int) ThemeHelper.dpToPx(1, getContext());

        setLongClickable(false);
        setTextIsSelectable(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeCallbacks(pressedPaddingRunnable);
        removeCallbacks(releasePaddingRunnable);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Read before super changes the state, so a repeated call with the same value posts
        // nothing.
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
        // Example: top 8 and bottom 8 with a 3 px offset become 11 and 5, and the total stays 16.
        setPaddingRelative(getPaddingStart(), savedPaddingTop + pressOffset, getPaddingEnd(), savedPaddingBottom - pressOffset);
    }

    private final Runnable releasePaddingRunnable = new Runnable() {
        @Override
        public void run() {
            restorePadding();
        }
    };

    protected void restorePadding() {
        // Any top or bottom padding set while the button was pressed is overwritten by the values
        // saved at the last press.
        setPaddingRelative(getPaddingStart(), savedPaddingTop, getPaddingEnd(), savedPaddingBottom);
    }

}
