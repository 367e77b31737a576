/*
 * Keeps detached widget views for each WidgetType so they can be reused: obtain hands back a
 * recycled view or null, and recycle stores a view up to a per-type limit. Map, video and device
 * tile widgets are never pooled. The limit is 1 for types that support a single instance;
 * otherwise it is an override from limitsByType or a group default of 10 or 5. Lists are created
 * lazily in a concurrent map.
 */
package com.zenbefen.android.widget.dashboard;

import android.util.SparseIntArray;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

class WidgetViewPool {

    private final ConcurrentHashMap<WidgetType, LinkedList<View>> viewsByType = new ConcurrentHashMap<>();
    /**
     * Overrides are keyed by enum ordinal and are checked before the group default.
     */
    private final SparseIntArray limitsByType = new SparseIntArray();

    private static boolean isPoolable(WidgetType type) {
        switch (type) {
            case MAP:
            case VIDEO:
            case DEVICE_TILES: {
                return false;
            }
            default:
                return true;
        }
    }

    private static int getPoolLimit(WidgetType type) {
        switch (type.getWidgetGroup()) {
            case DISPLAYS:
            case CONTROLLERS:
            case INTERFACE: {
                return 10;
            }
            default: {
                return 5;
            }
        }
    }

    private int getMaxPerType(WidgetType type) {
        if (type.isSingleSupported()) {
            return 1;
        }

        return limitsByType.get(type.ordinal(), getPoolLimit(type));
    }

    public void clear() {
        Enumeration<WidgetType> e = viewsByType.keys();

        while (e.hasMoreElements()) {
            WidgetType type = e.nextElement();
            // Each list is removed and emptied, so the next call for that type starts a new list.
            viewsByType.remove(type).clear();
        }
    }

    View obtain(WidgetType type) {
        if (!isPoolable(type)) {
            return null;
        }
        LinkedList<View> views = getOrCreateList(type);
        if (views.isEmpty()) {
            return null;
        }
        // Appending in recycle makes this return the oldest stored view.
        return views.removeFirst();
    }

    void recycle(WidgetType type, View view) {
        if (!isPoolable(type)) {
            return;
        }
        LinkedList<View> views = getOrCreateList(type);
        // Views beyond the limit are dropped, and stored views are made visible again.
        if (views.size() < getMaxPerType(type)) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            views.add(view);
        }
    }

    private LinkedList<View> getOrCreateList(WidgetType type) {
        LinkedList<View> list = viewsByType.get(type);
        if (list == null) {
            list = new LinkedList<>();
            viewsByType.put(type, list);
        }
        return list;
    }

}
