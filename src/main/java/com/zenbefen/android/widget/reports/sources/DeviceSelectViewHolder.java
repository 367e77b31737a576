/*
 * Wraps a row whose root view is a CheckBoxTitleBlock and styles it once with the theme current at
 * creation; each bind then sets the title and the check state, and later theme changes don't reach
 * existing holders.
 */
package com.zenbefen.android.widget.reports.sources;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.CheckBoxTitleBlock;

class DeviceSelectViewHolder extends RecyclerView.ViewHolder {

    private CheckBoxTitleBlock checkBox;

    DeviceSelectViewHolder(View view) {
        super(view);
        this.checkBox = (CheckBoxTitleBlock) view;

        ThemeManager tm = ThemeManager.getInstance();
        AppTheme theme = tm.getCurrentTheme();
        checkBox.applyTheme(theme);
    }

    void bind(String title, boolean isChecked) {
        checkBox.setTitle(title);
        checkBox.setChecked(isChecked);
    }
}
