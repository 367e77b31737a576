// Stand-in for Crashlytics (not served): crash reporting has nowhere to send to here, so it only keeps the user's
// email that the app sets.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static String userEmail;

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
