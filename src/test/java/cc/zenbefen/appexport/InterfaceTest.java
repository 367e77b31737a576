package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.socione.R;
import cc.zenbefen.export.AppResources;
import cc.zenbefen.export.activity.DeviceTilesTileActivity;
import cc.zenbefen.export.activity.settings.BluetoothEditActivity;
import cc.zenbefen.export.activity.settings.BluetoothSerialEditActivity;
import cc.zenbefen.export.activity.settings.RTCEditActivity;
import cc.zenbefen.export.activity.settings.VideoEditActivity;

import com.zenbefen.android.activity.EraseDeviceActivity;
import com.zenbefen.android.activity.EraseDevicesActivity;
import com.zenbefen.android.activity.ReportsListActivity;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import com.google.gson.JsonArray;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

/** Interface widgets: device tiles, tile settings editors, reports, Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceTest {

    private Harness harness;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Signs up and opens project 6 "Interface" of the profile. */
    private ProjectActivity open(String email) {
        return open(email, 6);
    }

    private ProjectActivity open(String email, int projectId) {
        harness.signUpOnly(email);
        return Robolectric.buildActivity(ProjectActivity.class,
                new Intent(app(), ProjectActivity.class).putExtra("projectId", projectId)).setup().get();
    }

    /** The activity started last (Robolectric keeps one stack of started activities for all of them). */
    private static ShadowActivity.IntentForResult started(Activity activity) {
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null || shadowOf(activity).getNextStartedActivity() != null) {
            // the older starts are dropped, from both lists
        }
        return last;
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The tile views of the device tiles widget 600, once laid out. */
    private RecyclerView tiles(ProjectActivity dashboard) {
        Widget widget = app().getProject(6).getWidget(600);
        View view = dashboard.findViewById(AppResources.IdResources.layout_dashboard);
        RecyclerView[] found = new RecyclerView[1];
        harness.until(() -> {
            View widgetView = ((DashboardLayout) view).findWidgetView(widget);
            found[0] = widgetView == null ? null : (RecyclerView) widgetView.findViewById(AppResources.IdResources.tiles);
            return found[0] != null && found[0].getChildCount() >= 2;
        });
        return found[0];
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Drags the row across the list, as a finger swipes it away. */
    private static void swipe(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x <= list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void deviceTilesWriteValuesAndOpenTheTileScreen() {
        ProjectActivity dashboard = open("tiles@example.com");
        RecyclerView tiles = tiles(dashboard);
        tap(tiles.findViewHolderForAdapterPosition(0).itemView);
        harness.untilPrinted("pin write 6-0 vw 10 1");
        tap(tiles.findViewHolderForAdapterPosition(1).itemView);
        harness.untilPrinted("pin write 6-0 vw 11 10.0");

        tiles.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        DashboardLayout layout = dashboard.findViewById(AppResources.IdResources.layout_dashboard);
        for (int icon = 611; icon <= 613; icon++) { // bridge, eventor, webhook: icons only
            assertNotNull(layout.findWidgetView(app().getProject(6).getWidget(icon)));
        }
        Intent opened = started(dashboard).intent;
        assertEquals(DeviceTilesTileActivity.class.getName(), opened.getComponent().getClassName());

        layout.findWidgetView(app().getProject(6).getWidget(600)).findViewById(AppResources.IdResources.action_sort).performClick();
        DialogFragment[] sort = new DialogFragment[1];
        harness.until(() -> (sort[0] = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("sort")) != null
                && sort[0].getDialog() != null);
        ((WheelView) sort[0].getDialog().findViewById(AppResources.IdResources.wheel)).setCurrentItem(1);
        sort[0].getDialog().findViewById(AppResources.IdResources.action_close).performClick();
        harness.untilPrinted("\"sortType\":\"DEVICE_NAME_DESC\"");
    }

    @Test
    public void tileScreenEditsTheTileWidgetsSettings() {
        ProjectActivity dashboard = open("video@example.com");
        tiles(dashboard).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        DeviceTilesTileActivity tile = Robolectric.buildActivity(DeviceTilesTileActivity.class,
                started(dashboard).intent).setup().get();
        DashboardLayout layout = tile.findViewById(AppResources.IdResources.layout_dashboard);
        Widget video = app().getProject(6).getWidget(602);
        harness.until(() -> layout.findWidgetView(video) != null);
        layout.findWidgetView(video).findViewById(AppResources.IdResources.action_settings).performClick();

        ShadowActivity.IntentForResult editor = started(tile);
        assertEquals(3000, editor.requestCode);
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, editor.intent).setup().get();
        ((EditText) edit.findViewById(AppResources.IdResources.edit)).setText(" http://127.0.0.1/new ");
        edit.onBackPressed();
        shadowOf(tile).receiveResult(editor.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        harness.untilPrinted("http://127.0.0.1/new\"");
        assertEquals("http://127.0.0.1/new", ((Video) video).getUrl());

        layout.findWidgetView(app().getProject(6).getWidget(601)).performClick();
        RTCEditActivity rtc = Robolectric.buildActivity(RTCEditActivity.class, started(tile).intent).setup().get();
        assertEquals(ValueFormatter.formatTimeZoneById("Asia/Tokyo"), // the profile's zone, not the phone's
                ((TextView) rtc.findViewById(AppResources.IdResources.button_timezone)).getText().toString());
        rtc.findViewById(AppResources.IdResources.button_timezone).performClick();
        harness.until(() -> rtc.getSupportFragmentManager().findFragmentByTag("tz_dialog") != null);
    }

    @Test
    public void deviceJoinedToATemplateIsAddedToItOnTheServer() {
        // device 60 was set up for template 1 (provisioning keeps the template id in the preferences)
        App.DevicePreferences preferences = (App.DevicePreferences) app().appPreferences;
        preferences.setDeviceSetting(60, 1);
        open("template@example.com");
        harness.until(() -> preferences.getDeviceSetting(60) == -1);
        DeviceTiles tiles = (DeviceTiles) app().getProject(6).getWidget(600);
        harness.until(() -> tiles.getTemplateById(1).getDeviceIds().contains(60));
        assertNotNull(app().getProject(6).getDevice(60));
    }

    @Test
    public void reportsAreSentAndDataErased() {
        ProjectActivity dashboard = open("reports@example.com");
        DashboardLayout layout = dashboard.findViewById(AppResources.IdResources.layout_dashboard);
        Widget reports = app().getProject(6).getWidget(610);
        harness.until(() -> layout.findWidgetView(reports) != null);
        layout.findWidgetView(reports).performClick();
        ReportsListActivity list = Robolectric.buildActivity(ReportsListActivity.class,
                started(dashboard).intent).setup().get();

        RecyclerView rows = list.findViewById(AppResources.IdResources.list);
        harness.until(() -> rows.findViewHolderForAdapterPosition(1) != null);
        View generate = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(AppResources.IdResources.block);
        generate.findViewById(AppResources.IdResources.arrow).performClick();
        harness.untilPrinted("report 1 sent");
        // the answer re-enables the row (whose report the widget fetched as the list opened replaced)
        harness.until(() -> !((ReportingWidget) app().getProject(6).getWidget(610)).getReports().get(0).isGenerating()
                && rows.findViewHolderForAdapterPosition(1).itemView.findViewById(AppResources.IdResources.arrow).isEnabled());

        swipe(rows, rows.findViewHolderForAdapterPosition(1).itemView);
        harness.until(() -> rows.getAdapter().getItemCount() == 3); // how-to, "Nightly", erase: no add row
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(AppResources.IdResources.check).performClick();
        harness.until(() -> { // report 1 deleted, report 2 switched off
            JsonArray stored = harness.storedWidget("reports@example.com", 610).getAsJsonArray("reports");
            return stored.size() == 1 && stored.get(0).getAsJsonObject().get("id").getAsInt() == 2
                    && !stored.get(0).getAsJsonObject().get("isActive").getAsBoolean();
        });

        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        EraseDevicesActivity devices = Robolectric.buildActivity(EraseDevicesActivity.class,
                started(list).intent).setup().get();
        RecyclerView deviceRows = devices.findViewById(AppResources.IdResources.list);
        harness.until(() -> deviceRows.findViewHolderForAdapterPosition(2) != null);
        deviceRows.findViewHolderForAdapterPosition(2).itemView.performClick();
        EraseDeviceActivity device = Robolectric.buildActivity(EraseDeviceActivity.class,
                started(devices).intent).setup().get();
        RecyclerView streamRows = device.findViewById(AppResources.IdResources.list);
        harness.until(() -> streamRows.findViewHolderForAdapterPosition(0) != null);
        device.findViewById(AppResources.IdResources.button_erase).performClick(); // no stream selected: nothing to ask
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(device.getSupportFragmentManager().findFragmentByTag("erase_confirm"));
        streamRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        harness.until(() -> device.getSupportFragmentManager().findFragmentByTag("erase_confirm") != null);
        ((DialogFragment) device.getSupportFragmentManager().findFragmentByTag("erase_confirm")).getDialog()
                .findViewById(AppResources.IdResources.action_erase).performClick();
        harness.untilPrinted("action 76 6-0");
    }

    /** Tap the Bluetooth widget, scan, connect and log in to the board; the widget is saved once. */
    @Test
    public void bluetoothEditorConnectsABoardAndSavesTheWidgetOnce() {
        App app = app();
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

        harness.signUpOnly("ble@example.com");
        ActivityController<ProjectActivity> opened = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(app, ProjectActivity.class).putExtra("projectId", 7)).setup();
        ProjectActivity dashboard = opened.get();
        DashboardLayout layout = dashboard.findViewById(R.id.layout_dashboard);
        Widget widget = app.getProject(7).getWidget(700);
        harness.until(() -> layout.findWidgetView(widget) != null);
        layout.findWidgetView(widget).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(3000, editor.requestCode);
        // the editor covers the dashboard, which pauses; Bluetooth is off at first, and the editor says so
        opened.pause();
        shadowOf(adapter).setEnabled(false);
        BluetoothEditActivity edit = Robolectric.buildActivity(BluetoothEditActivity.class, editor.intent).setup().get();
        TextView error = edit.findViewById(R.id.text_error);
        assertTrue(error.isShown());
        assertEquals(edit.getString(R.string.error_bluetooth_off), error.getText().toString());
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        harness.until(() -> !error.isShown());

        // the scan lists the board; closing the sheet picks it
        View connect = edit.findViewById(R.id.button_bluetooth_connect);
        assertTrue(connect.isShown());
        connect.performClick();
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
        opened.resume();
        harness.untilPrinted("\"name\":\"00:11:22:33:44:55\"");
        // the board sends a value (20) that the app relays to the server (65); the dashboard shows no error
        byte[] value = "vw\u00005\u000042".getBytes(StandardCharsets.UTF_8);
        tx.setValue(ByteBuffer.allocate(5 + value.length).put((byte) 20).putShort((short) 2).putShort((short) value.length).put(value).array());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        harness.untilPrinted("action 65 7-1 vw 5 42");
        long settled = System.currentTimeMillis() + 1000;
        harness.until(() -> System.currentTimeMillis() > settled);
        String saved = harness.printed().substring(before);
        assertEquals(1, saved.split("\"id\":700").length - 1);
        assertTrue(saved.contains("widget 7 "));
        assertNull(dashboard.findViewById(R.id.snackbar_text));
    }

    /** The serial editor hears Bluetooth turn on and off only while it is shown. */
    @Test
    public void bluetoothSerialEditorListensOnlyWhileShown() {
        ProjectActivity dashboard = open("serial@example.com", 7);
        DashboardLayout layout = dashboard.findViewById(R.id.layout_dashboard);
        Widget widget = app().getProject(7).getWidget(702);
        harness.until(() -> layout.findWidgetView(widget) != null);
        layout.findWidgetView(widget).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(dashboard).getNextStartedActivityForResult();
        ActivityController<BluetoothSerialEditActivity> edit = Robolectric.buildActivity(BluetoothSerialEditActivity.class, editor.intent).setup();
        Intent stateChanged = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        edit.pause().resume();
        assertEquals(1, shadowOf(app()).getReceiversForIntent(stateChanged).size());
        edit.pause();
        assertEquals(0, shadowOf(app()).getReceiversForIntent(stateChanged).size());
    }

    private static UUID uuid(int part) {
        return UUID.fromString("6e40000" + part + "-b5a3-f393-e0a9-e50e24dcca9e");
    }
}
