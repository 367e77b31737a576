/*
 * Gathers Android platform checks: a persistent device id, tablet detection, Bluetooth, permission
 * and feature checks, network state, vibration, Wi-Fi security filtering and a layout helper.
 * getDeviceId is the only method that keeps state; it caches its result in a private
 * SharedPreferences file so later calls return the same id. The other methods are stateless
 * wrappers over Context services, Build.VERSION checks and their arguments.
 */
package com.zenbefen.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SystemHelper {

    @SuppressLint("ApplySharedPref")
    public static String getDeviceId(final Context context) {
        // Reads the cached id first; the fallback chain runs only when the id is missing or empty:
        // ANDROID_ID, then the advertising id, then a random UUID.
        SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String deviceId = sp.getString("deviceId", null);

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getAdvertisingId(context);

                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                }
            }
            // commit() writes synchronously, so the id is stored before it is returned and later
            // calls find it at the first lookup instead of generating a new UUID.
            context.getSharedPreferences("device_id", Context.MODE_PRIVATE)
                    .edit()
                    .putString("deviceId", deviceId)
                    .commit();
        }

        return deviceId;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(final Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // This one specific ANDROID_ID value is treated as absent, so getDeviceId moves on to the
        // advertising id.
        if ("9774d56d682e549c".equals(id)) {
            return null;
        }

        return id;
    }

    private static String getAdvertisingId(final Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo != null ? adInfo.getId() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isTablet(final Context context) {
        Configuration config = context.getResources().getConfiguration();
        int size = config.smallestScreenWidthDp;
        if (size >= 720) {
            // smallestScreenWidth is at least 720dp. This is a reliable determinant
            // of a tablet but not a phone.
            return true;
        } else if (size >= 600) {
            // Last indicator we have, the smallest screen width is at least 600dp but
            // less than 720dp. We assume a 7" tablet in this case rather than a large
            // phone.
            int screenLayoutSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                    screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        } else {
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    private static boolean isBluetoothEnabling(BluetoothAdapter bluetoothAdapter) {
        int state = bluetoothAdapter.getState();
        return state == BluetoothAdapter.STATE_ON ||
                state == BluetoothAdapter.STATE_TURNING_ON;
    }

    @SuppressLint("MissingPermission")
    public static boolean isBluetoothDeviceAvailable(Context context, String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) return false;

        // Without the BLUETOOTH permission the adapter is never touched and the answer is false.
        if (!hasBluetoothPermission(context)) return false;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Passes only for an adapter that exists, reports enabled, and is in STATE_ON or
        // STATE_TURNING_ON.
        if (bluetoothAdapter == null
                || !bluetoothAdapter.isEnabled()
                || !isBluetoothEnabling(bluetoothAdapter)) {
            return false;
        }

        // getRemoteDevice builds a device object from the address; a string that is not a valid
        // hardware address makes it throw IllegalArgumentException, which is not caught here.
        return bluetoothAdapter.getRemoteDevice(deviceAddress) != null;
    }

    public static boolean hasBluetoothPermission(Context context) {
        return hasPermission(context, Manifest.permission.BLUETOOTH);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean hasBleFeature(Context context) {
        return hasSystemFeature(context, PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean hasWebViewFeature(Context context) {
        // FEATURE_WEBVIEW only exists from API 20, so older releases are assumed to have a
        // WebView.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH
                || hasSystemFeature(context, PackageManager.FEATURE_WEBVIEW);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return true; //if can't get the service just say "network available"
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network, networkInfo is null and the result is false; a connection that
        // is still being set up counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @SuppressLint("MissingPermission")
    public static void vibrate(Context context) {
        if (hasPermission(context, Manifest.permission.VIBRATE)) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v == null) return;

            // VibrationEffect needs API 26, so older releases use the deprecated duration call;
            // both vibrate for 500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(500);
            }
        }
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasSystemFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /**
     * capabilities must not be null, since getWifiSecurityType calls contains on it.
     */
    public static boolean isOpenSecurity(String capabilities) {
        return "Open".equals(getWifiSecurityType(capabilities));
    }

    /**
     * Changes the given list in place through its iterator and keeps only open networks, so the
     * list must support removal.
     */
    public static void removeSecuredNetworks(List<ScanResult> scanResults) {
        Iterator<ScanResult> it = scanResults.iterator();
        while (it.hasNext()) {
            ScanResult scanResult = it.next();
            if (!"Open".equals(getWifiSecurityType(scanResult.capabilities))) {
                it.remove();
            }
        }
    }

    private static String getWifiSecurityType(String capabilities) {
        String[] securityModes = {"WEP", "WPA", "WPA2", "WPA-EAP", "IEEE8021X"};

        // Scans from the end so longer names win: "[WPA2-PSK-CCMP][ESS]" contains both "WPA" and
        // "WPA2" and returns "WPA2"; any match at all means the network is not open.
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (capabilities.contains(securityModes[i])) {
                return securityModes[i];
            }
        }

        return "Open";
    }

    /**
     * Calls requestLayout() unless the view is already in a layout pass.
     */
    public static void requestLayoutSafely(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // isInLayout exists only from API 18; a request made during a layout pass is skipped.
            if (!view.isInLayout()) {
                view.requestLayout();
            }
        } else {
            view.requestLayout();
        }
    }

    public static boolean is24GhzFrequency(int frequency) {
        // A single threshold: with frequencies in MHz, 2437 gives true and 5180 gives false, and
        // any value up to 2500, zero included, counts as 2.4 GHz.
        return frequency <= 2500;
    }
}
