/*
 * Turns the arrow into a right icon with its own image, color, enabled state and click listener.
 * Its color follows each theme's default until setRightIconColor fixes it.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;

public class TitleSubtitleRightIconBlock extends TitleSubtitleArrowBlock {

    /**
     * Applied to each new right icon; keeps this initial value until a theme or setRightIconColor
     * replaces it.
     */
    private int rightIconColor = -1;
    private boolean rightIconColorFixed = false;

    public TitleSubtitleRightIconBlock(Context context) {
        super(context);
    }

    public TitleSubtitleRightIconBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSubtitleRightIconBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyColors(AppTheme theme, int defaultColor) {
        super.applyColors(theme, defaultColor);
        if (rightIconColorFixed) {
            // Replaces the default-color filter the superclass has just applied to the arrow.
            this.arrow.setColorFilter(rightIconColor);
            return;
        }
        // Stores the color only; TitleArrowBlock already refilters the arrow with defaultColor.
        rightIconColor = defaultColor;
    }

    public void setRightIcon(Drawable rightIconDrawable) {
        this.arrow.setImageDrawable(rightIconDrawable);
        this.arrow.setColorFilter(rightIconColor);
    }

    public void setRightIcon(int rightIconResId) {
        this.arrow.setImageResource(rightIconResId);
        this.arrow.setColorFilter(rightIconColor);
    }

    public void setRightIconColor(int rightIconColor) {
        this.rightIconColorFixed = true;
        this.rightIconColor = rightIconColor;
        this.arrow.setColorFilter(this.rightIconColor);
    }

    public void disableRightIcon() {
        // Disabling dims the arrow to half opacity; a disabled view delivers no clicks.
        if (!arrow.isEnabled()) {
            return;
        }
        arrow.setEnabled(false);
        arrow.setAlpha(0.5f);
    }

    public void enableRightIcon() {
        if (arrow.isEnabled()) {
            return;
        }
        arrow.setEnabled(true);
        arrow.setAlpha(1f);
    }

    public void setOnRightIconClickListener(View.OnClickListener onClickListener) {
        arrow.setOnClickListener(onClickListener);
        // Posted so the hit rectangle is measured after layout; the rectangle is in the arrow's
        // parent coordinates, which the delegate on this block uses directly. Each call installs a
        // new delegate in place of the last.
        arrow.post(new TouchAreaExpander(arrow, this));
    }
}
