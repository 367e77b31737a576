/*
 * Holds one checkbox row whose root view is a CheckBoxTitleBlock. The row is themed once when the
 * holder is built, with a red icon colour, and each bind only updates the title and the checked
 * state.
 */
package com.zenbefen.android.widget.erase;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.CheckBoxTitleBlock;

class CheckBoxHolder extends RecyclerView.ViewHolder {

    private CheckBoxTitleBlock block;

    CheckBoxHolder(View v) {
        super(v);
        // The cast needs the inflated layout's root view to be a CheckBoxTitleBlock, or it throws
        // ClassCastException.
        block = (CheckBoxTitleBlock) v;
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        block.applyTheme(appTheme);
        block.setIconColor(appTheme.getColorByTag("red"));
    }

    public void bind(String label, boolean isChecked) {
        block.setTitle(label);
        block.setChecked(isChecked);
    }

}
