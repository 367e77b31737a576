// Stand-in for Firebase's FirebaseApp (the Firebase libraries are not served): a registry of named apps.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws IllegalStateException when an app of that name already exists.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (apps) {
            if (apps.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists");
            }
            FirebaseApp app = new FirebaseApp(name);
            apps.put(name, app);
            return app;
        }
    }

    /**
     * Throws IllegalStateException when no app of that name was initialized.
     */
    public static FirebaseApp getInstance(String name) {
        synchronized (apps) {
            FirebaseApp app = apps.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist");
            }
            return app;
        }
    }
}
