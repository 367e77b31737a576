/*
 * Shows one device tile as a dashboard. onCreate reads the ids from the intent and finishes early
 * unless the project exists and the widget is a DeviceTiles. setDashboardProject replaces the
 * project the base dashboard gets with a reduced one that holds the project's devices and the
 * widgets of the tile's template. The title follows the device name. Leaving by back, by the home
 * arrow, or after the device is deleted returns the tiles widget id to the caller.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.LayoutResources;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.util.Collections;
import java.util.List;

/**
 * The dashboard of one device tile: the widgets of the tile's template, pointed at the tile's
 * device. The intent carries the project id ("id"), the device tiles widget id ("widget_id") and
 * the device id ("tile_id"). On leaving, the tiles widget id is returned under "widget_id".
 */
public class TileSettingsActivity extends BaseDashboardActivity {

    /**
     * Id of the DeviceTiles widget inside the project, from the "widget_id" extra.
     */
    protected int widgetId;
    /**
     * Id of the device whose tile is shown, from the "tile_id" extra. findTile and the title
     * lookup both match on it.
     */
    protected int deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        projectId = intent.getIntExtra("id", -1);
        widgetId = intent.getIntExtra("widget_id", -1);
        deviceId = intent.getIntExtra("tile_id", -1);

        setContentView(LayoutResources.act_devicetiles_tile);
        initNavigation();
        setCoordinatorLayout((CoordinatorLayout) findViewById(IdResources.layout_coordinator));
        // The dashboard is set up before the project check, so the screen may still finish right
        // after setup.
        initDashboard((DashboardLayout) findViewById(IdResources.layout_dashboard));

        Project project = getZenbefenApplication().getProject(projectId);
        // When the project is unknown or widgetId names another kind of widget, the screen closes.
        // The return keeps the title and click handler from being set up.
        if (project == null || !(project.getWidget(widgetId) instanceof DeviceTiles)) {
            finish();
            return;
        }
        applyProject(project);
        // Sets the first title from the device's name.
        onProjectChanged(project);

        // Tapping the title (the device name) opens the device screen: rename, icon, delete.
        if (toolbar != null) {
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request code 2001 is the one onActivityResult checks.
                    startActivityForResult(DeviceActivity.createIntent(TileSettingsActivity.this,
                            projectId, deviceId, true, true), 2001);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            if (resultCode == 2) {
                // The device was deleted: the dashboard reloads the devices and the tiles widget.
                Intent result = new Intent();
                // The tiles widget id goes back with result code 2, so the caller knows which
                // widget lost a device.
                result.putExtra("widget_id", widgetId);
                setResult(2, result);
                finish();
            } else if (project != null) {
                // Any other result, such as a rename, only refreshes the title from the project.
                onProjectChanged(project);
            }
        }
    }

    /**
     * The dashboard shows a project of the tile template's widgets only (with the project's
     * devices and theme), while {@link #project} stays the full project.
     */
    @Override
    protected void setDashboardProject(Project project) {
        DeviceTiles deviceTiles = getDeviceTiles(project);
        Tile tile = deviceTiles == null ? null : findTile(deviceTiles);
        if (tile == null) {
            // A missing tiles widget, or no tile for this device, gives the base dashboard null
            // instead of a project.
            super.setDashboardProject(null);
            return;
        }
        // Changes the shared DeviceTiles object that belongs to the full project.
        deviceTiles.setActiveTile(tile);

        // The reduced project copies the id, name, theme and active flag, and shares the device
        // objects, so widgets on the tile can resolve the project's devices.
        Project tileProject = new Project();
        tileProject.setId(project.getId());
        tileProject.setName(project.getName());
        tileProject.setTheme(project.getTheme());
        tileProject.setActive(project.isActive());
        for (Device device : project.getDevices()) {
            tileProject.addDevice(device);
        }
        TileTemplate template = deviceTiles.getTemplateById(tile.getTemplateId());
        // When the tile's template id is unknown, the dashboard gets the devices but no widgets.
        if (template != null) {
            for (Widget widget : template.getWidgets()) {
                tileProject.addWidget(widget);
            }
        }
        super.setDashboardProject(tileProject);
    }

    private DeviceTiles getDeviceTiles(Project project) {
        Widget widget = project.getWidget(widgetId);
        return widget instanceof DeviceTiles ? (DeviceTiles) widget : null;
    }

    private Tile findTile(DeviceTiles deviceTiles) {
        // Returns the first tile bound to deviceId. Later tiles for the same device are never
        // shown.
        for (Tile tile : deviceTiles.getTiles()) {
            if (tile.getDeviceId() == deviceId) {
                return tile;
            }
        }
        return null;
    }

    @Override
    protected void onProjectChanged(Project project) {
        Device device = project.getDevice(deviceId);
        String title = device == null ? null : device.getName();
        // When the device is missing or its name is null or empty, the project name is used as the
        // title. For example, a device named "" shows the project's name.
        setTitle(TextUtils.isEmpty(title) ? project.getName() : title);
    }

    @Override
    protected void onProjectActivated(Project project) {
    }

    @Override
    protected void onProjectDeactivated(Project project) {
    }

    /** The widget types whose clicks reach {@link #onWidgetClicked}. */
    @Override
    protected List<WidgetType> applyTheme() {
        return Collections.emptyList();
    }

    @Override
    protected void onWidgetClicked(Widget widget) {
    }

    @Override
    protected boolean isTabsVisible() {
        // Tabs are hidden because the screen shows a single tile.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so it returns the same result as the back
            // key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("widget_id", widgetId);
        // The result is set before super.onBackPressed, which finishes the screen and returns this
        // result with the widget id.
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }
}
