/*
 * Adds a subtitle under the arrow block's title that stays hidden until it has text. The subtitle
 * is styled with the theme's description text style after the base colors are applied, and it does
 * not receive defaultColor the way the title does.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;

public class TitleSubtitleArrowBlock extends TitleArrowBlock {

    protected TextView subtitle;

    public TitleSubtitleArrowBlock(Context context) {
        super(context);
    }

    public TitleSubtitleArrowBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSubtitleArrowBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutResources.block_title_subtitle_arrow;
    }

    @Override
    protected void onInflated() {
        super.onInflated();
        subtitle = (TextView) findViewById(AppResources.IdResources.subtitle);
        // Starts GONE, so it takes no space until setSubtitle gives it text.
        subtitle.setVisibility(GONE);
    }

    @Override
    protected void applyColors(AppTheme theme, int defaultColor) {
        super.applyColors(theme, defaultColor);
        TextStyle primaryTextStyle = theme.getTextStyle(theme.devices.getDescriptionTextStyle());
        ThemeManager.getInstance().applyTextStyle(subtitle, theme, primaryTextStyle);
    }

    public void clearSubtitle() {
        subtitle.setText("");
        if (subtitle.getVisibility() == VISIBLE) {
            subtitle.setVisibility(GONE);
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle.setText(subtitle);

        // Empty covers both null and "": setSubtitle(null) clears the text and hides the view,
        // while "Off" shows it. The visibility checks only skip redundant setVisibility calls.
        if (TextUtils.isEmpty(subtitle)) {
            if (this.subtitle.getVisibility() == VISIBLE) {
                this.subtitle.setVisibility(GONE);
            }
        } else {
            if (this.subtitle.getVisibility() == GONE) {
                this.subtitle.setVisibility(VISIBLE);
            }
        }
    }

    public void setSubtitle(int subtitleResId) {
        this.subtitle.setText(subtitleResId);
        // The resource's text is not checked for emptiness, so this always shows the subtitle.
        if (this.subtitle.getVisibility() == GONE) {
            this.subtitle.setVisibility(VISIBLE);
        }
    }
}
