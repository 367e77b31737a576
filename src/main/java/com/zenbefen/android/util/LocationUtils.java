/*
 * Supports location features. It checks whether either location permission is granted, builds the
 * system location settings intent, checks Google Play services with a one-time error dialog, and
 * reads whether the device has location turned on.
 */
package com.zenbefen.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenbefen.android.ZenbefenApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationUtils {

    public static boolean hasLocationPermission(Context context) {
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine permission is enough on its own; coarse is checked only when fine is missing.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static Intent createLocationSettingsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(activity);
        ZenbefenApplication app = (ZenbefenApplication) activity.getApplication();
        if (resultCode != ConnectionResult.SUCCESS) {
            // The locAlert flag in uiPreferences limits the error dialog to the first failure,
            // after which later failures return false without a dialog. 100 is the request code
            // passed to the dialog.
            if (!app.uiPreferences.getBoolean("locAlert", false)) {
                app.uiPreferences.edit().putBoolean("locAlert", true).apply();
                api.showErrorDialogFragment(activity, resultCode, 100);
            }
            return false;
        }
        return true;
    }

    public static boolean isLocationEnabled(Context context) {
        // From KITKAT the LOCATION_MODE setting is read. A missing setting leaves the mode at OFF,
        // so location is reported as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Older versions keep the allowed providers as a string, and a null or empty string
            // means location is off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

}
