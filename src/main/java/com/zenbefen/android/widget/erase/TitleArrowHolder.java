/*
 * Holds one device row whose root view is a TitleArrowBlock. The row is themed once when the
 * holder is built, and each bind only sets the title text and the icon by name.
 */
package com.zenbefen.android.widget.erase;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.TitleArrowBlock;

class TitleArrowHolder extends RecyclerView.ViewHolder {

    private TitleArrowBlock block;

    TitleArrowHolder(View v) {
        super(v);
        block = (TitleArrowBlock) v;
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        block.applyTheme(appTheme);
    }

    public void bind(String label, String iconName) {
        block.setTitle(label);
        block.setIcon(iconName);
    }
    
}
