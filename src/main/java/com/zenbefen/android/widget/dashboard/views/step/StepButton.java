/*
 * Image button that, once pressed, fires its click listener again every 200 ms until released,
 * driven by the press and release padding hooks of its parent class. applyPressPadding clears
 * clickConsumed and schedules repeatRunnable, each run sets the flag, calls the listener and
 * reschedules itself, and restorePadding cancels it. Once a repeat has fired, performClick and
 * callOnClick return true without calling the parent, so the release adds no extra click.
 */
package com.zenbefen.android.widget.dashboard.views.step;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.widget.OffsetImageButton;

public class StepButton extends OffsetImageButton {

    private MainThreadPoster repeater;

    /**
     * Set by the first repeat of a press and cleared only at the next press, so it stays true
     * after release until then.
     */
    private boolean clickConsumed = false;
    // Repeats the click every 200 ms while the button stays pressed
    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            clickConsumed = true;
            if (clickListener != null) {
                clickListener.onClick(StepButton.this);
            }
            repeater.postDelayed(repeatRunnable, 200L);
        }
    };

    public StepButton(Context context) {
        super(context);

        initRepeater();
    }

    public StepButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initRepeater();
    }

    public StepButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initRepeater();
    }

    private void initRepeater() {
        repeater = new MainThreadPoster();
    }

    @Override
    public boolean performClick() {
        // A press shorter than 200 ms never sets the flag, so its single normal click goes
        // through.
        if (clickConsumed) {
            return true;
        }

        return super.performClick();
    }

    @Override
    public boolean callOnClick() {
        if (clickConsumed) {
            return true;
        }

        return super.callOnClick();
    }

    @Override
    protected void applyPressPadding() {
        super.applyPressPadding();

        clickConsumed = false;
        repeater.postDelayed(repeatRunnable, 200L);
    }

    @Override
    protected void restorePadding() {
        super.restorePadding();

        repeater.removeCallbacks(repeatRunnable);
    }

}
