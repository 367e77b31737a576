/*
 * Makes a title block act as a checkbox: a checkmark drawable replaces the icon after inflation,
 * and the checked state lives only in the icon view's selected flag. Changing that state notifies
 * no listener.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;

public class CheckBoxTitleBlock extends TitleBlock implements Checkable {

    public CheckBoxTitleBlock(Context context) {
        super(context);
    }

    public CheckBoxTitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxTitleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInflated() {
        super.onInflated();
        // Mutating first keeps the filters applied here off other users of the same drawable
        // resource.
        Drawable iconDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableResources.icn_checkmark_selector);
        if (iconDrawable != null) {
            setIcon(DrawableCompat.wrap(iconDrawable.mutate()));
        }
    }

    @Override
    protected void applyColors(AppTheme theme, int defaultColor) {
        super.applyColors(theme, defaultColor);
        // Runs after super, so the primary color replaces the default filter and, stored in
        // iconColor, also wins in later setIcon calls.
        setIconColor(theme.getPrimaryColor());
    }

    @Override
    public boolean isChecked() {
        return icon.isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        icon.setSelected(checked);
    }

    @Override
    public void toggle() {
        icon.setSelected(!icon.isSelected());
    }
}
