package cc.zenbefen.appexport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;

import cc.zenbefen.appexport.App;
import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.LayoutResources;
import cc.zenbefen.export.activity.DeviceTilesTileActivity;
import cc.zenbefen.export.activity.settings.BluetoothEditActivity;
import cc.zenbefen.export.activity.settings.BluetoothSerialEditActivity;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.activity.BaseDashboardActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.util.Arrays;
import java.util.List;

/**
 * The app's dashboard: shows the project given under "projectId" (or the first project of the
 * profile) and activates it on the server. Choosing a device tiles template, or the "add device"
 * cell of a tiles widget without tiles, starts setting up a new device.
 */
public final class ProjectActivity extends BaseDashboardActivity {

    private boolean activationSent = false;

    /** The new device whose provision token was asked for, or -1. */
    private int pendingDeviceId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.act_export_project);
        setCoordinatorLayout((CoordinatorLayout) findViewById(IdResources.layout_coordinator));
        initDashboard((DashboardLayout) findViewById(IdResources.layout_dashboard));

        Project project = findProject();
        if (project != null) {
            applyProject(project);
            onProjectChanged(project);
        }
    }

    private Project findProject() {
        ZenbefenApplication app = getZenbefenApplication();
        Project project = app.getProject(getIntent().getIntExtra("projectId", -1));
        if (project == null) {
            List<Project> projects = app.getSortedProjects();
            if (!projects.isEmpty()) {
                project = projects.get(0);
            }
        }
        return project;
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // Until a project is shown the base class knows no project id, so the first profile load
        // picks one here.
        if (project == null && response instanceof LoadProfileResponse && response.isSuccess()) {
            Project loaded = findProject();
            if (loaded != null) {
                applyProject(loaded);
                onProjectChanged(loaded);
            }
        }

        super.onServerResponse(response);

        if (response instanceof GetProvisionTokenResponse && pendingDeviceId != -1) {
            GetProvisionTokenResponse tokenResponse = (GetProvisionTokenResponse) response;
            int deviceId = pendingDeviceId;
            pendingDeviceId = -1;
            if (tokenResponse.isSuccess()) {
                Intent intent = getZenbefenApplication().getIntentFor(projectId, deviceId);
                intent.putExtra("deviceToken", tokenResponse.getToken());
                intent.putExtra("addTile", true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onWidgetAction(int widgetId, Object tag) {
        if (tag instanceof TileTemplate && project != null) {
            addDevice();
            return;
        }
        super.onWidgetAction(widgetId, tag);
    }

    /**
     * Sets up a new device, which the board maps to its template as it is provisioned. Without Wi-Fi
     * provisioning devices are added by scanning their QR codes.
     */
    private void addDevice() {
        if (!((App) getApplication()).isWifiProvisioningEnabled()) {
            startActivity(QrProvisioningActivity.createIntent(this, projectId));
            return;
        }
        // The server gives the new device a token first.
        Device device = new Device();
        pendingDeviceId = project.getNextDeviceId();
        device.setId(pendingDeviceId);
        device.setBoardType("Generic Board");
        sendAction(new GetProvisionTokenAction(projectId, device));
    }

    /** Tiles open the app's tile screen, which also reaches the settings editors. */
    @Override
    public Intent createTileIntent(Context context, int projectId, int widgetId, int deviceId) {
        Intent intent = super.createTileIntent(context, projectId, widgetId, deviceId);
        intent.setClass(context, DeviceTilesTileActivity.class);
        return intent;
    }

    /**
     * The Bluetooth editors are started with request code 3000, which onActivityResult checks. A
     * device tiles widget is clicked through its "add device" cell.
     */
    @Override
    protected void onWidgetClicked(Widget widget) {
        switch (widget.getType()) {
            case DEVICE_TILES: {
                if (project.isActive()) {
                    addDevice();
                }
                break;
            }
            case BLUETOOTH: {
                startActivityForResult(
                        BluetoothEditActivity.createIntent(getBaseContext(), projectId, (Bluetooth) widget), 3000);
                break;
            }
            case BLUETOOTH_SERIAL: {
                startActivityForResult(
                        BluetoothSerialEditActivity.createIntent(getBaseContext(), projectId, (BluetoothSerial) widget), 3000);
                break;
            }
        }
    }

    /** An edited widget is saved on the server once, here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK && data != null && project != null) {
            Widget widget = project.getWidget(data.getIntExtra("id", -1));
            if (widget != null) {
                getDashboardLayout().refreshWidget(widget.getId());
                sendAction(new UpdateWidgetAction(projectId, widget));
            }
        }
    }

    @Override
    protected void onProjectChanged(Project project) {
        setTitle(project.getName());
        if (!activationSent) {
            activationSent = true;
            activateProject(true);
        }
    }

    /** Values that came while the dashboard was not yet listening are drawn once it is. */
    @Override
    protected void onServiceBound(CommunicationService.LocalBinder serviceBinder) {
        if (getDashboardLayout() != null) {
            getDashboardLayout().updateTabs();
        }
    }

    @Override
    protected void onProjectActivated(Project project) {
        if (getDashboardLayout() != null) {
            getDashboardLayout().updateTabs();
        }
    }

    @Override
    protected void onProjectDeactivated(Project project) {
        if (getDashboardLayout() != null) {
            getDashboardLayout().updateTabs();
        }
    }

    @Override
    protected List<WidgetType> applyTheme() {
        return Arrays.asList(WidgetType.BLUETOOTH, WidgetType.BLUETOOTH_SERIAL, WidgetType.DEVICE_TILES);
    }

    @Override
    protected boolean isTabsVisible() {
        return true;
    }
}
