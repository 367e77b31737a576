/*
 * Shows a row of text buttons that the dashboard grid can size and give a theme font. applyTheme
 * takes the font from the theme's selectable-button style. Each button is stretched to full height
 * with equal weight. Whenever a positive maximum text size is known, every button gets that size
 * scaled by the small font factor.
 */
package com.zenbefen.android.widget.dashboard.views.segmented;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.SegmentedTextSwitch;
import com.zenbefen.android.widget.dashboard.DashboardGridLayout;

public class SegmentedControlView extends SegmentedTextSwitch implements DashboardGridLayout.ThemeFontSizeable {

    /**
     * Font name from the last applyTheme; stays null until a theme is applied.
     */
    private String fontName;

    /**
     * Maximum text size in sp given by the grid; zero or less means none is known yet, so button
     * text sizes are left alone.
     */
    private float textSizeMax = 0;

    public SegmentedControlView(Context context) {
        super(context);
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyTheme(AppTheme appTheme) {
        super.applyTheme(appTheme);

        // The font comes from the normal text style of the theme's selectable button.
        fontName = appTheme.getTextStyle(appTheme.widgetSettings.button.selectableButton.getNormalTextStyle()).getFont(appTheme);
        updateTextSizes();
    }

    @Override
    protected void styleButton(AppCompatButton button, int color, LinearLayout.LayoutParams params) {
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.weight = 1f;

        // Buttons styled before a size is known keep their default size; updateTextSizes sizes
        // them later.
        if (Float.compare(textSizeMax, 0) <= 0) {
            return;
        }

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeMax * FontSize.SMALL.getFactor());
    }

    @Override
    public void setTextSizeMax(float textSize) {
        // An unchanged size skips the loop over all buttons.
        if (Float.compare(textSize, textSizeMax) == 0) {
            return;
        }
        textSizeMax = textSize;
        updateTextSizes();
    }

    private void updateTextSizes() {
        if (Float.compare(textSizeMax, 0) <= 0) {
            return;
        }

        float buttonTextSize = textSizeMax * FontSize.SMALL.getFactor();
        // Every child is cast to AppCompatButton, so the switch must hold only buttons; e.g. a max
        // of 20 sp gives each 20 times the small factor.
        for (int i = 0; i < getChildCount(); i++) {
            ((AppCompatButton) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        }
    }

    @Override
    public String getThemeFont() {
        return fontName;
    }
}
