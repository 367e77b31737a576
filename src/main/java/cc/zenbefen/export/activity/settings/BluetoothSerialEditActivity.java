/*
 * Lets the user pick a Bluetooth device for a serial widget, stores the device's address as the
 * widget's name, and uses a ViewFlipper to show either the connect page or the disconnect page.
 * Connecting runs as a chain. connect() first checks for the Bluetooth-off error, then location
 * permission, then whether location services are on (Android M and up). Only then does it open the
 * scan dialog, and the chosen device returns through onDeviceSelected. A broadcast receiver and
 * onResume keep an adapter-off error on the connect page, and the error text's tag acts as a flag
 * that blocks scanning and sends taps to Bluetooth settings. bindWidget uses the bound service's
 * transport: it resets the transport when no device is stored and activates it when one is.
 */
package cc.zenbefen.export.activity.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.impl.bluetooth.BluetoothSerialTransport;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.picker.BluetoothScanFragment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.DeviceFormatter;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

import cc.zenbefen.export.R;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * Settings screen for the Bluetooth serial widget.
 */
public final class BluetoothSerialEditActivity extends AbstractEditWidgetActivity
        implements BluetoothScanFragment.BluetoothDeviceSelectedListener, AlertDialogFragment.PositiveListener {

    /**
     * Widget being edited; its name holds the chosen device's address, and null or empty means no
     * device is chosen.
     */
    private BluetoothSerial serial;
    /**
     * Transport taken from the service in onServiceBound; it stays null until a service binds with
     * a project and is cleared again in onDestroy.
     */
    private BluetoothSerialTransport bluetoothConnection;

    /**
     * Switches between button pages; showButtonPage picks a page by child view id, and its first
     * child also gates the adapter-state updates.
     */
    private ViewFlipper flipper;
    private StyledOffsetButton connectButton;
    private StyledOffsetButton connectingButton;
    private StyledOffsetButton disconnectButton;

    private TextView connectedText;
    /**
     * Shows the Bluetooth-off error; while shown, its tag holds that error's string id, and
     * connect() and openBluetoothSettings both read the tag.
     */
    private TextView errorText;

    /**
     * Keeps the error text and the first flipper page in step with the adapter while the activity
     * runs. It is registered in onResume and unregistered in onPause.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing EXTRA_STATE falls back to 10, which is neither STATE_ON nor
                // STATE_TURNING_ON, so it is handled as off.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 10);
                // TURNING_ON counts as on, so the error disappears as soon as the adapter starts
                // powering up.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                    showBluetoothOn();
                } else {
                    showBluetoothOffError();
                }
            }
        }
    };

    /**
     * Puts only the project id and the widget id into the intent, not the widget object.
     */
    public static Intent createIntent(Context context, int projectId, BluetoothSerial ble) {
        Intent intent = new Intent(context, BluetoothSerialEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", ble.getId());
        return intent;
    }

    @Override
    protected int applyTheme() {
        return R.layout.act_export_edit_bluetooth;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        flipper = (ViewFlipper) findViewById(R.id.bluetooth_buttons_flipper);

        connectButton = (StyledOffsetButton) findViewById(R.id.button_bluetooth_connect);
        connectButton.setText(R.string.action_connect_bluetooth);

        connectingButton = (StyledOffsetButton) findViewById(R.id.bluetooth_connecting);
        disconnectButton = (StyledOffsetButton) findViewById(R.id.button_bluetooth_disconnect);

        // Connect, disconnect and the error text share one listener that dispatches on view id.
        connectButton.setOnClickListener(clickListener);
        disconnectButton.setOnClickListener(clickListener);

        connectedText = (TextView) findViewById(R.id.connected_text);
        errorText = (TextView) findViewById(R.id.text_error);
        errorText.setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.block_title)).setText(R.string.prompt_title_bluetooth_device);
    }

    @Override
    protected void onWidgetLoaded(Widget widget) {
        super.onWidgetLoaded(widget);

        // An absent or empty name means no device is stored yet.
        serial = (BluetoothSerial) getWidget();

        if (TextUtils.isEmpty(serial.getName())) {
            //no device chosen, display connect button page
            showButtonPage(R.id.bluetooth_connect);
        } else {
            // Without Bluetooth permission no page is chosen here, so the flipper keeps the page
            // it already shows.
            if (SystemHelper.hasBluetoothPermission(this)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // The name is the address saved by onDeviceSelected; getRemoteDevice builds a
                // device object from it and throws IllegalArgumentException for a string that is
                // not a valid address.
                BluetoothDevice device = adapter.getRemoteDevice(serial.getName());
                if (device != null) {
                    showConnectedDevice(DeviceFormatter.formatDeviceName(device));
                    showButtonPage(R.id.bluetooth_disconnect);
                } else {
                    // When no device object is available, the raw stored address is shown instead
                    // of a formatted name.
                    showConnectedDevice(serial.getName());
                    showButtonPage(R.id.bluetooth_disconnect);
                }
            }
        }
    }

    @Override
    protected void onServiceBound(CommunicationService.LocalBinder binder) {
        // Without a project no transport is fetched, so bluetoothConnection stays null and
        // bindWidget returns early.
        if (project == null) {
            return;
        }

        bluetoothConnection = binder.getBluetoothSerialTransport(project);
    }

    @Override
    protected void bindWidget() {
        // If either value is missing (service not bound yet, or widget not loaded), binding does
        // nothing.
        if (bluetoothConnection == null || serial == null) {
            return;
        }

        // With no device, an active transport is reset; with a device, the transport is activated
        // only if idle, so repeated binding does not resend the activation.
        if (TextUtils.isEmpty(serial.getName())) {
            if (bluetoothConnection.isActive()) {
                bluetoothConnection.reset();
            }
        } else {
            if (!bluetoothConnection.isActive()) {
                bluetoothConnection.sendAction(new ActivateAction(projectId));
            }
        }
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme theme = getAppTheme();
        ButtonStyle settings = theme.widgetSettings.button;

        ThemeHelper.applyStyledButton(connectButton, theme, settings.secondaryButton2);
        // The connecting button uses the same style as the connect button, while disconnect gets
        // the critical style.
        ThemeHelper.applyStyledButton(connectingButton, theme, settings.secondaryButton2);

        ThemeHelper.applyStyledButton(disconnectButton, theme, settings.criticalButton);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered only between onResume and onPause, so the adapter state is
        // rechecked on every resume to catch changes made while paused.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()
                || (adapter.getState() != BluetoothAdapter.STATE_ON
                && adapter.getState() != BluetoothAdapter.STATE_TURNING_ON)) {
            //bluetooth does not support or turned off
            showBluetoothOffError();
        } else {
            showBluetoothOn();
        }

        // Registered on each resume and unregistered in onPause; the two calls must stay paired.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // A granted location permission only sets scanPending; the scan starts here once the
        // activity is resumed, and clearing the flag makes it run once.
        if (scanPending) {
            checkLocationAndScan();
            scanPending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(stateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the transport reference makes bindWidget treat the connection as absent.
        bluetoothConnection = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from location settings, the scan dialog opens only if GPS or network location
        // is now on; the result code itself is ignored.
        if (requestCode == ACTION_ENABLE_LOCATION && isLocationEnabled()) {
            showScanDialog();
        }
    }

    /**
     * Set when location permission is granted and consumed by the next onResume.
     */
    private boolean scanPending = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied or cancelled request leaves scanPending false, so the user has to tap connect
        // again.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanPending = true;
            }
        }
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.BLUETOOTH_SERIAL;
    }

    /**
     * Start of the connect chain; it returns at once while the Bluetooth-off error is showing,
     * because the tag is set only in that state.
     */
    public void connect() {
        if (errorText.getVisibility() == View.VISIBLE && errorText.getTag() != null) {
            return;
        }

        // Checks coarse location. If it is not granted, a rationale dialog appears when the system
        // says one is due; otherwise the system request is made directly.
        boolean shouldRequestPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED;
        if (shouldRequestPermission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_LOCATION);
            }
        } else {
            checkLocationAndScan();
        }
    }

    /**
     * Removes any dialog with the same tag in the same transaction, so two permission dialogs
     * never stack; its positive button reaches onPositive with BLE_LOC_PERM.
     */
    private void showLocationPermissionDialog() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag(BLE_LOC_PERM);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (dialog != null) {
            ft.remove(dialog);
        }
        AlertDialogFragment.newInstanceWithPositiveText(BLE_LOC_PERM,
                getString(R.string.prompt_ble_location_permission),
                R.string.action_grant_permission).show(ft, BLE_LOC_PERM);
    }

    /**
     * On Android M and later, location services must be on; if they are off, the settings dialog
     * is shown and the scan waits for onActivityResult. Older versions go straight to the scan.
     */
    private void checkLocationAndScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationEnabled()) {
                showLocationServiceDialog();
                return;
            }
        }

        showScanDialog();
    }

    /**
     * Inserts the name, prefixed with '#', into a format string and styles only that substring.
     * Example: "HC-05" with an uppercase name style becomes "#HC-05"; with a name size of 18 and a
     * label size of 12, the substring is scaled by 1.5.
     */
    private void showConnectedDevice(String name) {
        AppTheme theme = getAppTheme();
        TextStyle userNameStyle = theme.getTextStyle(theme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle connectedStyle = theme.getTextStyle(theme.widgetSettings.twitter.getConnectedTextStyle());

        ThemeManager.getInstance().applyTextStyle(connectedText, theme, connectedStyle);

        String userName = "#" + name;
        if (userNameStyle.isUppercase()) {
            userName = userName.toUpperCase();
        }

        String message = getString(R.string.prompt_twitter_connected, userName);

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(message);

        // indexOf finds the first occurrence of the inserted name in the formatted message, and
        // from and to bound every span below.
        int from = message.indexOf(userName);
        int to = from + userName.length();

        // EXCLUSIVE_INCLUSIVE lets text inserted directly after the name take on its styling.
        spanTxt.setSpan(new ForegroundColorSpan(theme.parseColor(userNameStyle)), from, to,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        if (connectedStyle.getSize() != userNameStyle.getSize()) {
            //adding span only if sizes are different
            float rel = 1.0f * userNameStyle.getSize() / connectedStyle.getSize();
            spanTxt.setSpan(new RelativeSizeSpan(rel), from, to,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // A typeface span is added only when the name style names a font that differs from the
        // label's own font.
        if (userNameStyle.getFontName() != null
                && !TextUtils.equals(connectedStyle.getFontName(), userNameStyle.getFontName())) {
            Typeface typeface = ThemeManager.getInstance().loadTypeface(this, userNameStyle.getFont(theme));
            spanTxt.setSpan(new CalligraphyTypefaceSpan(typeface), from, to,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        connectedText.setText(spanTxt);
    }

    /**
     * Looks the page up by view id rather than by index, then re-enables the flipper.
     */
    private void showButtonPage(int id) {
        int child = flipper.indexOfChild(flipper.findViewById(id));
        flipper.setDisplayedChild(child);
        flipper.setEnabled(true);
    }

    /**
     * Removes any existing scan dialog before showing a new one; the selected device comes back
     * through onDeviceSelected.
     */
    private void showScanDialog() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag(BLUETOOTH_SCAN);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (dialog != null) {
            ft.remove(dialog);
        }

        new BluetoothScanFragment().show(ft, BLUETOOTH_SCAN);
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // Stores the address rather than the display name, because onWidgetLoaded rebuilds the
        // device from it with getRemoteDevice.
        serial.setName(device.getAddress());
        showConnectedDevice(DeviceFormatter.formatDeviceName(device));
        showButtonPage(R.id.bluetooth_disconnect);
    }

    private void disconnectDevice() {
        // Clearing the name only marks that no device is chosen; the transport itself is reset
        // later by bindWidget.
        serial.setName(null);
        showButtonPage(R.id.bluetooth_connect);
    }

    private void showBluetoothOn() {
        // Acts only while the flipper shows its first child; on any other page the error text is
        // left unchanged.
        if (flipper.getDisplayedChild() != 0) {
            return;
        }

        showButtonPage(R.id.bluetooth_connect);
        errorText.setVisibility(View.GONE);
        // Clearing the tag unblocks connect() and makes taps on the error text do nothing.
        errorText.setTag(null);
    }

    private void showBluetoothOffError() {
        if (flipper.getDisplayedChild() != 0) {
            return;
        }

        showButtonPage(R.id.bluetooth_connect);
        errorText.setText(R.string.error_bluetooth_off);
        errorText.setVisibility(View.VISIBLE);
        // The tag stores the string id and serves both as the flag connect() checks and as the key
        // openBluetoothSettings compares.
        errorText.setTag(R.string.error_bluetooth_off);
    }

    private void showLocationServiceDialog() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag(LOCATION_TAG);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (dialog != null) {
            ft.remove(dialog);
        }

        // BLE_LOC is the tag onPositive matches to open location settings, while the fragment is
        // stored under LOCATION_TAG so that repeated calls replace it.
        AlertDialogFragment.newInstanceWithMessage(BLE_LOC,
                getString(R.string.alert_ble_enable_location_message)).show(ft, LOCATION_TAG);
    }

    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }

        // Location counts as enabled when either the GPS or the network provider is on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onPositive(String tag) {
        // BLE_LOC opens location settings and returns through onActivityResult; BLE_LOC_PERM
        // requests both fine and coarse location.
        if (TextUtils.equals(tag, BLE_LOC)) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    ACTION_ENABLE_LOCATION);
        } else if (TextUtils.equals(tag, BLE_LOC_PERM)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    PERMISSION_REQUEST_LOCATION);
        }
    }

    private void openBluetoothSettings() {
        // The tag is null unless the Bluetooth-off error is showing, so taps on a cleared error do
        // nothing.
        Integer errorResId = (Integer) errorText.getTag();
        if (errorResId == null) {
            return;
        }

        if (errorResId == R.string.error_bluetooth_off) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * Dialog tags: BLE_LOC and BLE_LOC_PERM are compared in onPositive, while BLUETOOTH_SCAN and
     * LOCATION_TAG locate existing fragments.
     */
    private static final String BLE_LOC_PERM = "ble_loc_perm";
    private static final String BLE_LOC = "ble_loc";
    private static final String BLUETOOTH_SCAN = "bluetooth_scan";
    private static final String LOCATION_TAG = "location";
    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult recognise their own
     * requests.
     */
    private static final int ACTION_ENABLE_LOCATION = 200;
    private static final int PERMISSION_REQUEST_LOCATION = 100;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.text_error) {
                openBluetoothSettings();
            } else if (id == R.id.button_bluetooth_disconnect) {
                disconnectDevice();
            } else {
                // The only other view using this listener is the connect button, so this branch
                // starts the connect chain.
                connect();
            }
        }
    };
}
