/*
 * Caches one adapter per widget type and creates it on the first request. While the support check
 * is on, unsupported types are routed to one shared NOT_SUPPORTED adapter. Subclasses supply their
 * own adapters by overriding the two custom hooks. When createCustomAdapter returns null, the
 * type's own createAdapter is used instead. mergeFrom copies another registry's custom choices
 * into this cache.
 */
package com.zenbefen.android.widget.dashboard.adapters;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import java.util.HashMap;

/**
 * Widget adapter registry
 *
 */
public class WidgetAdapterRegistry {

    /**
     * Starts true; once turned off it cannot be turned back on.
     */
    private boolean enabled = true;
    private final HashMap<WidgetType, WidgetAdapter> adapters;

    public WidgetAdapterRegistry() {
        adapters = new HashMap<>();
    }

    /**
     * After this call, each unsupported type gets and caches an adapter for its own type. A
     * NOT_SUPPORTED entry cached earlier stays in the map but is no longer returned for those
     * types.
     */
    public void disableSupportCheck() {
        enabled = false;
    }

    public WidgetAdapter getAdapter(Widget widget) {
        return getAdapterForType(widget.getType());
    }

    public WidgetAdapter getAdapterForType(WidgetType widgetType) {
        // e.g. for two unsupported types, the first request creates and stores the NOT_SUPPORTED
        // adapter, and the second finds it under that key, so both receive the same instance.
        if (enabled && !widgetType.isSupported()) {
            if (adapters.containsKey(WidgetType.NOT_SUPPORTED)) {
                return adapters.get(WidgetType.NOT_SUPPORTED);
            }

            WidgetAdapter adapter = null;

            //If Custom adapter exist
            if (hasCustomAdapter(WidgetType.NOT_SUPPORTED)) {
                adapter = createCustomAdapter(WidgetType.NOT_SUPPORTED);
            }
            if (adapter == null) {
                adapter = WidgetType.NOT_SUPPORTED.createAdapter();
            }
            adapters.put(WidgetType.NOT_SUPPORTED, adapter);
            return adapter;
        }

        // Lookup is done by key presence, so each type is created at most once until mergeFrom
        // replaces its entry.
        if (adapters.containsKey(widgetType)) {
            return adapters.get(widgetType);
        }

        WidgetAdapter adapter = null;

        //If Custom adapter exist
        if (hasCustomAdapter(widgetType)) {
            adapter = createCustomAdapter(widgetType);
        }

        if (adapter == null) {
            adapter = widgetType.createAdapter();
        }
        adapters.put(widgetType, adapter);
        return adapter;
    }

    /**
     * Only types for which the other registry reports a custom adapter are touched. Each gets a
     * newly created adapter that replaces any entry cached here, and all other entries stay as
     * they are. The merge calls the other registry's hooks rather than reading its cache.
     */
    public void mergeFrom(WidgetAdapterRegistry widgetAdapterRegistry) {
        for (WidgetType widgetType : WidgetType.values()) {
            if (widgetAdapterRegistry.hasCustomAdapter(widgetType)) {
                WidgetAdapter adapter = widgetAdapterRegistry.createCustomAdapter(widgetType);
                if (adapter == null) {
                    adapter = widgetType.createAdapter();
                }
                adapters.put(widgetType, adapter);
            }
        }
    }

    /**
     * The base registry has no custom adapters. Subclasses override this together with
     * createCustomAdapter.
     */
    protected boolean hasCustomAdapter(WidgetType widgetType) {
        return false;
    }

    protected WidgetAdapter createCustomAdapter(WidgetType widgetType) {
        return null;
    }
}
