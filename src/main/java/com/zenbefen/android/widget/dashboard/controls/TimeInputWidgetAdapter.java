/*
 * Shows a time input widget as a single time or a start–stop range, with an optional list of
 * weekdays, and sizes the time text by how much else is shown. applyWidgetTheme must run before
 * binding because it stores the small, medium and large sizes that onWidgetBound picks from. It
 * also sets the colour tag that applyColor compares against. formatTime turns each stored time
 * value into display text, with two negative values handled as markers.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppLogger;
import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.LayoutResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TimeInputStyle;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;

import java.util.ArrayList;

/**
 * Control adapter to show time as a simple value and days of week
 *
 */
public class TimeInputWidgetAdapter extends WidgetAdapter {

    /**
     * Indexed by day minus one, so day 1 takes the first entry and day 7 the last.
     */
    private static final int[] dayNameResIds = new int[]{
            StringResources.monday, StringResources.tuesday, StringResources.wednesday, StringResources.thusday
            , StringResources.friday, StringResources.saturday, StringResources.sunday};

    /**
     * Theme text sizes in sp, set by applyWidgetTheme; they are 0 before a theme is applied.
     */
    private int smallTextSize;
    private int mediumTextSize;
    private int largeTextSize;

    public TimeInputWidgetAdapter() {
        super(LayoutResources.control_time_input, WidgetType.TIME_INPUT.getEmptyTitleResId());
    }

    /**
     * Any value other than the two markers is converted with the widget's time zone name and
     * printed with its 24-hour and seconds settings.
     */
    private static String formatTime(Resources resources, TimeInput timeInput, int timeUTC) {
        if (timeUTC == -2) { //sunset marker
            return resources.getString(StringResources.sunset);
        } else if (timeUTC == -3) { //sunrise marker
            return resources.getString(StringResources.sunrise);
        } else {
            return Time.createTimeFromTZ(timeUTC, timeInput.getTzName()).toString(
                    timeInput.is24HourFormat(), timeInput.isSecondsAllowed());
        }
    }

    @Override
    protected void applyWidgetData(Context context, @NonNull View itemView, Project project, @NonNull Widget widget) {
        final TextView value = (TextView) itemView.findViewById(IdResources.value);
        value.setSingleLine();
    }

    @Override
    public void onWidgetBound(@NonNull View itemView, @NonNull Project project, @NonNull Widget widget) {
        TimeInput timeInput = (TimeInput) widget;
        WidgetHeaderView header = (WidgetHeaderView) itemView.findViewById(IdResources.header);
        TextView value = (TextView) itemView.findViewById(IdResources.value);
        TextView days = (TextView) itemView.findViewById(IdResources.days);
        //title
        setHeaderTitle(header, widget.getLabel());
        //pin
        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, timeInput);
        boolean isActive = project.isActive();
        header.setValueText(ValueFormatter.getPinNameIf(pin, !isActive));

        Resources resources = days.getResources();
        //time
        if (timeInput.isStartStopAllowed()) {
            // A range formats each end separately and joins them with " - ", so a marker can
            // appear on either side.
            value.setText(String.format("%s - %s", formatTime(resources, timeInput, timeInput.getStartAt()),
                    formatTime(resources, timeInput, timeInput.getStopAt())));
        } else {
            value.setText(formatTime(resources, timeInput, timeInput.getStartAt()));
        }
        //days
        ArrayList<Integer> daysList = timeInput.getDays();
        // Without a weekday line the time gets more room: medium size for a range, large for a
        // single time.
        if (!timeInput.isDayOfWeekAllowed() || daysList.isEmpty()) {
            days.setVisibility(View.GONE);

            if (timeInput.isStartStopAllowed()) {
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, mediumTextSize);
            } else {
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
            }
        } else {
            StringBuilder builder = new StringBuilder();
            for (Integer day : daysList) {
                // Each day must lie in 1..7, so [1, 3] takes the strings at indices 0 and 2,
                // joined by ", ". An out-of-range day is logged and the method returns at once.
                // The days text, visibility, text size and colour then stay as the previous bind
                // left them.
                if (day < 1 || day > 7) { //zero index check
                    AppLogger.logError("TimeInputViewAdapter", "zero index in days", new IllegalArgumentException());
                    return;
                }

                if (builder.length() > 0) {
                    builder.append(", ");
                }

                builder.append(resources.getString(dayNameResIds[day - 1]));
            }
            days.setText(builder);
            days.setVisibility(View.VISIBLE);

            // Small size is used whenever weekdays are shown.
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
        }

        //color
        applyColor(itemView, value, timeInput);
    }

    /**
     * No listeners or references are attached to the view, so there is nothing to release.
     */
    @Override
    public void recycle(@NonNull View itemView) {
        //do nothing
    }

    @Override
    protected void applyWidgetTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        TimeInputStyle timeInput = appTheme.widget.timeInput;

        TextView value = (TextView) rootView.findViewById(IdResources.value);

        TextStyle textStyle = appTheme.getTextStyle(timeInput.getTimeTextStyle());
        themeManager.applyTextStyle(value, appTheme, textStyle, false);
        // Autosize shrinks the time text uniformly from the style size down to 12 sp in 1 sp steps
        // when it does not fit. A view that is not an AppCompatTextView keeps the fixed size.
        if (value instanceof AppCompatTextView) { //use autosize text
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((AppCompatTextView) value, 12, textStyle.getSize(), 1, TypedValue.COMPLEX_UNIT_SP);
        }

        TextView days = (TextView) rootView.findViewById(IdResources.days);
        themeManager.applyTextStyle(days, appTheme, appTheme.getTextStyle(timeInput.getWeekTextStyle()));

        smallTextSize = appTheme.getSmallTextSize();
        mediumTextSize = appTheme.getMediumTextSize();
        largeTextSize = appTheme.getLargeTextSize();

        TimeInput timeInputWidget = (TimeInput) widget;
        value.setTextColor(timeInputWidget.getColor());
        // The tag lets applyColor skip setting the same colour again on later binds.
        rootView.setTag(IdResources.tag_control_color, timeInputWidget.getColor());
    }

    private void applyColor(View rootView,
                            TextView value,
                            TimeInput timeInput) {
        Integer lastColor = (Integer) rootView.getTag(IdResources.tag_control_color);

        // The boxed tag value is unboxed for the comparison. A missing tag or a new colour
        // repaints the text and updates the tag.
        if (lastColor == null || lastColor != timeInput.getColor()) {
            value.setTextColor(timeInput.getColor());
            rootView.setTag(IdResources.tag_control_color, timeInput.getColor());
        }
    }
}
