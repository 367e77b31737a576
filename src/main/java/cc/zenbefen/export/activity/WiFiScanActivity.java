/*
 * Lists nearby Wi-Fi networks in sections and returns the SSID the user picks as the activity
 * result. Setup comes from intent extras built by the two factory methods, or from saved state
 * that uses the same keys. Each scan-results broadcast merges new access points into scanResults,
 * refreshes signal levels of known ones, records last-seen times and schedules the next scan 5 s
 * later. After 20 s, entries unseen for over 20 s are dropped. Pausing cancels pending scan and
 * empty checks.
 */
package cc.zenbefen.export.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.WifiApManager;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import cc.zenbefen.export.R;
import cc.zenbefen.export.widget.wifiscan.WifiScanAdapter;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WiFiScanActivity extends BaseActivity {

    private WifiManager wifiManager;

    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    private TextView emptyText;
    private WifiScanAdapter adapter;

    private MainThreadPoster handler;

    /**
     * Every access point shown. A BSSID already present is updated in place rather than added
     * again.
     */
    private final ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * Wall-clock time each BSSID was last seen, taken from its scan timestamp; used to prune stale
     * entries.
     */
    private final HashMap<String, DateTime> lastSeenTimes = new HashMap<>();

    private String title;
    private boolean openNetworkOnly;
    private boolean supportedNetworkOnly;
    private String notSupportedMessage;

    private String[] networkNames;

    private HashMap<String, String> networkIcons = new HashMap<>();

    /**
     * Uptime in ms of the first non-empty update. Zero means no such update has happened yet.
     */
    private long firstScanTime = 0;

    /**
     * Mode for picking any network while flagging unsupported ones. Clicking an unsupported entry
     * shows notSupportedMessage instead of returning.
     */
    static Intent createSupportedNetworkIntent(Context context, ArrayList<ScanResult> prescanList,
                                                      String title, String notSupportedMessage) {
        Intent intent = new Intent(context, WiFiScanActivity.class);
        intent.putExtra("prescan_results", prescanList);
        intent.putExtra("title", title);
        intent.putExtra("open_network_only", false);
        intent.putExtra("supported_network_only", true);
        intent.putExtra("not_supported", notSupportedMessage);
        return intent;
    }

    /**
     * Open-network mode. namePrefixes becomes the adapter's filter keywords and icons maps
     * prefixes to colour overrides. Unsupported entries can be chosen here because
     * supported_network_only is false.
     */
    static Intent createOpenNetworkIntent(Context context, ArrayList<ScanResult> prescanList,
                                                 String title, String[] namePrefixes, HashMap<String, String> icons) {
        Intent intent = new Intent(context, WiFiScanActivity.class);
        intent.putExtra("prescan_results", prescanList);
        intent.putExtra("title", title);
        intent.putExtra("open_network_only", true);
        intent.putExtra("supported_network_only", false);
        intent.putExtra("names", namePrefixes);
        intent.putExtra("icons", icons);
        return intent;
    }

    /**
     * Posted 10 s after a scan fails to start. It shows the empty prompt only if nothing arrived
     * in the meantime.
     */
    private final Runnable emptyScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter.isEmpty()) {
                showEmptyMessage(R.string.prompt_wifi_scan_empty);
            }
        }
    };

    /**
     * Starts the next scan. It is re-posted 5 s after each results broadcast, so scanning repeats
     * while the activity is resumed.
     */
    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (wifiManager == null) {
                return;
            }

            wifiManager.startScan();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        setContentView(R.layout.act_export_wifi_scan);

        initNavigation();

        handler = new MainThreadPoster();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Saved state takes precedence over intent extras. Both use the same keys, so a restore
        // after recreation runs through the same code.
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent().getExtras();
        }

        if (extras != null) {
            title = extras.getString("title");
            openNetworkOnly = extras.getBoolean("open_network_only", false);
            // Defaults to true when the key is absent, so unsupported networks are refused unless
            // a caller turns this off.
            supportedNetworkOnly = extras.getBoolean("supported_network_only", true);
            networkNames = extras.getStringArray("names");
            notSupportedMessage = extras.getString("not_supported");

            // Null in supported-network mode, where no icons extra is set; the loop below checks
            // for that.
            networkIcons = (HashMap<String, String>) extras.getSerializable("icons");

            scanResults.clear();

            ArrayList<ScanResult> prescanList = extras.getParcelableArrayList("prescan_results");
            if (prescanList != null) {
                scanResults.addAll(prescanList);
                // Seeds last-seen times for prescan entries so they can age out like scanned ones.
                for (ScanResult scanRes : scanResults) {
                    final DateTime dateTime = getScanDateTime(scanRes);
                    lastSeenTimes.put(scanRes.BSSID, dateTime);
                }
            }
        }

        if (TextUtils.isEmpty(title)) {
            setTitle(R.string.action_choose_device_network);
        } else {
            setTitle(title);
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.layout_coordinator);
        emptyText = (TextView) findViewById(R.id.text_empty_scan);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Open-network mode groups entries into device and other networks, with a generic icon and
        // per-prefix colours. The other mode groups them into 2.4 GHz and 5 GHz networks.
        if (openNetworkOnly) {
            adapter = new WifiScanAdapter(2,
                    getString(R.string.title_device_networks),
                    getString(R.string.title_other_networks),
                    R.drawable.icn_generic);

            if (networkIcons != null) {
                for (String prefix : networkIcons.keySet()) {
                    adapter.putColorOverride(prefix, networkIcons.get(prefix));
                }
            }
        } else {
            adapter = new WifiScanAdapter(0,
                    getString(R.string.title_2_4_ghz_networks),
                    getString(R.string.title_5_ghz_networks), -1);
        }

        adapter.setItemClickListener(new WifiScanAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(String ssid, boolean isSupported) {
                // When supportedNetworkOnly is false, every click returns the SSID. Otherwise an
                // unsupported click keeps the screen open and shows the message if one is set.
                if (isSupported || !supportedNetworkOnly) {
                    Intent data = new Intent();
                    data.putExtra("ssid", ssid);
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                } else if (!TextUtils.isEmpty(notSupportedMessage)) {
                    Snackbar.make(coordinatorLayout, notSupportedMessage, 0).show();
                }
            }
        });
        adapter.setFilterKeywords(networkNames);
        recyclerView.setAdapter(adapter);

        // A non-empty prescan list is shown at once, without the progress spinner.
        if (!scanResults.isEmpty()) {
            hideProgress();
            hideEmptyText();
            adapter.setResults(scanResults);
        }

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putBoolean("open_network_only", openNetworkOnly);
        outState.putBoolean("supported_network_only", supportedNetworkOnly);
        outState.putStringArray("names", networkNames);
        outState.putString("not_supported", notSupportedMessage);
        outState.putSerializable("icons", networkIcons);
        // The accumulated list is saved under the prescan key. After recreation it is restored as
        // a prescan, and its last-seen times are rebuilt from scan timestamps.
        outState.putParcelableArrayList("prescan_results", scanResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the device's hotspot is on, no scan is started and a prompt is shown instead.
        if (isWifiApEnabled()) {
            showEmptyMessage(R.string.prompt_wifi_ap);
        } else {
            // startScan returns false when the request is refused. The spinner appears only for an
            // empty list, and a refused scan on an empty list also gets the 10 s empty check.
            boolean startScan = wifiManager.startScan();
            if (adapter.isEmpty()) {
                applyTheme();
                if (!startScan) {
                    handler.postDelayed(emptyScanRunnable, 10000);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic scan loop and any pending empty check; onResume starts scanning
        // again.
        handler.removeCallbacks(emptyScanRunnable);
        handler.removeCallbacks(scanRunnable);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme appTheme = getAppTheme();
        ThemeManager tManager = ThemeManager.getInstance();

        ProvisioningStyle.WiFiScanScreenStyle scanScreenStyle = appTheme.provisioning.getWifiScanScreenStyle();

        int backColor = appTheme.parseColor(scanScreenStyle.getBackgroundColor());
        coordinatorLayout.setBackgroundColor(backColor);

        adapter.setThemeName(appTheme.getName());

        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        progressDrawable.setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        TextStyle style = appTheme.getTextStyle(scanScreenStyle.getEmptyTextStyle());
        tManager.applyTextStyle(emptyText, appTheme, style);
    }

    @Override
    protected void configureIntentFilter(IntentFilter filter) {
        super.configureIntentFilter(filter);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    }

    @Override
    protected void onUnhandledIntent(Intent intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {

            // Copied into a LinkedList so entries can be removed through the iterator.
            List<ScanResult> tempResults = new LinkedList<>(wifiManager.getScanResults());

            for (Iterator<ScanResult> iterator = tempResults.iterator(); iterator.hasNext(); ) {
                ScanResult scanRes = iterator.next();

                // Results with an empty SSID, such as hidden networks, are dropped.
                if (TextUtils.isEmpty(scanRes.SSID)) {
                    iterator.remove();
                } else {
                    final DateTime dateTime = getScanDateTime(scanRes);
                    lastSeenTimes.put(scanRes.BSSID, dateTime);
                    //updating levels
                    for (ScanResult existingRes : scanResults) {
                        if (TextUtils.equals(scanRes.BSSID, existingRes.BSSID)) {
                            existingRes.level = scanRes.level;
                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            updateScanResults(tempResults);

            // This post is what keeps scanning going: the next scan starts in 5 s.
            handler.postDelayed(scanRunnable, 5000);
        } else {
            super.onUnhandledIntent(intent);
        }
    }

    private void applyTheme() {
        hideEmptyText();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void hideEmptyText() {
        emptyText.setVisibility(View.INVISIBLE);
    }

    private void showEmptyMessage(int resId) {
        hideProgress();
        emptyText.setText(resId);
        emptyText.setVisibility(View.VISIBLE);
    }

    private boolean isWifiApEnabled() {
        WifiApManager hotspot = new WifiApManager(wifiManager);
        boolean result = hotspot.isWifiApEnabled();
        hotspot.release();
        return result;
    }

    /**
     * ScanResult.timestamp is in microseconds since boot, so dividing it by 1000 and subtracting
     * it from elapsedRealtime gives the result's age in ms. Example: an elapsedRealtime of 100000
     * ms and a timestamp of 95000000 µs give an age of 5000 ms, so the network was seen 5 s before
     * now.
     */
    private static DateTime getScanDateTime(ScanResult res) {
        long calculatedResultTimeMillis = SystemClock.elapsedRealtime() - (res.timestamp / 1000L);
        return DateTime.now().minus(calculatedResultTimeMillis);
    }

    private void updateScanResults(List<ScanResult> tempResults) {
        // In open-network mode, secured networks are removed before the list is checked or merged.
        if (openNetworkOnly) {
            SystemHelper.removeSecuredNetworks(tempResults);
        }

        // When both lists are empty, nothing has been found at all: the mode's empty prompt is
        // shown and the adapter is cleared.
        if (tempResults.isEmpty() && scanResults.isEmpty()) {
            showEmptyMessage(openNetworkOnly
                    ? R.string.prompt_provisioning_wifi_scan_empty : R.string.prompt_wifi_scan_empty);
            adapter.clearResults();
        } else {
            hideProgress();
            hideEmptyText();
            scanResults.addAll(tempResults);
            // The adapter receives only the newly found entries, not the whole list.
            adapter.setResults(tempResults);

            // The first update starts a 20 s clock, and pruning runs only on later updates.
            // Example: with a first update at uptime 1000 ms, an update at 22000 ms passes the
            // check because 21000 > 20000.
            if (firstScanTime == 0) {
                firstScanTime = SystemClock.uptimeMillis();
            } else if (SystemClock.uptimeMillis() - firstScanTime > 20000) {
                if (!lastSeenTimes.isEmpty()) {
                    final DateTime nowDate = DateTime.now();
                    for (Iterator<ScanResult> iterator = scanResults.iterator(); iterator.hasNext(); ) {
                        ScanResult scanRes = iterator.next();

                        final DateTime lastSeenTime = lastSeenTimes.get(scanRes.BSSID);
                        if (lastSeenTime != null) {
                            long diff = nowDate.getMillis() - lastSeenTime.getMillis();
                            // An entry last seen more than 20 s ago, for example 25000 ms, leaves
                            // the map, the list and the adapter. An entry with no recorded time is
                            // kept.
                            if (diff > 20000) {
                                lastSeenTimes.remove(scanRes.BSSID);
                                iterator.remove();
                                adapter.removeResult(scanRes);
                            }
                        }
                    }
                }
            }
        }
    }

}
