/*
 * Applies the theme's picker colors to a dialog's content view. It sets the background color,
 * colors dividers with the separator color and alpha, and tints an optional overlay image with the
 * background color so that it blends in. Subclasses still supply the content through
 * createContentView from ThemedDialogFragment.
 */
package com.zenbefen.android.fragment;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.util.ThemeHelper;

public abstract class PickerThemedDialogFragment extends ThemedDialogFragment {

    public PickerThemedDialogFragment() {
        super();
    }

    @Override
    protected void applyThemeStyle(View view, AppTheme theme) {
        final Picker picker = theme.widgetSettings.picker;

        int backgroundColor = theme.parseColor(picker.getBackgroundColor());
        view.setBackgroundColor(backgroundColor);

        int dividerColor = theme.parseColor(picker.getSeparatorColor(), picker.getSeparatorAlpha());
        // The cast requires the content root to be a ViewGroup, because the divider coloring walks
        // its children.
        ViewGroup viewGroup = (ViewGroup) view;
        ThemeHelper.applyDividerColor(viewGroup, dividerColor);

        ImageView overlay = (ImageView) view.findViewById(AppResources.IdResources.overlay);
        // The overlay is optional, so layouts without one skip the tint.
        if (overlay != null) {
            overlay.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
