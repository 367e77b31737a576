// Stand-in for the Google Maps UiSettings (the maps library is not served): holds which built-in map controls are on.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean indoorLevelPickerEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }
}
