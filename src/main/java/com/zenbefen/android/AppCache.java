/*
 * Keeps per-dashboard and per-widget UI state and per-project GPS data in memory, and stores most
 * of it as JSON strings in a private SharedPreferences file named "cache". A single instance is
 * created by init and fetched through getInstance. Every accessor except the dimensions pair first
 * calls loadCache if nothing is loaded yet, so the collections are filled from storage on first
 * use. Each persisting mutator rewrites its whole collection under one key and, except for tile
 * selection, notifies BackupManager. Geo positions and widget dimensions live only in memory.
 */
package com.zenbefen.android;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zenbefen.android.json.adapter.SparseArrayAdapter;
import com.zenbefen.android.json.adapter.SparseArrayListAdapter;
import com.zenbefen.android.json.adapter.SparseIntArrayAdapter;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

public final class AppCache {

    /**
     * Set by init and replaced by each later init call; getInstance returns null until init has
     * run.
     */
    private static AppCache instance;

    private final String packageName;
    private final SharedPreferences prefs;
    /**
     * Adapters are registered against exact generic Types, so toJson and fromJson must be given
     * the same Type objects built in the constructor. enableComplexMapKeySerialization lets
     * IntPairKey map keys be written as structured JSON instead of through toString.
     */
    private final Gson gson;

    private SparseIntArray tabs = new SparseIntArray();
    private SparseArray<GPSStream> gpsStreams = new SparseArray<>();
    private SparseArray<LinkedList<GPSTrigger>> gpsTriggers = new SparseArray<>();
    private SparseArray<String> projectNames = new SparseArray<>();
    private SparseIntArray tilesSelection = new SparseIntArray();
    private HashMap<IntPairKey, GraphPeriod> historyGraphs = new HashMap<>();
    private HashMap<IntPairKey, GraphPeriod> superGraphs = new HashMap<>();
    private HashMap<IntPairKey, GeoPosition> graphPositions = new HashMap<>();

    /**
     * Holds Dimensions values keyed by IntPairKey, and getDimensions casts them back. It is never
     * persisted and clearCache leaves it untouched.
     */
    private java.util.HashMap<Object, Object> dimensions = new java.util.HashMap<>();

    /**
     * False until loadCache completes and again after clearCache, so the next accessor reloads
     * from prefs.
     */
    private boolean loaded = false;

    private Type historyType;
    private Type tabsType;
    private Type gpsStreamsType;
    private Type gpsTriggersType;
    private Type projectNamesType;

    private AppCache(Context context) {
        this.packageName = context.getPackageName();
        this.prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);

        this.projectNamesType = new TypeToken<SparseArray<String>>() { }.getType();
        this.tabsType = new TypeToken<SparseIntArray>() { }.getType();
        this.gpsStreamsType = new TypeToken<SparseArray<GPSStream>>() { }.getType();
        this.gpsTriggersType = new TypeToken<SparseArray<LinkedList<GPSTrigger>>>() { }.getType();
        this.gson = new GsonBuilder().enableComplexMapKeySerialization().registerTypeAdapter(tabsType, new SparseIntArrayAdapter())
                .registerTypeAdapter(projectNamesType, new SparseArrayAdapter(String.class))
                .registerTypeAdapter(gpsStreamsType, new SparseArrayAdapter(GPSStream.class))
                .registerTypeAdapter(gpsTriggersType, new SparseArrayListAdapter(GPSTrigger.class))
                .create();

