/*
 * OffsetImageView that also fades to 0.6 alpha while pressed and keeps the click listener it was
 * given, so callers can read it back through getOnClickListener.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Simulates press and release behavior (via padding and alpha setting)
 */

public class OffsetImageButton extends OffsetImageView {

    protected View.OnClickListener clickListener;

    public OffsetImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OffsetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OffsetImageButton(Context context) {
        super(context);
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Stored after super, so the getter returns the same listener the view uses.
        super.setOnClickListener(l);
        this.clickListener = l;
    }

    @Override
    protected void applyPressPadding() {
        // Alpha changes after the padding shift, and restorePadding sets it back to full opacity.
        super.applyPressPadding();
        setAlpha(0.6F);
    }

    @Override
    protected void restorePadding() {
        super.restorePadding();
        setAlpha(1F);
    }
}
