/*
 * Lets the user scan a QR code, starting from a panel with one button and swapping in a scanner
 * fragment only once camera permission is held. The button's listener either opens the scanner,
 * shows a rationale dialog whose positive button requests the permission, or requests it directly.
 * The permission result then opens the scanner at once, or defers that to onResumeFragments
 * through pendingCameraOpen. Whether a fragment tagged "qr" exists decides what back does. Scanned
 * text goes to the subclass through onQrCodeScanned, and leaving goes through onNavigateBack.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.qrcode.LinkHandler;
import com.zenbefen.android.fragment.qrcode.QrScanFragment;
import com.zenbefen.android.fragment.qrcode.QrScanFragmentFactory;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;
import cc.zenbefen.export.R;

public abstract class BaseQrScanActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, AlertDialogFragment.PositiveListener {

    private View layoutNoDevice;
    private ImageView iconNoDevice;
    private TextView titleNoDevice;
    private TextView promptNoDevice;
    private StyledOffsetButton provisioningButton;

    /**
     * Forwards every scanned link to the subclass and returns true, so the fragment treats it as
     * handled.
     */
    private final LinkHandler qrListener = new LinkHandler() {
        @Override
        public boolean handleUrl(String link) {
            onQrCodeScanned(link);
            return true;
        }
    };

    /**
     * A granted permission opens the scanner. If the system says a rationale should be shown, a
     * dialog tagged "cam_req" explains it and onPositive makes the request. Otherwise the request
     * goes out at once with code 104, which onRequestPermissionsResult matches.
     */
    private final View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ContextCompat.checkSelfPermission(BaseQrScanActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                applyTheme();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(BaseQrScanActivity.this, Manifest.permission.CAMERA)) {
                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    // Any earlier rationale dialog is removed in the same transaction, so repeated
                    // taps leave only one dialog on screen.
                    Fragment prev = fragmentManager.findFragmentByTag("cam_req");
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    AlertDialogFragment.newInstanceWithTwoButtons("cam_req",
                            getString(R.string.error_permission_camera),
                            R.string.action_ok, R.string.action_cancel).show(ft, "cam_req");
                } else {
                    ActivityCompat.requestPermissions(BaseQrScanActivity.this, new String[]{Manifest.permission.CAMERA}, 104);
                }
            }
        }
    };

    /**
     * Set when permission arrives while the activity is not resumed. onResumeFragments reads and
     * clears it, so the fragment transaction is committed only after fragments resume, because a
     * commit after state is saved throws.
     */
    private boolean pendingCameraOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_export_qr_project_scan);
        setTitle(R.string.action_add_project);
        initNavigation();

        //initialize qr fragment views
        this.layoutNoDevice = findViewById(R.id.layout_no_device);
        this.iconNoDevice = (ImageView) layoutNoDevice.findViewById(R.id.icon_no_device);
        this.titleNoDevice = (TextView) layoutNoDevice.findViewById(R.id.title_no_device);
        this.promptNoDevice = (TextView) layoutNoDevice.findViewById(R.id.prompt_no_device);
        this.provisioningButton = (StyledOffsetButton) layoutNoDevice.findViewById(R.id.action_provisioning);
        provisioningButton.setOnClickListener(cameraClickListener);

        showNoDeviceView();
    }

    /**
     * Opens the scanner. A new QR fragment goes into layout_fr only when none tagged "qr" exists,
     * so repeated calls reuse the existing scanner. The panel is then hidden; INVISIBLE keeps its
     * layout space.
     */
    protected void applyTheme() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment qrFr = fragmentManager.findFragmentByTag("qr");
        if (qrFr == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            QrScanFragment qrFragment = QrScanFragmentFactory.createFragment(this);
            // The listener is attached before the transaction commits, so no scan reaches the
            // fragment without it.
            setScannerListener(qrFragment);
            ft.replace(R.id.layout_fr, qrFragment, "qr");
            ft.commit();
        }
        layoutNoDevice.setVisibility(View.INVISIBLE);
    }

    protected void setScannerListener(QrScanFragment qrFragment) {
        qrFragment.addLinkHandler(qrListener);
    }

    protected abstract void onQrCodeScanned(String qrNonTransform);

    /**
     * Closes any open scanner and shows the panel again. It runs at start, on back from the
     * scanner, and when a device list response arrives.
     */
    protected void showNoDeviceView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment qrFr = fragmentManager.findFragmentByTag("qr");
        if (qrFr != null) {
            fragmentManager.beginTransaction().remove(qrFr).commit();
        }
        layoutNoDevice.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();
        AppTheme appTheme = getAppTheme();
        ThemeManager themeManager = ThemeManager.getInstance();

        // The QR provisioning background colour is shared by the top bar and the panel.
        final int backColor = appTheme.parseColor(appTheme.comissioning.getQrProvisioningStyle().getBackgroundColor());
        findViewById(R.id.layout_top).setBackgroundColor(backColor);
        layoutNoDevice.setBackgroundColor(backColor);

        ExportStyle.ProjectMenuStyle projectMenuStyle = appTheme.export.getProjectMenuStyle();

        // The panel icon is tinted with the colour and alpha of the project menu's device-name
        // text style.
        TextStyle iconTextStyle = appTheme.getTextStyle(projectMenuStyle.getDeviceNameTextStyle());
        int iconColor = appTheme.parseColor(iconTextStyle.getColor(), iconTextStyle.getAlpha());
        iconNoDevice.setColorFilter(iconColor);

        TextStyle textStyle = appTheme.getTextStyle(projectMenuStyle.getDeviceAddTextStyle());
        themeManager.applyTextStyle(titleNoDevice, appTheme, textStyle);
        themeManager.applyTextStyle(promptNoDevice, appTheme, textStyle);
        // Title and prompt share one text style; the prompt is dimmed to 60% opacity.
        promptNoDevice.setAlpha(0.6f);

        ThemeHelper.applyStyledButton(provisioningButton, appTheme, appTheme.widgetSettings.button.primaryButton);

        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onNavigateBack(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment qrFr = fragmentManager.findFragmentByTag("qr");

        // isQrCase is true when no scanner fragment exists, and back then leaves through
        // onNavigateBack(false). With the scanner open, back only closes it and returns to the
        // panel.
        boolean isQrCase = qrFr == null;

        if (isQrCase) {
            onNavigateBack(false);
        } else {
            showNoDeviceView();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pendingCameraOpen) {
            pendingCameraOpen = false;
            applyTheme();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 104 is handled. A denial or an empty result, which comes from an
        // interrupted request, does nothing and leaves the panel shown.
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (resumed) {
                    applyTheme();
                } else {
                    pendingCameraOpen = true;
                }
            }
        }
    }

    @Override
    public void onPositive(String tag) {
        // A positive answer on the rationale dialog starts the same camera request as the direct
        // path.
        if ("cam_req".equals(tag)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
        }
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }

    @Override
    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    protected abstract void onNavigateBack(boolean b);

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
        super.onServerResponse(serverResponse);
        // A device list response closes any open scanner and returns to the panel.
        if (serverResponse instanceof GetDevicesResponse) {
            showNoDeviceView();
        }
    }
}
