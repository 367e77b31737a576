/*
 * Edits a Bluetooth widget: the user scans for a BLE device, connects to it through a transport
 * obtained from the communication service, and can later disconnect. The widget's name holds the
 * connected device address, and is cleared on disconnect or error. The connect path runs from a
 * click through checkLocationPermission, an optional rationale or permission request, and location
 * checks. It ends at showScanDialog, where onDeviceSelected starts the connection. Results come
 * back through onServerResponse and through transport connection events relayed by uiExecutor. The
 * ViewFlipper child, the connected flag and errorText's tag are shared state that these callbacks
 * and the adapter state receiver read and change.
 */
package cc.zenbefen.export.activity.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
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

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ble.BaseBleTransport;
import com.zenbefen.android.communication.transport.ble.BeanBleTransport;
import com.zenbefen.android.communication.transport.bluetooth.ble.ListenableBleTransport;
import com.zenbefen.android.communication.transport.bluetooth.ble.listener.BleTransportListener;
import com.zenbefen.android.communication.transport.bluetooth.response.BleTransportResponse;
import com.zenbefen.android.communication.transport.bluetooth.type.TransportType;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.picker.BleScanFragment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.DeviceFormatter;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.StringResources;
import cc.zenbefen.export.AppResources.LayoutResources;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public final class BluetoothEditActivity extends AbstractEditWidgetActivity
    implements BleScanFragment.BleDeviceSelectedListener, AlertDialogFragment.PositiveListener {

  /**
   * Request code for the location permission request, matched in onRequestPermissionsResult.
   */
  private static final int LOCATION_REQUEST = 100;
  /**
   * Request code for the system location settings screen, matched in onActivityResult.
   */
  private static final int LOCATION_SETTINGS_REQUEST = 200;

  /**
   * Dialog tag passed to AlertDialogFragment; onPositive sees it and opens location settings.
   */
  private static final String BLE_LOC = "ble_loc";
  /**
   * Dialog tag for the permission rationale; onPositive sees it and requests the location
   * permissions. It is also the fragment tag of that dialog.
   */
  private static final String BLE_LOC_PERM = "ble_loc_perm";

  /**
   * Holds the connect, connecting and disconnect states as children; setButtonVisible switches
   * between them by view id.
   */
  private ViewFlipper flipper;
  private StyledOffsetButton connectButton;
  private StyledOffsetButton connectingButton;
  private StyledOffsetButton disconnectButton;
  private Bluetooth bluetoothWidget;

  /**
   * Set in onServiceBound only when a project exists, and cleared in onDestroy;
   * updateConnectionState returns early while it is null.
   */
  private BaseBleTransport bluetoothTransport;
  private TextView errorText;

  /**
   * Registered in onResume and unregistered in onPause, so adapter changes are followed only while
   * the screen is in front. STATE_TURNING_ON counts as on, and a missing extra defaults to
   * STATE_OFF, which shows the error.
   */
  private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
          //bluetooth is on - show idle state
          showIdleState();
        } else {
          //anything else - bluetooth is off
          showBluetoothOffError();
        }
      }
    }
  };

  private TextView connectedText;
  /**
   * True when the widget holds an address or a connect succeeded. While it is false, failing
   * bluetooth-action responses in onServerResponse show a connect error.
   */
  private boolean connected = false;

  /**
   * Shared by the connect button, the disconnect button and the error text. Any id other than the
   * error text or disconnect is treated as the connect button and starts the permission flow.
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == IdResources.text_error) {
        openBluetoothSettings();
      } else if (id == IdResources.button_bluetooth_disconnect) {
        disconnect();
      } else {
        //connect button
        checkLocationPermission();
      }
    }
  };

  /**
   * Delay require location permission - need to be called after closing dialog
   */
  private boolean pendingScan = false;

  @Override
  public void onServerResponse(ServerResponse response) {
    super.onServerResponse(response);

    // Transport responses decide the connection outcome: a 200 with a known device counts as
    // connected, and anything else shows an error.
    if (response instanceof BleTransportResponse) {
      if (response.getCode() == 200) {
        // A 200 can still leave the transport without a device; that case is handled as a generic
        // connect failure.
        BluetoothDevice device = bluetoothTransport.getBluetoothDevice();
        if (device != null) {
          // The device address is stored as the widget name, which onWidgetLoaded later reads to
          // restore the connected state.
          bluetoothWidget.setName(device.getAddress());
          setButtonVisible(IdResources.button_bluetooth_disconnect, true);
          showConnectedName(DeviceFormatter.format(device));
          errorText.setVisibility(View.GONE);
          connected = true;
        } else {
          showConnectError((ServerResponse) null);
          connected = false;
        }
      } else {
        showConnectError(response);
        connected = false;
      }
    } else {
      // Other responses matter only when they fail, belong to the bluetooth action and arrive
      // while not connected. Of those, only the listed codes show the generic connect error; all
      // others are ignored.
      if (!response.isSuccess() && response.getMessageId() == ServerResponse.ACTION_BLUETOOTH && !connected) {
        short code = response.getCode();

        if (code == 3003 || code == 2002
            || code == 3004 || code == 18) {
          showConnectError((ServerResponse) null);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    uiExecutor = new MainThreadPoster();
  }

  @Override
  protected int applyTheme() {
    // Returns a layout resource id for this screen.
    return LayoutResources.act_export_edit_bluetooth;
  }

  @Override
  protected void initScrollView() {
    // The connecting button gets no click listener, so only connect, disconnect and the error text
    // react to clicks.
    super.initScrollView();

    flipper = (ViewFlipper) findViewById(IdResources.bluetooth_buttons_flipper);
    connectButton = (StyledOffsetButton) findViewById(IdResources.button_bluetooth_connect);
    connectingButton = (StyledOffsetButton) findViewById(IdResources.bluetooth_connecting);
    disconnectButton = (StyledOffsetButton) findViewById(IdResources.button_bluetooth_disconnect);

    connectButton.setOnClickListener(clickListener);
    disconnectButton.setOnClickListener(clickListener);

    connectedText = (TextView) findViewById(IdResources.connected_text);
    errorText = (TextView) findViewById(IdResources.text_error);
    errorText.setOnClickListener(clickListener);

    TextView title = (TextView) findViewById(IdResources.block_title);
    title.setText(StringResources.prompt_title_bluetooth_device);
  }

  @Override
  protected void bindWidget() {
    //do not bind widget
  }

  @Override
  protected void onWidgetLoaded(Widget widget) {
    super.onWidgetLoaded(widget);

    bluetoothWidget = (Bluetooth) getWidget();

    // An empty name means no device was stored, so the connect state is shown. Otherwise the
    // screen is marked connected, and the transport confirms it once it is bound.
    if (TextUtils.isEmpty(bluetoothWidget.getName())) {
      connected = false;
      setButtonVisible(IdResources.bluetooth_connect, true);
    } else {
      connected = true;
      updateConnectionState();
    }
  }

  /**
   * Needs both a bound transport and a stored address. If the transport currently has no device,
   * it falls back to the connect state and clears connected; otherwise it shows disconnect and the
   * device name. It is called from both onWidgetLoaded and onServiceBound.
   */
  private void updateConnectionState() {
    if (bluetoothTransport == null) {
      return;
    }

    String macAddress = bluetoothWidget.getName();
    if (TextUtils.isEmpty(macAddress)) {
      return;
    }

    BluetoothDevice bluetoothDevice = bluetoothTransport.getBluetoothDevice();

    if (bluetoothDevice == null) {
      connected = false;
      setButtonVisible(IdResources.bluetooth_connect, true);
    } else {
      setButtonVisible(IdResources.bluetooth_disconnect, true);
      showConnectedName(DeviceFormatter.format(bluetoothDevice));
    }
  }

  @Override
  protected void onServiceBound(CommunicationService.LocalBinder localBinder) {
    if (project == null) {
      return;
    }

    // The transport is per project; a listenable transport also reports connection events to
    // transportListener.
    bluetoothTransport = localBinder.getBleTransport(project);

    if (bluetoothTransport instanceof ListenableBleTransport) {
      ((ListenableBleTransport) bluetoothTransport).addListener(transportListener);
    }

    updateConnectionState();
  }

  @Override
  protected void applyThemeStyles() {
    super.applyThemeStyles();

    // Connect and connecting share the secondary style, so the button looks the same while a
    // connection is pending; disconnect uses the critical style.
    AppTheme appTheme = getAppTheme();
    ButtonStyle buttonStyle = appTheme.widgetSettings.button;
    ThemeHelper.applyStyledButton(connectButton, appTheme, buttonStyle.secondaryButton2);
    ThemeHelper.applyStyledButton(connectingButton, appTheme, buttonStyle.secondaryButton2);
    ThemeHelper.applyStyledButton(disconnectButton, appTheme, buttonStyle.criticalButton);
  }

  @SuppressLint("MissingPermission")
  @Override
  protected void onResume() {
    super.onResume();

    // The receiver only sees later changes, so the current adapter state is read here first; a
    // missing adapter counts as off.
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      showBluetoothOffError();
    } else {
      int state = bluetoothAdapter.getState();
      if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
        //bluetooth is on - show idle state
        showIdleState();
      } else {
        //anything else - bluetooth is off
        showBluetoothOffError();
      }
    }

    registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    // A scan deferred by onRequestPermissionsResult runs here once, after the permission dialog
    // has closed, and the flag is then cleared.
    if (pendingScan) {
      checkLocationThenScan();
      pendingScan = false;
    }

    // Paired with the removal in onPause, so events are handled only while resumed.
    if (bluetoothTransport != null && (bluetoothTransport instanceof ListenableBleTransport)) {
      ((ListenableBleTransport) bluetoothTransport).addListener(transportListener);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    unregisterReceiver(stateReceiver);

    if (bluetoothTransport != null && (bluetoothTransport instanceof ListenableBleTransport)) {
      ((ListenableBleTransport) bluetoothTransport).removeListener(transportListener);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    bluetoothTransport = null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Returning from location settings starts the scan only if location is now on; otherwise
    // nothing happens until the next click.
    if (requestCode == LOCATION_SETTINGS_REQUEST) {
      if (isLocationEnabled()) {
        showScanDialog();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == LOCATION_REQUEST) {
      // Passes when a returned result is granted, for a one- or two-permission request: as in
      // checkLocationPermission, fine or coarse location is enough to scan.
      if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          || (grantResults.length == 2
          && (grantResults[0] == PackageManager.PERMISSION_GRANTED
          || grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
        // The scan is not started here but in onResume, which follows the permission dialog
        // closing.
        pendingScan = true;
      }
    }
  }

  @Override
  protected WidgetType getWidgetType() {
    return WidgetType.BLUETOOTH;
  }

  @Override
  public void onPositive(String tag) {
    // The positive button of each AlertDialogFragment shown here lands in this method, told apart
    // by the tag.
    if (TextUtils.equals(tag, BLE_LOC)) {
      startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST);
    } else if (TextUtils.equals(tag, BLE_LOC_PERM)) {
      ActivityCompat.requestPermissions(this, new String[] {
          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION,
      }, LOCATION_REQUEST);
    }
  }

  /**
   * errorText carries a tag only while the bluetooth-off error is shown, because every other error
   * clears it. So this check blocks connecting just in that case. Either fine or coarse location
   * is enough. If neither is granted, a rationale appears when the system asks for one for either
   * permission; otherwise both are requested directly.
   */
  public void checkLocationPermission() {
    //do not react on click while the bluetooth off error is shown
    if (errorText.getVisibility() == View.VISIBLE && errorText.getTag() != null) {
      return;
    }

    boolean noFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED;
    boolean noCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED;
    if (noFine && noCoarse) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
          || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
        showPermissionRationale();
      } else {
        ActivityCompat.requestPermissions(this, new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        }, LOCATION_REQUEST);
      }
    } else {
      checkLocationThenScan();
    }
  }

  /**
   * Removes any earlier rationale dialog within the same transaction before showing a new one, so
   * at most one is attached under this tag.
   */
  private void showPermissionRationale() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment locationPermDialog = fragmentManager.findFragmentByTag(BLE_LOC_PERM);
    FragmentTransaction ft = fragmentManager.beginTransaction();

    if (locationPermDialog != null) {
      ft.remove(locationPermDialog);
    }

    AlertDialogFragment fragment = AlertDialogFragment.newInstanceWithPositiveText(BLE_LOC_PERM,
        getString(StringResources.prompt_ble_location_permission), StringResources.action_grant_permission);
    fragment.show(ft, BLE_LOC_PERM);
  }

  private void checkLocationThenScan() {
    // Location services are checked only on API 23 and above; older versions go straight to the
    // scan.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!isLocationEnabled()) {
        showLocationDialog();
        return;
      }
    }

    showScanDialog();
  }

  /**
   * Builds the connected prompt with the name prefixed by "#" and styles only that part, using the
   * twitter widget's name and connected text styles. For example, name "ab:cd" with an uppercase
   * style becomes "#AB:CD". With a connected size of 14 and a name size of 21, the span scales it
   * by 21 / 14 = 1.5. The font span is added only when the name style has a font that differs from
   * the prompt's.
   */
  private void showConnectedName(String name) {
    AppTheme appTheme = getAppTheme();
    TextStyle twitterNameStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
    TextStyle connectedTextStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());

    ThemeManager.getInstance().applyTextStyle(connectedText, appTheme, connectedTextStyle);

    String nameFormatted = "#" + (twitterNameStyle.isUppercase() ? name.toUpperCase() : name);
    String text = getString(StringResources.prompt_twitter_connected, nameFormatted);

    SpannableStringBuilder sBuilder = new SpannableStringBuilder(text);

    // The span covers the first occurrence of the formatted name in the final prompt text.
    int start = text.indexOf(nameFormatted);
    int end = start + nameFormatted.length();

    sBuilder.setSpan(new ForegroundColorSpan(appTheme.parseColor(twitterNameStyle)), start, end,
        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    if (connectedTextStyle.getSize() != twitterNameStyle.getSize()) {
      sBuilder.setSpan(new RelativeSizeSpan(twitterNameStyle.getSize() * 1.0f / connectedTextStyle.getSize()), start,
          end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    if (twitterNameStyle.getFontName() != null && !TextUtils.equals(connectedTextStyle.getFontName(),
        twitterNameStyle.getFontName())) {
      Typeface typeface =
          ThemeManager.getInstance().loadTypeface(this, twitterNameStyle.getFont(appTheme));
      sBuilder.setSpan(new CalligraphyTypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
      );
    }

    connectedText.setText(sBuilder);
  }

  /**
   * Finds the child with this id inside the flipper, displays it and enables or disables the whole
   * flipper. showConnecting is the only caller that passes false.
   */
  private void setButtonVisible(int id, boolean enabled) {
    View view = flipper.findViewById(id);
    int child = flipper.indexOfChild(view);
    flipper.setDisplayedChild(child);
    flipper.setEnabled(enabled);
  }

  private void showScanDialog() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment scanDialog = fragmentManager.findFragmentByTag("bluetooth_scan");
    FragmentTransaction ft = fragmentManager.beginTransaction();

    if (scanDialog != null) {
      ft.remove(scanDialog);
    }

    // Raw BLE scanning is the default; projects that contain a bean device scan with the bean
    // transport type instead.
    TransportType bleScanType = TransportType.BLE_RAW;
    if (project != null && BeanBleTransport.hasBeanDevice(project)) {
      bleScanType = TransportType.BLE_LIGHTBLUEBIN;
    }

    BleScanFragment fragment = BleScanFragment.newInstance(bleScanType);
    fragment.show(ft, "bluetooth_scan");
  }

  @Override
  public void onDeviceSelected(BluetoothDevice device) {
    // Any existing connection is reset before the new connect, so one transport never holds two
    // devices.
    if (bluetoothTransport.getBluetoothDevice() != null) {
      bluetoothTransport.reset();
    }

    // Connects by the selected address for the widget's target id. The outcome arrives later
    // through onServerResponse or a connection event, and the connecting state is shown until
    // then.
    bluetoothTransport.connect(project, device.getAddress(), bluetoothWidget.getTargetId());

    showConnecting();
  }

  private void showLocationDialog() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment locationDialog = fragmentManager.findFragmentByTag("location");
    FragmentTransaction ft = fragmentManager.beginTransaction();

    if (locationDialog != null) {
      ft.remove(locationDialog);
    }

    // BLE_LOC is the dialog tag that onPositive checks, while "location" is the fragment tag used
    // to find and replace an earlier dialog.
    AlertDialogFragment fragment = AlertDialogFragment.newInstanceWithMessage(BLE_LOC,
        getString(StringResources.alert_ble_enable_location_message));
    fragment.show(ft, "location");
  }

  @SuppressWarnings({ "ConstantConditions", "deprecation" })
  private boolean isLocationEnabled() {
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      return false;
    }

    // Location counts as enabled if either the GPS or the network provider is on.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  private void openBluetoothSettings() {
    // Only the bluetooth-off error stores its string id as the tag, so tapping a connect error
    // does nothing.
    Integer tag = (Integer) errorText.getTag();
    if (tag != null && tag == StringResources.error_bluetooth_off) {
      startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
  }

  private void disconnect() {
    // Clearing the stored address along with the transport makes a reload of the widget show the
    // connect state.
    bluetoothTransport.reset();
    bluetoothWidget.setName(null);

    connected = false;
    setButtonVisible(IdResources.bluetooth_connect, true);
  }

  private void showIdleState() {
    // Adapter changes update the view only while child 0 is displayed, so a connecting or
    // connected state is not overwritten.
    if (flipper.getDisplayedChild() != 0) { //Warning: child position is hardcoded.
      return;
    }

    setButtonVisible(IdResources.bluetooth_connect, true);
    errorText.setVisibility(View.GONE);
    // Clearing the tag lets checkLocationPermission accept connect clicks again.
    errorText.setTag(null);
  }

  private void showBluetoothOffError() {
    if (flipper.getDisplayedChild() != 0) { //Warning: child position is hardcoded.
      return;
    }

    setButtonVisible(IdResources.bluetooth_connect, true);
    errorText.setText(StringResources.error_bluetooth_off);
    errorText.setVisibility(View.VISIBLE);
    // The tag marks this error for checkLocationPermission, which then ignores connect clicks, and
    // for openBluetoothSettings, which then opens settings.
    errorText.setTag(StringResources.error_bluetooth_off);
  }

  private void showConnectError(ServerResponse response) {
    // No response or code 3003 gives the generic text; other codes get a formatted message from
    // ErrorMessages.
    if (response == null || response.getCode() == 3003) {
      errorText.setText(StringResources.error_bluetooth_connect);
    } else {
      String errorMessage = getString(StringResources.format_ble_error,
          ErrorMessages.getErrorMessage(this, response)
      );
      errorText.setText(errorMessage);
    }

    errorText.setVisibility(View.VISIBLE);
    // The tag is cleared so the connect button stays usable after a connect error; the stored
    // address is dropped as well.
    errorText.setTag(null);

    bluetoothWidget.setName(null);
    setButtonVisible(IdResources.bluetooth_connect, true);
  }

  private void showConnecting() {
    setButtonVisible(IdResources.bluetooth_connecting, false);
  }

  /**
   * Shows the same generic text and state as showConnectError, but leaves the widget name and the
   * connected flag unchanged.
   */
  private void showConnectFailed() {
    errorText.setText(StringResources.error_bluetooth_connect);
    errorText.setVisibility(View.VISIBLE);
    errorText.setTag(null);
    setButtonVisible(IdResources.bluetooth_connect, true);
  }

  /**
   * Maps transport connection states to the UI: 4 shows the connect error, clears connected and
   * resets the transport, 3 shows connecting, and 7 shows the failed state. Other values are
   * ignored.
   */
  protected void onConnectionEvent(int state) {
    switch (state) {
      case 4: {
        showConnectError((ServerResponse) null);
        connected = false;
        bluetoothTransport.reset();
        break;
      }
      case 3: {
        showConnecting();
        break;
      }
      case 7: {
        showConnectFailed();
        break;
      }
    }
  }

  /**
   * Also reassigned in onCreate; transportListener posts connection events through it.
   */
  private MainThreadPoster uiExecutor = new MainThreadPoster();

  /**
   * Only connection events are used. Each one is passed through uiExecutor to the activity's
   * onConnectionEvent, while the characteristic callbacks are left empty.
   */
  private final BleTransportListener transportListener = new BleTransportListener() {

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onConnectionEvent(final int state) {
      uiExecutor.post(new Runnable() {
        @Override
        public void run() {
          BluetoothEditActivity.this.onConnectionEvent(state);
        }
      });
    }
  };

  /**
   * Stores dashId under the "projId" extra and the widget id under "id".
   */
  public static Intent createIntent(Context context, int dashId, Bluetooth bluetooth) {
    Intent intent = new Intent(context, BluetoothEditActivity.class);
    intent.putExtra("projId", dashId);
    intent.putExtra("id", bluetooth.getId());
    return intent;
  }

}
