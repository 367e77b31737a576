/*
 * Gives each tile the same padding on all sides, and when enabled paints a blurred outer shadow
 * around every child near the visible area. enableShadow builds the Paint and disableShadow drops
 * it, and onDraw paints only while a Paint exists. ItemDecoration.onDraw runs before the children
 * draw, so the shadow sits beneath them.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ShadowDecoration extends RecyclerView.ItemDecoration {

    private Paint shadowPaint;
    private int padding;
    /**
     * Also widens the visibility test in onDraw, so partly offscreen tiles whose blur still
     * reaches the list are drawn.
     */
    private float blurRadius;
    ShadowDecoration(int padding) {
        this.padding = padding;
    }

    public void enableShadow(int shadowColor, float blurRadius) {
        this.blurRadius = blurRadius;
        // The OUTER blur paints only outside each rectangle, so the shadow forms a halo around the
        // tile.
        BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER);
        shadowPaint = new Paint();
        shadowPaint.setMaskFilter(filter);
        shadowPaint.setColor(shadowColor);
    }

    public void disableShadow() {
        shadowPaint = null;
    }

    public boolean isShadowEnabled() {
        return shadowPaint != null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same padding on all four sides, which leaves room for the shadow
        // between tiles.
        outRect.set(padding, padding, padding, padding);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int width = parent.getWidth();
        // A width of 0 means the list has not been laid out yet, so nothing is drawn.
        if (shadowPaint != null && width > 0) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Children beyond the blur reach are skipped. With a radius of 8 in a 1000 px tall
                // list, a child whose top is 1009 is skipped, and one whose bottom is -9 is
                // skipped too.
                View child = parent.getChildAt(i);

                //skipping not visible child elements
                if (child.getTop() > parent.getHeight() + (int) blurRadius ||
                        child.getBottom() < (int) -blurRadius) {
                        continue;
                }

                c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), shadowPaint);
            }
        }
    }
}
