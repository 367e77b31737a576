/*
 * Base wheel adapter that shows a mutable list of strings and serves as the parent of the
 * Bluetooth, report-range and time-zone wheels. Changes that alter the list (clear, setItems,
 * addItems, replaceItems) fire notifyDataChangedEvent. setItem and setSelectedIndex only fire
 * notifyDataInvalidatedEvent, because the count is unchanged and the rows just need redrawing. The
 * selection is a plain index kept apart from the list, so it is not adjusted when items are
 * removed or replaced.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class TextWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * Row i of the wheel shows items.get(i), and subclasses keep parallel lists keyed by this same
     * position.
     */
    private final ArrayList<String> items = new ArrayList<>();

    /**
     * -1 means no selection, and neither clear nor replaceItems resets it.
     */
    private int selectedIndex = -1;
    private int selectedColor;
    private int normalColor;

    private TextStyle textStyle;

    public TextWheelAdapter(Context context) {
        super(context, AppResources.LayoutResources.wheel_item);
    }

    public void clear() {
        this.items.clear();
        // item list changed
        notifyDataChangedEvent();
    }

    /**
     * An ArrayList lookup, so any position outside the list, including -1, throws
     * IndexOutOfBoundsException.
     */
    protected String getItem(int position) {
        return items.get(position);
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * do not reach the wheel.
     */
    protected void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataChangedEvent();
    }

    protected void addItems(String... items) {
        this.items.addAll(Arrays.asList(items));
        notifyDataChangedEvent();
    }

    protected void replaceItems(String... items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        notifyDataChangedEvent();
    }

    protected void setItem(int index, String item) {
        // An out-of-range index is ignored without notice. Removing and then adding at the same
        // index keeps every other row in place, so replacing index 1 in [a, b, c] with x gives [a,
        // x, c].
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            items.add(index, item);
            // redraw the items
            notifyDataInvalidatedEvent();
        }
    }

    // takes the text style and colors from the theme
    @Override
    protected void applyTheme(AppTheme theme) {
        // This must run before any item view is created, because getView(int, ViewGroup) applies
        // textStyle, which is null until then.
        Picker pickerStyle = theme.widgetSettings.picker;
        textStyle = new TextStyle(theme.getTextStyle(pickerStyle.getPinTypeTextStyle()));
        selectedColor = theme.getPrimaryColor();
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * There is no range check. The invalidation makes the wheel redraw so that getItem can move
     * the highlight.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataInvalidatedEvent();
    }

    // styles a newly created item view
    @Override
    protected View getView(int index, ViewGroup parent) {
        View view = super.getView(index, parent);
        if (view != null) {
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }
        return view;
    }

    // item view, with the selected item highlighted
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);

        if (view != null) {
            // The -1 guard keeps every row unhighlighted before a selection exists. Both branches
            // set a color because cached views are reused across rows.
            if (selectedIndex >= 0 && index == selectedIndex) {
                ((TextView) view).setTextColor(selectedColor);
            } else {
                ((TextView) view).setTextColor(normalColor);
            }
        }

        return view;
    }

    // text of an item
    @Override
    public CharSequence getItemText(int index) {
        return items.get(index);
    }

    // number of items
    @Override
    public int getItemsCount() {
        return items.size();
    }

}
