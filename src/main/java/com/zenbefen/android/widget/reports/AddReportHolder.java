/*
 * Builds the view holder for the add row of the reports list and themes it from the current theme.
 * When the flag is true, the title becomes the add-report label followed by a parenthesised part
 * whose leading space is drawn as a tinted icon sized to the theme's text. Otherwise the title is
 * left as the layout and theme set it.
 */
package com.zenbefen.android.widget.reports;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import cc.zenbefen.export.AppResources.DrawableResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.block.TitleBlock;

class AddReportHolder extends RecyclerView.ViewHolder {

    AddReportHolder(View view, boolean isProfessional) {
        super(view);

        // The inflated root must itself be a TitleBlock, or this cast throws.
        TitleBlock block = (TitleBlock) view;

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        block.applyTheme(theme);

        if (isProfessional) {
            Context context = block.getContext();
            SpannableStringBuilder spb = new SpannableStringBuilder();
            spb.append(context.getString(StringResources.action_add_report));
            spb.append(" (");
            // The single space between iconStart and iconEnd is what the ImageSpan later draws
            // over; if the drawable is null, the plain space stays.
            final int iconStart = spb.length();
            spb.append(' ');
            final int iconEnd = spb.length();
            String number = String.valueOf(2900);
            spb.append(number);
            // Inserting at iconEnd + 1 places the comma after the first digit, so "2900" becomes
            // "2,900".
            spb.insert(iconEnd + 1, ",");
            spb.append(')');

            Drawable drawable = ContextCompat.getDrawable(context, DrawableResources.icn_power_symbol);
            if (drawable != null) {
                // mutate() keeps the bounds and tint set below from reaching other users of this
                // drawable resource.
                drawable = drawable.mutate();
                int textSize = (int) ThemeHelper.dpToPx(
                        theme.getTextStyle(theme.devices.getNameTextStyle()).getSize(),
                        context);
                // Height is three quarters of the text size in pixels, and width keeps the
                // drawable's aspect ratio: 40 px text and a 20 by 40 drawable give a 15 by 30
                // icon.
                int targetIconSize = (3 * textSize) / 4;
                int targetIconColor = theme.getPrimaryColor();
                int w = (int) (drawable.getIntrinsicWidth() * targetIconSize * 1f / drawable.getIntrinsicHeight());
                int h = targetIconSize;
                drawable.setBounds(0, 0, w, h);
                drawable.setColorFilter(targetIconColor, PorterDuff.Mode.SRC_ATOP);

                spb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), iconStart, iconEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            block.setTitle(spb);
        }
    }

}
