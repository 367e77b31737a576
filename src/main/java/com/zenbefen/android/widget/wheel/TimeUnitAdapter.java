/*
 * Builds the value list for a numeric time wheel from an integer mode and renders each value as
 * zero-padded text. fillValues runs once from the constructor, so the mode and values stay fixed
 * for the adapter's life. getItemText formats each value according to the mode and, in modes 4 and
 * 5, replaces the SUNRISE and SUNSET markers with localized labels. Modes 0 and 1 give 0 to 59,
 * mode 2 gives 0 to 23, mode 3 gives 12 followed by 1 to 11, mode 4 gives the two markers then 0
 * to 23, mode 5 gives the two markers then 1 to 12, and any other mode gives 0 to 11.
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

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class TimeUnitAdapter extends AbstractWheelTextAdapter {

    private static final int MODE_HOURS = 2;
    private static final int MODE_12H = 3;
    private static final int MODE_EXT_24H = 4;
    private static final int MODE_EXT_12H = 5;

    // special values shown as labels instead of numbers
    private static final int SUNRISE = -3;
    private static final int SUNSET = -2;

    private final String sunriseLabel;
    private final String sunsetLabel;

    private final int mode;
    private final ArrayList<Integer> values = new ArrayList<>();

    /**
     * Starts at 0 so that getSelectedValue works before any selection is made; every mode fills at
     * least twelve values.
     */
    private int selectedIndex = 0;
    private int selectedColor;
    private int normalColor;

    private TextStyle textStyle;

    public TimeUnitAdapter(Context context, int mode) {
        super(context, AppResources.LayoutResources.wheel_item);
        this.mode = mode;
        sunriseLabel = context.getString(AppResources.StringResources.sunrise);
        sunsetLabel = context.getString(AppResources.StringResources.sunset);
        fillValues();
    }

    @Override
    protected void applyTheme(AppTheme theme) {
        Picker pickerStyle = theme.widgetSettings.picker;
        textStyle = new TextStyle(theme.getTextStyle(pickerStyle.getPinTypeTextStyle()));
        selectedColor = theme.getPrimaryColor();
        normalColor = theme.parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    protected void fillValues() {
        int maxVal = 0;
        // modes 0 and 1 count from 0 to 59
        if (mode == 0 || mode == 1) {
            maxVal = 60;
        } else if (mode == MODE_HOURS) {
            maxVal = 24;
        } else if (mode == MODE_12H) {
            maxVal = 12;
        } else {
            // Modes 4 and 5 put the two markers first, so indexes 0 and 1 are sunrise and sunset,
            // and the numbers start at index 2.
            if (mode == MODE_EXT_24H) {
                values.add(SUNRISE);
                values.add(SUNSET);
                maxVal = 24;
            } else if (mode == MODE_EXT_12H) {
                values.add(SUNRISE);
                values.add(SUNSET);
                // Mode 5 lists 1 to 12 directly and returns early, skipping the shared loop below;
                // values become [-3, -2, 1, …, 12], 14 entries in all.
                for (int i = 1; i <= 12; i++) {
                    values.add(i);
                }
                return;
            } else {
                // Any unknown mode falls back to the twelve values 0 to 11, without mode 3's
                // substitution of 12 for 0.
                maxVal = 12;
            }
        }

        values.ensureCapacity(maxVal);

        for (int i = 0; i < maxVal; i++) {
            // In mode 3 the value 0 is stored as 12, so the list reads 12, 1, …, 11 and the value
            // 12 is found at index 0.
            if (mode == MODE_12H && i == 0) {
                values.add(12);
            } else {
                values.add(i);
            }
        }
    }

    public int getSelectedValue() {
        // The index stays valid because setSelectedIndex rejects out-of-range indexes and values
        // never changes after construction.
        return values.get(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        // An out-of-range index is ignored without notice and triggers no redraw.
        if (index >= 0 && index < values.size()) {
            this.selectedIndex = index;
            notifyDataInvalidatedEvent();
        }
    }

    /**
     * Returns the first matching position, or -1 when the value is absent. For example, value 7 in
     * mode 4 is at index 9, because the two markers come first and 0 sits at index 2.
     */
    public int indexOfValue(int value) {
        int position = 0;
        for (int val : values) {
            if (val == value) {
                return position;
            }
            position++;
        }
        return -1;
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
        int value = values.get(index);
        StringBuilder builder = new StringBuilder();
        // The markers are negative, so value < 0 selects the label branch instead of number
        // formatting.
        if (mode == MODE_EXT_24H) {
            if (value < 0) {
                if (value == SUNSET) {
                    builder.append(sunsetLabel);
                } else if (value == SUNRISE) {
                    builder.append(sunriseLabel);
                }
            } else {
                // Pads single digits to two characters, so 7 becomes "07" and 13 stays "13".
                if (value < 10) {
                    builder.append('0');
                }
                builder.append(value);
            }
        } else if (mode == MODE_EXT_12H) {
            if (value < 0) {
                if (value == SUNSET) {
                    builder.append(sunsetLabel);
                } else if (value == SUNRISE) {
                    builder.append(sunriseLabel);
                }
            } else {
                if (value == 0) {
                    value = 12;
                }
                if (value < 10) {
                    builder.append('0');
                }
                builder.append(value);
            }
        } else if (mode == MODE_12H) {
            if (value == 0) {
                value = 12;
            }
            if (value < 10) {
                builder.append('0');
            }
            builder.append(value);
        } else {
            // Modes 0, 1 and 2 and any unknown mode only pad the number, so 5 becomes "05" and 59
            // stays "59".
            if (value < 10) {
                builder.append('0');
            }
            builder.append(value);
        }
        return builder.toString();
    }

    @Override
    public int getItemsCount() {
        return values.size();
    }
}
