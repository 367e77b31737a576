/*
 * Shows seven weekday segments, Monday first, labelled with the default locale's short weekday
 * names; child index i stands for day number i+1. init sets the labels through setItems and then
 * puts one click listener on each child present afterwards. A click either picks a single segment
 * through setSelectedIndex or flips the clicked child's selected flag, then reports the tapped
 * index to the selection listener. setSelected and getSelection read and write the children's
 * selected flags directly.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Seven segments, Monday to Sunday, for choosing days of the week. Days are numbered 1 (Monday) to
 * 7 (Sunday). With one-day selection a tap selects only that day; otherwise each tap toggles its
 * day and any number of days can be selected.
 */
public class DaysSegmentedSwitch extends SegmentedTextSwitch {

    /**
     * Calendar constants in display order; they serve as indexes into getShortWeekdays, whose
     * array is indexed by these same constants.
     */
    private static final int[] CALENDAR_DAYS = {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
    };

    private boolean oneDaySelection = true;

    public DaysSegmentedSwitch(Context context) {
        super(context);
        init();
    }

    public DaysSegmentedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DaysSegmentedSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        String[] labels = new String[CALENDAR_DAYS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = weekdays[CALENDAR_DAYS[i]];
        }
        setItems(labels);

        // Must follow setItems so the listener reaches the children it left; dayClickListener is
        // already assigned here because field initializers run right after super() and before
        // init.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(dayClickListener);
        }
    }

    public void setOneDaySelection(boolean oneDaySelection) {
        this.oneDaySelection = oneDaySelection;
    }

    /**
     * Selects exactly the given days (1..7); other numbers are ignored.
     */
    public void setSelected(int[] days) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = false;
            // An empty array leaves every segment unselected, and duplicate days change nothing.
            for (int day : days) {
                if (day == i + 1) {
                    selected = true;
                    break;
                }
            }
            getChildAt(i).setSelected(selected);
        }
    }

    /**
     * The selected days (1..7), in week order.
     */
    public int[] getSelection() {
        List<Integer> selection = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                selection.add(i + 1);
            }
        }
        int[] days = new int[selection.size()];
        for (int i = 0; i < days.length; i++) {
            days[i] = selection.get(i);
        }
        return days;
    }

    private final View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!(tag instanceof Integer)) {
                return;
            }
            int index = (Integer) tag;
            if (oneDaySelection) {
                setSelectedIndex(index);
            } else {
                v.setSelected(!v.isSelected());
            }
            if (getOnSelectionChangedListener() != null) {
                // Passes the zero-based index (Monday is 0), not the day number, in both selection
                // modes.
                getOnSelectionChangedListener().onSelectionChanged(index);
            }
        }
    };
}
