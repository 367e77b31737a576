package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.RegisterActivity;
import cc.zenbefen.appexport.socione.R;
import cc.zenbefen.export.activity.settings.BluetoothEditActivity;

import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.UUID;

/** Bluetooth widgets: the editor started from the dashboard finds and connects a BLE board. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    private Harness harness;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Job 26: tap the Bluetooth widget, scan, connect and log in to the board; the widget is saved once. */
    @Test
    public void bluetoothEditorConnectsABoardAndSavesTheWidgetOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        // the phone has BLE, Bluetooth and location are on, and a board advertises
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothDevice board = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(board).setName("Sprinkler");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(board, null, -50, 0));

        ProjectActivity dashboard = open("ble@example.com", 7);
        DashboardLayout layout = dashboard.findViewById(R.id.layout_dashboard);
        Widget widget = app.getProject(7).getWidget(700);
        harness.until(() -> layout.findWidgetView(widget) != null);
        layout.findWidgetView(widget).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(3000, editor.requestCode);
        BluetoothEditActivity edit = Robolectric.buildActivity(BluetoothEditActivity.class, editor.intent).setup().get();

        // the scan lists the board; closing the sheet picks it
        edit.findViewById(R.id.button_bluetooth_connect).performClick();
        DialogFragment[] scan = new DialogFragment[1];
        harness.until(() -> (scan[0] = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("bluetooth_scan")) != null);
        scan[0].getDialog().findViewById(R.id.action_close).performClick();

        // the board's serial service: connected, discovered, and it accepts the app's login (message 1)
        BluetoothGatt gatt = shadowOf(board).getBluetoothGatts().get(0);
        BluetoothGattService serial = new BluetoothGattService(uuid(1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(uuid(3), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        serial.addCharacteristic(new BluetoothGattCharacteristic(uuid(2), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        serial.addCharacteristic(tx);
        shadowOf(gatt).addDiscoverableService(serial);
        shadowOf(board).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        harness.until(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        tx.setValue(new byte[] {0, 0, 1, 0, (byte) 200});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        TextView connected = edit.findViewById(R.id.connected_text);
        harness.until(() -> connected.getText().toString().startsWith("Connected as"));

        int before = harness.printed().length();
        edit.onBackPressed();
        shadowOf(dashboard).receiveResult(editor.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        harness.untilPrinted("\"name\":\"00:11:22:33:44:55\"");
        long settled = System.currentTimeMillis() + 1000;
        harness.until(() -> System.currentTimeMillis() > settled);
        String saved = harness.printed().substring(before);
        assertEquals(1, saved.split("\"id\":700").length - 1);
        assertTrue(saved.contains("widget 7 "));
    }

    private static UUID uuid(int part) {
        return UUID.fromString("6e40000" + part + "-b5a3-f393-e0a9-e50e24dcca9e");
    }

    /** Signs up and opens the project with this id. */
    private ProjectActivity open(String email, int projectId) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edit_login)).setText(email);
        ((EditText) register.findViewById(R.id.edit_psw)).setText("secret12");
        register.findViewById(R.id.sign_up_button).performClick();
        Intent[] opened = new Intent[1];
        harness.until(() -> (opened[0] = shadowOf(register).getNextStartedActivity()) != null);
        opened[0].putExtra("projectId", projectId);
        return Robolectric.buildActivity(ProjectActivity.class, opened[0]).setup().get();
    }
}
