package com.zenbefen.android.widget.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;

import kankan.wheel.widget.a.b_2;

/**
 * Fixed two-row wheel: index 0 is AM and index 1 is PM.
 */
public final class AmPmAdapter extends b_2 {

    /**
     * -1 means no selection, so no row is highlighted and isAm() returns false.
     */
    private int selectedIndex = -1;
    private int selectedColor;
    private int normalColor;

    private TextStyle textStyle;

    public AmPmAdapter(Context context) {
        super(context, AppResources.LayoutIds.wheel_item);
    }

    @Override
    protected void a(AppTheme theme) {
        Picker pickerStyle = theme.widgetSettings.picker;
        textStyle = new TextStyle(theme.getTextStyle(pickerStyle.getPinTypeTextStyle()));
        selectedColor = theme.getPrimaryColor();
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    /**
     * No range check. Any value other than 0 makes isAm() false, and only 0 or 1 highlights a row.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        g();
    }

    public boolean isAm() {
        return selectedIndex == 0;
    }

    public void setAm(boolean isAm) {
        selectedIndex = isAm ? 0 : 1;
        g();
    }

    @Override
    protected View a(int index, ViewGroup parent) {
        View view = super.a(index, parent);
        if (view != null) {
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }
        return view;
    }

    @Override
    public View a(int index, View cachedView, ViewGroup parent) {
        View view = super.a(index, cachedView, parent);

        if (view != null) {
            if (selectedIndex >= 0 && index == selectedIndex) {
                ((TextView) view).setTextColor(selectedColor);
            } else {
                ((TextView) view).setTextColor(normalColor);
            }
        }

        return view;
    }

    @Override
    public CharSequence c(int index) {
        // Every index other than 0 reads as "PM".
        return index == 0 ? "AM" : "PM";
    }

    @Override
    public int d() {
        return 2;
    }

}
