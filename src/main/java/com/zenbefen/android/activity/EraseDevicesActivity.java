/*
 * Lists the devices named by the project's report widget. It offers to erase report data for all
 * of them, or to open EraseDeviceActivity for one device. onCreate reads the project id from saved
 * state or the intent and walks every report source's device ids. Each id is kept once, and the
 * matching Device is added if the project has one. The listed count, deviceCount, goes into the
 * erase-all confirmation message, and a confirmed erase-all sends one EraseReportsDataAction for
 * the project.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.zenbefen.android.R;
import com.zenbefen.android.fragment.ConfirmEraseDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.EraseReportsDataAction;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.widget.dashboard.views.table.RowSpacingDecoration;
import com.zenbefen.android.widget.erase.EraseDevicesAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class EraseDevicesActivity extends BaseActivity implements ConfirmEraseDialogFragment.EraseListener {

    public static Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, EraseDevicesActivity.class);
        intent.putExtra("projectId", projectId);

        return intent;
    }

    private int projectId = -1;
    /**
     * Number of devices shown, set at the end of onCreate. It stays 0 if the activity finishes
     * early.
     */
    private int deviceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_erase_devices);
        initNavigation();
        setTitle(R.string.title_erase_data);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int space = getResources().getDimensionPixelSize(R.dimen.block_padding);
        list.addItemDecoration(new RowSpacingDecoration(space, false));

        EraseDevicesAdapter adapter = new EraseDevicesAdapter(new EraseDevicesAdapter.EraseDevicesListener() {
            @Override
            public void onEraseAll() {
                String message = ConfirmEraseDialogFragment.getDevicesEraseMessage(EraseDevicesActivity.this.getBaseContext(), deviceCount);
                ConfirmEraseDialogFragment.newInstance(message, "confirm_erase_all")
                        .show(getSupportFragmentManager(), "erase_confirm");
            }

            @Override
            public void onEraseDevice(int deviceId) {
                // A single device is handled by its own screen, which builds its stream list from
                // the same report widget.
                Intent intent = EraseDeviceActivity.createIntent(EraseDevicesActivity.this.getBaseContext(), projectId, deviceId);
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);

        // Saved state is used first and the launching intent's extras otherwise. -1 remains when
        // neither has the project id.
        Bundle outState = savedInstanceState;
        if (outState == null) {
            outState = getIntent().getExtras();
        }
        if (outState != null) {
            projectId = outState.getInt("projectId", -1);
        }

        Project project = getZenbefenApplication().getProject(projectId);
        // A missing project finishes the activity. The return keeps the widget lookup from
        // running.
        if (project == null) {
            finish();
            return;
        }

        ReportingWidget widget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
        // Without a report widget the activity finishes and the list stays empty.
        if (widget == null) {
            finish();
        } else {
            if (project.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            ArrayList<Device> devices = project.getDevices();
            ArrayList<Device> destDevices = new ArrayList<>();
            // Ids already seen, so a device named by several sources is listed once. Ids with no
            // device in the project are recorded but not listed. Example: sources [3, 5] and [5,
            // 9], with no device 9, list devices 3 and 5, and deviceCount becomes 2.
            HashSet<Integer> ids = new HashSet<>();

            for (Report report : widget.getReports()) {
                for (ReportSource reportSource : report.getReportSources()) {
                    int[] deviceIds = reportSource.getDeviceIds();
                    if (deviceIds == null) {
                        continue;
                    }

                    for (int deviceId : deviceIds) {
                        if (ids.contains(deviceId)) {
                            continue;
                        }

                        ids.add(deviceId);
                        //search for the device obj
                        Device device = Device.find(devices, deviceId);
                        if (device != null) {
                            destDevices.add(device);
                        }
                    }
                }
            }

            deviceCount = destDevices.size();
            adapter.setDevices(destDevices, getString(R.string.default_device_name));
        }
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme appTheme = getAppTheme();
        WidgetSettings widgetSettings = appTheme.widgetSettings;

        int background = appTheme.parseColor(widgetSettings.body.getBackgroundColor());
        findViewById(R.id.layout_top).setBackgroundColor(background);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
    }

    @Override
    public void onErase(String tag) {
        // Only the erase-all confirmation is acted on here. Erasing a single device happens in
        // EraseDeviceActivity.
        if ("confirm_erase_all".equals(tag)) {
            sendServerAction(EraseReportsDataAction.newEraseAllDevicesDataAction(projectId));
        }
    }
}
