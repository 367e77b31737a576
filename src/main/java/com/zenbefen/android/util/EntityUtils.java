/*
 * Static helpers that draw random ints from fixed half-open ranges and scan project, widget and
 * device collections linearly, returning the first match, a flag, a count or a list. A miss never
 * throws: object lookups return null and flags return false. The device helpers read
 * project.getDevices() and pass shouldCheckVersion straight through to Device.isConnected.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class EntityUtils {

    /**
     * One generator shared by every random helper; it is not given a fixed seed, so the ids differ
     * on each run.
     */
    private static final Random RANDOM = new Random();

    /**
     * Returns a value in [min, max): nextInt(max - min) yields 0..max-min-1 and min is added, so
     * randomInRange(100000, 200000) gives 100000..199999; max must exceed min or nextInt throws
     * IllegalArgumentException.
     */
    private static int randomInRange(int min, int max) {
        Random rand = RANDOM;
        return min + rand.nextInt(max - min);
    }

    public static int randomId() {
        return randomInRange(0, 100000);
    }

    public static int randomNonNegativeInt() {
        // The upper bound is exclusive, so Integer.MAX_VALUE itself is never returned.
        return randomInRange(0, Integer.MAX_VALUE);
    }

    public static int randomIdUpTo200000() {
        return randomInRange(0, 200000);
    }

    public static int randomIdUpTo100000() {
        return randomInRange(0, 100000);
    }

    public static int randomIdFrom100000To200000() {
        return randomInRange(100000, 200000);
    }

    public static int randomIdFrom200000To300000() {
        return randomInRange(200000, 300000);
    }

    /**
     * Returns the first project whose id matches, in the set's iteration order; null if none
     * matches or the set is empty.
     */
    public static Project findProjectById(Set<Project> projects, int projectId) {
        for (Project project : projects) {
            if (project.getId() == projectId) {
                return project;
            }
        }
        return null;
    }

    public static Widget findWidgetById(List<Widget> widgets, int id) {
        for (Widget widget : widgets) {
            if (widget.getId() == id) {
                return widget;
            }
        }
        return null;
    }

    public static Widget findWidgetByType(List<Widget> widgets, WidgetType type) {
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                return widget;
            }
        }
        return null;
    }

    public static boolean hasWidgetOfType(List<Widget> widgets, WidgetType type) {
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same loop as findWidgetByType: the first widget of the type in list order, or null.
     */
    public static Widget findWidgetOfType(List<Widget> widgets, WidgetType type) {
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                return widget;
            }
        }
        return null;
    }

    public static int countDisconnectedDevices(Project project, boolean shouldCheckVersion) {
        int count = 0;
        for (Device device : project.getDevices()) {
            if (!device.isConnected(shouldCheckVersion)) {
                count++;
            }
        }
        return count;
    }

    public static Device findDisconnectedDevice(Project project, boolean shouldCheckVersion) {
        for (Device device : project.getDevices()) {
            if (!device.isConnected(shouldCheckVersion)) {
                return device;
            }
        }
        return null;
    }

    public static boolean hasConnectedDevice(Project project, boolean shouldCheckVersion) {
        for (Device device : project.getDevices()) {
            if (device.isConnected(shouldCheckVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh list on each call, empty when no device is connected, with ids in
     * getDevices() order.
     */
    public static ArrayList<Integer> getConnectedDeviceIds(Project project, boolean shouldCheckVersion) {
        ArrayList<Integer> deviceIds = new ArrayList<>();
        for (Device device : project.getDevices()) {
            if (device.isConnected(shouldCheckVersion)) {
                deviceIds.add(device.getId());
            }
        }
        return deviceIds;
    }

}
