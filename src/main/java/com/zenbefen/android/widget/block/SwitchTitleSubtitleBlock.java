/*
 * A title-and-subtitle block with a small switch, to which every Checkable call and the change
 * listener are forwarded. onInflated, run by the base constructor, finds the switch, so swb is set
 * before any public method or theme can reach it.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.switcher.SmallSwitchButton;

public class SwitchTitleSubtitleBlock extends TitleSubtitleBlock implements Checkable {

    /**
     * Must stay without an initializer: onInflated assigns it during the superclass constructor,
     * and an initializer would run afterwards and reset it to null.
     */
    private SmallSwitchButton swb;

    public SwitchTitleSubtitleBlock(Context context) {
        super(context);
    }

    public SwitchTitleSubtitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchTitleSubtitleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutResources.block_title_subtitle_check;
    }

    @Override
    protected void onInflated() {
        super.onInflated();
        swb = (SmallSwitchButton) findViewById(AppResources.IdResources.check);
        // Posted to run after layout, when the switch's hit rectangle has real bounds.
        post(new TouchAreaExpander(swb, this));
    }

    @Override
    protected void applyColors(AppTheme theme, int defaultColor) {
        super.applyColors(theme, defaultColor);
        swb.applyTheme(theme);
    }

    @Override
    public boolean isChecked() {
        return swb.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        swb.setChecked(checked);
    }

    @Override
    public void toggle() {
        swb.toggle();
    }

    public void setOnCheckedChangeListener(SmallSwitchButton.OnCheckedChangeListener onCheckedChangeListener) {
        swb.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
