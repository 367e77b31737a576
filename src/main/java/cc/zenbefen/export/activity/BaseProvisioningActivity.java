/*
 * Runs a multi-screen Wi-Fi provisioning flow. It gets location permission, collects a home
 * network and password, and has the user pick a device's hardware network. It then shows progress
 * while the inherited provisioning logic connects to the board, configures it and waits for it to
 * come online. The integer step is the single record of where the flow is: setStep rebuilds the
 * content area and overlay images for it, and the is*Stage overrides let the base class ask which
 * stage is showing. Overridden hooks such as onBoardInfoReceived, onConfigDone, onNetworkReady and
 * onProvisioningDone move the step forward, while back, cancel and the toolbar arrow go backwards
 * or exit. In the tile flow, boards are matched to device-tile templates, and the device and
 * template are sent to the server when provisioning is done.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zenbefen.export.AppResources;
import cc.zenbefen.export.widget.SelectWiFiButton;
import cc.zenbefen.export.widget.drawable.PointProgressDrawable;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.activity.ProvisioningActivity;
import com.zenbefen.android.activity.WebViewActivity;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.fragment.picker.IconPickerDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.util.EntityUtils;
import com.zenbefen.android.util.LocationUtils;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.ImagePickerButton;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Drives the Wi-Fi provisioning screens as a single step machine (the step field). Each screen is
 * rebuilt in setStep, and the base class calls back through the is*Step overrides and the on*
 * hooks. Subclasses provide loadState, the help link (getContactUri), the preselected hardware
 * network name (getDeviceSsid) and the optional hooks at the end.
 */
