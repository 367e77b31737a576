/*
 * Feeds a list of strings to a wheel picker. The text style and colours come from the picker
 * settings of the applied theme. The item at selectedIndex is drawn in the theme's primary colour
 * and every other item in the style's text colour. An empty entry is shown as a hint numbered from
 * 1. Replacing the items or changing the selection fires the base adapter's change or invalidate
 * event so the wheel redraws.
 */
package com.zenbefen.android.widget.wheel2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter showing a list of text items, highlighting the selected one
 */
public final class TextWheelAdapter extends AbstractWheelTextAdapter {

    private final ArrayList<String> items = new ArrayList<>();

    /**
     * Starts at 0 and is not reset by setItems. getSelectedItem throws IndexOutOfBoundsException
     * while the list is empty or shorter than this index.
     */
    private int selectedIndex = 0;

    /**
     * The colours and textStyle are set only in applyTheme, so views built before it runs get a
     * null style and a colour of 0.
     */
    private int primaryColor;
    private int textColor;
    private TextStyle textStyle;

    /**
     * A format string filled with the 1-based position of an empty item.
     */
    private String emptyHint;

    /**
     * Constructor
     *
     * @param context the context
     */
    public TextWheelAdapter(Context context) {
        super(context, R.layout.wheel_item);
        emptyHint = context.getString(R.string.format_menu_item_hint);
    }

    @Override
    protected void applyTheme(AppTheme appTheme) {
        Picker picker = appTheme.widgetSettings.picker;
        // Wraps the theme's picker text style in a new TextStyle; textColor is then derived from
        // that style's colour and alpha.
        textStyle = new TextStyle(appTheme.getTextStyle(picker.getPinTypeTextStyle()));
        primaryColor = appTheme.getPrimaryColor();
        textColor = appTheme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    /**
     * Replaces all items and fires a data-changed event. The array version and the list version
     * behave the same way.
     */
    public void setItems(String[] items) {
        this.items.clear();
        Collections.addAll(this.items, items);
        notifyDataChangedEvent();
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataChangedEvent();
    }

    public String getSelectedItem() {
        return items.get(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored and keep the current selection. A valid index fires an
        // invalidated event so the wheel redraws with the new highlight.
        if (index < 0 || index >= items.size()) {
            return;
        }
        this.selectedIndex = index;
        notifyDataInvalidatedEvent();
    }

    @Override
    protected View getView(int index, ViewGroup parent) {
        // The base adapter builds or reuses the view; the theme text style is applied on top, and
        // getItem then sets its colour.
        View view = super.getView(index, parent);
        if (view != null) {
            ThemeManager.getInstance().applyTextStyle(((TextView) view), textStyle);
        }
        return view;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        if (view != null) {
            // Colour is set on each call because views may be reused: the selected index gets
            // primaryColor, and every other index gets textColor back.
            if (selectedIndex >= 0 && index == selectedIndex) {
                ((TextView) view).setTextColor(primaryColor);
            } else {
                ((TextView) view).setTextColor(textColor);
            }
        }
        return view;
    }

    @Override
    public CharSequence getItemText(int index) {
        String label = items.get(index);
        if (TextUtils.isEmpty(label)) {
            // Empty or null labels fall back to the hint; for example, an empty item at index 2 is
            // shown with the number 3.
            return String.format(emptyHint, (index + 1));
        }
        return label;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

}
