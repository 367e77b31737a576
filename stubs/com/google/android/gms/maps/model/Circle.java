// Stand-in for the Google Maps Circle (the maps library is not served): a circle held by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final CircleOptions options;
    private final List<Circle> owner;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
