/*
 * Presents four sort orders on a wheel, where label i corresponds to sortTypes[i], so both must
 * keep the same order and length. Callers read and write the choice either as a SortType through
 * getSortType and setSortType or as a row through the index accessors. Every change calls
 * notifyDataInvalidatedEvent, which makes getItem recolor the rows so the chosen one appears in
 * the theme's primary color.
 */
package com.zenbefen.android.widget.wheel;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class SortTypeAdapter extends AbstractWheelTextAdapter {

    /**
     * Labels are indexed in step with sortTypes, so adding a sort order means adding a label and
     * an array entry at the same position.
     */
    private final ArrayList<String> labels = new ArrayList<>();
    private final SortType[] sortTypes = {
            SortType.DEVICE_NAME_ASC,
            SortType.DEVICE_NAME_DESC,
            SortType.TEMPLATE_NAME_ASC,
            SortType.TEMPLATE_NAME_DESC,
    };

    private int selectedIndex = -1;
    private int selectedColor;
    private int normalColor;

    private TextStyle textStyle;

    public SortTypeAdapter(Context context) {
        super(context, AppResources.LayoutResources.wheel_item);

        Resources res = context.getResources();

        // The two name labels pair with DEVICE_NAME_ASC and DEVICE_NAME_DESC, and the two type
        // labels below pair with TEMPLATE_NAME_ASC and TEMPLATE_NAME_DESC.
        labels.add(res.getString(AppResources.StringResources.sort_name_asc));
        labels.add(res.getString(AppResources.StringResources.sort_name_desc));

        labels.add(res.getString(AppResources.StringResources.sort_type_asc));
        labels.add(res.getString(AppResources.StringResources.sort_type_desc));
    }

    @Override
    protected void applyTheme(AppTheme theme) {
        Picker pickerStyle = theme.widgetSettings.picker;
        textStyle = new TextStyle(theme.getTextStyle(pickerStyle.getPinTypeTextStyle()));
        selectedColor = theme.getPrimaryColor();
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    public SortType getSortType() {
        // Any selection outside 0 to 3, including the initial -1, falls back to the first entry,
        // DEVICE_NAME_ASC.
        if (selectedIndex >= 0 && selectedIndex < sortTypes.length) {
            return sortTypes[selectedIndex];
        }
        return sortTypes[0];
    }

    public void setSortType(SortType sortType) {
        // Presetting 0 means an unknown or null sortType selects the first row instead of keeping
        // the old selection. For example, setSortType(TEMPLATE_NAME_ASC) stops the loop at
        // position 2.
        selectedIndex = 0;
        int position = 0;
        for (SortType type : sortTypes) {
            if (type == sortType) {
                selectedIndex = position;
                break;
            }
            position++;
        }
        notifyDataInvalidatedEvent();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // There is no range check here, so an out-of-range index leaves every row unhighlighted
        // and getSortType returns the default.
        this.selectedIndex = index;
        notifyDataInvalidatedEvent();
    }

    @Override
    protected View getView(int index, ViewGroup parent) {
        View view = super.getView(index, parent);
        if (view != null) {
            // The wheel_item root must be a TextView. textStyle stays null until applyTheme(AppTheme) runs.
            ThemeManager.getInstance().applyTextStyle((TextView) view, textStyle);
        }
        return view;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);

        if (view != null) {
            // Both branches set a color so that a reused cached view never keeps the highlight of
            // the row it showed before.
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
        // getItemsCount reports 4, so the wheel only asks for indexes inside the label list.
        return labels.get(index);
    }

    @Override
    public int getItemsCount() {
        return labels.size();
    }
}
