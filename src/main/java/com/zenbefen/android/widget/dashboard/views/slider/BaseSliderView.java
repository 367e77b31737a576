/*
 * Defines the common contract for slider views. Each one is a FrameLayout whose subclasses accept
 * a maximum, a progress value, a colour and an AppTheme, and report changes through one
 * OnSliderChangedListener kept in a protected field. The base class only stores and returns the
 * listener. Subclasses invoke it themselves, and it may be left null.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenbefen.android.themes.AppTheme;

public abstract class BaseSliderView extends FrameLayout {

    /**
     * Stays null until set. The subclass in this package checks for null before every callback.
     */
    protected OnSliderChangedListener listener;

    public BaseSliderView(Context context) {
        super(context);
    }

    public BaseSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BaseSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public OnSliderChangedListener getOnSliderChangedListener() {
        return listener;
    }

    public void setOnSliderChangedListener(OnSliderChangedListener listener) {
        this.listener = listener;
    }

    public abstract void setMax(float max);

    public abstract void setProgress(float progress);

    public abstract void setColor(int color);

    public abstract void applyTheme(AppTheme theme);

    /**
     * VerticalSliderView calls onProgressChanged as the value moves during a drag, fling or tap.
     * It calls onProgressCommitted once the value settles, after a tap or when a drag ends.
     */
    public interface OnSliderChangedListener {
        void onProgressChanged(BaseSliderView slider, float progress);

        void onProgressCommitted(BaseSliderView slider, float progress);
    }

}
