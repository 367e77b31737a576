/*
 * A title block with a trailing arrow image that points left in right-to-left layouts. The
 * direction is checked at inflation and again whenever the view's RTL properties change. The swap
 * happens only while the arrow still shows the drawable it was inflated with.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;

public class TitleArrowBlock extends TitleBlock {

    protected ImageView arrow;
    /**
     * The inflated arrow; a direction change swaps only this one, not an icon set in its place.
     */
    private Drawable defaultArrow;

    public TitleArrowBlock(Context context) {
        super(context);
    }

    public TitleArrowBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleArrowBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutResources.block_title_arrow;
    }

    @Override
    protected void onInflated() {
        arrow = (ImageView) findViewById(AppResources.IdResources.arrow);
        defaultArrow = arrow.getDrawable();

        // At construction the layout direction may not be resolved yet; onRtlPropertiesChanged
        // covers a later resolution.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            arrow.setImageResource(AppResources.DrawableResources.ic_arrow_left);
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // The null check covers calls that arrive before onInflated has found the arrow.
        if (arrow != null && layoutDirection == LAYOUT_DIRECTION_RTL && arrow.getDrawable() == defaultArrow) {
            arrow.setImageResource(AppResources.DrawableResources.ic_arrow_left);
        }
    }

    @Override
    protected void applyColors(AppTheme theme, int defaultColor) {
        super.applyColors(theme, defaultColor);
        // In this class the arrow is tinted with defaultColor only, not with iconColor.
        arrow.setColorFilter(defaultColor);
    }
}
