/*
 * Holds one table row's indicator, name and value views and styles them from the app theme. bind
 * restyles the background, text styles and name color list only when the theme key changes. On
 * every call it then sets the checkbox image, alpha, text and tint. Two flags meet here:
 * row.isSelected drives the row's selected state, background, checkbox and alpha, while the
 * selectable argument drives nameView's selected state and so its color. onPressed and onReleased
 * animate the row's scale up and back.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import com.zenbefen.android.R;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.swipe.Pressable;

final class TableRowViewHolder extends RecyclerView.ViewHolder implements Pressable {

    /**
     * Package-visible so TableAdapter can reorder these views and null out the unused one for each
     * column layout.
     */
    View indicatorView;
    private ImageView indicatorImage;
    TextView nameView;
    TextView valueView;

    /**
     * Stays 0f until a bind with a non-null theme key sets it from the table style.
     */
    private float unselectedAlpha;
    /**
     * Starts as the app_color resource and is replaced by the theme's indicator color.
     */
    private int indicatorColor;

    /**
     * Key of the last applied theme; bind restyles only when a different non-null key arrives.
     */
    private String themeKey;

    TableRowViewHolder(View itemView) {
        super(itemView);
        this.indicatorView = itemView.findViewById(AppResources.IdResources.indicator);
        this.indicatorImage = (ImageView) itemView.findViewById(AppResources.IdResources.indicator_image);
        this.nameView = (TextView) itemView.findViewById(AppResources.IdResources.name);
        this.valueView = (TextView) itemView.findViewById(AppResources.IdResources.value);

        indicatorColor = ContextCompat.getColor(itemView.getContext(), R.color.app_color);
    }

    /**
     * Reads the current fields, so a view the adapter has set to null comes back null; unknown
     * keys also give null.
     */
    View findViewByKey(String key) {
        if ("icon".equals(key)) {
            return indicatorView;
        } else if ("name".equals(key)) {
            return nameView;
        } else if ("value".equals(key)) {
            return valueView;
        }
        return null;
    }

    public void bind(Table.Row row, String themeKey, boolean selectable) {
        //recolor bg only when switched theme
        if (themeKey != null && (this.themeKey == null
                || !TextUtils.equals(themeKey, this.themeKey))) {
            this.themeKey = themeKey;
            AppTheme appTheme = ThemeManager.getInstance().getTheme(themeKey);
            TableStyle tableStyle = appTheme.widget.table;

            unselectedAlpha = tableStyle.unselectedAlpha;
            indicatorColor = appTheme.parseColor(tableStyle.indicatorColor);

            // StateListDrawable uses the first matching state, so the selected rounded rectangle
            // is added before the transparent wildcard fallback.
            StateListDrawable bg = new StateListDrawable();

            GradientDrawable selected = new GradientDrawable();
            selected.setShape(GradientDrawable.RECTANGLE);
            selected.setColor(appTheme.parseColor(tableStyle.backgroundColor, tableStyle.backgroundAlpha));

            // Corner size from the style is in dp and is converted to pixels.
            float corner = ThemeHelper.dpToPx(tableStyle.cornersSize, itemView.getContext());
            selected.setCornerRadius(corner);

            bg.addState(new int[]{android.R.attr.state_selected}, selected);

            ColorDrawable def = new ColorDrawable(Color.TRANSPARENT);
            bg.addState(StateSet.WILD_CARD, def);
            itemView.setBackground(bg);

            ThemeManager themeManager = ThemeManager.getInstance();

            TextStyle nameTextStyle = appTheme.getTextStyle(tableStyle.nameTextStyle);
            themeManager.applyTextStyle(nameView, appTheme, nameTextStyle);

            TextStyle valueTextStyle = appTheme.getTextStyle(tableStyle.valueTextStyle);
            themeManager.applyTextStyle(valueView, appTheme, valueTextStyle);

            //name text color
            int selColor = appTheme.parseColor(tableStyle.currentRowColor);
            int defColor = appTheme.parseColor(nameTextStyle);

            // The empty state set matches everything, so it must come after state_selected for the
            // selected color to ever apply.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{},
                    },
                    new int[] {
                            selColor, defColor
                    }
            );
            nameView.setTextColor(colorStateList);

        }

        boolean isChecked = row.isSelected();
        // Drives the selected background; setSelected on the row also passes the state down to its
        // child views.
        itemView.setSelected(isChecked);

        // Checked rows are fully opaque; unchecked ones use the theme's unselectedAlpha.
        if (isChecked) {
            nameView.setAlpha(1f);
            if (indicatorImage != null) {
                indicatorImage.setImageResource(AppResources.DrawableResources.bg_table_checkbox_selected);
                indicatorImage.setAlpha(1f);
            }
            if (valueView != null) {
                valueView.setAlpha(1f);
            }
        } else {
            nameView.setAlpha(unselectedAlpha);
            if (indicatorImage != null) {
                indicatorImage.setImageResource(AppResources.DrawableResources.bg_table_checkbox_unselected);
                indicatorImage.setAlpha(unselectedAlpha);
            }
            if (valueView != null) {
                valueView.setAlpha(unselectedAlpha);
            }
        }

        // Runs after itemView.setSelected, which has already passed the row's state to nameView,
        // so the selectable argument decides the name color.
        nameView.setSelected(selectable);
        nameView.setText(row.getName());

        if (indicatorImage != null) {
            // Reapplied on every bind because indicatorColor changes with the theme.
            indicatorImage.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        if (valueView != null) {
            valueView.setText(row.getValue());
        }

    }

    @Override
    public void onPressed() {
        // Scales the row up by 10% over the platform's short animation time; onReleased reverses
        // it.
        ViewCompat.animate(itemView)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    @Override
    public void onReleased() {
        ViewCompat.animate(itemView)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

}
