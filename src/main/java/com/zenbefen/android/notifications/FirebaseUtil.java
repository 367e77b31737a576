/*
 * Creates and looks up a second FirebaseApp named "local", configured with its own options apart
 * from the default app. getLocalServerApp first tries to fetch that app. If the fetch throws
 * IllegalStateException, it initializes the app and fetches again, returning null if the app is
 * still unavailable.
 */
package com.zenbefen.android.notifications;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FirebaseUtil {

    private static final Logger log = LoggerFactory.getLogger("FirebaseUtil");

    public static void initLocalServerApp(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId("YOUR_APPLICATION_ID")
                .setApiKey("YOUR_API_KEY")
                .setProjectId("YOUR_PROJECT_ID")
                .setStorageBucket("YOUR_STORAGE_BUCKET")
                .setGcmSenderId("YOUR_GCM_SENDER_ID")
                .build();
        // FirebaseApp throws IllegalStateException when the name "local" is already registered.
        // Call this only when the app is absent, as getLocalServerApp does.
        FirebaseApp.initializeApp(context, options, "local");
        log.debug("initLocalServerApp");
    }


    public static FirebaseApp getLocalServerApp(Context context) {
        FirebaseApp localApp = null;
        try {
            localApp = FirebaseApp.getInstance("local");
        } catch (IllegalStateException e) {
            log.error("getLocalServerApp 1", e);
            initLocalServerApp(context);
        }

        try {
            localApp = FirebaseApp.getInstance("local");
        } catch (IllegalStateException e) {
            log.error("getLocalServerApp 2", e);
        }

        return localApp;
    }
}
