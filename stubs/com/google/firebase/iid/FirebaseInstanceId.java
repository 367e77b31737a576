// Stand-in for Firebase's FirebaseInstanceId (the Firebase libraries are not served): gives each app one
// push token, made on this device, for the lifetime of the process.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final Map<String, FirebaseInstanceId> instances = new HashMap<>();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.DEFAULT_APP_NAME);
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return getInstance(app.getName());
    }

    private static FirebaseInstanceId getInstance(String appName) {
        synchronized (instances) {
            FirebaseInstanceId instance = instances.get(appName);
            if (instance == null) {
                instance = new FirebaseInstanceId();
                instances.put(appName, instance);
            }
            return instance;
        }
    }

    public String getToken() {
        return token;
    }
}
