/*
 * Runs a screen that adds devices to a project by scanning QR codes, then shows the result.
 * onCreate reads the project id and shows either the camera scanner or a scan layout with a
 * message, a cover image and two buttons. The camera buttons check the camera permission before
 * opening the scanner, showing a rationale dialog first when Android asks for one. Each scanned
 * link is sent to the server as an AssignTokenAction; a 200 reply reloads the device list, and the
 * GetDevicesResponse returns the screen to the layout, which is then rebuilt from the project's
 * devices. Subclasses decide what closing means through onCloseRequested, which receives whether
 * any device holds a token.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.qrcode.LinkHandler;
import com.zenbefen.android.fragment.qrcode.QrScanFragment;
import com.zenbefen.android.fragment.qrcode.QrScanFragmentFactory;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.AssignTokenAction;
import com.zenbefen.android.model.protocol.response.AssignTokenResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

public abstract class QrProvisioningActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        AlertDialogFragment.PositiveListener {

    /**
     * Request code for the camera permission; onRequestPermissionsResult reacts to this code only.
     */
    private static final int CAM_REQ_ID = 104;

    private ImageView coverImage;
    private TextView messageText;
    private StyledOffsetButton primaryButton;
    private TextView secondaryButton;

    private View scanLayout;

    /**
     * Last scanned link, kept so that a failed assignment can be reported in the scanner against
     * this same link.
     */
    private String pendingToken;
    /**
     * Scanner that has been given tokenCallback; showQrScanner compares it with the tagged
     * fragment so the handler is not attached twice.
     */
    private QrScanFragment qrFragment;

    /**
     * Stays white until applyThemeStyles reads the theme's primary color; it tints the cover image
     * in every state.
     */
    private int primaryColor = Color.WHITE;
    /**
     * Set to true once updateDeviceState finds a device with a token, and never set back to false
     * here; every close request passes it on.
     */
    private boolean hasDevices;
    /**
     * Holds -1 when the extras carry no "projectId".
     */
    private int projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutResources.act_export_provisioning_qr);
        setTitle(AppResources.StringResources.action_scan_qr);

        initNavigation();

        scanLayout = findViewById(AppResources.IdResources.layout_scan_qr);
        coverImage = findViewById(AppResources.IdResources.img_cover);
        messageText = (TextView) scanLayout.findViewById(AppResources.IdResources.message);
        primaryButton = ((StyledOffsetButton) scanLayout.findViewById(AppResources.IdResources.action_primary));
        // Both buttons start out opening the camera; showAddDevicePrompt and updateDeviceState
        // later bind the primary button again.
        primaryButton.setOnClickListener(cameraClickListener);
        secondaryButton = ((TextView) scanLayout.findViewById(AppResources.IdResources.action_secondary));
        secondaryButton.setOnClickListener(cameraClickListener);

        // After recreation the saved bundle replaces the intent extras, so the id written in
        // onSaveInstanceState survives rotation.
        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        this.projectId = extras.getInt("projectId", -1);

        // The scanner opens at once only for this launch action and only with camera permission
        // already granted; otherwise the layout appears and no permission is requested until a
        // button is tapped.
        if ("cc.zenbefen.export.SHOW_QR_SCAN".equals(getIntent().getAction())) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                showScanLayout();
            }
        } else {
            showScanLayout();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate, which prefers the saved bundle.
        outState.putInt("projectId", projectId);
    }

    protected int getProjectId() {
        return projectId;
    }

    //------QR Scanning
    private void showQrScanner() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment qrFragment = supportFragmentManager.findFragmentByTag("qr");
        // A scanner is added only when none is tagged "qr", so repeated calls never stack a second
        // scanner. A scanner restored by the fragment manager is adopted and given the handler once.
        if (qrFragment == null) {
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            this.qrFragment = QrScanFragmentFactory.createFragment(this);
            setScanCallback(this.qrFragment);
            fragmentTransaction.replace(AppResources.IdResources.layout_fr, this.qrFragment, "qr");
            fragmentTransaction.commit();
        } else if (this.qrFragment != qrFragment) {
            this.qrFragment = (QrScanFragment) qrFragment;
            setScanCallback(this.qrFragment);
        }

        // INVISIBLE rather than GONE keeps the layout's space while the scanner covers the frame.
        scanLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Subclasses can override this to attach other handlers; the default routes every scanned link
     * to tokenCallback.
     */
    protected void setScanCallback(QrScanFragment qrFragment) {
        qrFragment.addLinkHandler(tokenCallback);
    }

    /**
     * Removes any tagged scanner, shows the layout and rebuilds its texts and buttons from the
     * project's current devices.
     */
    protected void showScanLayout() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment qfFr = supportFragmentManager.findFragmentByTag("qr");
        if (qfFr != null) {
            supportFragmentManager.beginTransaction().remove(qfFr).commit();
        }
        scanLayout.setVisibility(View.VISIBLE);
        updateDeviceState();
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme appTheme = getAppTheme();
        ThemeManager themeManager = ThemeManager.getInstance();
        ProvisioningStyle style = appTheme.provisioning;

        primaryColor = appTheme.getPrimaryColor();
        ThemeHelper.applyToolbarTheme(toolbar, getAppTheme());

        // The cover's parent gets the settings background at alpha 120 of 255, about 47 percent;
        // mutate() keeps this change from reaching other users of the same drawable.
        View view = (View) coverImage.getParent();
        Drawable bg = ContextCompat.getDrawable(this, AppResources.DrawableResources.bg_settings_cover).mutate();
        bg.setAlpha(120);
        view.setBackground(bg);

        coverImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        View content = findViewById(AppResources.IdResources.content_frame);
        content.setBackgroundColor(appTheme.parseColor(style.getBackgroundColor()));

        ThemeHelper.applyStyledButton(primaryButton, appTheme, appTheme.widgetSettings.button.primaryButton);
        TextStyle messageTextStyle = appTheme.getTextStyle(style.getMessageTextStyle());
        themeManager.applyTextStyle(messageText, appTheme, messageTextStyle);

        TextStyle buttonTextStyle = appTheme.getTextStyle(style.getAddDeviceButtonTextStyle());
        int color = appTheme.parseColor(buttonTextStyle);
        // The QR icon is sized to the button text size converted from dp to pixels, so it matches
        // the text height.
        int size = (int) ThemeHelper.dpToPx(buttonTextStyle.getSize(), this);
        Drawable drawable = ContextCompat.getDrawable(this, AppResources.DrawableResources.icn_qr).mutate();
        drawable.setBounds(0, 0, size, size);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Two leading spaces: the ImageSpan over index 0 to 1 turns the first into the icon and
        // the second stays as a gap before the label.
        SpannableStringBuilder builder = new SpannableStringBuilder("  " + getString(AppResources.StringResources.action_add_another_device));
        builder.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondaryButton.setText(builder);
        themeManager.applyTextStyle(secondaryButton, appTheme, buttonTextStyle);

        // Redraws the options menu so it picks up the newly applied theme.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen like the continue button does.
        if (id == android.R.id.home) {
            onCloseRequested(hasDevices);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no scanner, back closes. With a scanner open, back closes only when the screen was
        // launched straight into scanning; otherwise it returns to the layout.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment qrFragment = supportFragmentManager.findFragmentByTag("qr");
        if (qrFragment == null) {
            onCloseRequested(hasDevices);
        } else {
            if ("cc.zenbefen.export.SHOW_QR_SCAN".equals(getIntent().getAction())) {
                onCloseRequested(hasDevices);
            } else {
                showScanLayout();
            }
        }
    }

    /**
     * Receives hasDevices so the subclass knows whether any device was set up with a token.
     */
    protected abstract void onCloseRequested(boolean hasDevices);

    /**
     * The reply arrives as a GetDevicesResponse in onServerResponse, which then shows the layout
     * again.
     */
    public void loadDevices() {
        sendServerAction(new GetDevicesAction(projectId));
    }

    private void updateDeviceState() {
        Project project = getZenbefenApplication().getProject(projectId);
        // A missing project or an empty device list leads to the prompt to open the camera.
        if (project == null || project.getDevices().isEmpty()) {
            showAddDevicePrompt();
        } else {
            // stays true only if every device already has a token
            boolean noTokenDevices = true;
            for (Device device : project.getDevices()) {
                if (TextUtils.isEmpty(device.getToken())) {
                    noTokenDevices = false;
                } else {
                    hasDevices = true;
                }
            }

            // Example: two devices that both hold tokens give the plural success text and hide the
            // add-another button; one device with a token and one without leaves this false, so
            // the next branch shows the singular text and keeps the add-another button visible.
            if (noTokenDevices) {
                messageText.setText(project.getDevices().size() == 1 ?
                        AppResources.StringResources.alert_setuped_device_success :
                        AppResources.StringResources.alert_setuped_devices_success);
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setText(AppResources.StringResources.action_continue);
                primaryButton.setOnClickListener(continueClickListener);
                coverImage.setImageResource(AppResources.DrawableResources.icn_connected_provision);
                // SRC_IN paints the icon's shape in the primary color, while applyThemeStyles used
                // SRC_ATOP on the earlier image.
                coverImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                // Once a device is set up, tapping the cover no longer opens the camera.
                coverImage.setOnClickListener(null);
            } else {
                if (hasDevices) {
                    messageText.setText(AppResources.StringResources.alert_setuped_device_success);
                    secondaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(AppResources.StringResources.action_continue);
                    primaryButton.setOnClickListener(continueClickListener);
                    coverImage.setImageResource(AppResources.DrawableResources.icn_connected_provision);
                    coverImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    coverImage.setOnClickListener(null);
                } else {
                    // No device holds a token and none was seen before, so the user is sent back
                    // to scanning.
                    showAddDevicePrompt();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAM_REQ_ID: {
                // An empty result array, as when the request is interrupted, is treated like a
                // denial and nothing happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Committing a fragment transaction after state has been saved makes commit
                    // throw, so while not resumed the scanner start is deferred to
                    // onResumeFragments.
                    if (resumed) {
                        showQrScanner();
                    } else {
                        pendingCameraStart = true;
                    }
                }
            }
        }
    }

    /**
     * Set when permission is granted while the activity is not resumed, and consumed on the next
     * onResumeFragments.
     */
    private boolean pendingCameraStart = false;

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pendingCameraStart) {
            // Cleared before the scanner starts, so each grant opens it only once.
            pendingCameraStart = false;
            showQrScanner();
        }
    }

    private void showAddDevicePrompt() {
        messageText.setText(AppResources.StringResources.prompt_setup_device_via_qr);
        secondaryButton.setVisibility(View.GONE);
        primaryButton.setText(AppResources.StringResources.action_open_camera);
        primaryButton.setOnClickListener(cameraClickListener);
        coverImage.setImageResource(AppResources.DrawableResources.icn_qr);
        coverImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        coverImage.setOnClickListener(cameraClickListener);
    }

    @Override
    public void onPositive(String actionId) {
        // Reacts only to the rationale dialog shown under the same "cam_req" tag; its OK button
        // triggers the real permission request.
        if ("cam_req".equals(actionId)) {
            ActivityCompat.requestPermissions(QrProvisioningActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    CAM_REQ_ID);
        }
    }

    private final View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCloseRequested(hasDevices);
        }
    };

    private final LinkHandler tokenCallback = new LinkHandler() {
        @Override
        public boolean handleUrl(String uri) {
            // Remembered so a failed assignment can mark this link in the scanner with an error.
            pendingToken = uri;
            sendServerAction(new AssignTokenAction(getProjectId(), uri));
            return true;
        }
    };

    private final View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(QrProvisioningActivity.this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                // When Android asks for a rationale, an explanation dialog appears first. An older
                // dialog with the same tag is removed in the same transaction, so repeated taps
                // still show a single dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(QrProvisioningActivity.this,
                        Manifest.permission.CAMERA)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("cam_req");

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }
                    DialogFragment newFragment = AlertDialogFragment.newInstanceWithTwoButtons("cam_req",
                            getString(AppResources.StringResources.error_permission_camera),
                            AppResources.StringResources.action_ok, AppResources.StringResources.action_cancel);
                    newFragment.show(transaction, "cam_req");
                } else {
                    // Without a rationale the request goes out directly, and the answer arrives in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(QrProvisioningActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAM_REQ_ID);
                }
            }
        }
    };

    @Override
    public AppTheme getAppTheme() {
        // The theme always comes from the ThemeManager singleton at call time.
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        if (response instanceof AssignTokenResponse) {
            //checking if devices will appear if token was generated
            if (response.getCode() == 200) {
                // A successful assignment reloads the device list, and the device reply in turn
                // refreshes the layout.
                loadDevices();
            } else {
                // On failure the scanner stays open: the error is attached to the scanned link and
                // also shown in a Snackbar over the scanner frame.
                qrFragment.putMessage(pendingToken, getString(AppResources.StringResources.error_qr_not_valid));
                Snackbar.make(findViewById(AppResources.IdResources.layout_fr), AppResources.StringResources.error_qr_not_valid, Snackbar.LENGTH_LONG).show();
            }
        } else if (response instanceof GetDevicesResponse) {
            // Any device reply, whatever its code, closes the scanner and rebuilds the layout from
            // the project data.
            showScanLayout();
        }
    }

}
