/*
 * Robolectric tests of adding and managing devices. They cover Wi-Fi provisioning through a
 * simulated phone radio, device tokens from QR codes, the device screen's rename, icon change and
 * delete, the device tiles widget, and a paid purchase found at log-in. Each test drives a
 * StandInDevice, which answers on the port of the app's device access-point URL and reports to the
 * harness server. provision, pick, join and scan act out the phone's Wi-Fi side in order, by
 * setting shadow connection and scan state and then sending the system broadcasts the app listens
 * to. Results between activities built apart are handed back by hand.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.QrProvisioningActivity;
import cc.zenbefen.appexport.socione.R;
import cc.zenbefen.export.activity.DeviceTilesTileActivity;
import cc.zenbefen.export.activity.WiFiScanActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.activity.DeviceActivity;
import com.zenbefen.android.fragment.qrcode.QrScanFragment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.android.billingclient.api.PaidBillingClient;

import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.server.StandInDevice;

/**
 * Each test reads its outcome from the app's model or from the server's stored account data, both
 * through the harness.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private Harness harness;
    private StandInDevice device;
    /**
     * The application, typed as the app's own class so projects and devices can be read from it.
     */
    private App app;
    /**
     * The Wi-Fi manager whose shadow the helpers drive to fake scans and connections.
     */
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
        app = (App) RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int port = URI.create(app.getString(R.string.device_ap_url)).getPort();
        // start() returns the device itself, so it can be built and started in one line.
        device = new StandInDevice(port, "ESP8266", harness.server).start();
        device.templateId = "TMPL00007"; // the "Pump" tile template of profile.json, with no string id of its own
    }

    @After
    public void tearDown() throws Exception {
        // The device is stopped before the harness that owns the server it reports to.
        device.stop();
        harness.stop();
    }

    /** Set up the tile's device 0 again from its screen, through the home Wi-Fi and the device's access point. */
    @Test
    public void wifiProvisioningBringsTheDeviceOnline() {
        harness.signUpOnly("wifi@example.com");
        // The token is awaited first, as the device's config is checked against it after
        // provisioning.
        harness.until(() -> app.getProject(7).getDevice(0).getToken() != null);
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class,
                DeviceActivity.createIntent(app, 7, 0, true, true)).setup().get();
        screen.findViewById(R.id.button_setup_device).performClick();
        // The setup button starts provisioning; its intent is taken from the shadow and run
        // through provision.
        Activity provisioning = provision(shadowOf(screen).getNextStartedActivity());
        assertEquals("Home", device.config.get("ssid"));
        assertEquals("homepass", device.config.get("pass"));
        assertEquals(app.getProject(7).getDevice(0).getToken(), device.config.get("token"));

        // the device shows online and the success screen offers a rename
        ((EditText) provisioning.findViewById(R.id.edit_device_name)).setText("Desk lamp");
        // The name typed on the success screen reaches the server's stored device, read through
        // the harness.
        harness.until(() -> "Desk lamp".equals(harness.storedDevice("wifi@example.com", 7, 0).get("name").getAsString()));
    }

    /** A device added from the tiles widget while it has no tiles: the board names its template, so the device is kept. */
    @Test
    public void deviceAddedFromEmptyTilesIsKept() {
        harness.signUpOnly("add@example.com");
        ((DeviceTiles) app.getProject(7).getWidget(701)).getTiles().clear();
        ActivityController<ProjectActivity> controller = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(app, ProjectActivity.class).putExtra("projectId", 7)).setup();
        ProjectActivity dashboard = controller.get();
        View[] add = new View[1];
        harness.until(() -> (add[0] = dashboard.findViewById(R.id.image_add)) != null);
        ((View) add[0].getParent()).performClick();
        Intent[] started = new Intent[1];
        harness.until(() -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        // The dashboard is paused while provisioning runs in front of it, and resumed once the
        // user goes back, so its resume path is what reloads the tiles.
        controller.pause();
        Activity provisioning = provision(started[0]);
        // The new device's id is read from the provisioning intent's extra, with -1 if it is
        // absent.
        int deviceId = started[0].getIntExtra("deviceId", -1);
        assertTrue(app.getProject(7).containsDevice(deviceId));
        // back on the dashboard, the tiles widget shows the new device's tile
        provisioning.onBackPressed();
        controller.resume();
        harness.until(() -> {
            RecyclerView tiles = dashboard.findViewById(R.id.tiles);
            for (int i = 0; i < tiles.getChildCount(); i++) {
                int position = tiles.getChildAdapterPosition(tiles.getChildAt(i)); // -1 while a cell goes
                // Tiles are matched through the adapter's item id, which for this adapter is
                // compared with a device id.
                if (position >= 0 && tiles.getAdapter().getItemId(position) == deviceId) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A scanned QR code gives the project's device without a token that token; a refused code says so. */
    @Test
    public void scannedQrCodeGivesTheDeviceItsToken() {
        harness.signUpOnly("qr@example.com");
        harness.until(() -> app.getProject(1).getDevice(0).getToken() != null);
        ActivityController<QrProvisioningActivity> qr = openQrScanner();
        QrScanFragment scanner = scanner(qr);
        // while every device has a token, the server refuses a code
        scanner.onQrCodeScanned("fedcba9876543210");
        harness.until(() -> find(scanner.getActivity().getWindow().getDecorView(), "This QR code is not valid") != null);
        // the toolbar's autofocus item turns it off, and the other item takes its place
        scanner.getActivity().findViewById(R.id.action_autofocus_on).performClick();
        harness.until(() -> scanner.getActivity().findViewById(R.id.action_autofocus_off) != null);
        // device 0 is not set up yet
        app.getProject(1).getDevice(0).setToken(null);
        harness.storedDevice("qr@example.com", 1, 0).remove("token");
        // the phone is turned, and the scanner the screen gets back still sends the code
        qr.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        scanner(qr).onQrCodeScanned("0123456789abcdef");
        // The scanned code becomes the device's token in the app and on the server.
        harness.until(() -> "0123456789abcdef".equals(app.getProject(1).getDevice(0).getToken()));
        assertEquals("0123456789abcdef", harness.storedDevice("qr@example.com", 1, 0).get("token").getAsString());
    }

    /** The device screen sends a new name and icon on back, and deletes the device. */
    @Test
    public void deviceScreenRenamesAndDeletes() {
        harness.signUpOnly("screen@example.com");
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class,
                DeviceActivity.createIntent(app, 1, 0, true, true)).setup().get();
        // The icon button shows only when device icon change is allowed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.icon_button).getVisibility()); // allow_device_icon_change
        ((EditText) screen.findViewById(R.id.edit_name)).setText("Porch");
        screen.findViewById(R.id.icon_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("image_picker"));
        // The picker's choice is delivered by a direct call with the picker's tag, in place of a
        // tap inside the picker.
        screen.onIconSelected("icn_device_arduino", "image_picker");
        // The new name and icon are sent only on back.
        screen.onBackPressed();
        harness.until(() -> "Porch".equals(harness.storedDevice("screen@example.com", 1, 0).get("name").getAsString()));
        assertEquals("icn_device_arduino", harness.storedDevice("screen@example.com", 1, 0).get("iconName").getAsString());

        // from the tile screen of project 6, tile device 0 goes; the dashboard fetches its tiles widget 600 again
        ActivityController<ProjectActivity> controller = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(app, ProjectActivity.class).putExtra("projectId", 6)).setup();
        View[] tiles = new View[1];
        // The dashboard of project 6 is waited on until its tiles list has at least one child.
        harness.until(() -> (tiles[0] = controller.get().findViewById(R.id.tiles)) != null && ((ViewGroup) tiles[0]).getChildCount() > 0);
        ((ViewGroup) tiles[0]).getChildAt(0).performLongClick();
        ShadowActivity.IntentForResult tileStart = shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.pause();
        DeviceTilesTileActivity tile = Robolectric.buildActivity(DeviceTilesTileActivity.class, tileStart.intent).setup().get();
        tile.findViewById(R.id.toolbar).performClick();
        ShadowActivity.IntentForResult deviceStart = shadowOf(tile).getNextStartedActivityForResult();
        DeviceActivity again = Robolectric.buildActivity(DeviceActivity.class, deviceStart.intent).setup().get();
        again.findViewById(R.id.button_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog confirm = (MaterialDialog) ((DialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag("confirm_delete_device")).getDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Robolectric records started activities but delivers no results between activities built
        // apart, so each result is passed back by hand in order: device screen to tile screen,
        // then tile screen to dashboard.
        shadowOf(tile).receiveResult(deviceStart.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        shadowOf(controller.get()).receiveResult(tileStart.intent, shadowOf(tile).getResultCode(), shadowOf(tile).getResultIntent());
        controller.resume();
        // Once resumed, the dashboard must reload widget 600 without the deleted device's tile.
        harness.until(() -> ((DeviceTiles) app.getProject(6).getWidget(600)).getTileByDeviceId(0) == null);
    }

    /** A paid energy purchase found at log-in is added to the account's energy. */
    @Test
    @Config(shadows = PaidBillingClient.class, instrumentedPackages = "com.android.billingclient")
    public void paidPurchaseAddsEnergy() {
        // The shadow billing client keeps its state across tests, so it is reset before the log-in
        // finds the purchase.
        PaidBillingClient.reset();
        harness.signUpOnly("paid@example.com");
        // The server's energy for the account must reach 3000 once the purchase is counted.
        harness.until(() -> harness.server.energyOf("paid@example.com") == 3000);
    }

    /**
     * Runs the Wi-Fi provisioning that the intent starts, on a phone at home with location on: the home Wi-Fi, then the
     * device's access point, until the device is online and the success screen shows.
     */
    private Activity provision(Intent started) {
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in quotes, as the platform does.
        home.SSID = "\"Home\"";
        int homeId = wifi.addNetwork(home);
        join("Home", homeId);
        // The GPS provider is turned on, since the flow needs location on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity provisioning = Robolectric.buildActivity(
                cc.zenbefen.appexport.activity.WiFiProvisioningActivity.class, started).setup().get();

        // location permission
        provisioning.findViewById(R.id.action_continue).performClick();
        // Granting through the shadow alone does not call the activity back, so the permission
        // result is delivered by hand with request code 100.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        provisioning.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A scan result broadcast is what makes the Wi-Fi choice button appear.
        scan();
        assertNotNull(provisioning.findViewById(R.id.action_choose_wifi));

        // home Wi-Fi, picked from the scan list
        provisioning.findViewById(R.id.action_choose_wifi).performClick();
        pick(provisioning, "Home");
        ((EditText) provisioning.findViewById(R.id.edit_password)).setText("homepass");
        // The first continue confirms the home network and password; the second below goes on to
        // the device's access point.
        provisioning.findViewById(R.id.action_continue).performClick();

        // the device's access point
        provisioning.findViewById(R.id.action_continue).performClick();
        pick(provisioning, "Socione");
        // the phone is on the device's access point (the platform gives the name in quotes), but says so only after 30 s
        WifiInfo onDevice = ShadowWifiInfo.newInstance();
        shadowOf(onDevice).setSSID("Socione");
        shadowOf(wifi).setConnectionInfo(onDevice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(find(provisioning.getWindow().getDecorView(), "Could not connect to the device"));
        // The network added last, after Home, is the one joined as the device's access point.
        join("Socione", wifi.getConfiguredNetworks().get(wifi.getConfiguredNetworks().size() - 1).networkId);
        // the device takes the home Wi-Fi, and the app waits to be back home (its connecting screen)
        harness.until(() -> device.config != null && provisioning.findViewById(R.id.step2) != null);
        join("Home", homeId);
        // The rename field appears only on the success screen, once the device is online.
        harness.until(() -> provisioning.findViewById(R.id.edit_device_name) != null);
        return provisioning;
    }

    private ActivityController<QrProvisioningActivity> openQrScanner() {
        // The camera permission is granted before the activity starts, so the scanner fragment can
        // open at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QrProvisioningActivity> qr = Robolectric.buildActivity(QrProvisioningActivity.class,
                QrProvisioningActivity.createIntent(app, 1)).setup();
        // Idling lets the fragment transaction run, so the "qr" fragment can then be found.
        shadowOf(Looper.getMainLooper()).idle();
        return qr;
    }

    private static QrScanFragment scanner(ActivityController<QrProvisioningActivity> qr) {
        return (QrScanFragment) qr.get().getSupportFragmentManager().findFragmentByTag("qr");
    }

    private void pick(Activity provisioning, String ssid) {
        // The scan screen is started by provisioning for a result; its intent is taken from the
        // shadow and the activity is built by hand.
        Intent scanIntent = shadowOf(provisioning).getNextStartedActivityForResult().intent;
        WiFiScanActivity scan = Robolectric.buildActivity(WiFiScanActivity.class, scanIntent).setup().get();
        // The scan screen gets its own scan broadcast, as it lists results only from one.
        scan();
        View[] item = new View[1];
        harness.until(() -> (item[0] = find(scan.findViewById(R.id.recycler), ssid)) != null);
        ((View) item[0].getParent()).performClick();
        shadowOf(provisioning).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    /**
     * Depth-first search that, unlike findText in DashboardTest, needs the exact text, so "Home"
     * does not match a longer label.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone joins a 2.4 GHz network and the platform says so. */
    private void join(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        // The frequency is 2437 MHz, the same as in the scan results.
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        // A DHCP gateway on loopback points the phone's gateway address at the local machine.
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every Wi-Fi NetworkInfo is marked connected, so connectivity checks agree with the
        // connection info set above.
        for (Network network : connectivity.getAllNetworks()) {
            NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                shadowOf(networkInfo).setConnectionStatus(NetworkInfo.State.CONNECTED);
            }
        }
        // The network-state broadcast is what tells the app about the change; idling delivers it
        // before join returns.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Wi-Fi scan finds the home network and the device's access point. */
    private void scan() {
        // Home is secured with WPA2 and Socione is open, so the app sees one network that needs a
        // password and one that does not.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(scanResult("Home", "[WPA2-PSK-CCMP][ESS]"),
                scanResult("Socione", "[ESS]"))));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanResult scanResult(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last BSSID digit is the SSID's length: "Home" gives 02:00:00:00:00:04 and "Socione"
        // gives 02:00:00:00:00:07, so the two results differ.
        result.BSSID = "02:00:00:00:00:0" + ssid.length();
        result.capabilities = capabilities;
        result.frequency = 2437;
        result.level = -50;
        return result;
    }
}
