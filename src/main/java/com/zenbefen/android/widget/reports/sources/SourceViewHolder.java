/*
 * Binds a section header row: the themed block shows a title, an icon and a device-count subtitle.
 * The separator view is tinted once, at creation, from the current theme's separator color and
 * alpha.
 */
package com.zenbefen.android.widget.reports.sources;

import com.zenbefen.android.R;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.widget.block.TitleSubtitleArrowBlock;

class SourceViewHolder extends RecyclerView.ViewHolder {

    private TitleSubtitleArrowBlock block;

    SourceViewHolder(View view) {
        super(view);
        this.block = (TitleSubtitleArrowBlock) view.findViewById(AppResources.IdResources.block);

        ThemeManager tm = ThemeManager.getInstance();
        AppTheme theme = tm.getCurrentTheme();
        Body body = theme.widgetSettings.body;
        // Color and alpha come from the theme's body settings and are combined by the theme into
        // one color value.
        int separatorColor = theme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha());
        View separatorView = view.findViewById(AppResources.IdResources.separator);
        separatorView.setBackgroundColor(separatorColor);

        block.applyTheme(theme);
    }

    /**
     * count both picks the plural form of the devices phrase and is filled into it, and that
     * phrase is then placed into the selection format string; for example, count 3 gives the
     * plural form for 3, with 3 in the text.
     */
    void bind(String title, String iconName, int count) {
        block.setTitle(title);
        block.setIcon(iconName);

        Resources resources = block.getResources();
        String countStr = resources.getQuantityString(R.plurals.devices, count, count);
        block.setSubtitle(resources.getString(AppResources.StringResources.format_devices_selection, countStr));
    }

}
