// Stand-in for the Google Maps CameraUpdate (the maps library is not served): a camera move, applied by the stand-in GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * A position replaces the camera; a target with a zoom moves it there; bounds centre it on the box and keep the zoom.
     */
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), current.zoom, current.bearing);
        }
        return new CameraPosition(target, zoom, current.bearing);
    }
}
