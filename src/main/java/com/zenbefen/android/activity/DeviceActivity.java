/*
 * Shows one device of a project, lets the user rename it and pick its icon, and can offer
 * re-running setup and deleting the device. The device is looked up in the application's project
 * by the ids from the intent or saved state. Edits go straight into that Device object, while
 * deviceName and deviceIcon hold the values last taken as sent. On back press the two are compared
 * with the device, and an UpdateDeviceAction goes out only if either differs. Confirming deletion
 * sends a DeleteDeviceAction and finishes with result code 2.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.ActionMenuItemView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.picker.IconPickerDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.ImagePickerButton;
import com.zenbefen.android.widget.StyledOffsetButton;

public class DeviceActivity extends BaseActivity
        implements IconPickerDialog.OnIconSelectedListener, AlertDialogFragment.PositiveListener {


    /**
     * Both flags are stored as extras and read back in onCreate. When a flag is false, the setup
     * section or the delete section is hidden.
     */
    public static Intent createIntent(Context context, int projectId, int deviceId,
                                      boolean supportResetup, boolean supportDelete) {
        Intent intent = new Intent(context, DeviceActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("support_delete", supportDelete);
        intent.putExtra("support_resetup", supportResetup);
        return intent;
    }

    /**
     * These ids find the device in the application's project on create and on each resume. They
     * are saved with the instance state so a recreated activity finds the same device.
     */
    private int projectId;
    private int deviceId;

    private EditText nameEdit;
    private StyledOffsetButton deleteButton;
    private StyledOffsetButton setupButton;
    private TextView firmwareView;
    private ImagePickerButton iconButton;

    /**
     * Baseline for change detection. On first creation it is taken from the device, on recreation
     * it comes from the saved bundle, and after an update is sent it is refreshed. applyTheme
     * compares it with the device.
     */
    private String deviceIcon;
    private String deviceName;
    private Device device;

    /**
     * Every change in the name field is written into the device at once, so the Device object
     * holds the unsent edit. Because showDevice calls setText, this also fires then: an empty
     * device name becomes the default name that is shown.
     */
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (device != null) {
                String name = s.toString();
                device.setName(name);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_devicetiles_device);

        initNavigation();
        setTitle(R.string.title_device_info);

        nameEdit = (EditText) findViewById(R.id.edit_name);
        nameEdit.addTextChangedListener(nameWatcher);
        firmwareView = (TextView) findViewById(R.id.firmware);

        iconButton = (ImagePickerButton) findViewById(R.id.icon_button);
        // The picker opens with the device's current icon and does nothing while the device is
        // null, for example after onDestroy.
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null) {
                    showIconPicker(device.getIconName());
                }
            }
        });
        // With the icon button gone, the name field gets start and end margins of
        // margin_db_settings_horizonal. requestLayout makes the changed layout params take effect.
        if (getZenbefenApplication().getPlatformConfig().isDeviceIconHidden()) {
            iconButton.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) nameEdit.getLayoutParams();

            int horizontalMargin = getResources().getDimensionPixelSize(
                    R.dimen.margin_db_settings_horizonal);
            layoutParams.setMarginStart(horizontalMargin);
            layoutParams.setMarginEnd(horizontalMargin);
            nameEdit.requestLayout();
        }

        deleteButton = (StyledOffsetButton) findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
        setupButton = (StyledOffsetButton) findViewById(R.id.button_setup_device);
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetup();
            }
        });

        // On first creation there is no saved bundle, so the intent extras are read in its place.
        // The onCreate flag records this case, because the extras carry no deviceName or
        // deviceIcon and those must then come from the device.
        Intent intent = getIntent();
        boolean onCreate = false;
        if (savedInstanceState == null) {
            onCreate = true;
            savedInstanceState = intent.getExtras();
        }
        // The support flags are never saved to the bundle, so they are always read from the
        // launching intent, including on recreation.
        boolean delete = intent.getBooleanExtra("support_delete", false);
        boolean resetup = intent.getBooleanExtra("support_resetup", false);

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId");
            deviceId = savedInstanceState.getInt("deviceId");
            if (!onCreate) {
                deviceName = savedInstanceState.getString("deviceName");
                deviceIcon = savedInstanceState.getString("deviceIcon");
            }
        }

        // If the project or the device is missing, device stays null and the activity finishes
        // below. The keep-screen-on flag is set only for a found device.
        Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);
        if (project != null && project.containsDevice(deviceId)) {
            device = project.getDevice(deviceId);
            if (onCreate) {
                deviceName = device.getName();
                deviceIcon = device.getIconName();
            }
            if (project.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // finish() does not end onCreate, so the visibility steps below still run.
        if (device != null) {
            showDevice(device);
        } else {
            finish();
        }

        if (!resetup) {
            findViewById(R.id.layout_setup_device).setVisibility(View.GONE);
        }
        if (!delete) {
            findViewById(R.id.separator_delete).setVisibility(View.GONE);
            findViewById(R.id.layout_delete).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the device on every resume, including the one right after onCreate, and redraws
        // the fields. If the project or device has gone, the earlier device and fields stay as
        // they were.
        Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);
        if (project != null && project.containsDevice(deviceId)) {
            device = project.getDevice(deviceId);
            showDevice(device);
        }
    }

    /**
     * An empty name shows default_device_name, and the cursor goes to the end of the text. The
     * firmware line shows the hardware info's zenbefenVersion, or firmware_info_empty when the
     * hardware info is null or the version is empty.
     */
    private void showDevice(Device device) {
        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = getString(R.string.default_device_name);
        }
        nameEdit.setText(deviceName);
        nameEdit.setSelection(nameEdit.length());

        iconButton.setImageZenbefenUri(device.getIconName());

        String version = device.getHardwareInfo() == null ? null :
                device.getHardwareInfo().zenbefenVersion;

        if (TextUtils.isEmpty(version)) {
            firmwareView.setText(R.string.firmware_info_empty);
        } else {
            firmwareView.setText(version);
        }
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getCurrentTheme();
        WidgetSettings widgetSettings = appTheme.widgetSettings;

        int background = appTheme.parseColor(widgetSettings.body.getBackgroundColor());
        LinearLayout topView = (LinearLayout) findViewById(R.id.layout_top);
        topView.setBackgroundColor(background);
        ThemeHelper.applyBodyTheme(topView, appTheme);
        ThemeHelper.applyInputTheme(nameEdit, appTheme);
        iconButton.applyTheme(appTheme);

        ThemeHelper.applyStyledButtonDetails(deleteButton, appTheme,
                widgetSettings.button.criticalButton, false);
        int color = appTheme.parseColor(appTheme.getTextStyle(
                widgetSettings.button.criticalButton.getLabelTextStyle()));
        // mutate() gives this drawable its own state, so the tint does not reach other users of
        // the same resource. The bounds are half the intrinsic size (a 48×48 icon is drawn at
        // 24×24), tinted with the critical button's label color.
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.icn_trash_new);
        drawable = drawable.mutate();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        deleteButton.setCompoundDrawablesRelative(drawable, null, null, null);

        ThemeHelper.applyStyledButton(setupButton, appTheme,
                widgetSettings.button.primaryButton);

        // The edit action may not be in the toolbar, hence the null check before styling it.
        ActionMenuItemView clickable = (ActionMenuItemView) toolbar.findViewById(R.id.action_edit);
        if (clickable != null) {
            ThemeHelper.styleHeaderText(clickable, appTheme);
            clickable.setTextColor(getIconColor());
        }

        themeManager.applyTextStyle(firmwareView, appTheme,
                appTheme.getTextStyle(appTheme.devices.getNameTextStyle()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the ids and the last-sent name and icon are saved, so a recreated activity compares
        // against the same baseline.
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);

        outState.putString("deviceIcon", deviceIcon);
        outState.putString("deviceName", deviceName);
    }

    @Override
    public void onBackPressed() {
        // Pending name or icon edits are sent before the result is set. The result is RESULT_OK
        // with the device id, and the activity finishes without calling super.
        applyTheme();

        Intent intent = new Intent();
        intent.putExtra("deviceId", deviceId);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the device reference. The watcher and the icon callbacks check for null, so late
        // calls do nothing.
        device = null;
    }

    /**
     * TextUtils.equals treats two nulls as equal. Example: the baseline name is "Pump" and the
     * user typed "Pump 2", so the names differ. The whole device is sent, and the baseline becomes
     * "Pump 2", so a second call sends nothing.
     */
    private void applyTheme() {
        if (!TextUtils.equals(deviceIcon, device.getIconName()) ||
            !TextUtils.equals(deviceName, device.getName())) {
            sendServerAction(new UpdateDeviceAction(projectId, device));

            this.deviceIcon = device.getIconName();
            this.deviceName = device.getName();
        }
    }

    private void startSetup() {
        ZenbefenApplication application = getZenbefenApplication();
        // The application builds the setup intent for this project and device. A null intent means
        // nothing is started.
        Intent intent = application.getIntentFor(projectId, deviceId);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void showDeleteConfirm() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // Any earlier confirmation with the same tag is removed in the same transaction that shows
        // the new one, so only one is on screen. show(ft, tag) commits the transaction.
        Fragment prevDialog = supportFragmentManager.findFragmentByTag("confirm_delete_device");
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        AlertDialogFragment.newInstanceWithMessage("confirm_delete_device",
                getString(R.string.alert_confirm_device_removal)).show(ft, "confirm_delete_device");
    }

    @Override
    public void onPositive(String tag) {
        // Only the delete confirmation is handled. Result code 2 differs from the RESULT_OK (-1)
        // that onBackPressed returns, and both carry the device id.
        if ("confirm_delete_device".equals(tag)) {
            Intent intent = new Intent();
            intent.putExtra("deviceId", deviceId);

            sendServerAction(new DeleteDeviceAction(projectId, deviceId));
            setResult(2, intent);

            finish();
        }
    }

    /**
     * Same replace-then-show pattern as the delete confirmation, under the tag image_picker.
     */
    protected void showIconPicker(String icon) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        Fragment prevDialog = supportFragmentManager.findFragmentByTag("image_picker");
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }

        IconPickerDialog.newInstance(icon, "image_picker").show(ft, "image_picker");
    }

    @Override
    public void onIconSelected(String url, String tag) {
        // The new icon is marked as a user icon. It is sent to the server only on back press, when
        // applyTheme sees that the icon differs from deviceIcon. The button shows the new icon
        // even if the device is null.
        if (device != null) {
            device.setIconName(url);
            device.setUserIcon(true);
        }
        iconButton.setImageZenbefenUri(url);
    }
}
