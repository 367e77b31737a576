/*
 * Holds a fixed action row whose root view is a TitleBlock. It is themed and titled from a string
 * resource once, when the holder is built, so it has no bind step.
 */
package com.zenbefen.android.widget.erase;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.TitleBlock;

class EraseAllHolder extends RecyclerView.ViewHolder {

    EraseAllHolder(View v, @StringRes int titleId) {
        super(v);
        TitleBlock block = (TitleBlock) v;
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        block.applyTheme(appTheme);
        block.setTitle(titleId);
    }
    
}
