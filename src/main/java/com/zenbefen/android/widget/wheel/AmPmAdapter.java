/*
 * Supplies a two-row wheel whose rows read "AM" and "PM", drawing the chosen row in the theme's
 * primary color and the other in the picker text color. applyTheme fills in the text style and
 * both colors. getView styles each newly created row, and getItem recolors a row every time it is
 * requested, so setSelectedIndex and setAm only need notifyDataInvalidatedEvent to move the
 * highlight. selectedIndex starts at -1, so no row is highlighted and isAm returns false until a
 * selection is made.
 */
package com.zenbefen.android.widget.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class AmPmAdapter extends AbstractWheelTextAdapter {

    /**
     * -1 means nothing is chosen; row 0 is AM and row 1 is PM, matching getItemText.
     */
    private int selectedIndex = -1;
    private int selectedColor;
    private int normalColor;

    private TextStyle textStyle;

    public AmPmAdapter(Context context) {
        super(context, AppResources.LayoutResources.wheel_item);
    }

    @Override
    protected void applyTheme(AppTheme theme) {
        Picker pickerStyle = theme.widgetSettings.picker;
        textStyle = new TextStyle(theme.getTextStyle(pickerStyle.getPinTypeTextStyle()));
        selectedColor = theme.getPrimaryColor();
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataInvalidatedEvent();
    }

    public boolean isAm() {
        return selectedIndex == 0;
    }

    public void setAm(boolean isAm) {
        // Row 1 is PM, so passing false always selects the PM row.
        selectedIndex = isAm ? 0 : 1;
        notifyDataInvalidatedEvent();
    }

    @Override
    protected View getView(int index, ViewGroup parent) {
        View view = super.getView(index, parent);
        if (view != null) {
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }
        return view;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);

        if (view != null) {
            // The -1 guard keeps any row from matching before a selection exists. Both branches
            // set a color so that a reused cached view never keeps the highlight of the row it
            // showed before.
            if (selectedIndex >= 0 && index == selectedIndex) {
                ((TextView) view).setTextColor(selectedColor);
            } else {
                ((TextView) view).setTextColor(normalColor);
            }
        }

        return view;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Any index other than 0 reads "PM", which covers row 1 of the two rows reported by
        // getItemsCount.
        return index == 0 ? "AM" : "PM";
    }

    @Override
    public int getItemsCount() {
        return 2;
    }

}
