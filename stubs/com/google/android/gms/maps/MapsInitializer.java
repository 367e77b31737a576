// Stand-in for the Google Maps MapsInitializer (the maps library is not served): nothing to set up for the stand-in map.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
