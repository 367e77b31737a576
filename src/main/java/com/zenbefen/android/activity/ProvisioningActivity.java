/*
 * Drives the phone side of Wi-Fi provisioning for a board. The phone records the network it is on,
 * joins the board's open access point and fetches board info over HTTP from the DHCP gateway. It
 * then posts the Wi-Fi name, password, device token and server host, switches back to the base
 * Wi-Fi or mobile data, and polls the server's device list until the device is online. Subclasses
 * supply the stage checks and UI callbacks. Retrofit results come back as EventBus events that
 * BusSubscriber handles on the main thread while the activity is resumed. Timed steps are
 * Runnables on a MainThreadPoster that cancelTasks clears on pause.
 */
package com.zenbefen.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.http.ProvisioningClient;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.communication.transport.http.response.ConfigResponse;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.MessageDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.response.DeviceOnlineResponse;
import com.zenbefen.android.util.SystemHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract base for provisioning screens. It implements PositiveListener so that the positive
 * buttons of the dialogs tagged "loc" and "ble_loc_perm" come back through onPositive.
 */
public abstract class ProvisioningActivity extends BaseActivity implements AlertDialogFragment.PositiveListener {

    final protected Logger log = LoggerFactory.getLogger("WiFiProvisioning");

    /**
     * Taken from the intent, then replaced by the token of the matching device in the
     * application's project if one exists; it is sent to the board in the config request.
     */
    protected String deviceToken;
    /**
     * Defaults to 0 when read from the intent but to -1 when restored from a saved bundle.
     */
    protected int deviceId = 0;
    protected int projectId = -1;
    /**
     * Set once the device is reported online; finishWithResult uses it to choose between RESULT_OK
     * and RESULT_CANCELED.
     */
    protected boolean success = false;

    protected WifiManager wifiManager;
    protected ConnectivityManager connectivityManager;

    /**
     * Unquoted SSID of the board's access point. connectToHardwareWiFi wraps it in quotes, and
     * checkSsidTask compares it against stripQuotes of the current SSID.
     */
    protected String hardwareSsid;
    /**
     * Network whose credentials are sent to the board; applyTheme leaves it null when the SSID is
     * unknown or, on Lollipop and later, not on a 2.4 GHz frequency.
     */
    protected String wifiSsid;
    /**
     * SSID exactly as WifiInfo reports it, which may include quotes, so it can be compared
     * directly with WifiConfiguration.SSID and later getSSID values.
     */
    protected String baseSsid;
    protected String wifiPassword;
    /**
     * Network id of the base network when it was recorded; -1 lets any saved configuration with
     * the base SSID match.
     */
    protected int networkId = -1;

    protected BoardInfo boardInfo;
    /**
     * Guards against a second HTTP request while one is in flight; the BusSubscriber handlers and
     * resetState clear them.
     */
    protected boolean configInProgress = false;
    protected boolean boardInfoInProgress = false;
    protected boolean deviceProvisioned = false;

    /**
     * Scan results collected so far; onUnhandledIntent also uses them to drop networks already
     * seen from each new scan.
     */
    protected ArrayList<ScanResult> scanResults = new ArrayList<>();

    /**
     * Built lazily against the current gateway and dropped in cancelTasks, so the next request
     * resolves the gateway again.
     */
    private ProvisioningClient provisioningClient;
    private Call<ConfigResponse> configCall;
    private Call<BoardInfo> boardInfoCall;
    private Call<Boolean> reachableCall;
    private com.zenbefen.android.util.MainThreadPoster handler;

    /**
     * Config failures that are not 404; the second one is treated as if the config was accepted.
     */
    private int configRetries = 0;
    /**
     * Number of GET_DEVICES requests sent; notFoundTask stops polling at 20.
     */
    private int connectAttempts = 0;
    private int boardInfoRetries = 0;
    private int scanRequests = 0;
    /**
     * Time the config was treated as done; 0 means none, and onResume uses it to reschedule the 60
     * s connection check.
     */
    private long lastConfigTime = 0;
    /**
     * Start of the current attempt to join the board network; checkSsidTask gives up 60 s after
     * it.
     */
    private long connectStartTime;

