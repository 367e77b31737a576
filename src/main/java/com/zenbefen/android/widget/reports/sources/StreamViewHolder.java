/*
 * Holds a stream checkbox row whose root view is a CheckBoxTitleBlock, themed once with the theme
 * current at creation; each bind sets only the stream's label and its checked state.
 */
package com.zenbefen.android.widget.reports.sources;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.CheckBoxTitleBlock;

class StreamViewHolder extends RecyclerView.ViewHolder {

    private CheckBoxTitleBlock checkBox;

    StreamViewHolder(View view) {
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
