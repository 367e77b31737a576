package com.zenbefen.android.util;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the way the phone is held, from the orientation sensor, whatever orientation the screen
 * is locked to. Listeners hear only changes. Runs between enable() and disable().
 */
public class OrientationObserver extends OrientationEventListener {

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE,
        REVERSED_LANDSCAPE,
        REVERSED_PORTRAIT,
        UNKNOWN
    }

    public interface OrientationListener {
        void onOrientationChanged(Orientation orientation);
    }

    private final List<OrientationListener> listeners = new ArrayList<>();
    private Orientation current;

    public OrientationObserver(Context context, int rate) {
        super(context, rate);
    }

    /**
     * Replaces every listener with this one.
     */
    public void setListener(OrientationListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void addListener(OrientationListener listener) {
        listeners.add(listener);
    }

    /**
     * @param degrees 0 when held upright, 90 when turned right (top to the right: the screen reads
     *                as reversed landscape), 270 when turned left; ORIENTATION_UNKNOWN when flat
     */
    @Override
    public void onOrientationChanged(int degrees) {
        Orientation orientation;
        if (degrees == ORIENTATION_UNKNOWN) {
            orientation = Orientation.UNKNOWN;
        } else if (degrees >= 45 && degrees < 135) {
            orientation = Orientation.REVERSED_LANDSCAPE;
        } else if (degrees >= 225 && degrees < 315) {
            orientation = Orientation.LANDSCAPE;
        } else if (degrees >= 135 && degrees < 225) {
            orientation = Orientation.REVERSED_PORTRAIT;
        } else {
            orientation = Orientation.PORTRAIT;
        }

        if (orientation == current) {
            return;
        }
        current = orientation;
        for (OrientationListener listener : new ArrayList<>(listeners)) {
            listener.onOrientationChanged(orientation);
        }
    }
}
