// Stand-in for the Google Maps Marker (the maps library is not served): a marker made by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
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
    }
}
