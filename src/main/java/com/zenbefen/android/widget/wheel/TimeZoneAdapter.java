/*
 * Lists every time zone the runtime reports as a formatted display string, sorted, and maps each
 * display string back to a zone ID through zoneIds. The display strings are the wheel items, so
 * getSelectedZoneId looks up the selected row's text in the map. setSelectedZoneId compares the
 * given ID with the displayed strings, not with the map's values.
 */
package com.zenbefen.android.widget.wheel;

import android.content.Context;

import com.zenbefen.android.util.ValueFormatter;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

public final class TimeZoneAdapter extends TextWheelAdapter {

    private HashMap<String, String> zoneIds = new HashMap<>();

    public TimeZoneAdapter(Context context) {
        super(context);
        loadTimeZones();
    }

    protected void loadTimeZones() {
        String[] IDs = TimeZone.getAvailableIDs();

        Calendar cal = GregorianCalendar.getInstance();
        final String[] allTimeZones = new String[IDs.length];

        // If two IDs format to the same string, the entry for the lower index is stored last and
        // wins in the map, while the sorted list keeps both rows.
        for (int i = IDs.length - 1; i >= 0; i--) {
            allTimeZones[i] = ValueFormatter.formatTimeZone(cal, TimeZone.getTimeZone(IDs[i]));

            // The display string for "Asia/Hanoi" maps to the "Asia/Ho_Chi_Minh" ID instead of its
            // own.
            if ("Asia/Hanoi".equals(IDs[i])) {
                zoneIds.put(allTimeZones[i], "Asia/Ho_Chi_Minh");
            } else {
                zoneIds.put(allTimeZones[i], IDs[i]);
            }
        }

        LinkedList<String> allTimeZonesList = new LinkedList<>();
        Collections.addAll(allTimeZonesList, allTimeZones);

        Collections.sort(allTimeZonesList, new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                // Plain String.compareTo ordering is case-sensitive and goes by character code, so
                // uppercase letters sort before lowercase ones.
                return compareNames(((String) left), ((String) right));
            }

            public int compareNames(String name1, String name2) {
                return name1.compareTo(name2);
            }
        });

        setItems(allTimeZonesList);
    }

    public String getSelectedZoneId() {
        int position = getSelectedIndex();
        // With no selection the index is -1, and getItem then throws IndexOutOfBoundsException.
        return zoneIds.get(getItem(position));
    }

    public void setSelectedZoneId(String zoneId) {
        int count = getItemsCount();

        for (int i = 0; i < count; i++) {
            // The comparison ignores case; the first matching row is selected, and nothing changes
            // when no row matches.
            if (getItem(i).equalsIgnoreCase(zoneId)) {
                setSelectedIndex(i);
                break;
            }
        }
    }
}
