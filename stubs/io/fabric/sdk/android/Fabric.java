// Stand-in for Fabric (not served): keeps the kits the app starts with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        }
        return singleton;
    }
}
