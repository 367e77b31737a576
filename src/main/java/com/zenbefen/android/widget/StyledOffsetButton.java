/*
 * OffsetButton whose background is a StateListDrawable with one GradientDrawable for the pressed
 * state and one for all other states, so the padding shift from OffsetButton comes with a
 * background swap. Each setter writes both drawables and schedules a redraw. Until the setters are
 * called, both shapes are rectangles with no stroke or rounding set. The button also keeps the
 * click listener it was given so getOnClickListener can return it.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;

/**
 * Simulates press/release behavior of button and themes it via GradientDrawable background.
 */
@SuppressWarnings("unused")
public class StyledOffsetButton extends OffsetButton {

    private View.OnClickListener clickListener;

    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;

    public StyledOffsetButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public StyledOffsetButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public StyledOffsetButton(Context context) {
        super(context);

        initView();
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // Stored after super, so the getter returns the listener the button uses.
        this.clickListener = l;
    }

    private void initView() {
        StateListDrawable selector = new StateListDrawable();

        pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        // The pressed entry comes before the wildcard because the first matching entry is drawn.
        selector.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        selector.addState(StateSet.WILD_CARD, normalDrawable);

        setBackground(selector);
    }

    public void setStroke(int dpStrokeWidth, int normalColor, int pressedColor) {
        // Both states share one width; only the colors differ.
        normalDrawable.setStroke(dpStrokeWidth, normalColor);
        pressedDrawable.setStroke(dpStrokeWidth, pressedColor);
        postInvalidate();
    }

    public void setFillColors(int normalColor, int pressedColor) {
        normalDrawable.setColor(normalColor);
        pressedDrawable.setColor(pressedColor);
        postInvalidate();
    }

    public void setCornersRadius(float pxRadius) {
        // The radius is in pixels and is the same for both states.
        normalDrawable.setCornerRadius(pxRadius);
        pressedDrawable.setCornerRadius(pxRadius);
        postInvalidate();
    }

}
