/*
 * Holds the settings of a location trigger: a latitude and longitude point, a radius and whether
 * it fires on entering or on leaving. Coordinates start at the values 100 and 200, which lie
 * outside real latitude (±90) and longitude (±180), and isNotSetuped uses them to spot a trigger
 * with no location yet. isChanged compares only the enter flag and the radius with their defaults
 * before deferring to the base class. The static helpers build and parse request ids of the form
 * "projectId-widgetId".
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.Locale;

/**
 * Widget triggered on entering or leaving an area given by latitude, longitude and radius.
 */
public final class GPSTrigger extends ColorOnePinWidget {

    public static final float NO_LATITUDE = 100;
    public static final float NO_LONGITUDE = 200;
    private static final int DEFAULT_RADIUS = 500;

    private boolean triggerOnEnter;
    private int triggerRadius;
    private float triggerLat;
    private float triggerLon;

    public GPSTrigger() {
        super(WidgetType.GPS_TRIGGER);

        triggerLat = NO_LATITUDE;
        triggerLon = NO_LONGITUDE;

        setWidth(2);
        setHeight(1);
        setTriggerRadius(DEFAULT_RADIUS);
        setIsTriggerOnEnter(true);
    }

    /**
     * Method to make copy of object
     *
     * @param src - object to copy data from
     */
    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (src instanceof GPSTrigger) {
            GPSTrigger trigger = (GPSTrigger) src;
            setIsTriggerOnEnter(trigger.isTriggerOnEnter());
            setTriggerLat(trigger.getTriggerLat());
            setTriggerLon(trigger.getTriggerLon());
            setTriggerRadius(trigger.getTriggerRadius());
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Coordinates are not compared here. A trigger that keeps the enter flag and the 500
        // radius is judged only by the base class check.
        if (!triggerOnEnter) {
            return true;
        }
        if (triggerRadius != DEFAULT_RADIUS) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isTriggerOnEnter() {
        return triggerOnEnter;
    }

    public void setIsTriggerOnEnter(boolean isTriggerOnEnter) {
        this.triggerOnEnter = isTriggerOnEnter;
    }

    public boolean isNotSetuped() {
        // Exact float equality with the start values marks a missing coordinate. The radius is
        // widened to float, so 0 or any negative radius also counts as not set up.
        return Float.compare(triggerLat, NO_LATITUDE) == 0
                || Float.compare(triggerLon, NO_LONGITUDE) == 0
                || Float.compare(triggerRadius, 0) <= 0;
    }

    public int getTriggerRadius() {
        return triggerRadius;
    }

    public void setTriggerRadius(int triggerRadius) {
        this.triggerRadius = triggerRadius;
    }

    public float getTriggerLat() {
        return triggerLat;
    }

    public void setTriggerLat(float triggerLat) {
        this.triggerLat = triggerLat;
    }

    public float getTriggerLon() {
        return triggerLon;
    }

    public void setTriggerLon(float triggerLon) {
        this.triggerLon = triggerLon;
    }

    /**
     * Gives "projectId-widgetId"; for example, project 3 and widget 12 give "3-12". wrapRequestId
     * reverses this.
     */
    public static String getRequestId(int projectId, int widgetId) {
        return String.format(Locale.ENGLISH, "%d-%d", projectId, widgetId);
    }

    public static int[] wrapRequestId(String id) {
        // A plain split on "-" means "3-12" gives {3, 12}. "3-" gives one part and "-3-12" gives
        // three parts, and both are rejected by the length check.
        String[] split = id.split("-");
        if (split.length != 2) {
            return null;
        }

        // The -1 default marks a part that did not parse as an int, and such ids return null.
        int projectId = NumberParser.parseInt(split[0], -1);
        int widgetId = NumberParser.parseInt(split[1], -1);
        if (projectId == -1 || widgetId == -1) {
            return null;
        }

        return new int[]{projectId, widgetId};
    }
}
