/*
 * Base linear layout for dashboard tiles whose height is derived from the width rather than from
 * the parent's height spec. Square tiles reuse the width measure spec as the height spec; other
 * tiles get exactly a third of the display width. Every constructor calls the init hook, which
 * subclasses override for setup; it runs inside this constructor, before any subclass field
 * initializers.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

import com.zenbefen.android.util.SystemHelper;

public class TileLayout extends LinearLayoutCompat {

    private boolean square = true;

    public TileLayout(Context context) {
        super(context);
        init();
    }

    public TileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Empty hook called from each constructor.
     */
    protected void init() {
    }

    public void setSquare(boolean square) {
        if (this.square == square) {
            return;
        }

        // A layout is requested only when the shape actually changes.
        this.square = square;

        SystemHelper.requestLayoutSafely(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square) {
            //also use width for height
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            //height is a third of the screen width
            int totalWidth = getResources().getDisplayMetrics().widthPixels;
            // Example: a display width of 1080 px gives a fixed height of 360 px.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalWidth / 3, MeasureSpec.EXACTLY));
        }
    }
}
