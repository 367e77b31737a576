package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;

/**
 * The arrow follows the block's default color; in right-to-left layouts it is swapped for a
 * left-pointing arrow.
 */
public class TitleArrowBlock extends TitleBlock {

    protected ImageView arrow;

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
        // TitleBlock.onInflated is empty, so skipping the super call loses nothing; subclasses
        // call this one to get arrow set.
        arrow = (ImageView) findViewById(AppResources.IdResources.arrow);

        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            arrow.setImageResource(AppResources.DrawableResources.ic_arrow_left);
        }
    }

    @Override
    protected void applyColors(AppTheme theme, int defaultColor) {
        super.applyColors(theme, defaultColor);
        arrow.setColorFilter(defaultColor);
    }
}
