/*
 * Turns platform scan results into small snapshots holding SSID, BSSID, frequency, capability
 * string and a signal level in buckets 0 to 9; fromScanResults builds them and drops unusable or
 * repeated access points.
 */
package cc.zenbefen.export.widget.wifiscan;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zenbefen.android.util.SystemHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Wrapper class for network represented by {@link android.net.wifi.ScanResult}.
 *
 */
final class WifiNetwork {

    final String bssid;
    final String ssid;

    private final int frequency;
    private final String capabilities;

    final int signalLevel;

    private WifiNetwork(ScanResult result) {
        this.ssid = result.SSID;
        this.bssid = result.BSSID;
        this.frequency = result.frequency;
        this.capabilities = result.capabilities;
        // calculateSignalLevel with 10 buckets gives values 0 to 9, the range the item holder's
        // icon thresholds expect.
        this.signalLevel = WifiManager.calculateSignalLevel(result.level, 10);
    }

    static ArrayList<WifiNetwork> fromScanResults(List<ScanResult> results) {
        ArrayList<WifiNetwork> wifiNetworks = new ArrayList<>(results.size());

        HashSet<String> addedNetworks = new HashSet<>();

        for (ScanResult result : results) {
            String bssid = result.BSSID;
            // The first result for each BSSID wins, so input order decides which copy is kept;
            // empty or null BSSIDs are skipped.
            if (!addedNetworks.contains(bssid) && !TextUtils.isEmpty(bssid)) {
                addedNetworks.add(bssid);
                wifiNetworks.add(new WifiNetwork(result));
            }
        }

        return wifiNetworks;
    }

    boolean isFiveGhz() {
        // A threshold of 2500 MHz separates the bands; for example, 5180 MHz counts as 5 GHz and
        // 2437 MHz does not.
        return frequency > 2500;
    }

    boolean isSecure() {
        return SystemHelper.isOpenSecurity(capabilities);
    }
}
