/*
 * Orders a DeviceTiles widget's tiles in place by the widget's sort type and clears tile selection
 * when the widget's data is reloaded. sortTiles picks one of three comparators. Each maps a tile
 * to a key: a device name, a template position, or a custom-order key. Because Collections.sort is
 * stable, tiles with equal keys keep their previous relative order.
 */
package com.zenbefen.android.communication.handlers.widget.tiles;

import android.content.Context;
import android.util.SparseIntArray;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class TileSortHandler extends WidgetHelper {

    /**
     * Sorts by the key under which the tile's device id is stored in the custom-order map.
     */
    private static final class DeviceIdComparator implements Comparator<Tile> {

        private SparseIntArray deviceIds;

        DeviceIdComparator(SparseIntArray deviceIds) {
            // A cloned copy, so changes to the widget's map during or after a sort do not affect
            // this comparator.
            this.deviceIds = deviceIds.clone();
        }

        @Override
        public int compare(Tile tile, Tile tile2) {
            return findDeviceKey(tile.getDeviceId()).compareTo(findDeviceKey(tile2.getDeviceId()));
        }

        private Integer findDeviceKey(int deviceId) {
            // Unlisted devices get the negative not-found index and so sort first. For example,
            // with map {0→7, 1→3}, tiles for devices 9, 3 and 7 sort as 9, 7, 3.
            return (deviceIds.indexOfValue(deviceId) >= 0)
                    ? deviceIds.keyAt(deviceIds.indexOfValue(deviceId))
                    : deviceIds.indexOfValue(deviceId);
        }
    }

    /**
     * Orders tiles by the position of their template in the template list, not by any name.
     */
    private static final class TemplateComparator implements Comparator<Tile> {

        private ArrayList<TileTemplate> templates;

        private boolean descending;

        TemplateComparator(ArrayList<TileTemplate> templates, boolean descending) {
            this.templates = templates;
            this.descending = descending;
        }

        /**
         * Drops the list reference once sorting is done; compare must not be called afterwards.
         */
        void clear() {
            templates = null;
        }

        @Override
        public int compare(Tile tile, Tile tile2) {
            return findTemplateIndex(tile.getTemplateId()).compareTo(findTemplateIndex(tile2.getTemplateId())) * (descending ? -1 : 1);
        }

        /**
         * A template id not found in the list yields templates.size(), so such tiles sort after
         * all known templates when ascending and first when descending.
         */
        private Integer findTemplateIndex(int templateId) {
            int i = 0;
            for (TileTemplate tileTemplate : templates) {
                if (tileTemplate.getId() == templateId) {
                    break;
                }
                i++;
            }
            return i;
        }
    }

    /**
     * Orders tiles by their device's name using case-sensitive String.compareTo, so "Zeta" sorts
     * before "alpha".
     */
    private static final class DeviceNameComparator implements Comparator<Tile> {

        private ArrayList<Device> devices;

        private boolean descending;

        DeviceNameComparator(ArrayList<Device> devices, boolean descending) {
            this.devices = devices;
            this.descending = descending;
        }

        void clear() {
            devices = null;
        }

        @Override
        public int compare(Tile tile, Tile tile2) {
            return getDeviceName(tile.getDeviceId()).compareTo(getDeviceName(tile2.getDeviceId())) * (descending ? -1 : 1);
        }

        /**
         * A missing device or a null name both give "", which sorts before any non-empty name when
         * ascending.
         */
        private String getDeviceName(int deviceId) {
            String name = "";
            for (Device device : devices) {
                if (device.getId() == deviceId) {
                    name = device.getName();
                    if (name == null) {
                        name = "";
                    }
                    break;
                }
            }
            return name;
        }
    }

    /**
     * Sorts the widget's tile list in place. Sort types other than the five handled here leave the
     * order unchanged.
     */
    public static void sortTiles(Project project, DeviceTiles deviceTiles) {
        SortType sortType = deviceTiles.getSortType();
        if (sortType == SortType.DEVICE_NAME_ASC || sortType == SortType.DEVICE_NAME_DESC) {
            DeviceNameComparator comparator = new DeviceNameComparator(project.getDevices(), sortType == SortType.DEVICE_NAME_DESC);
            Collections.sort(deviceTiles.getTiles(), comparator);
            // Releases the device list reference after the sort.
            comparator.clear();
        } else if (sortType == SortType.TEMPLATE_NAME_ASC || sortType == SortType.TEMPLATE_NAME_DESC) {
            TemplateComparator comparator = new TemplateComparator(deviceTiles.getTemplates(), sortType == SortType.TEMPLATE_NAME_DESC);
            Collections.sort(deviceTiles.getTiles(), comparator);
            comparator.clear();
        } else if (sortType == SortType.CUSTOM) {
            SparseIntArray deviceIds = deviceTiles.getDeviceIds();
            DeviceIdComparator comparator = new DeviceIdComparator(deviceIds);
            // No clear call is needed here, since this comparator holds only its own copy of the
            // map.
            Collections.sort(deviceTiles.getTiles(), comparator);
        }
    }

    @Override
    public void onWidgetChanged(Context context, Project project, Widget widget, boolean reloadData) {
        // Base handling runs first; the tile-specific reset below applies only when reloadData is
        // true.
        super.onWidgetChanged(context, project, widget, reloadData);

        if (reloadData) {
            DeviceTiles deviceTiles = (DeviceTiles) widget;
            // On reload the active tile and the cached selection for this project are both
            // cleared, so neither can point at a tile that no longer exists.
            deviceTiles.setActiveTile(null);
            AppCache.getInstance().removeTileSelection(project.getId());
        }
    }
}
