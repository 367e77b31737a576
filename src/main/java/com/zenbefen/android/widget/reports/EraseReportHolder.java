/*
 * Holds the erase row of the reports list and themes its TitleArrowBlock with the current app
 * theme; the block is looked up by id inside the row rather than being the row itself.
 */
package com.zenbefen.android.widget.reports;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.zenbefen.export.AppResources.IdResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.TitleArrowBlock;

class EraseReportHolder extends RecyclerView.ViewHolder {

    EraseReportHolder(View view) {
        super(view);

        TitleArrowBlock block = (TitleArrowBlock) view.findViewById(IdResources.block);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        block.applyTheme(theme);
    }

}