public abstract class BaseProvisioningActivity extends ProvisioningActivity
                                            implements IconPickerDialog.OnIconSelectedListener {

    // flow steps
    private static final int NULL = -1;
    /**
     * Step ids are stored in the saved state and compared by value, and onBackPressed relies on
     * their order: from STEP_DEVICE (3) it goes to step - 1, which must be STEP_WIFI (2). The
     * connecting steps 4 to 7 are grouped by isConnectingStep.
     */
    private static final int STEP_LOCATION = 1;
    private static final int STEP_WIFI = 2;
    private static final int STEP_DEVICE = 3;
    private static final int STEP_BOARD_INFO = 4;
    private static final int STEP_APROVISION = 5;
    private static final int STEP_DEVICE_CONNECTING = 6;
    private static final int STEP_ACTIVE = 7;
    private static final int STEP_SUCCESS = 8;
    /**
     * The error step is handled explicitly in onBackPressed and onContinueClicked, and the step -
     * 1 arithmetic never reaches it.
     */
    private static final int STEP_ERROR = 13;

    /**
     * Request code that onActivityResult matches to recognise the network chosen in the
     * WiFiScanActivity started from startProvisioningWithScans.
     */
    private static final int REQUEST_SCAN_WIFI = 300;

    /**
     * Scrolling content area: setStep empties it and inflates the new step's layout into it, so
     * any view found inside belongs only to the current step.
     */
    private ScrollView contentScroll;
    private LinearLayout topLayout;

    /**
     * Image groups outside the scroll area, one per kind of screen (connecting, waiting, error,
     * success, device selection); setStep hides all of them and then shows at most one.
     */
    private FlexboxLayout hardwareConnectLayout;
    private FlexboxLayout hardwareWaitLayout;
    private FlexboxLayout errorLayout;
    private FlexboxLayout successLayout;
    private FrameLayout hardwareSelectLayout;

    /**
     * Both are looked up only when the Wi-Fi step is built and keep pointing at those views after
     * the step changes; code reachable outside that step checks them for null first.
     */
    private EditText passwordEdit;
    private CheckBox savePasswordCheck;

    /**
     * stepAnimator pulses the level of the current progress row's icon, and secondaryAnimator
     * blinks the device LED; setStep cancels and clears both before building the next screen, so
     * no animation outlives its step.
     */
    private ObjectAnimator stepAnimator;
    private ObjectAnimator secondaryAnimator;

    /**
     * Current flow step, one of the STEP_ constants; change it only through setStep, which also
     * rebuilds the screen and records prevStep.
     */
    private int step;

    private ImageView imageView;
    private StyledOffsetButton actionButton;
    private TextView cancelButton;

    /**
     * Pushes every edit of the device name on the success screen to the server: the project's
     * Device is renamed in place and one UpdateDeviceAction is sent per change, so typing "Lamp"
     * sends four updates. Nothing is sent when the project or the device is missing.
     */
    private final TextWatcher deviceNameWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            //saving device state to server
            Project project = getZenbefenApplication().getProject(projectId);
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                device.setName(s.toString());
                sendServerAction(new UpdateDeviceAction(projectId, device));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Shows the save-password checkbox only while the password field has text, and hides it again
     * when the field is emptied; visibility is changed only when it differs from the wanted state.
     */
    private final TextWatcher wifiPasswordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (savePasswordCheck != null) {
                if (TextUtils.isEmpty(s)) {
                    if (savePasswordCheck.getVisibility() == View.VISIBLE) {
                        savePasswordCheck.setVisibility(View.GONE);
                    }
                } else {
                    if (savePasswordCheck.getVisibility() != View.VISIBLE) {
                        savePasswordCheck.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Step shown before the latest setStep call; kept across recreation, and NULL (-1) on a fresh
     * start.
     */
    private int prevStep = NULL;
    /**
     * Flow flags come from the launching intent or the saved state. addTile selects the
     * device-tiles template flow, and addAnotherDevice allows the add-another-device link on the
     * success screen.
     */
    private boolean addTile = false;
    private boolean addAnotherDevice = false;
    /**
     * Icon of the board being provisioned. It stays the generic icon until onBoardInfoReceived
     * finds a matching tile template, and getIconResource treats the generic value as not yet
     * resolved.
     */
    private int iconRes = AppResources.DrawableResources.icn_generic;

    /**
     * Shared click handler for the continue, cancel, help, link and add-another-device views; a
     * view with any other id that uses it falls through to opening the help target.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == AppResources.IdResources.action_continue) {
                onContinueClicked();
            } else if (id == AppResources.IdResources.action_cancel) {
                cancelProvisioning();
            } else if (id == AppResources.IdResources.action_add_another_device) {
                onAddAnotherDevice();
            } else if (id == AppResources.IdResources.link) {
                onLinkClicked();
            } else if (id == AppResources.IdResources.help) {
                onHelpClicked();
            } else {
                openHelp();
            }
        }
    };

    /**
     * Template id the board is expected to report in the tile flow; when null, verifyBoardInfo
     * accepts any reported template that exists in the project.
     */
    protected String templateId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutResources.act_export_provisioning_wifi);
        initNavigation();

        // All views are looked up before the final setStep call, because setStep dereferences them
        // without null checks.
        imageView = findViewById(AppResources.IdResources.image);
        actionButton = findViewById(AppResources.IdResources.action_continue);
        cancelButton = findViewById(AppResources.IdResources.action_cancel);

        contentScroll = findViewById(AppResources.IdResources.layout_content);
        topLayout = findViewById(AppResources.IdResources.layout_top);

        hardwareConnectLayout = findViewById(AppResources.IdResources.hardware_connect);
        errorLayout = findViewById(AppResources.IdResources.error);
        successLayout = findViewById(AppResources.IdResources.success);
        hardwareWaitLayout = findViewById(AppResources.IdResources.hardware_wait);
        hardwareSelectLayout = findViewById(AppResources.IdResources.hardware_select);

        actionButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);

        // On recreation, step and flow flags return from the keys written in onSaveInstanceState.
        // A fresh start skips the permission screen when location permission is already held:
        // permission granted gives STEP_WIFI, otherwise STEP_LOCATION.
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step", STEP_LOCATION);
            prevStep = savedInstanceState.getInt("stepPrev", NULL);

            //get flow state
            addTile = savedInstanceState.getBoolean("addTile", false);
            addAnotherDevice = savedInstanceState.getBoolean("addAnotherDevice", false);
            templateId = savedInstanceState.getString("templateId");
        } else {
            step = LocationUtils.hasLocationPermission(this) ? STEP_WIFI : STEP_LOCATION;
            prevStep = NULL;

            //reading flow state
            Intent intent = getIntent();
            addTile = intent.getBooleanExtra("addTile", false);
            addAnotherDevice = intent.getBooleanExtra("addAnotherDevice", false);
            templateId = intent.getStringExtra("templateId");
        }

        // The toolbar arrow exits with force set to true, so even during a connecting step it
        // leaves without showing the device-not-found error screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitProvisioning(true);
            }
        });

        // loadState runs before setStep, so subclass state restored from the bundle is available
        // while the first screen is built.
        loadState(savedInstanceState);

        setStep(step);
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        // Styles the views that persist across steps (top background, continue and cancel buttons)
        // from the theme's provisioning section; per-step views are styled in setStep because they
        // are recreated on every step.
        AppTheme appTheme = getAppTheme();
        ThemeManager manager = ThemeManager.getInstance();

        ProvisioningStyle provisioning = appTheme.provisioning;

        int bgColor = appTheme.parseColor(provisioning.getBackgroundColor());
        topLayout.setBackgroundColor(bgColor);

        ThemeHelper.applyStyledButton(actionButton, appTheme, appTheme.widgetSettings.button.primaryButton);

        TextStyle style = appTheme.getTextStyle(provisioning.getCancelButtonTextStyle());
        manager.applyTextStyle(cancelButton, appTheme, style);
    }

    /**
     * onCreate calls this with the saved bundle, or with null on a fresh start, before the first
     * screen is built.
     */
    protected abstract void loadState(Bundle savedInstanceState);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match those read in onCreate; prevStep is stored under "stepPrev".
        outState.putInt("step", step);
        outState.putInt("stepPrev", prevStep);

        //save flow state
        outState.putBoolean("addTile", addTile);
        outState.putBoolean("addAnotherDevice", addAnotherDevice);
        outState.putString("templateId", templateId);
    }

    @Override
    public void onBackPressed() {
        // Success returns the result, and the permission and error screens exit. The Wi-Fi step
        // detaches the password watcher and cancels. Every other step goes back: connecting steps
        // 4 to 7 return to STEP_DEVICE, and STEP_DEVICE (3) goes to 3 - 1 = STEP_WIFI.
        if (step == STEP_SUCCESS) {
            finishWithResult();
        } else if (step == STEP_LOCATION || step == STEP_ERROR) {
            exitProvisioning(true);
        } else if (step == STEP_WIFI) {
            if (passwordEdit != null) {
                passwordEdit.removeTextChangedListener(wifiPasswordWatcher);
            }
            cancelProvisioning();
        } else {
            cancelTasks();
            if (isConnectingStep()) {
                setStep(STEP_DEVICE);
            } else {
                setStep(step - 1);
            }
        }
    }

    @Override
    protected void onLocationEnabled() {
        // Resumes once location is available. The Wi-Fi step provisions against the home network
        // SSID and any other step against the hardware SSID. The second argument is true only on
        // the device step, matching the device step's continue button.
        String ssid;
        if (step == STEP_WIFI) {
            ssid = wifiSsid;
        } else {
            ssid = hardwareSsid;
        }
        startProvisioning(ssid, step == STEP_DEVICE);
    }

    private void onContinueClicked() {
        // Only steps that show the continue button have a case here; the connecting steps hide
        // that button in setStep, so they never reach this switch.
        switch (step) {
            // Both location permissions are requested because Android requires location permission
            // to read Wi-Fi scan results and the connected SSID, which the later steps use.
            case STEP_LOCATION: {
                //request perms to get location info
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 100);
                break;
            } case STEP_ERROR: {
                // Retry from the error screen restarts from hardware network selection, not from
                // the Wi-Fi step.
                setStep(STEP_DEVICE);
                break;
            } case STEP_DEVICE: {
                // Continue on the device step runs provisioning for the hardware network with the
                // second argument true; a network chosen on the scan screen then moves the flow to
                // STEP_BOARD_INFO in onActivityResult.
                startProvisioning(hardwareSsid, true);
                break;
            } case STEP_WIFI: {
                //turning on wifi
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                // Without a chosen network the step stays put with the watcher still attached.
                // This also happens when only a 5 GHz connection was shown on the picker button,
                // since that path never sets wifiSsid.
                if (TextUtils.isEmpty(wifiSsid)) {
                    showMessageDialog(getString(AppResources.StringResources.alert_select_wifi));
                    return;
                }

                //handle pass
                passwordEdit.removeTextChangedListener(wifiPasswordWatcher);

                // The watcher is detached before leaving, because the next setStep discards these
                // views; the password is taken exactly as typed.
                wifiPassword = passwordEdit.getText().toString();

                //save ssid and password
                boolean savePass = savePasswordCheck.isChecked();
                // The password is stored under the selected SSID only when the box is ticked;
                // selectWifi ticks it when a saved password was found for that SSID.
                if (savePass) {
                    getZenbefenApplication().cloudService.saveWifiPassword(this, wifiSsid, wifiPassword);
                }

                setStep(STEP_DEVICE);
                break;
            } case STEP_SUCCESS: {
                finishWithResult();
                break;
            }
        }
    }

    /**
     * Restarts the flow for another device from the success screen. In the tile flow, it takes the
     * project's next device id and asks the server for a provision token; onServerResponse then
     * adopts the returned id and token and moves to the Wi-Fi step. Otherwise, it takes the
     * project's next disconnected device directly. If the project, tiles widget, templates or a
     * disconnected device is missing, the activity finishes with its result.
     */
    private void onAddAnotherDevice() {
        resetState(); //removing status of previous provisioning
        cancelTasks(); //removing all callbacks
        Project project = getZenbefenApplication().getProject(projectId);
        if (project != null) {
            if (addTile) {
                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                if (widget instanceof DeviceTiles) {
                    // A tiles widget with no templates offers nothing for a board to match, so the
                    // flow ends instead of asking for a token.
                    boolean foundTemplate = !((DeviceTiles) widget).getTemplates().isEmpty();
                    if (!foundTemplate) {
                        finishWithResult();
                    } else {
                        // The new Device carries only the allocated id and a fixed board type; the
                        // screen stays on the success step until the token response arrives.
                        Device device = new Device();
                        deviceId = project.getNextDeviceId();
                        device.setId(deviceId);
                        device.setBoardType("Generic Board");

                        sendServerAction(new GetProvisionTokenAction(projectId, device));
                    }
                } else {
                    finishWithResult();
                }
            } else {
                //getting next device for provisioning
                Device device = EntityUtils.findDisconnectedDevice(project, true);
                if (device == null) {
                    //we have no devices for provisioning - going back
                    finishWithResult();
                } else {
                    // The device's id and token become the current target, and the flow starts
                    // again from the Wi-Fi step.
                    deviceId = device.getId();
                    deviceToken = device.getToken();
                    setStep(STEP_WIFI);
                }
            }
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // A token response is acted on only while the success screen is showing, which is where
        // onAddAnotherDevice leaves the flow; a failed response ends the activity.
        if (step == STEP_SUCCESS && response instanceof GetProvisionTokenResponse) {
            if (response.isSuccess()) {
                GetProvisionTokenResponse tmpResponse = (GetProvisionTokenResponse) response;
                deviceId = tmpResponse.getDeviceId();
                deviceToken = tmpResponse.getToken();
                setStep(STEP_WIFI);
            } else {
                finishWithResult();
            }
        }
    }

    /**
     * Used by the cancel button and by back on the Wi-Fi step. Force is false, so during a
     * connecting step it shows the error screen instead of leaving. The cancel button is visible
     * only on connecting steps, so pressing it always lands on the error screen.
     */
    private void cancelProvisioning() {
        exitProvisioning(false);
    }

    /**
     * Leaves the flow. From success it only returns the result. Unforced during a connecting step,
     * it shows the device-not-found error screen and stays. Otherwise it cancels pending tasks,
     * detaches the password watcher, resets provisioning state and finishes with the result.
     */
    private void exitProvisioning(boolean force) {
        if (step == STEP_SUCCESS) {
            finishWithResult();
            return;
        }

        if (!force && isConnectingStep()) {
            //prompting user he may fail the provisioning process
            showErrorDialog(getString(
                    AppResources.StringResources.error_provisioning_not_found),
                    getString(AppResources.StringResources.prompt_device_not_found)
            );
            return;
        }

        cancelTasks();
        if (passwordEdit != null) {
            passwordEdit.removeTextChangedListener(wifiPasswordWatcher);
        }
        resetState();
        finishWithResult();
    }

    /**
     * Overridable action for the link on the permission screen; by default it opens the help
     * target.
     */
    protected void onLinkClicked() {
        openHelp();
    }

    /**
     * Overridable action for the help views on the error and device screens; by default it opens
     * the help target.
     */
    protected void onHelpClicked() {
        openHelp();
    }

    private void openHelp() {
        // getContactUri must not return null, since startsWith is called on its result. A mailto
        // URI goes to an email app through ACTION_SENDTO with the app name as subject, and a toast
        // appears when no app can handle it. Anything else opens in the in-app web view with the
        // current theme.
        String helpUrl = getContactUri();
        if (helpUrl.startsWith("mailto")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(helpUrl));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(AppResources.StringResources.app_name));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, AppResources.StringResources.error_no_email_intent, Toast.LENGTH_LONG).show();
            }
        } else {
            WebViewActivity.startWithTheme(this, helpUrl, getAppTheme());
        }
    }

    @Override
    protected void startProvisioningWithScans(String hardwareSsid,
                                              boolean defaultNetwork,
                                              ArrayList<ScanResult> scanResults) {
        // For the hardware network (defaultNetwork true), the picker lists open networks and also
        // receives the tile names and the name-to-icon map. For the home network, it lists
        // supported networks and receives the 5 GHz error text.
        Intent wifiScanIntent;
        if (defaultNetwork) {
            wifiScanIntent = WiFiScanActivity.createOpenNetworkIntent(this,
                    scanResults,
                    getString(AppResources.StringResources.title_wifi_device),
                    getTileNames(),
                    getNameToIconMap());
        } else {
            wifiScanIntent = WiFiScanActivity.createSupportedNetworkIntent(
                    this,
                    scanResults,
                    getString(AppResources.StringResources.title_wifi_network),
                    getString(AppResources.StringResources.error_selection_5ghz));
        }

        // The chosen network comes back in onActivityResult under REQUEST_SCAN_WIFI.
        startActivityForResult(wifiScanIntent, REQUEST_SCAN_WIFI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //getting Wi-Fi ssid to provision
        if (requestCode == REQUEST_SCAN_WIFI && resultCode == RESULT_OK) {
            // Only RESULT_OK with a non-empty "ssid" extra is used. selectWifi stores it as the
            // home network on the Wi-Fi step, and as the hardware network on any other step.
            String ssid = data.getStringExtra("ssid");
            if (!TextUtils.isEmpty(ssid)) {
                //selecting ssid
                selectWifi(ssid);

                //moving to connecting to the device
                if (step == STEP_DEVICE) {
                    // On the device step, choosing a network immediately starts the connection
                    // screen.
                    setStep(STEP_BOARD_INFO);
                }
            }
        }
    }

    protected boolean isAddTileFlow() {
        return addTile;
    }

    @Override
    protected boolean verifyBoardInfo(BoardInfo boardInfo) {
        // Three modes are tried in order and only the first that applies runs: tile flow,
        // any-device selection, then single-device verification. When none rejects the board, the
        // base check decides. In the tile flow the board must report a non-empty template id,
        // equal to templateId when one was given, and present in the project's tiles widget; a
        // missing project skips the project check.
        log.debug("verifyBoardInfo: boardInfo={} isOnTileProvisioning={}", boardInfo, addTile);
        if (addTile) {
            log.debug("verifyBoardInfo: template selection");
            String returnedTemplateId = boardInfo.getTemplateId();
            if (TextUtils.isEmpty(returnedTemplateId)) {
                log.debug("verifyBoardInfo: empty templateId");
                return false;
            }

            // Example: with templateId "T1", a board reporting "T2" is rejected; with templateId
            // null, any reported id goes on to the project check.
            if (templateId != null && !TextUtils.equals(returnedTemplateId, templateId)) {
                log.debug("verifyBoardInfo: wrong templateId, it should be {}", templateId);
                return false;
            }

            Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);
            if (project != null) {
                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                // A missing tiles widget skips the existence check instead of failing it; a widget
                // found by this type is assumed to be DeviceTiles.
                DeviceTiles deviceTiles = widget != null ? ((DeviceTiles) widget) : null;

                //check that such templateId exists in the project
                if (deviceTiles != null && deviceTiles.getTemplateByID(returnedTemplateId) == null) {
                    log.debug("verifyBoardInfo: no such templateId");
                    return false;
                }
            }
        } else if (isAnyDeviceAllowed()) {
            // This branch is taken only when a subclass returns true from isAnyDeviceAllowed.
            // The first project device whose vendor passes the check below becomes the device
            // being provisioned, and its id and token are adopted.
            log.debug("verifyBoardInfo: device selection");
            //checking existing deviceId and boardType
            Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);
            if (project != null) {
                Device provisioningDevice = null;
                String name = boardInfo.getBoard();
                // Device vendors are compared with the reported board name ignoring case, so a
                // board reporting "esp32" selects a device with vendor "ESP32". The first match in
                // the order getDevices returns wins.
                for (Device device : project.getDevices()) {
                    String boardName = device.getVendor();
                    if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, boardName) || org.apache.commons.lang3.StringUtils.equals(name, boardName)) {
                        provisioningDevice = device;
                        break;
                    }
                }

                //check that such deviceId exists in the project
                if (provisioningDevice == null) {
                    //no such device in the project
                    log.debug("verifyBoardInfo: no such board");
                    return false;
                } else {
                    //getting proper deviceId
                    deviceId = provisioningDevice.getId();
                    deviceToken = provisioningDevice.getToken();
                    if (deviceToken == null) {
                        log.debug("verifyBoardInfo: deviceToken is empty");
                        return false;
                    }
                }
            }
        } else if (isBoardVerificationEnabled()) {
            // This branch is taken only when a subclass returns true from isBoardVerificationEnabled. The
            // current deviceId must exist in the project and its vendor must match the reported
            // board.
            log.debug("verifyBoardInfo: device verification");
            //for simple device
            //checking existing deviceId and boardType
            Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);
            if (project != null) {
                //check that such deviceId exists in the project
                if (!project.containsDevice(deviceId)) {
                    log.debug("verifyBoardInfo: no such deviceId");
                    return false;
                } else {
                    // Same case-insensitive name comparison, but only against the vendor of the
                    // already chosen deviceId.
                    String name = boardInfo.getBoard();
                    String deviceBoardName = project.getDevice(deviceId).getVendor();
                    if (!org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, deviceBoardName) && !org.apache.commons.lang3.StringUtils.equals(name, deviceBoardName)) {
                        log.debug("verifyBoardInfo: no such board");
                        return false;
                    }
                }
            }
        }

        return super.verifyBoardInfo(boardInfo);
    }

    @Override
    protected void resetScanCount() {
        // After the base resets its scan count, a new Wi-Fi scan starts, cached results are
        // dropped and the flow returns to the Wi-Fi step.
        super.resetScanCount();

        rescanWifi();
        scanResults.clear();

        setStep(STEP_WIFI);
    }

    @Override
    protected void showErrorDialog(String header, String message) {
        // logging the call stack
        AppLogger.logStackTrace(log);
        // Errors are shown inline as the STEP_ERROR screen rather than a dialog. setStep must run
        // first: it empties contentScroll and inflates the error layout, so the title and message
        // views exist only afterwards. Building that step also resets state and cancels pending
        // tasks.
        setStep(STEP_ERROR);
        ((TextView) contentScroll.findViewById(AppResources.IdResources.title)).setText(header);
        ((TextView) contentScroll.findViewById(AppResources.IdResources.text)).setText(message);
    }

    protected final void finishConnecting() {
        // setStep calls this while building STEP_BOARD_INFO. Without a device token there is
        // nothing to provision with, so the error screen replaces the connecting screen.
        if (deviceToken == null) {
            showErrorDialog(getString(AppResources.StringResources.error_provisioning_connect_failed),
                    getString(AppResources.StringResources.prompt_device_change));
        } else {
            connectToHardwareWiFi();
        }
    }

    @Override
    protected Intent createResultIntent() {
        // Both the finished and the cancelled result carry the addTile flag.
        Intent intent = super.createResultIntent();
        intent.putExtra("addTile", addTile);
        return intent;
    }

    @Override
    protected Intent createCanceledResultIntent() {
        Intent intent = super.createCanceledResultIntent();
        intent.putExtra("addTile", addTile);
        return intent;
    }

    protected int getIconResource() {
        // Once onBoardInfoReceived has resolved a template icon, that icon is used. Otherwise, in
        // the tile or any-device flow, the first name contained in the hardware SSID (ignoring
        // case) goes through resolveIcon: SSID "Lamp_AB12" with names ["Lamp"] gives
        // resolveIcon("Lamp"). With no names or no match the generic icon is returned.
        if (iconRes == AppResources.DrawableResources.icn_generic && (addTile || isAnyDeviceAllowed())) {
            String[] names = getTileNames();
            int icnResource = AppResources.DrawableResources.icn_generic; //generic icon
            if (names != null) {
                for (String name : names) {
                    if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(hardwareSsid, name)) {
                        icnResource = resolveIcon(name);
                        break;
                    }
                }
            }
           return icnResource;
        } else {
            return iconRes;
        }
    }

    private void setStep(int step) {
        // prevStep takes the old value before the new one is stored; the parameter shadows the
        // field, so the field is written as this.step. configInProgress is cleared on every
        // transition.
        this.prevStep = this.step;
        this.step = step;

        this.configInProgress = false;

        // Every transition starts blank: content removed, continue button re-enabled, animators
        // cancelled and all overlay groups hidden. Each case below then shows only what its screen
        // needs.
        contentScroll.removeAllViews();

        if (!actionButton.isEnabled()) {
            actionButton.setEnabled(true);
        }

        if (stepAnimator != null) {
            stepAnimator.cancel();
            stepAnimator = null;
        }

        if (secondaryAnimator != null) {
            secondaryAnimator.cancel();
            secondaryAnimator = null;
        }

        hardwareConnectLayout.setVisibility(View.GONE);
        hardwareWaitLayout.setVisibility(View.GONE);
        hardwareSelectLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);

        AppTheme theme = getAppTheme();
        ThemeManager themeManager = ThemeManager.getInstance();
        ProvisioningStyle style = theme.provisioning;

        int iconColor = theme.parseColor(style.getIconColor());

        switch (step) {
            case STEP_LOCATION: {
                // Inflating with attachToRoot true places the layout directly inside
                // contentScroll; the top image is tinted with the theme's error colour on this
                // screen.
                getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_start, contentScroll, true);

                setTitle(AppResources.StringResources.title_provisioning_welcome);

                TextView titleView = (TextView) contentScroll.findViewById(AppResources.IdResources.title);
                themeManager.applyTextStyle(titleView, theme, theme.getTextStyle(style.getTitleTextStyle()));

                TextView textView = (TextView) contentScroll.findViewById(AppResources.IdResources.text);
                themeManager.applyTextStyle(textView, theme, theme.getTextStyle(style.getMessageTextStyle()));

                titleView.setText(AppResources.StringResources.title_provisioning_perms);
                textView.setText(AppResources.StringResources.prompt_provisioning_perms);

                TextView helpView = (TextView) contentScroll.findViewById(AppResources.IdResources.link);
                themeManager.applyTextStyle(helpView, theme, theme.getTextStyle(style.getHelpButtonTextStyle()));

                // The link uses the shared listener, which routes its id to onLinkClicked.
                helpView.setOnClickListener(buttonClickListener);

                actionButton.setText(AppResources.StringResources.action_grant_permission);

                actionButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(AppResources.DrawableResources.icn_wifi_full);
                imageView.setColorFilter(theme.parseColor(style.getErrorColor()));
                break;
            }
            case STEP_ERROR: {
                getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_error, contentScroll, true);

                setTitle(AppResources.StringResources.title_provisioning_error);

                TextView titleView = (TextView) contentScroll.findViewById(AppResources.IdResources.title);
                themeManager.applyTextStyle(titleView, theme, theme.getTextStyle(style.getTitleTextStyle()));

                TextView textView = (TextView) contentScroll.findViewById(AppResources.IdResources.text);
                themeManager.applyTextStyle(textView, theme, theme.getTextStyle(style.getMessageTextStyle()));
                // LinkMovementMethod makes links inside the error message clickable.
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                actionButton.setText(AppResources.StringResources.action_retry);

                actionButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

                TextView helpView = (TextView) contentScroll.findViewById(AppResources.IdResources.help);
                themeManager.applyTextStyle(helpView, theme, theme.getTextStyle(style.getHelpButtonTextStyle()));

                helpView.setOnClickListener(buttonClickListener);

                ImageView phoneView = (ImageView) errorLayout.findViewById(AppResources.IdResources.image_phone_error);
                phoneView.setImageResource(AppResources.DrawableResources.icn_smartphone);
                phoneView.setColorFilter(iconColor);

                ImageView errorView = (ImageView) errorLayout.findViewById(AppResources.IdResources.image_error);
                errorView.setImageResource(AppResources.DrawableResources.icn_cross_error);
                errorView.setColorFilter(theme.parseColor(theme.provisioning.getErrorColor()));

                // This local imageView shadows the field, which is why the top image is addressed
                // as this.imageView below.
                ImageView imageView = (ImageView) errorLayout.findViewById(AppResources.IdResources.image_device_error);
                imageView.setImageResource(getIconResource());
                imageView.setColorFilter(iconColor);

                errorLayout.setVisibility(View.VISIBLE);

                this.imageView.setVisibility(View.GONE);

                // Entering the error screen resets provisioning state and cancels pending tasks,
                // so any error raised through showErrorDialog ends the running attempt.
                resetState();
                cancelTasks(); //removing all callbacks
                break;
            }
            case STEP_DEVICE: {
                // Inflating without attaching and then calling addView has the same result as
                // attaching directly.
                View hardwareLayout = getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_device, contentScroll, false);
                contentScroll.addView(hardwareLayout);

                setTitle(AppResources.StringResources.title_provisioning_device);

                TextView titleView = (TextView) contentScroll.findViewById(AppResources.IdResources.title);
                themeManager.applyTextStyle(titleView, theme, theme.getTextStyle(style.getTitleTextStyle()));

                // The prompt embeds getDeviceIndicatorDescription, which subclasses may override.
                titleView.setText(getString(AppResources.StringResources.prompt_choose_device, getDeviceIndicatorDescription()));

                TextView helpView = (TextView) contentScroll.findViewById(AppResources.IdResources.help);
                themeManager.applyTextStyle(helpView, theme, theme.getTextStyle(style.getHelpButtonTextStyle()));

                helpView.setOnClickListener(buttonClickListener);

                actionButton.setText(AppResources.StringResources.action_ready);

                actionButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

                // A hardware SSID chosen earlier is kept; otherwise the first scan result whose
                // unquoted SSID equals getDeviceSsid() is chosen, for example a scan entry
                // "\"Device\"" matching "Device". Because this.step is already STEP_DEVICE,
                // selectWifi stores it in hardwareSsid.
                String deviceName = getDeviceSsid();
                if (TextUtils.isEmpty(hardwareSsid)) {
                    for (ScanResult result : scanResults) {
                        String ssid = stripQuotes(result.SSID);
                        if (TextUtils.equals(ssid, deviceName)) {
                            selectWifi(result.SSID);
                            break;
                        }
                    }
                } else {
                    selectWifi(hardwareSsid);
                }

                imageView.setVisibility(View.GONE);

                ImageView imageView = (ImageView) hardwareSelectLayout.findViewById(AppResources.IdResources.image_device_select);
                imageView.setColorFilter(iconColor);

                // The LED animator is kept in secondaryAnimator so the next setStep cancels it.
                secondaryAnimator = createLedAnimator(hardwareSelectLayout);
                secondaryAnimator.start();

                hardwareSelectLayout.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_WIFI: {
                setTitle(AppResources.StringResources.title_provisioning_wifi);

                // The layout is added before any view lookup, and refreshSsidIfMissing and
                // rescanWifi run before the views are filled.
                View wifiLayout = getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_wifi, contentScroll, false);
                contentScroll.addView(wifiLayout);

                refreshSsidIfMissing();

                rescanWifi();

                SelectWiFiButton selectWiFi = (SelectWiFiButton) contentScroll.findViewById(AppResources.IdResources.action_choose_wifi);
                selectWiFi.setHint(getString(AppResources.StringResources.hint_choose_wifi));

                passwordEdit = (EditText) contentScroll.findViewById(AppResources.IdResources.edit_password);
                ThemeHelper.applyInputTheme(passwordEdit, theme);

                // The watcher is attached anew each time, because each visit inflates a new
                // EditText.
                passwordEdit.addTextChangedListener(wifiPasswordWatcher);

                savePasswordCheck = (CheckBox) contentScroll.findViewById(AppResources.IdResources.check_save_password);
                ThemeHelper.applyCheckBoxTheme(savePasswordCheck, theme, theme.parseColor(style.getCheckBoxColor()), style.getCheckBoxTextStyle());

                TextView titleView = (TextView) contentScroll.findViewById(AppResources.IdResources.title);
                themeManager.applyTextStyle(titleView, theme, theme.getTextStyle(style.getTitleTextStyle()));

                titleView.setText(AppResources.StringResources.prompt_choose_network);

                TextView errorView = (TextView) contentScroll.findViewById(AppResources.IdResources.text_error);
                themeManager.applyTextStyle(errorView, theme, theme.getTextStyle(style.getErrorTextStyle()));
                errorView.setTextColor(theme.getWarningColor());

                selectWiFi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker button starts provisioning with the second argument false,
                        // unlike the device step, which passes true.
                        startProvisioning(baseSsid, false);
                    }
                });

                // A previously chosen network is reselected, which also refills a saved password.
                // Otherwise the current connection is only displayed, with the 5 GHz error, when
                // it is known and not 2.4 GHz. wifiSsid stays null in that case, so continue still
                // asks for a network. The SDK check guards WifiInfo.getFrequency, which exists
                // from API 21.
                if (wifiSsid != null) {
                    selectWifi(wifiSsid);
                } else {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        String ssid = wifiInfo.getSSID();
                        if (!"<unknown ssid>".equals(ssid)
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && !SystemHelper.is24GhzFrequency(wifiInfo.getFrequency())) {
                            // Android reports SSIDs wrapped in quotes; they are removed for
                            // display.
                            selectWiFi.setSsid(ssid.replace("\"", ""));
                            selectWiFi.initView();
                            errorView.setText(AppResources.StringResources.error_selection_5ghz);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                    // With no network selected there is no password yet, so the save option starts
                    // hidden until the watcher sees text.
                    savePasswordCheck.setVisibility(View.GONE);
                }

                actionButton.setText(AppResources.StringResources.action_continue);

                actionButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(AppResources.DrawableResources.icn_wifi_full);
                imageView.setColorFilter(iconColor);
                break;
            }
            case STEP_BOARD_INFO: {
                getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_connecting_device, contentScroll, true);

                setTitle(AppResources.StringResources.title_provisioning_connecting);

                TextView titleView = (TextView) contentScroll.findViewById(AppResources.IdResources.title);
                themeManager.applyTextStyle(titleView, theme, theme.getTextStyle(style.getTitleTextStyle()));

                TextView textView = (TextView) contentScroll.findViewById(AppResources.IdResources.text);
                themeManager.applyTextStyle(textView, theme, theme.getTextStyle(style.getMessageTextStyle()));

                // The title text changes later from onBeforeConnect and onHardwareNetworkFound
                // while this step is showing.
                titleView.setText(AppResources.StringResources.prompt_provisioning_connecting);
                textView.setText(AppResources.StringResources.prompt_device_check);

                cancelButton.setText(AppResources.StringResources.action_cancel);

                actionButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                imageView.setVisibility(View.INVISIBLE);

                ImageView phoneView = (ImageView) hardwareConnectLayout.findViewById(AppResources.IdResources.image_phone);
                phoneView.setImageResource(AppResources.DrawableResources.icn_smartphone);
                phoneView.setColorFilter(iconColor);

                ImageView connectionView = (ImageView) hardwareConnectLayout.findViewById(AppResources.IdResources.image_connection);
                PointProgressDrawable progressDrawable = new PointProgressDrawable(3, (int) ThemeHelper.dpToPx(4.0f, getBaseContext()), iconColor);
                progressDrawable.setDuration(getResources().getInteger(AppResources.IntegerResources.provisioning_hardware_connect_duration));
                connectionView.setImageDrawable(progressDrawable);
                progressDrawable.start();

                ImageView imageView = (ImageView) hardwareConnectLayout.findViewById(AppResources.IdResources.image_device);
                imageView.setImageResource(getIconResource());
                hardwareConnectLayout.setVisibility(View.VISIBLE);
                imageView.setColorFilter(iconColor);

                // finishConnecting comes last because it may call showErrorDialog, which re-enters
                // setStep with STEP_ERROR and replaces this screen.
                resetState();
                finishConnecting();
                break;
            }
            case STEP_APROVISION: {
                getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_configuring_device, contentScroll, true);

                setTitle(AppResources.StringResources.title_provisioning_connecting);

                TextStyle stepStyle = theme.getTextStyle(style.getStepTextStyle());
                int stepColor = theme.parseColor(style.getStepColor());
                TextView progressView1 = (TextView) contentScroll.findViewById(AppResources.IdResources.step1);
                themeManager.applyTextStyle(progressView1, theme, stepStyle);

                // Index 0 of getCompoundDrawablesRelative is the start drawable, so each step row
                // in the layout must define one. mutate() gives this view its own drawable state,
                // so the tint and level changes do not spread to other users of the same resource.
                Drawable d1 = progressView1.getCompoundDrawablesRelative()[0];
                d1 = d1.mutate();
                d1.setColorFilter(stepColor, PorterDuff.Mode.SRC_IN);

                // The level runs over the full Drawable range 0 to 10000 every 2000 ms and
                // restarts, animating the current step's icon.
                stepAnimator = ObjectAnimator.ofInt(d1, "level", 0, 10000);
                stepAnimator.setDuration(2000);
                stepAnimator.setRepeatCount(Animation.INFINITE);
                stepAnimator.setRepeatMode(ValueAnimator.RESTART);
                stepAnimator.start();

                cancelButton.setText(AppResources.StringResources.action_cancel);

                actionButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                ImageView progress = (ImageView) hardwareWaitLayout.findViewById(AppResources.IdResources.progress);
                ImageView imageView = (ImageView) hardwareWaitLayout.findViewById(AppResources.IdResources.image_device_wait);
                imageView.setImageResource(getIconResource());
                imageView.setColorFilter(iconColor);

                // The cast requires the resource to be an animation list; it is tinted with the
                // icon colour and started before the waiting group is shown.
                AnimationDrawable animDrawable = (AnimationDrawable) ContextCompat.getDrawable(getBaseContext(), AppResources.DrawableResources.anim_wifi_connect);
                animDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

                progress.setImageDrawable(animDrawable);
                animDrawable.start();

                hardwareWaitLayout.setVisibility(View.VISIBLE);

                this.imageView.setVisibility(View.GONE);
                break;
            }
            case STEP_DEVICE_CONNECTING: {
                getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_connecting_wifi, contentScroll, true);

                setTitle(AppResources.StringResources.title_provisioning_configuring);

                TextStyle stepStyle = theme.getTextStyle(style.getStepTextStyle());
                int stepColor = theme.parseColor(style.getStepColor());

                // Row 1 is tinted as done and row 2 carries the level animation; STEP_ACTIVE
                // repeats this and animates row 3 instead.
                TextView progressView1 = (TextView) contentScroll.findViewById(AppResources.IdResources.step1);
                themeManager.applyTextStyle(progressView1, theme, stepStyle);

                Drawable d1 = progressView1.getCompoundDrawablesRelative()[0];
                d1 = d1.mutate();
                d1.setColorFilter(stepColor, PorterDuff.Mode.SRC_IN);

                TextView progressView2 = (TextView) contentScroll.findViewById(AppResources.IdResources.step2);
                themeManager.applyTextStyle(progressView2, theme, stepStyle);

                Drawable d2 = progressView2.getCompoundDrawablesRelative()[0];
                d2 = d2.mutate();
                d2.setColorFilter(stepColor, PorterDuff.Mode.SRC_IN);

                stepAnimator = ObjectAnimator.ofInt(d2, "level", 0, 10000);
                stepAnimator.setDuration(2000);
                stepAnimator.setRepeatCount(Animation.INFINITE);
                stepAnimator.setRepeatMode(ValueAnimator.RESTART);
                stepAnimator.start();

                cancelButton.setText(AppResources.StringResources.action_cancel);

                actionButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                hardwareWaitLayout.setVisibility(View.VISIBLE);

                this.imageView.setVisibility(View.GONE);
                break;
            }
            case STEP_ACTIVE: {
                getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_connecting_online, contentScroll, true);

                setTitle(AppResources.StringResources.title_provisioning_configuring);

                TextStyle stepStyle = theme.getTextStyle(style.getStepTextStyle());
                int stepColor = theme.parseColor(style.getStepColor());

                TextView progressView1 = (TextView) contentScroll.findViewById(AppResources.IdResources.step1);
                themeManager.applyTextStyle(progressView1, theme, stepStyle);

                Drawable d1 = progressView1.getCompoundDrawablesRelative()[0];
                d1 = d1.mutate();
                d1.setColorFilter(stepColor, PorterDuff.Mode.SRC_IN);

                TextView progressView2 = (TextView) contentScroll.findViewById(AppResources.IdResources.step2);
                themeManager.applyTextStyle(progressView2, theme, stepStyle);

                Drawable d2 = progressView2.getCompoundDrawablesRelative()[0];
                d2 = d2.mutate();
                d2.setColorFilter(stepColor, PorterDuff.Mode.SRC_IN);

                TextView progressView3 = (TextView) contentScroll.findViewById(AppResources.IdResources.step3);
                themeManager.applyTextStyle(progressView3, theme, stepStyle);

                Drawable d3 = progressView3.getCompoundDrawablesRelative()[0];
                d3 = d3.mutate();
                d3.setColorFilter(stepColor, PorterDuff.Mode.SRC_IN);

                stepAnimator = ObjectAnimator.ofInt(d3, "level", 0, 10000);
                stepAnimator.setDuration(2000);
                stepAnimator.setRepeatCount(Animation.INFINITE);
                stepAnimator.setRepeatMode(ValueAnimator.RESTART);
                stepAnimator.start();

                cancelButton.setText(AppResources.StringResources.action_cancel);

                actionButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                hardwareWaitLayout.setVisibility(View.VISIBLE);

                this.imageView.setVisibility(View.GONE);
                break;
            }
            case STEP_SUCCESS: {
                getLayoutInflater().inflate(AppResources.LayoutResources.l_provisioning_success, contentScroll, true);

                setTitle(AppResources.StringResources.title_provisioning_configuring);

                TextView titleView = (TextView) contentScroll.findViewById(AppResources.IdResources.title);
                themeManager.applyTextStyle(titleView, theme, theme.getTextStyle(style.getTitleTextStyle()));

                // The name and icon come from the project device when it exists; an empty or
                // missing name falls back to the default device name.
                String deviceName = "";
                String imageUri = null;

                ZenbefenApplication app = getZenbefenApplication();
                Project project = app.getProject(projectId);
                if (project != null && project.containsDevice(deviceId)) {
                    Device device = project.getDevice(deviceId);
                    deviceName = device.getName();
                    imageUri = device.getIconName();
                }

                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = getString(AppResources.StringResources.default_device_name);
                }

                titleView.setText(getString(AppResources.StringResources.prompt_device_connected, deviceName));

                // When deviceProvisioned is set, the name editor, its divider and the add-another
                // link are hidden, leaving only the confirmation.
                if (deviceProvisioned) {
                    contentScroll.findViewById(AppResources.IdResources.divider_name).setVisibility(View.GONE);
                    contentScroll.findViewById(AppResources.IdResources.layout_name).setVisibility(View.GONE);
                    contentScroll.findViewById(AppResources.IdResources.action_add_another_device).setVisibility(View.GONE);
                } else {
                    Body body = theme.widgetSettings.body;
                    int separatorColor = theme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha());
                    contentScroll.findViewById(AppResources.IdResources.divider_name).setBackgroundColor(separatorColor);

                    TextView nameHeader = (TextView) contentScroll.findViewById(AppResources.IdResources.header_device_name);
                    themeManager.applyTextStyle(nameHeader, theme, theme.getTextStyle(body.getLabelTextStyle()));

                    EditText nameEdit = (EditText) contentScroll.findViewById(AppResources.IdResources.edit_device_name);
                    ThemeHelper.applyInputTheme(nameEdit, theme);

                    nameEdit.setText(deviceName);

                    // The watcher is attached after setText, so filling in the current name does
                    // not send an update to the server.
                    nameEdit.addTextChangedListener(deviceNameWatcher);

                    TextView addNewDeviceView = (TextView) contentScroll.findViewById(AppResources.IdResources.action_add_another_device);
                    themeManager.applyTextStyle(addNewDeviceView, theme, theme.getTextStyle(style.getAddDeviceButtonTextStyle()));

                    addNewDeviceView.setOnClickListener(buttonClickListener);

                    // The link stays visible only when the launcher allowed it, and outside the
                    // tile flow only while a disconnected device remains. For example,
                    // addAnotherDevice true, addTile false and 0 disconnected devices hides it.
                    if (addAnotherDevice) {
                        if (!addTile && project != null && EntityUtils.countDisconnectedDevices(project, true) < 1) {
                            addNewDeviceView.setVisibility(View.GONE);
                        }
                    } else {
                        addNewDeviceView.setVisibility(View.GONE);
                    }

                    ImagePickerButton iconButton = (ImagePickerButton) contentScroll.findViewById(AppResources.IdResources.icon_button);
                    // With the picker disabled, the name field's end margin is set equal to its
                    // start margin in place of the hidden button.
                    if (app.getPlatformConfig().isIconPickerDisabled()) {
                        iconButton.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) nameEdit.getLayoutParams();
                        marginLayoutParams.setMarginEnd(marginLayoutParams.getMarginStart());
                        nameEdit.requestLayout();
                    } else {
                        iconButton.applyTheme(theme);
                        iconButton.setImageZenbefenUri(imageUri);
                        iconButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openIconPicker();
                            }
                        });
                    }
                }

                actionButton.setText(AppResources.StringResources.title_provisioning_success);

                actionButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

                this.imageView.setVisibility(View.GONE);

                ImageView wifiView = (ImageView) successLayout.findViewById(AppResources.IdResources.wifi_success);
                wifiView.setColorFilter(theme.parseColor(style.getSuccessColor()));

                ImageView deviceView = (ImageView) successLayout.findViewById(AppResources.IdResources.image_device_success);
                deviceView.setImageResource(getIconResource());
                deviceView.setColorFilter(iconColor);

                successLayout.setVisibility(View.VISIBLE);

                // State is reset and tasks cancelled, but a provision token response is still
                // handled on this step by onServerResponse.
                resetState();
                cancelTasks();
                break;
            }
        }
    }

    private int resolveIcon(String name) {
        // Returns the icon of the first map key that contains name, so "Lamp" matches the key
        // "Desk Lamp". HashMap iteration order is unspecified, so when several keys contain the
        // name, any of them may be used. With no map or no match, the default device icon is
        // returned, which differs from the generic icon.
        HashMap<String, String> nameToIconMap = getNameToIconMap();
        if (nameToIconMap != null) {
            Set<String> nameSet = nameToIconMap.keySet();
            for (String key : nameSet) {
                if (key.contains(name) || key.equals(name)) {
                    String value = nameToIconMap.get(key);
                    return DeviceIcons.getIconRes(value, this);
                }
            }
        }
        return AppResources.DrawableResources.icn_default_device_new;
    }

    /**
     * The LED is tinted with getDeviceIndicatorColor() and blinks alpha 0→1→0 indefinitely. The caller must
     * start the animator.
     */
    protected ObjectAnimator createLedAnimator(FrameLayout layout) {
        // The LED image is found inside the given layout, and its blink duration comes from an
        // integer resource.
        ImageView imageView = (ImageView) layout.findViewById(AppResources.IdResources.image_device_led);
        imageView.setColorFilter(getDeviceIndicatorColor());

        ObjectAnimator secondaryAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
        secondaryAnimator.setDuration(getResources().getInteger(AppResources.IntegerResources.provisioning_led_indicator_blink_duration));
        secondaryAnimator.setRepeatCount(Animation.INFINITE);
        secondaryAnimator.setRepeatMode(ValueAnimator.REVERSE);
        return secondaryAnimator;
    }

    /**
     * Selecting Wi-Fi in UI.
     *
     * @param wifiSsid selected ssid.
     */
    protected void selectWifi(String wifiSsid) {
        // On the Wi-Fi step the SSID is stored as given, possibly quoted, and shown unquoted on
        // the picker button. The 5 GHz error is hidden, and a password saved for that SSID fills
        // the field with the cursor at its end and ticks the save box. On any other step only
        // hardwareSsid changes.
        if (step == STEP_WIFI) {
            this.wifiSsid = wifiSsid;

            SelectWiFiButton selectWiFi = (SelectWiFiButton) contentScroll.findViewById(AppResources.IdResources.action_choose_wifi);
            if (selectWiFi != null) {
                selectWiFi.setSsid(stripQuotes(this.wifiSsid));
            }

            TextView errorView = (TextView) contentScroll.findViewById(AppResources.IdResources.text_error);
            if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
            }

            String pass = ((ZenbefenApplication) getApplication()).cloudService.getWifiPassword(this, this.wifiSsid);
            if (pass != null && passwordEdit != null && savePasswordCheck != null) {
                passwordEdit.setText(pass);
                passwordEdit.setSelection(pass.length());
                savePasswordCheck.setChecked(true);
            }
        } else {
            this.hardwareSsid = wifiSsid;
        }
    }

    @Override
    protected boolean isBoardInfoStage() {
        // These four queries each map one base-class stage to a single step, so the base can tell
        // which stage is on screen.
        return step == STEP_BOARD_INFO;
    }

    @Override
    protected boolean isConfigStage() {
        return step == STEP_APROVISION;
    }

    @Override
    protected boolean isActive() {
        return step == STEP_ACTIVE;
    }

    @Override
    protected boolean isDeviceConnecting() {
        return step == STEP_DEVICE_CONNECTING;
    }

    protected boolean isConnectingStep() {
        // True for steps 4 to 7, where back returns to STEP_DEVICE and an unforced cancel shows
        // the error screen.
        return step == STEP_BOARD_INFO
                || step == STEP_APROVISION
                || step == STEP_DEVICE_CONNECTING
                || step == STEP_ACTIVE;
    }

    protected String[] getTileNames() {
        // In the tile flow this returns every non-null template name; otherwise it returns the
        // current device's name as a one-element array. It returns null without a project, without
        // a tiles widget in the tile flow, or when the device or its name is missing.
        Project project = getZenbefenApplication().getProject(projectId);
        if (project == null) {
            return null;
        }

        if (addTile) {
            Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (widget != null) {
                // The widget found by this type is assumed to be DeviceTiles.
                ArrayList<TileTemplate> templates = ((DeviceTiles) widget).getTemplates();
                List<String> nameList = new LinkedList<>();
                for (TileTemplate template : templates) {
                    String name = template.getName();
                    if (name != null) {
                        nameList.add(name);
                    }
                }
                return nameList.toArray(new String[nameList.size()]);
            }
        } else {
            if (project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                String name = device.getName();
                if (name != null) {
                    return new String[] {name};
                }
            }
        }

        return null;
    }

    protected HashMap<String, String> getNameToIconMap() {
        // Tile templates fill the map in the tile flow; otherwise every device of the project
        // does, not only the current one. Entries with a null name or icon are skipped, and a
        // repeated name keeps the last icon put. It returns null without a project, or without a
        // tiles widget in the tile flow.
        Project project = getZenbefenApplication().getProject(projectId);
        if (project == null) {
            return null;
        }

        if (addTile) {
            Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (widget != null) {
                ArrayList<TileTemplate> templates = ((DeviceTiles) widget).getTemplates();
                HashMap<String, String> map = new HashMap<>();
                for (TileTemplate template : templates) {
                    String name = template.getName();
                    String imageUri = template.getIconName();
                    if (name != null && imageUri != null) {
                        map.put(name, imageUri);
                    }
                }
                return map;
            }
        } else {
            HashMap<String, String> map = new HashMap<>();
            for (Device device : project.getDevices()) {
                String name = device.getName();
                String imageUri = device.getIconName();
                if (name != null && imageUri != null) {
                    map.put(name, imageUri);
                }
            }
            return map;
        }

        return null;
    }

    @Override
    protected void onProvisioningDone() {
        // In the tile flow, the device takes its name, vendor, board type and icon from the
        // template the board reported, and is sent to the server. Its id is then added to that
        // template's device list and the template is sent, unless the id is already listed. Every
        // flow ends on the success screen.
        if (addTile) {
            Project project = getZenbefenApplication().getProject(projectId);
            if (project != null) {
                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                DeviceTiles deviceTiles = widget != null ? (DeviceTiles) widget : null;
                if (deviceTiles != null && boardInfo != null) {
                    TileTemplate tileTemplate = deviceTiles.getTemplateByID(boardInfo.getTemplateId());
                    if (tileTemplate != null) {
                        //updating device
                        if (project.containsDevice(deviceId)) {
                            Device device = project.getDevice(deviceId);
                            device.setName(tileTemplate.getName());
                            device.setVendor(tileTemplate.getName());
                            device.setBoardType(tileTemplate.getBoardType());
                            device.setIconName(tileTemplate.getIconName());

                            sendServerAction(
                                    new UpdateDeviceAction(projectId, device));
                        }

                        //updating tile template
                        ArrayList<Integer> deviceIds = tileTemplate.getDeviceIds();

                        // The contains check keeps the id from being added and sent twice when
                        // onDeviceOnline already did it.
                        if (!deviceIds.contains(deviceId)) {
                            deviceIds.add(deviceId);
                            int tileId = deviceTiles.getId();
                            sendServerAction(
                                    new UpdateDeviceTilesTemplateAction(projectId, tileId, tileTemplate));
                        }
                    }
                }
            }
        }
        setStep(STEP_SUCCESS);
    }

    @Override
    protected void onNetworkReady() {
        // Only advances from STEP_DEVICE_CONNECTING, so a network-ready callback arriving on any
        // other step is ignored.
        if (step == STEP_DEVICE_CONNECTING) {
            setStep(STEP_ACTIVE);
        }
    }

    @Override
    protected void onBoardInfoReceived(BoardInfo boardInfo) {
        String receivedTemplateId = boardInfo.getTemplateId();
        // When the board reports a template that exists in the project's tiles, its icon replaces
        // the generic iconRes read by getIconResource.
        if (!TextUtils.isEmpty(receivedTemplateId)) {
            Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);
            if (project != null) {
                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                DeviceTiles deviceTiles = widget != null ? ((DeviceTiles) widget) : null;
                if (deviceTiles != null) {
                    TileTemplate tileTemplate = deviceTiles.getTemplateByID(receivedTemplateId);
                    if (tileTemplate != null) {
                        iconRes = DeviceIcons.getIconRes(tileTemplate.getIconName(), getBaseContext());
                    }
                }
            }
        }

        // The step changes before super runs, so isConfigStage already reports true while the base
        // implementation continues.
        setStep(STEP_APROVISION);
        super.onBoardInfoReceived(boardInfo);
    }

    @Override
    protected void onConfigDone() {
        // The step switches before connecting, so isDeviceConnecting is true and onNetworkReady's
        // guard lets the flow advance once the network is ready.
        setStep(STEP_DEVICE_CONNECTING);
        connectToWifiNetwork();
    }

    @Override
    protected void onHardwareNetworkFound() {
        // Only while connecting to the board does finding its network update the title and request
        // board info; on other steps the callback does nothing.
        if (step == STEP_BOARD_INFO) {
            TextView titleView = (TextView) contentScroll.findViewById(AppResources
                    .IdResources.title);
            if (titleView != null) {
                titleView.setText(AppResources.StringResources
                        .prompt_provisioning_progress_info);
            }
            requestBoardInfo();
        }
    }

    @Override
    protected void onBeforeConnect() {
        // The title changes only on the board-info screen; the null check covers a content area
        // built without a title view.
        if (step == STEP_BOARD_INFO) {
            TextView titleView = (TextView) contentScroll.findViewById(AppResources
                    .IdResources.title);
            if (titleView != null) {
                titleView.setText(AppResources.StringResources
                        .prompt_connecting_long);
            }
        }
    }

    @Override
    protected void onDeviceOnline() {
        // Same template update as in onProvisioningDone, made once the device is online; whichever
        // runs second finds the id already listed and sends nothing.
        if (addTile) {
            Project project = getZenbefenApplication().getProject(projectId);
            if (project != null) {
                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                DeviceTiles deviceTiles = widget != null ? (DeviceTiles) widget : null;
                if (deviceTiles != null && boardInfo != null) {
                    TileTemplate tileTemplate = deviceTiles.getTemplateByID(boardInfo.getTemplateId());
                    if (tileTemplate != null) {
                        //updating tile template
                        ArrayList<Integer> deviceIds = tileTemplate.getDeviceIds();

                        if (!deviceIds.contains(deviceId)) {
                            deviceIds.add(deviceId);
                            int tileId = deviceTiles.getId();
                            sendServerAction(
                                    new UpdateDeviceTilesTemplateAction(projectId, tileId, tileTemplate));
                        }
                    }
                }
            }
        }
    }

    protected String getDeviceIndicatorDescription() {
        // Default text for the device-step prompt describing the indicator to look for; subclasses
        // may override it.
        return getString(AppResources.StringResources.device_indicator_decription);
    }

    protected void openIconPicker() {
        // Any picker already shown under the same tag is removed in the same transaction that
        // shows the new one, so only one picker is open; the device's current icon is passed in as
        // the preselection.
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = "image_picker";
        Fragment dialog = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (dialog != null) {
            ft.remove(dialog);
        }

        Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);

        String imageUri = null;
        if (project != null && project.containsDevice(deviceId)) {
            Device device = project.getDevice(deviceId);
            imageUri = device.getIconName();
        }

        IconPickerDialog pickerDialog = IconPickerDialog.newInstance(
                imageUri,
                tag);
        pickerDialog.show(ft, tag);
    }

    @Override
    public void onIconSelected(String iconName, String dialogTag) {
        // saving state
        Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);
        if (project != null && project.containsDevice(deviceId)) {
            Device device = project.getDevice(deviceId);
            device.setIconName(iconName);

            UpdateDeviceAction action = new UpdateDeviceAction(projectId, device);
            sendServerAction(action);
        }

        // updating UI
        ImagePickerButton imageButton = (ImagePickerButton) contentScroll.findViewById(AppResources.IdResources.icon_button);
        if (imageButton != null) {
            imageButton.setImageZenbefenUri(iconName);
        }
    }

    /**
     * @return help link, either a web page or a mailto address.
     */
    protected abstract String getContactUri();

    /**
     * @return name of the hardware network to preselect on the device step.
     */
    protected abstract String getDeviceSsid();

    protected int getDeviceIndicatorColor() {
        // Colour of the blinking LED on the device step; subclasses may override it.
        return Color.BLUE;
    }

    protected boolean isBoardVerificationEnabled() {
        // With both hooks false, verifyBoardInfo runs only the tile checks (in the tile flow) and
        // the base check. If a subclass returns true from both, isAnyDeviceAllowed wins, because
        // it is tested first.
        return false;
    }

    protected boolean isAnyDeviceAllowed() {
        // Besides verifyBoardInfo, this also lets getIconResource match icons by SSID outside the
        // tile flow.
        return false;
    }

}