    /**
     * Removes every double quote, such as the quotes Android puts around SSIDs; for example
     * "\"Home\"" becomes Home, and null becomes an empty string.
     */
    protected static String stripQuotes(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\"", "");
    }

    /**
     * DhcpInfo keeps an IPv4 address with the first octet in the lowest byte, so the bytes are
     * printed from low to high: 0x0104A8C0 gives 192.168.4.1.
     */
    protected static String intToIp(int i) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                (i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff), (i >> 24 & 0xff));
    }

    /**
     * True for every supplicant state from AUTHENTICATING through COMPLETED, so a link that is
     * still handshaking counts as connecting. DISCONNECTED, SCANNING and the other states give
     * false.
     */
    public static boolean isConnectingState(SupplicantState supplicantState) {
        switch (supplicantState) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case COMPLETED: {
                return true;
            }
        }

        return false;
    }

    /**
     * On recreation, state comes only from the saved bundle and the intent is ignored. On first
     * creation it comes from the intent and the application's project, and the current network is
     * then recorded as the base.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before any Runnable is posted; every timed task in this class
        // goes through it.
        handler = new com.zenbefen.android.util.MainThreadPoster();

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId", -1);
            deviceId = savedInstanceState.getInt("deviceId", -1);
            baseSsid = savedInstanceState.getString("baseSsid");
            hardwareSsid = savedInstanceState.getString("hardwareSsid");
            wifiSsid = savedInstanceState.getString("wifiSsid");

            boardInfo = (BoardInfo) savedInstanceState.getParcelable("hardwareInfo");
            deviceToken = savedInstanceState.getString("deviceToken");
            deviceProvisioned = savedInstanceState.getBoolean("deviceProvisioned");
            success = savedInstanceState.getBoolean("success");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                projectId = intent.getIntExtra("projectId", -1);
                deviceId = intent.getIntExtra("deviceId", 0);
                deviceToken = intent.getStringExtra("deviceToken");
            }

            // The stored device wins over the intent for the token; deviceProvisioned reflects its
            // isConnected(true) state.
            ZenbefenApplication app = (ZenbefenApplication) getApplication();
            Project project = app.getProject(projectId);
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                deviceToken = device.getToken();
                deviceProvisioned = device.isConnected(true);
            }

            // Runs only on first creation, before the phone is moved to the board network, so the
            // network the user started on becomes the one to return to.
            applyTheme();
        }
    }

    /**
     * Records the current Wi-Fi as the base network. wifiSsid is null when Android reports
     * "<unknown ssid>" or, from Lollipop on where the frequency can be read, when the network is
     * not 2.4 GHz. Before Lollipop any known SSID is accepted.
     */
    private void applyTheme() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {
            return;
        }

        String ssid = wifiInfo.getSSID();
        baseSsid = ssid;
        networkId = wifiInfo.getNetworkId();

        if ("<unknown ssid>".equals(ssid)) {
            wifiSsid = null;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!SystemHelper.is24GhzFrequency(wifiInfo.getFrequency())) {
                    wifiSsid = null;
                } else {
                    wifiSsid = ssid;
                }
            } else {
                wifiSsid = ssid;
            }
        }
    }

    /**
     * Keeps every result. While the board SSID is still unknown it asks for a new scan, up to 5
     * times: scanRequests 0 through 4 each trigger a scan, and from 5 on scans stop while the
     * count keeps rising. resetScanCount and rescanWifi set it back to 0.
     */
    protected void onScanResults(ArrayList<ScanResult> scanResults) {
        this.scanResults.addAll(scanResults);
        if (hardwareSsid == null) {
            if (scanRequests < 5) {
                wifiManager.startScan();
            }
            scanRequests++;
        }
    }

    /**
     * Keys written here must match those read in onCreate; boardInfo is stored under
     * "hardwareInfo".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);

        outState.putString("baseSsid", baseSsid);
        outState.putString("hardwareSsid", hardwareSsid);
        outState.putString("wifiSsid", wifiSsid);

        outState.putString("deviceToken", deviceToken);
        outState.putParcelable("hardwareInfo", boardInfo);
        outState.putBoolean("deviceProvisioned", deviceProvisioned);
        outState.putBoolean("success", success);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus bus = EventBus.getDefault();
        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!bus.isRegistered(busSubscriber)) {
            bus.register(busSubscriber);
        }

        // A non-zero lastConfigTime means a config was sent. onPause runs cancelTasks, which also
        // passes pollConnectionTask to handler.removeCallbacks, so it is handed back here with the time that is
        // left. For a config sent at t and a resume at t+45 s, diff is 15000. For a resume at t+70
        // s, diff is negative and no delay is given.
        if (lastConfigTime > 0) {
            // time left until the connection check scheduled after the config was sent
            long diff = (lastConfigTime + 60 * 1000) - System.currentTimeMillis();
            if (diff < 0) {
                handler.post(pollConnectionTask);
            } else {
                handler.postDelayed(pollConnectionTask, diff);
            }
        }
    }

    /**
     * Scan results go to the scan path in onUnhandledIntent, and the three state broadcasts lead
     * to onWifiConnectionChanged.
     */
    @Override
    protected void configureIntentFilter(IntentFilter filter) {
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    }

    /**
     * Accepts a board only when it reports a non-empty hardware version; the caller has already
     * excluded a null board info.
     */
    protected boolean verifyBoardInfo(BoardInfo boardInfo) {
        log.debug("verifyBoardInfo: boardInfo={}", boardInfo);
        return !TextUtils.isEmpty(boardInfo.getHardwareVersion());
    }

    /**
     * On Marshmallow and later, scan results are skipped unless at least one location permission
     * is held. For each stored result, the first new result whose SSID contains the stored SSID is
     * removed, so onScanResults gets only networks not collected before. A stored "Board" also
     * removes "Board-2", because the match is by containment.
     */
    @Override
    protected void onUnhandledIntent(Intent intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                if (coarse && fine) {
                    return;
                }
            }

            List<ScanResult> results = wifiManager.getScanResults();
            for (ScanResult bleResult : scanResults) {
                Iterator<ScanResult> iter = results.iterator();
                while (iter.hasNext()) {
                    ScanResult scanResult = iter.next();
                    if (scanResult.SSID.contains(bleResult.SSID)) {
                        iter.remove();
                        break;
                    }
                }
            }

            onScanResults(results != null ? new ArrayList<>(results) : new ArrayList<ScanResult>());
        } else {
            // Network state and supplicant broadcasts all trigger the same connection check.
            onWifiConnectionChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering before cancelTasks means any result posted by the cancelled calls finds no
        // subscriber and is dropped.
        EventBus.getDefault().unregister(busSubscriber);

        cancelTasks();
    }

    /**
     * Removes all six scheduled Runnables and cancels the in-flight calls. Removing a Runnable
     * that is not posted has no effect, so this can run in any state.
     */
    protected void cancelTasks() {
        handler.removeCallbacks(pollConnectionTask);
        handler.removeCallbacks(checkSsidTask);
        handler.removeCallbacks(connectWifiTask);
        handler.removeCallbacks(notFoundTask);
        handler.removeCallbacks(retryBoardInfoTask);
        handler.removeCallbacks(connectTimeoutTask);

        if (reachableCall != null) {
            reachableCall.cancel();
            reachableCall = null;
        }

        if (configCall != null) {
            configCall.cancel();
            configCall = null;
        }

        if (boardInfoCall != null) {
            boardInfoCall.cancel();
            boardInfoCall = null;
        }
        provisioningClient = null;
    }

    /**
     * Does nothing unless the subclass reports the screen active. Socket-level responses with a
     * retryable code ask CommunicationService to reconnect. A DeviceOnlineResponse for this
     * project and device finishes provisioning when the project is not loaded or contains the
     * device, and in every such case refreshes the device list. Replies to LOAD_GZIPPED_PROFILE or
     * GET_DEVICES finish provisioning when the device's status is ONLINE; otherwise they schedule
     * another poll after 4 s.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        if (!isActive()) {
            return;
        }

        byte commandId = response.getActionId();
        if (response.getMessageId() == ServerResponse.ACTION_SOCKET) {
            if (isRetryableError(response.getCode())) {
                Intent intent = new Intent(this, CommunicationService.class);
                intent.setAction("com.zenbefen.android.service.RECONNECT");
                startService(intent);
            }
        } else if (response instanceof DeviceOnlineResponse) {
            DeviceOnlineResponse deviceOnlineResponse = (DeviceOnlineResponse) response;
            if (deviceOnlineResponse.getProjectId() == this.projectId
                    && deviceOnlineResponse.getDeviceId() == this.deviceId) {
                ZenbefenApplication app = getZenbefenApplication();
                Project project = app.getProject(this.projectId);
                if (project == null || project.containsDevice(this.deviceId)) {
                    success = true;
                    onDeviceOnline();
                    onProvisioningDone();
                }

                sendServerAction(new GetDevicesAction(projectId));
            }
        } else {
            if (commandId == Action.LOAD_GZIPPED_PROFILE || commandId == Action.GET_DEVICES) {
                ZenbefenApplication app = getZenbefenApplication();
                Project project = app.getProject(projectId);
                if (project != null && project.containsDevice(deviceId)) {
                    Device device = project.getDevice(deviceId);
                    if (device.getStatus() == Status.ONLINE) {
                        success = true;
                        onDeviceOnline();
                        onProvisioningDone();
                    } else {
                        scheduleNotFound();
                    }
                } else {
                    scheduleNotFound();
                }
            }
        }
    }

    /**
     * Re-reads the current network only when no base SSID has been recorded, for example when
     * getConnectionInfo returned null in onCreate.
     */
    protected void refreshSsidIfMissing() {
        if (baseSsid == null) {
            applyTheme();
        }
    }

    /**
     * 100 is the request code passed by checkLocationPermission and onPositive. Those calls list
     * the two permissions in opposite orders, so either slot being granted counts, and a new scan
     * round is started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    resetScanCount();
                    wifiManager.startScan();
                    refreshSsidIfMissing();
                }
            }
        }
    }

    /**
     * 200 is the code used when opening the location settings from onPositive. The result code is
     * not used; location providers are checked again instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (isLocationEnabled()) {
                onLocationEnabled();
            }
        }
    }

    /**
     * Any earlier dialog with the same tag is removed in the same transaction, so only one message
     * dialog is shown.
     */
    protected void showMessageDialog(String message) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("message_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        MessageDialogFragment.newInstance(message).show(ft, "message_dialog");
    }

    /**
     * First removes the saved configuration of the board network, then restricts Wi-Fi to the base
     * network.
     */
    protected void prepareNetworks() {
        removeBaseNetwork();
        disconnectOtherNetworks();
    }

    protected void resetScanCount() {
        this.scanRequests = 0;
    }

    /**
     * Turns Wi-Fi on and clears the retry counters, the in-progress flags and lastConfigTime, so
     * onResume will not reschedule a connection check. scanRequests is left alone; resetScanCount
     * handles it.
     */
    protected void resetState() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        this.configRetries = 0;
        this.boardInfoRetries = 0;
        this.connectAttempts = 0;
        this.lastConfigTime = 0;
        this.boardInfoInProgress = false;
        this.configInProgress = false;
    }

    /**
     * Checks if Location Permission granted: Marshmallow specific
     *
     * @return true - if permission need to be requests, false - permission granted
     */
    protected boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        if (coarse && fine) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                showLocationPermissionDialog();
            }
            return true;
        }

        return false;
    }

    /**
     * Unlike onScanResults, it starts a scan even when scanRequests has already reached its limit.
     */
    protected void rescanWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        scanRequests = 0;
        wifiManager.startScan();
    }

    /**
     * Replaces any earlier permission dialog with the same tag; its positive button is handled in
     * onPositive under "ble_loc_perm".
     */
    protected void showLocationPermissionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("ble_loc_perm");
        FragmentTransaction ft = fm.beginTransaction();
        if (dialog != null) {
            ft.remove(dialog);
        }
        AlertDialogFragment.newInstanceWithPositiveText("ble_loc_perm",
                getString(R.string.prompt_provisioning_perms), R.string.action_grant_permission).show(ft, "ble_loc_perm");
    }

    /**
     * "loc" opens the system location settings with request code 200; "ble_loc_perm" asks for both
     * location permissions with request code 100.
     */
    @Override
    public void onPositive(String tag) {
        if (TextUtils.equals(tag, "loc")) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 200);
        } else if (TextUtils.equals(tag, "ble_loc_perm")) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        }
    }

    /**
     * Stops at the first gate that fails: missing permission, then, on Marshmallow and later,
     * location turned off. Otherwise it hands the subclass a copy of the collected scans, so later
     * scans do not change the list it works on.
     */
    protected void startProvisioning(String password, boolean isWifiFound) {
        if (checkLocationPermission()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationEnabled()) {
                showLocationDialog();
                return;
            }
        }
        startProvisioningWithScans(password, isWifiFound, new ArrayList<>(scanResults));
    }

    private void showLocationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("loc");
        FragmentTransaction ft = fm.beginTransaction();
        if (dialog != null) {
            ft.remove(dialog);
        }
        AlertDialogFragment.newInstanceWithMessage("loc",
                getString(R.string.alert_wifi_location_enable)).show(ft, "loc");
    }

    /**
     * Counts location as enabled when either the GPS or the network provider is on.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return false;
    }

    /**
     * On Lollipop and later, any connected mobile network counts, even if it is not the active
     * one; earlier versions check only the active network. With none, connectWifiTask runs again
     * after 20 s. That task can come back here, so the check repeats every 20 s until a network
     * appears or cancelTasks runs.
     */
    protected void connectToMobileNetwork() {
        log.debug("connectToNetworkMobile");
        boolean connected = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null
                            && networkInfo.isConnected()
                            && ConnectivityManager.TYPE_MOBILE == networkInfo.getType()) {
                        connected = true;
                        break;
                    }
                }
            }
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = (networkInfo != null && networkInfo.isConnected()
                    && ConnectivityManager.TYPE_MOBILE == networkInfo.getType());
        }

        if (connected) {
            this.onNetworkReady();
            this.requestDevices();
        } else {
            handler.postDelayed(connectWifiTask, 20 * 1000);
        }
    }

    /**
     * Does nothing if the phone is already on, or connecting to, the base network. Otherwise every
     * other saved network is disabled and the base one is enabled with disableOthers set. When
     * several configurations match, the last one in the list is chosen.
     */
    protected void disconnectOtherNetworks() {
        if (baseSsid == null) {
            return;
        }
        int netId = -1;

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && TextUtils.equals(info.getSSID(), baseSsid) && isConnectingState(info.getSupplicantState())) {
                return;
            }

            for (WifiConfiguration config : configuredNetworks) {

                if (TextUtils.equals(config.SSID, baseSsid) && (networkId == -1 || networkId == config.networkId)) {
                    netId = config.networkId;
                } else {
                    wifiManager.disableNetwork(config.networkId);
                }
            }
        }

        if (netId != -1) {
            wifiManager.enableNetwork(netId, true);
        }
    }

    /**
     * Uses the same matching as disconnectOtherNetworks. Unlike it, this method forces a
     * disconnect, enable and reconnect, then checks again after 20 s; that later run returns early
     * once the base network is in a connecting state. It falls back to mobile data when no base
     * SSID is known or no saved configuration matches.
     */
    protected void connectToWifiNetwork() {
        log.debug("connectToNetworkWiFi");

        if (baseSsid == null) {
            connectToMobileNetwork();
            return;
        }

        int netId = -1;

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && TextUtils.equals(info.getSSID(), baseSsid) && isConnectingState(info.getSupplicantState())) {
                return;
            }

            for (WifiConfiguration config : configuredNetworks) {

                if (TextUtils.equals(config.SSID, baseSsid) && (networkId == -1 || networkId == config.networkId)) {
                    netId = config.networkId;
                } else {
                    wifiManager.disableNetwork(config.networkId);
                }
            }
        }

        log.debug("connectToNetworkWiFi: networkId={}", netId);

        if (netId == -1) {
            connectToMobileNetwork();
        } else {
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
            handler.postDelayed(connectWifiTask, 20 * 1000);
        }
    }


    /**
     * Matching is by containment, which also works on the quoted SSID; only the first matching
     * configuration is removed.
     */
    protected void removeBaseNetwork() {
        if (hardwareSsid == null) {
            return;
        }

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return;
        }

        for (WifiConfiguration config : configuredNetworks) {
            if (config.SSID != null && config.SSID.contains(hardwareSsid)) {
                wifiManager.removeNetwork(config.networkId);
                break;
            }
        }
    }

    /**
     * Looks for a saved configuration with the exact quoted board SSID and disables all others.
     * With none, it adds an open network with no key management. While joining, two timers run:
     * connectTimeoutTask at 15 s and checkSsidTask at 30 s. If the phone is already on the board
     * network and connected, board info is requested at once and both timers are cancelled. If it
     * is on that network but not yet connected, nothing is scheduled and the next Wi-Fi broadcast
     * decides.
     */
    protected void connectToHardwareWiFi() {
        log.debug("connectToHardwareWiFi");

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        String ssidQuot = String.format("\"%s\"", hardwareSsid);

        int netId = -1;
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (TextUtils.equals(config.SSID, ssidQuot)) {
                    netId = config.networkId;
                } else {
                    wifiManager.disableNetwork(config.networkId);
                }
            }
        }

        log.debug("connectToHardwareWiFi: networkId={}", netId);

        if (netId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssidQuot;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            int newNetId = wifiManager.addNetwork(config);
            if (newNetId == -1) {
                // addNetwork returns -1 when the configuration is refused, so there is nothing to
                // connect to.
                showErrorDialog(getString(R.string.error_provisioning_not_found), getString(R.string.prompt_device_not_found));
            } else {
                wifiManager.enableNetwork(newNetId, true);
                connectStartTime = System.currentTimeMillis();
                handler.postDelayed(checkSsidTask, 30 * 1000);
                handler.postDelayed(connectTimeoutTask, 15 * 1000);
            }
        } else {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getNetworkId() == netId) {
                NetworkInfo networkInfo = getWifiNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    this.requestBoardInfo();
                    handler.removeCallbacks(checkSsidTask);
                    handler.removeCallbacks(connectTimeoutTask);
                }
            } else {
                wifiManager.enableNetwork(netId, true);
                connectStartTime = System.currentTimeMillis();
                handler.postDelayed(checkSsidTask, 30 * 1000);
                handler.postDelayed(connectTimeoutTask, 15 * 1000);
            }
        }
    }

    /**
     * Addresses HTTP requests to the DHCP gateway of the current Wi-Fi, which is the board while
     * the phone is on the board's network.
     */
    private String gatewayAddress() {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        return intToIp(dhcp.gateway);
    }

    /**
     * Allows one request at a time. Retrofit gives a null body for a non-success status, so such a
     * response and a transport failure both post a null BoardInfoResult, which the subscriber
     * retries.
     */
    protected void requestBoardInfo() {
        if (boardInfoInProgress) {
            return;
        }

        this.boardInfoInProgress = true;

        ZenbefenApplication app = (ZenbefenApplication) getApplication();

        if (provisioningClient == null) {
            provisioningClient = ProvisioningClient.create(app, gatewayAddress());
        }

        boardInfoCall = provisioningClient.getBoardInfo();
        boardInfoCall.enqueue(new Callback<BoardInfo>() {
            @Override
            public void onResponse(Call<BoardInfo> call, Response<BoardInfo> response) {
                EventBus.getDefault().post(new BoardInfoResult(response.body()));
            }

            @Override
            public void onFailure(Call<BoardInfo> call, Throwable t) {
                EventBus.getDefault().post(new BoardInfoResult(null));
            }
        });
    }

    /**
     * Sends the unquoted Wi-Fi name, the password, the device token and the server host and port.
     * The HTTP status is forwarded, and a transport failure is reported as -1, which the
     * subscriber handles as a retryable failure.
     */
    protected void requestConfig(final String pass) {
        if (configInProgress) {
            return;
        }

        this.configInProgress = true;

        ZenbefenApplication app = (ZenbefenApplication) getApplication();

        if (provisioningClient == null) {
            provisioningClient = ProvisioningClient.create(app, gatewayAddress());
        }

        ServerHolder serverHolder = app.cloudService.getServerHolder();

        configCall = provisioningClient.postConfig(stripQuotes(wifiSsid), pass, deviceToken, serverHolder.host, getProvisioningPort());
        configCall.enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                EventBus.getDefault().post(new ConfigResult(response.code()));
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                EventBus.getDefault().post(new ConfigResult(-1));
            }
        });
    }

    /**
     * Passed to postConfig next to the server host; subclasses can override the default of 80.
     */
    protected String getProvisioningPort() {
        return String.valueOf(80);
    }

    /**
     * Before Lollipop the legacy TYPE_WIFI lookup is used; from Lollipop on, null means no Wi-Fi
     * network exists at all.
     */
    private NetworkInfo getWifiNetworkInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network wifiNetwork = null;
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    //take very first Wi-Fi we see
                    wifiNetwork = network;
                    break;
                }
            }

            if (wifiNetwork == null) {
                return null;
            } else {
                return connectivityManager.getNetworkInfo(wifiNetwork);
            }
        } else {
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
    }

    /**
     * Stores the verified board info and sends the config with the current wifiPassword.
     */
    protected void onBoardInfoReceived(BoardInfo boardInfo) {
        this.boardInfo = boardInfo;
        this.requestConfig(wifiPassword);
    }

    /**
     * Acts only once Wi-Fi is connected and has an SSID. In the board-info stage, reaching the
     * board network cancels the join timers and notifies the subclass; any other network triggers
     * another join. In the config stage, reaching the board network requests board info, which
     * leads on to the config. While the device is connecting, the 60 s check is cancelled, and
     * only the first device request is sent here; notFoundTask sends the later ones.
     */
    private void onWifiConnectionChanged() {
        NetworkInfo networkInfo = getWifiNetworkInfo();
        if (networkInfo == null) {
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        String currentSsid = wifiInfo.getSSID();
        log.debug("onWiFiConnectionChanged: wifiInfo={} networkInfo={}", wifiInfo, networkInfo);

        if (currentSsid == null || !networkInfo.isConnected()) {
            return;
        }

        if (isBoardInfoStage()) {
            if (hardwareSsid != null && (currentSsid.contains(hardwareSsid) || currentSsid.equals(hardwareSsid))) {
                handler.removeCallbacks(checkSsidTask);
                handler.removeCallbacks(connectTimeoutTask);
                onHardwareNetworkFound();
            } else {
                connectToHardwareWiFi();
            }
        } else if (isConfigStage()) {
            if (hardwareSsid != null && (currentSsid.contains(hardwareSsid) || currentSsid.equals(hardwareSsid))) {
                this.requestBoardInfo();
                handler.removeCallbacks(checkSsidTask);
                handler.removeCallbacks(connectTimeoutTask);
            }
        } else if (isDeviceConnecting()) {
            handler.removeCallbacks(pollConnectionTask);
            onNetworkReady();
            if (connectAttempts == 0) {
                this.requestDevices();
            }
        }
    }

    /**
     * Every call counts toward the limit of 20 that notFoundTask enforces.
     */
    protected void requestDevices() {
        connectAttempts++;
        sendServerAction(new GetDevicesAction(this.projectId));
    }

    /**
     * Polls again 4 s after each reply that does not show the device online, so 20 attempts take
     * at least about 80 s.
     */
    private void scheduleNotFound() {
        if (!isActive()) {
            return;
        }
        handler.postDelayed(notFoundTask, 4 * 1000);
    }

    /**
     * A successful result also carries the board info under "hardwareInfo"; both intents return
     * the project and device ids.
     */
    protected void finishWithResult() {
        if (success) {
            setResult(RESULT_OK, createResultIntent());
        } else {
            setResult(RESULT_CANCELED, createCanceledResultIntent());
        }
        finish();
    }

    protected Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("hardwareInfo", boardInfo);
        return intent;
    }

    protected Intent createCanceledResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    protected abstract boolean isDeviceConnecting();

    protected abstract void onNetworkReady();

    protected abstract void onHardwareNetworkFound();

    /**
     * Hook called by connectTimeoutTask just before it joins the board network again; empty by
     * default.
     */
    protected void onBeforeConnect() {

    }

    protected abstract void onDeviceOnline();

    protected abstract void showErrorDialog(String title, String message);

    protected abstract void startProvisioningWithScans(String password, boolean isWifiFound,
                                                       ArrayList<ScanResult> scanResults);

    protected abstract void onConfigDone();

    protected abstract void onLocationEnabled();

    @Override
    protected void showConnectProgress() {
    }

    protected abstract void onProvisioningDone();

    protected abstract boolean isBoardInfoStage();

    protected abstract boolean isConfigStage();

    protected abstract boolean isActive();

    /**
     * Runs 30 s after a join starts. While there is no connection info or SSID, it checks again
     * every second until 60 s have passed since connectStartTime, then shows the connect-failed
     * error. With an SSID, an exact match with the board SSID after quotes are stripped counts as
     * found; any other network is an error.
     */
    private final Runnable checkSsidTask = new Runnable() {
        @Override
        public void run() {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                if (System.currentTimeMillis() - connectStartTime > 60 * 1000) {
                    showErrorDialog(getString(R.string.error_provisioning_connect_failed), getString(R.string.prompt_device_check));
                } else {
                    handler.postDelayed(checkSsidTask, 1000);
                }
                return;
            }

            String ssid = info.getSSID();
            if (ssid == null) {
                if (System.currentTimeMillis() - connectStartTime > 60 * 1000) {
                    showErrorDialog(getString(R.string.error_provisioning_connect_failed), getString(R.string.prompt_device_check));
                } else {
                    handler.postDelayed(checkSsidTask, 1000);
                }
                return;
            }

            if (!stripQuotes(ssid).equals(hardwareSsid)) {
                showErrorDialog(getString(R.string.error_provisioning_connect_failed), getString(R.string.prompt_device_check));
            } else {
                onHardwareNetworkFound();
            }
        }
    };

    /**
     * Posted 20 s ahead by both connect methods; it repeats the Wi-Fi attempt, which may fall back
     * to mobile data.
     */
    private final Runnable connectWifiTask = new Runnable() {
        @Override
        public void run() {
            connectToWifiNetwork();
        }
    };

    /**
     * Runs 60 s after the config step. It waits one second at a time for connection info and an
     * SSID. A known base SSID that differs from the current one is an error. Otherwise a
     * connecting supplicant state marks the network ready and starts the device requests, and any
     * other state is an error.
     */
    private final Runnable pollConnectionTask = new Runnable() {
        @Override
        public void run() {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                handler.postDelayed(pollConnectionTask, 1000);
                return;
            }

            String currentSsid = info.getSSID();
            if (currentSsid == null) {
                handler.postDelayed(pollConnectionTask, 1000);
                return;
            }

            if (baseSsid != null && !currentSsid.equals(baseSsid)) {
                showErrorDialog(getString(R.string.error_provisioning_not_found), getString(R.string.prompt_device_not_found));
            } else if (isConnectingState(info.getSupplicantState())) {
                onNetworkReady();
                requestDevices();
            } else {
                showErrorDialog(getString(R.string.error_provisioning_not_found), getString(R.string.prompt_device_not_found));
            }
        }
    };

    /**
     * Keeps polling the device list until 20 requests have been sent, counting the first one, then
     * reports the device as not found.
     */
    private final Runnable notFoundTask = new Runnable() {
        @Override
        public void run() {
            if (connectAttempts < 20) {
                requestDevices();
            } else {
                showErrorDialog(getString(R.string.error_provisioning_not_found), getString(R.string.prompt_device_not_found));
            }
        }
    };

    private final Runnable retryBoardInfoTask = new Runnable() {
        @Override
        public void run() {
            requestBoardInfo();
        }
    };

    /**
     * If the board-info stage is still active 15 s after a join began and no board info request is
     * in flight, the join is started again; checkSsidTask stays scheduled.
     */
    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isBoardInfoStage()) {
                if (!boardInfoInProgress) {
                    onBeforeConnect();
                    connectToHardwareWiFi();
                }
            }
        }
    };

    /**
     * The same instance is registered in onResume and unregistered in onPause.
     */
    private final Object busSubscriber = new BusSubscriber();

    // public, so that the event bus may call its methods by reflection
    public final class BusSubscriber {

        // Results arriving outside the board-info and config stages are ignored. A null result is
        // retried up to 2 times at 2000 ms, so there are at most 3 requests. A board without a
        // hardware version is rejected as the wrong board.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBoardInfoResponse(BoardInfoResult boardInfoStatusResponse) {
            if (!isBoardInfoStage() && !isConfigStage()) {
                return;
            }
            // Cleared before any retry, so that requestBoardInfo from retryBoardInfoTask is not
            // blocked by its own guard.
            boardInfoInProgress = false;
            BoardInfo boardInfo = boardInfoStatusResponse.boardInfo;
            if (boardInfo == null) {
                if (boardInfoRetries < 2) {
                    handler.postDelayed(retryBoardInfoTask, 2000);
                    boardInfoRetries++;
                } else {
                    showErrorDialog(getString(R.string.error_provisioning_connect_failed),
                            getString(R.string.prompt_device_check));
                }
            } else {
                if (!verifyBoardInfo(boardInfo)) {
                    showErrorDialog(getString(R.string.error_provisioning_wrong_board),
                            getString(R.string.prompt_device_change));
                } else {
                    onBoardInfoReceived(boardInfo);
                }
            }
        }

        /**
         * Handled only in the config stage. A 200 finishes the config and schedules the connection
         * check 60 s later, stamping lastConfigTime for onResume. A 404 reports the device as not
         * found. Any other code, including -1, is resent once; the second failure is then treated
         * as done. For example, configRetries goes 0 to 1 and the config is resent, then 1 to 2
         * and the code proceeds.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onConfigResponse(ConfigResult configResponse) {
            if (!isConfigStage()) {
                return;
            }

            log.debug("onConfigResponse: response={}", configResponse);
            // Must be cleared before requestConfig below, or the resend would be skipped by its
            // own guard.
            configInProgress = false;
            if (configResponse.code == HttpURLConnection.HTTP_OK) {
                onConfigDone();
                lastConfigTime = System.currentTimeMillis();
                handler.postDelayed(pollConnectionTask, 60 * 1000);
            } else if (configResponse.code == HttpURLConnection.HTTP_NOT_FOUND) {
                showErrorDialog(getString(R.string.error_provisioning_not_found),
                        getString(R.string.prompt_device_not_found));
            } else {
                configRetries++;
                if (configRetries >= 2) {
                    onConfigDone();
                    lastConfigTime = System.currentTimeMillis();
                    handler.postDelayed(pollConnectionTask, 60 * 1000);
                } else {
                    requestConfig(wifiPassword);
                }
            }
        }
    }


    /**
     * HTTP status of the config request, or -1 when the request failed without a response.
     */
    private static final class ConfigResult {
        final int code;

        ConfigResult(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "ProvisioningResponse{"
                    + "code=" + code
                    + '}';
        }
    }

    /**
     * A null board info means the request failed or returned a non-success status.
     */
    private static final class BoardInfoResult {
        final BoardInfo boardInfo;

        BoardInfoResult(BoardInfo boardInfo) {
            this.boardInfo = boardInfo;
        }

        @Override
        public String toString() {
            return "BoardInfoStatusResponse{"
                    + "response=" + boardInfo
                    + '}';
        }
    }

    /**
     * True for every code except the three listed; onServerResponse uses it to decide whether to
     * restart the socket connection.
     */
    protected static boolean isRetryableError(int code) {
        return code != 1005
                && code != 1003
                && code != 2003;
    }

}