        // historyType has no registered adapter, so both graph-period maps use Gson's default map
        // handling together with the complex-key option.
        this.historyType = new TypeToken<HashMap<IntPairKey, GraphPeriod>>() {}.getType();
    }

    public static AppCache getInstance() {
        return instance;
    }

    public static AppCache init(final Context context) {
        instance = new AppCache(context);
        return instance;
    }

    /**
     * Each of the seven keys goes through the same steps. A missing or empty string leaves the
     * field as it is. A parse failure deletes that key from prefs and logs the error. A null
     * result, which Gson returns for the literal "null", is replaced by an empty collection.
     * Afterwards every persisted collection field is non-null.
     */
    @SuppressLint("UseSparseArrays")
    public void loadCache() {
        final String tabJson = prefs.getString("tabs", null);
        if (!TextUtils.isEmpty(tabJson)) {
            try {
                this.tabs = gson.fromJson(tabJson, tabsType);
            } catch (JsonParseException e) {
                // Removing the unreadable entry stops the same failure on every later load; the
                // field keeps its prior value, which is the empty default on a first load.
                prefs.edit().remove("tabs").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "tabCache", e);
            }
        }
        if (tabs == null) {
            tabs = new SparseIntArray();
        }

        final String historyJson = prefs.getString("history", null);
        if (!TextUtils.isEmpty(historyJson)) {
            try {
                this.historyGraphs = gson.fromJson(historyJson, historyType);
            } catch (JsonParseException e) {
                prefs.edit().remove("history").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "historyGraphCache", e);
            }
        }
        if (historyGraphs == null) {
            historyGraphs = new HashMap<>();
        }

        final String superGraphJson = prefs.getString("supergraph", null);
        if (!TextUtils.isEmpty(superGraphJson)) {
            try {
                this.superGraphs = gson.fromJson(superGraphJson, historyType);
            } catch (JsonParseException e) {
                prefs.edit().remove("supergraph").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "superGraphCache", e);
            }
        }
        if (superGraphs == null) {
            superGraphs = new HashMap<>();
        }

        final String gpsStreamJson = prefs.getString("gps_stream", null);
        if (!TextUtils.isEmpty(gpsStreamJson)) {
            try {
                this.gpsStreams = gson.fromJson(gpsStreamJson, gpsStreamsType);
            } catch (JsonParseException e) {
                prefs.edit().remove("gps_stream").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "gpsStreamCache", e);
            }
        }
        if (gpsStreams == null) {
            gpsStreams = new SparseArray<>();
        }

        final String gpsTriggerJson = prefs.getString("gps_trigger", null);
        if (!TextUtils.isEmpty(gpsTriggerJson)) {
            try {
                this.gpsTriggers = gson.fromJson(gpsTriggerJson, gpsTriggersType);
            } catch (JsonParseException e) {
                prefs.edit().remove("gps_trigger").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "gpsStreamCache", e);
            }
        }
        if (gpsTriggers == null) {
            gpsTriggers = new SparseArray<>();
        }

        final String projectNamesJson = prefs.getString("project_name", null);
        if (!TextUtils.isEmpty(projectNamesJson)) {
            try {
                this.projectNames = gson.fromJson(projectNamesJson, projectNamesType);
            } catch (JsonParseException e) {
                prefs.edit().remove("project_name").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "projectsNames", e);
            }
        }
        if (projectNames == null) {
            projectNames = new SparseArray<>();
        }

        final String tilesJson = prefs.getString("tiles_selection", null);
        if (!TextUtils.isEmpty(tilesJson)) {
            try {
                // Tile selections use the same int-to-int shape as tabs, so they share tabsType
                // and its adapter.
                this.tilesSelection = gson.fromJson(tilesJson, tabsType);
            } catch (JsonParseException e) {
                prefs.edit().remove("tiles_selection").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "projectsNames", e);
            }
        }
        if (tilesSelection == null) {
            tilesSelection = new SparseIntArray();
        }

        // Set only at the end, so an exception other than JsonParseException leaves loaded false
        // and the next accessor tries again.
        loaded = true;
    }

    public void clearCache() {
        // Clears every key in the "cache" file, then empties the in-memory collections other than
        // dimensions.
        prefs.edit().clear().apply();
        BackupManager.dataChanged(packageName);

        // With loaded false, the next accessor calls loadCache, finds the cleared prefs and keeps
        // the emptied collections.
        loaded = false;
        tabs.clear();
        tilesSelection.clear();
        projectNames.clear();
        gpsStreams.clear();
        gpsTriggers.clear();
        historyGraphs.clear();
        superGraphs.clear();
        graphPositions.clear();
    }

    public void removeGpsStream(int projectId) {
        if (!loaded) {
            loadCache();
        }

        // Removing an id that is not present changes nothing, but the collection is still
        // rewritten and backup still notified.
        gpsStreams.remove(projectId);

        prefs.edit().putString("gps_stream", gson.toJson(gpsStreams, gpsStreamsType)).apply();
        BackupManager.dataChanged(packageName);
    }


    public void putGpsStream(int projectId, GPSStream stream) {
        if (!loaded) {
            loadCache();
        }

        // Replaces any stream already stored for the project.
        gpsStreams.put(projectId, stream);

        prefs.edit().putString("gps_stream", gson.toJson(gpsStreams, gpsStreamsType)).apply();
        BackupManager.dataChanged(packageName);
    }

    /**
     * Returns the live array rather than a copy; changes made through it reach storage only when a
     * later mutator rewrites "gps_stream".
     */
    public SparseArray<GPSStream> getGpsStreams() {
        if (!loaded) {
            loadCache();
        }

        return gpsStreams;
    }

    public void removeGpsTrigger(int projectId) {
        if (!loaded) {
            loadCache();
        }

        gpsTriggers.remove(projectId);

        prefs.edit().putString("gps_trigger", gson.toJson(gpsTriggers, gpsTriggersType)).apply();
        BackupManager.dataChanged(packageName);
    }

    public void addGpsTrigger(int projectId, GPSTrigger gpsTrigger) {
        if (!loaded) {
            loadCache();
        }

        // The per-project list is created and stored on first use, so an empty list is always
        // followed by an add and a write.
        LinkedList<GPSTrigger> triggers = gpsTriggers.get(projectId);
        if (triggers == null) {
            triggers = new LinkedList<>();
            gpsTriggers.put(projectId, triggers);
        }

        // contains relies on GPSTrigger.equals. An equal trigger already in the list leaves both
        // the list and prefs unchanged.
        if (!triggers.contains(gpsTrigger)) {
            triggers.add(gpsTrigger);

            prefs.edit().putString("gps_trigger", gson.toJson(gpsTriggers, gpsTriggersType)).apply();
            BackupManager.dataChanged(packageName);
        }
    }

    /**
     * Returns the live array, so outside edits are written only by the next trigger mutation.
     */
    public SparseArray<LinkedList<GPSTrigger>> getGpsTriggers() {
        if (!loaded) {
            loadCache();
        }

        return gpsTriggers;
    }


    public void setHistoryPeriod(int dashId, int widgetId, GraphPeriod historyPeriod) {
        if (!loaded) {
            loadCache();
        }

        // A fresh key is built on every call and matches the stored one through IntPairKey
        // equality. For example, (3, 12) finds the entry saved earlier under (3, 12).
        final IntPairKey key = new IntPairKey(dashId, widgetId);

        //checking for duplicate entries, no need to refresh the cache if it doesn't change
        if (historyGraphs.get(key) != historyPeriod) {
            // For an absent key, get returns null. Passing null for an absent key is therefore
            // skipped, while passing null for a stored value writes a null mapping.
            historyGraphs.put(key, historyPeriod);

            prefs.edit().putString("history", gson.toJson(historyGraphs, historyType)).apply();
            BackupManager.dataChanged(packageName);
        }
    }

    /**
     * Returns null when no period was stored for this dashboard and widget pair.
     */
    public GraphPeriod getHistoryPeriod(int dashId, int widgetId) {
        if (!loaded) {
            loadCache();
        }

        final IntPairKey key = new IntPairKey(dashId, widgetId);
        return historyGraphs.get(key);
    }

    public void setSuperGraphPeriod(int dashId, int widgetId, GraphPeriod superGraphPeriod) {
        if (!loaded) {
            loadCache();
        }

        final IntPairKey key = new IntPairKey(dashId, widgetId);

        //checking for duplicate entries, no need to refresh the cache if it doesn't change
        if (superGraphs.get(key) != superGraphPeriod) {
            // Same rules as setHistoryPeriod, but kept in a separate map and stored under
            // "supergraph".
            superGraphs.put(key, superGraphPeriod);

            prefs.edit().putString("supergraph", gson.toJson(superGraphs, historyType)).apply();
            BackupManager.dataChanged(packageName);
        }
    }

    public GraphPeriod getSuperGraphPeriod(int dashId, int widgetId) {
        if (!loaded) {
            loadCache();
        }

        final IntPairKey key = new IntPairKey(dashId, widgetId);
        return superGraphs.get(key);
    }

    public void setTab(int dashId, int tabIndex) {
        if (!loaded) {
            loadCache();
        }

        // -1 is the default for a missing entry. A dashboard with no stored tab is always written;
        // otherwise the write happens only when the index differs. For example, with 2 stored,
        // setTab(d, 2) does nothing and setTab(d, 3) stores 3 and rewrites "tabs".
        int storedTabId = tabs.get(dashId, -1);

        if (storedTabId == -1 || storedTabId != tabIndex) {
            tabs.put(dashId, tabIndex);

            prefs.edit().putString("tabs", gson.toJson(tabs, tabsType)).apply();
            BackupManager.dataChanged(packageName);
        }
    }

    public int getTab(int dashId) {
        if (!loaded) {
            loadCache();
        }

        // Returns -1 when no tab was stored for the dashboard.
        return tabs.get(dashId, -1);
    }

    public GeoPosition getGeoPosition(int dashId, int widgetId) {
        if (!loaded) {
            loadCache();
        }

        final IntPairKey knownGraphPositionKey = new IntPairKey(dashId, widgetId);

        // loadCache never fills graphPositions, so this returns only positions set since the last
        // clearCache in this process.
        return graphPositions.get(knownGraphPositionKey);
    }

    public void setGeoPosition(int dashId, int widgetId, GeoPosition position) {
        if (!loaded) {
            loadCache();
        }

        final IntPairKey knownGraphPositionKey = new IntPairKey(dashId, widgetId);
        // Stores the caller's object by reference, and nothing is written to prefs.
        graphPositions.put(knownGraphPositionKey, position);
    }

    /**
     * Needs no loaded check because dimensions are never read from storage; a later call for the
     * same pair overwrites the earlier one.
     */
    public void putDimensions(int dashId, int widgetId, int width, int height) {
        IntPairKey key = new IntPairKey(dashId, widgetId);
        dimensions.put(key, new Dimensions(width, height));
    }

    public Dimensions getDimensions(int dashId, int widgetId) {
        IntPairKey key = new IntPairKey(dashId, widgetId);
        Object d = dimensions.get(key);
        if (d == null) {
            // Null means no dimensions were put for this pair.
            return null;
        }
        return (Dimensions) d;
    }

    public String getProjectName(int projectId) {
        if (!loaded) {
            loadCache();
        }

        return projectNames.get(projectId);
    }

    public void setProjectName(int projectId, String name) {
        if (!loaded) {
            loadCache();
        }

        // TextUtils.equals treats two nulls as equal, so setting null where no name exists writes
        // nothing.
        if (!TextUtils.equals(projectNames.get(projectId), name)) {
            projectNames.put(projectId, name);

            prefs.edit().putString("project_name", gson.toJson(projectNames, projectNamesType)).apply();
            BackupManager.dataChanged(packageName);
        }
    }

    public void setTileSelection(int dashId, int position) {
        if (!loaded) {
            this.loadCache();
        }

        // Overwrites unconditionally and rewrites "tiles_selection" without a BackupManager
        // notification.
        tilesSelection.put(dashId, position);

        prefs.edit().putString("tiles_selection", gson.toJson(tilesSelection, tabsType)).apply();
    }

    public void removeTileSelection(int dashId) {
        if (!loaded) {
            this.loadCache();
        }

        // Deleting an absent dashboard is a no-op, but the key is still rewritten.
        tilesSelection.delete(dashId);

        prefs.edit().putString("tiles_selection", gson.toJson(tilesSelection, tabsType)).apply();
    }

    public int getTileSelection(int dashId) {
        if (!loaded) {
            this.loadCache();
        }

        // Returns -1 when nothing is selected for the dashboard.
        return tilesSelection.get(dashId, -1);
    }

    /**
     * Value key for a pair of ints, used as (dashId, widgetId). Two instances with equal fields
     * are interchangeable as HashMap keys.
     */
    private static class IntPairKey {
        private final int first;
        private final int second;

        IntPairKey(int first, int second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IntPairKey intPairKey = (IntPairKey) o;

            if (first != intPairKey.first) return false;
            if (second != intPairKey.second) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combine: (2, 7) gives 31*2+7 = 69. (0, 69) hashes the same,
            // and equals tells the two apart.
            int result = first;
            result = 31 * result + second;
            return result;
        }
    }

    /**
     * Mutable holder stored by reference in graphPositions, so changing its fields after
     * setGeoPosition changes the cached value.
     */
    public static final class GeoPosition {

        public float zoom;
        public LatLng position;
        public float accuracy;

    }

    /**
     * Immutable size pair, created only through putDimensions.
     */
    public static final class Dimensions {
        public final int width;
        public final int height;

        Dimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
