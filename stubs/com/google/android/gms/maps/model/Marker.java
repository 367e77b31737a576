// Stand-in for the Google Maps Marker (the maps library is not served): a marker held by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> owner;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
