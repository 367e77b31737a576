/*
 * Sets up a vertical, three-column grid RecyclerView for device tiles, with no overscroll effect
 * and no clipping of children or padding. It adds a ShadowDecoration sized half a dp, but at least
 * one pixel, and turns change animations off. ensureDivider and resetDivider switch that
 * decoration's shadow on and off, and setColumnCount changes the grid's span count.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.util.ThemeHelper;

public class TilesRecyclerView extends RecyclerView  {

    private ShadowDecoration dividerDecoration;

    public TilesRecyclerView(Context context) {
        super(context);
        setup();
    }

    public TilesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TilesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // With clipping off, children and decorations can draw beyond their own bounds and into
        // the list padding.
        setClipChildren(false);
        setClipToPadding(false);

        setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(false);
        }
        setNestedScrollingEnabled(true);

        Context context = getContext();

        int gridN = 3;
        int orientation = GridLayoutManager.VERTICAL;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, gridN, orientation, false);
        // The default lookup gives each item one span, so every tile fills exactly one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
        setLayoutManager(gridLayoutManager);

        // Example: at a density of 1, half a dp is 0.5 px, which truncates to 0 and is raised to
        // the 1 px minimum.
        int shadowSize = (int) ThemeHelper.dpToPx(0.5f, context);
        if (shadowSize < 1) {
            shadowSize = 1;
        }

        dividerDecoration = new ShadowDecoration(shadowSize);
        addItemDecoration(dividerDecoration);

        RecyclerView.ItemAnimator animator = getItemAnimator();
        // With change animations off, notifyItemChanged rebinds a tile in place instead of
        // crossfading old and new views.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Turns the shadow on only if it is off, using black at alpha 35 of 255 with a 1 dp radius.
     */
    public void ensureDivider() {
        if (!dividerDecoration.isShadowEnabled()) {
            float shadowRadius = ThemeHelper.dpToPx(1, getContext());
            dividerDecoration.enableShadow(ColorUtils.setAlphaComponent(Color.BLACK, 35), shadowRadius);
        }
    }

    public void resetDivider() {
        dividerDecoration.disableShadow();
    }

    /**
     * Only the span count changes. The cast relies on the GridLayoutManager installed in setup, so
     * a different layout manager would make it throw ClassCastException.
     */
    public void setColumnCount(int orientation, int count) {
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        layoutManager.setSpanCount(count);
    }

}
