/*
 * A title block with a second text view, the subtitle, found after inflation and styled with the
 * theme's description text style once the base colors are applied. Unlike the arrow variant,
 * nothing here changes the subtitle's visibility.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;

public class TitleSubtitleBlock extends TitleBlock {

    /**
     * Assigned in onInflated during the superclass constructor, so it must stay without an
     * initializer.
     */
    private TextView subtitle;

    public TitleSubtitleBlock(Context context) {
        super(context);
    }

    public TitleSubtitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSubtitleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutResources.block_title_subtitle;
    }

    @Override
    protected void onInflated() {
        super.onInflated();
        subtitle = (TextView) findViewById(AppResources.IdResources.subtitle);
    }

    @Override
    protected void applyColors(AppTheme theme, int defaultColor) {
        super.applyColors(theme, defaultColor);
        TextStyle primaryTextStyle = theme.getTextStyle(theme.devices.getDescriptionTextStyle());
        // Runs after super so the title is styled first; the subtitle gets only the style, not
        // defaultColor.
        ThemeManager.getInstance().applyTextStyle(subtitle, theme, primaryTextStyle);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle.setText(subtitle);
    }

    public void setSubtitle(int subtitleResId) {
        this.subtitle.setText(subtitleResId);
    }
}
