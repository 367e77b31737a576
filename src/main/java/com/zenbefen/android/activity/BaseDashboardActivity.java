/*
 * Abstract base activity that shows one project's dashboard, turns taps and widget actions into
 * pickers, confirmation dialogs and editor activities, and keeps the project model and its views
 * in step with server responses and local broadcasts. The project is looked up in the application
 * by projectId; it is reloaded in onResume and re-bound through applyProject when a profile or
 * widget response arrives. Subclasses must hand over their views through initDashboard and
 * setCoordinatorLayout and fill in the abstract hooks. Dialog callbacks change the widget in the
 * model, refresh its view and then send server actions through sendAction, which every path here
 * shares. A WidgetHelperGroup created in onPostCreate is passed the lifecycle callbacks and reads
 * the activity's current fields through WidgetHostImpl.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.handlers.widget.tiles.TileSortHandler;
import com.zenbefen.android.communication.handlers.WidgetHelper.WidgetHelperBase;
import com.zenbefen.android.communication.handlers.WidgetHelper.WidgetHelperGroup;
import com.zenbefen.android.fragment.TitledAlertDialogFragment;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.picker.DevicesDialogFragment;
import com.zenbefen.android.fragment.picker.MenuPickerDialog;
import com.zenbefen.android.fragment.picker.SortPickerDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.DeviceOfflineResponse;
import com.zenbefen.android.model.protocol.response.DeviceOnlineResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.ActionTag;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;

import java.util.List;

public abstract class BaseDashboardActivity extends BaseActivity
        implements DevicesDialogFragment.DeviceChosenListener,
                   SortPickerDialog.OnSortTypeSelectedListener,
                   MenuPickerDialog.OnMenuItemSelectedListener,
                   AlertDialogFragment.PositiveListener,
                   AlertDialogFragment.NegativeListener {

    /**
     * Stays -1 until applyProject runs or a subclass sets it. It is the key for the application's
     * project lookup, the id sent in every action built here, and the filter onServerResponse
     * applies to incoming responses.
     */
    protected int projectId = -1;
    /**
     * Current project model, or null before loading and after onDestroy. Nearly every handler
     * returns early while it is null.
     */
    protected Project project;

    private DashboardLayout dashboardLayout;
    private CoordinatorLayout coordinatorLayout;

    private WidgetHelperGroup communicationHelper;

    private Snackbar snackbar;
    /**
     * Text of the snackbar shown most recently, compared by showMessage to skip repeats.
     */
    private String lastMessage;

    /**
     * Shared by the five types registered in initDashboard and by the types from applyTheme.
     * Nothing happens until a project is loaded, and each built-in case acts only while the
     * project is active.
     */
    private final DashboardLayout.WidgetClickListener widgetClickListener = new DashboardLayout.WidgetClickListener() {
        @Override
        public void onWidgetClicked(Widget widget) {
            if (project == null) {
                return;
            }

            WidgetType widgetType = widget.getType();
            switch (widgetType) {
                case MENU: {
                    if (project.isActive()) {
                        Menu menu = (Menu) widget;
                        String[] menuItems = menu.getLabels();
                        // A menu with fewer than two labels opens no picker, because there would
                        // be nothing to choose between.
                        if (menuItems == null || menuItems.length < 2) {
                            return;
                        }

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // Any earlier "menu" dialog is removed in the same transaction that shows
                        // the new one, so only one picker is ever attached under that tag.
                        Fragment prev = fragmentManager.findFragmentByTag("menu");
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        //noinspection ConstantConditions
                        if (prev != null) {
                            ft.remove(prev);
                        }

                        MenuPickerDialog.newInstance(menu).show(ft, "menu");
                    }
                    break;
                }
                case DEVICE_SELECTOR: {
                    if (project.isActive()) {
                        // With one device or none there is nothing to switch to, so the selector
                        // dialog only opens when the project has at least two devices.
                        if (project.getDevices().size() > 1) {
                            showDeviceSelector((DeviceSelector) widget);
                        }
                    }
                    break;
                }
                case TIME_INPUT: {
                    if (project.isActive()) {
                        Intent intent = new Intent(getBaseContext(), TimeInputSetTimeActivity.class);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("widgetId", widget.getId());
                        // onActivityResult below has no branch for request code 1001, so this
                        // result reaches only the superclass handler.
                        startActivityForResult(intent, 1001);
                    }
                    break;
                }
                case TIMER: {
                    if (project.isActive()) {
                        Timer timer = (Timer) widget;
                        startActivityForResult(TimerActivity.createIntent(getBaseContext(), projectId, timer), 1006);
                    }
                    break;
                }
                case REPORT: {
                    if (project.isActive() && getZenbefenApplication().getPlatformConfig().isReportsEnabled()) {
                        // The widget is requested again from the server before the reports list
                        // opens. This case also requires reports to be enabled in the platform
                        // config.
                        sendAction(new GetWidgetAction(projectId, widget.getId()));
                        startActivityForResult(ReportsListActivity.createIntent(getBaseContext(), projectId), 1005);
                    }
                    break;
                }
                default: {
                    // Any other type registered through applyTheme falls through to the subclass's
                    // abstract onWidgetClicked.
                    BaseDashboardActivity.this.onWidgetClicked(widget);
                    break;
                }
            }
        }
    };

    /**
     * The selector's stored value is parsed as the id of the currently selected device, with 0
     * passed as the fallback. The dialog gets the project, the selector's widget id and that
     * preselection, and it reports the choice back through onDeviceChosen.
     */
    protected void showDeviceSelector(DeviceSelector deviceSelector) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("devices");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        //noinspection ConstantConditions
        if (prev != null) {
            ft.remove(prev);
        }

        int deviceId = deviceSelector.getId();
        int selectedDeviceId = NumberParser.parseInt(deviceSelector.getValue(), 0);
        DevicesDialogFragment.newInstance(project, deviceId, selectedDeviceId).show(ft, "devices");
    }

    /**
     * Created with the activity and passed to the helper group in onPostCreate.
     */
    private final WidgetHostImpl widgetHost = new WidgetHostImpl();

    //-------------------- activity lifecycle - start ----------------------------------

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // The helper group is only created here, after onCreate. If a subclass calls applyProject
        // during onCreate, that call finds the helper null and skips the sync, so the sync is
        // repeated here when a project is already set.
        super.onPostCreate(savedInstanceState);
        communicationHelper = new WidgetHelperGroup(widgetHost);
        communicationHelper.onCreate(this, savedInstanceState);
        if (project != null) {
            communicationHelper.syncWidgets(getZenbefenApplication(), project);
            communicationHelper.setActive(project.isActive());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        communicationHelper.onSaveState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (dashboardLayout != null) {
            dashboardLayout.releaseResources();
        }

        // Runs after the dashboard has released its resources.
        communicationHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The project is reloaded first, so the helper's onResume works against the current
        // project instance.
        reloadProject();
        communicationHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        communicationHelper.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        communicationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the helper only exists once onPostCreate has run.
        if (communicationHelper != null) {
            communicationHelper.onDestroy(this);
        }
        // Cleared so that callbacks arriving after destruction hit the null-project early returns.
        project = null;
    }

    //-------------------- activity lifecycle - end ----------------------------------

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();
        if (dashboardLayout != null) {
            dashboardLayout.setAppTheme(getAppTheme());
        }
    }

    @Override
    protected void showConnectProgress() {
        // No connect progress is shown until a project has been loaded.
        if (project != null) {
            super.showConnectProgress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Timer editor (1006). Its edited widget id comes back in the "id" extra; a negative id
        // skips the view refresh.
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int id = data.getIntExtra("id", -1);
                if (id >= 0 && dashboardLayout != null) {
                    dashboardLayout.refreshWidget(id);
                }
                // The edited timer is saved on the server here, as the editor leaves that to its caller.
                Widget timer = project == null ? null : project.getWidget(id);
                if (timer != null) {
                    sendAction(new UpdateWidgetAction(projectId, timer));
                }
            }
        } else if (requestCode == 1002) {
            // Supergraph fullscreen (1002) and supergraph actions (1003) return "widget_id". The
            // view is refreshed whatever the result code is.
            if (data != null) {
                int widgetId = data.getIntExtra("widget_id", -1);
                if (widgetId >= 0 && dashboardLayout != null) {
                    dashboardLayout.refreshWidget(widgetId);
                }
            }
        } else if (requestCode == 1003) {
            if (data != null) {
                int widgetId = data.getIntExtra("widget_id", -1);
                if (widgetId >= 0 && dashboardLayout != null) {
                    dashboardLayout.refreshWidget(widgetId);
                }
            }
        } else if (requestCode == 1004) {
            // Tile settings (1004), the only request that branches on a custom result code.
            if (data != null) {
                // result code 2: the tile was deleted
                if (resultCode == 2) {
                    int widgetId = data.getIntExtra("widget_id", -1);
                    // After a deletion the device list and the tiles widget are fetched again.
                    // Their responses reach refreshDeviceTiles and applyProject in
                    // onServerResponse.
                    sendAction(new GetDevicesAction(projectId));
                    if (widgetId >= 0) {
                        sendAction(new GetWidgetAction(projectId, widgetId));
                    }
                } else {
                    int widgetId = data.getIntExtra("widget_id", -1);
                    if (widgetId >= 0 && project != null) {
                        Widget widget = project.getWidget(widgetId);
                        if (widget != null) {
                            // For any other result the active tile is cleared, the tile selection
                            // kept by the push helper is dropped, and the tab holding the widget
                            // is selected.
                            if (widget instanceof DeviceTiles) {
                                ((DeviceTiles) widget).setActiveTile(null);
                            }

                            getZenbefenApplication().pushHelper.removeTileSelection(projectId);

                            int tabId = widget.getTabId();
                            dashboardLayout.selectTab(tabId, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null project. It asks the dashboard to redraw every device tiles widget, so
     * tiles pick up changed device status or lists.
     */
    protected void refreshDeviceTiles() {
        List<Widget> deviceTiles = project.getWidgetsByType(WidgetType.DEVICE_TILES);
        if (deviceTiles != null) {
            for (Widget widget : deviceTiles) {
                getDashboardLayout().refreshWidget(widget.getId());
            }
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        // A project id of -1 marks a response that is not tied to a project, and any dashboard
        // handles it. For example, a response for project 5 while project 7 is shown is dropped
        // completely, and so is its error message below.
        if (response.getProjectId() != -1 && projectId != response.getProjectId()) {
            return;
        }

        // A profile load is applied only when it succeeded. A widget response below re-reads the
        // project whether or not it succeeded.
        if (response instanceof LoadProfileResponse) {
            if (response.isSuccess()) {
                // The project is fetched again from the application instead of keeping the old
                // reference, so the dashboard binds to whichever instance the application holds
                // now.
                project = ((ZenbefenApplication) getApplication()).getProject(projectId);
                if (project != null) {
                    applyProject(project);
                    onProjectChanged(project);
                    applyThemeStyles();
                }
            }
        } else if (response instanceof SyncValueResponse) {
            // Value syncs redraw only widgets the current project contains, and only while it is
            // active.
            if (project != null && project.isActive()) {
                SyncValueResponse reponseSyncValues = (SyncValueResponse) response;
                Widget updatedWidget = project.getWidget(reponseSyncValues.getWidgetId());
                if (updatedWidget != null && dashboardLayout != null) {
                    dashboardLayout.refreshWidget(reponseSyncValues.getWidgetId());
                }
            }
        } else if (response instanceof GetWidgetResponse) {
            project = ((ZenbefenApplication) getApplication()).getProject(projectId);
            if (project != null) {
                applyProject(project);
                onProjectChanged(project);
                applyThemeStyles();
            }
        } else if (response instanceof SetWidgetPropertyResponse) {
            SetWidgetPropertyResponse updateResponse = (SetWidgetPropertyResponse) response;
            if (dashboardLayout != null && project != null && project.isActive()) {
                dashboardLayout.refreshWidget(updateResponse.widgetId);
            }
        } else if (response instanceof GetGraphDataResponse) {
            if (project != null && project.isActive()) {
                GetGraphDataResponse graphResponse = (GetGraphDataResponse) response;
                dashboardLayout.refreshWidget(graphResponse.getWidgetId());
            }
        } else if (response instanceof GetSuperGraphDataResponse) {
            if (project != null && project.isActive()) {
                GetSuperGraphDataResponse superGraphResponse = (GetSuperGraphDataResponse) response;
                dashboardLayout.refreshWidget(superGraphResponse.getWidgetId());
            }
        } else if (response instanceof ProjectActivatedResponse) {
            // Activation and deactivation responses call the subclass hook first and then switch
            // the helper group.
            if (project != null) {
                onProjectActivated(project);
                communicationHelper.setActive(true);
            }
        } else if (response instanceof ProjectDectivatedResponse) {
            if (project != null) {
                onProjectDeactivated(project);
                communicationHelper.setActive(false);
            }
        } else if (response instanceof GetDevicesResponse) {
            if (project != null) {
                refreshDeviceTiles();
            }
        } else if (response instanceof DeviceOfflineResponse) {
            // Shown only when notifications are not turned off and the device belongs to this
            // project. An empty device name falls back to the default name string. The same logic
            // follows for devices coming online.
            DeviceOfflineResponse deviceOfflineResponse = (DeviceOfflineResponse) response;
            if (project != null && !project.isNotificationsOff()) {
                if (project.containsDevice(deviceOfflineResponse.getDeviceId())) {
                    String deviceName = project.getDevice(deviceOfflineResponse.getDeviceId()).getName();
                    if (TextUtils.isEmpty(deviceName)) {
                        deviceName = getString(R.string.default_device_name);
                    }
                    showMessage(getString(R.string.error_format_device_offline, deviceName), Snackbar.LENGTH_LONG);
                    refreshDeviceTiles();
                }
            }
        } else if (response instanceof DeviceOnlineResponse) {
            DeviceOnlineResponse deviceOfflineResponse = (DeviceOnlineResponse) response;
            if (project != null && !project.isNotificationsOff()) {
                if (project.containsDevice(deviceOfflineResponse.getDeviceId())) {
                    String deviceName = project.getDevice(deviceOfflineResponse.getDeviceId()).getName();
                    if (TextUtils.isEmpty(deviceName)) {
                        deviceName = getString(R.string.default_device_name);
                    }
                    showMessage(getString(R.string.error_format_device_online, deviceName), Snackbar.LENGTH_LONG);
                    refreshDeviceTiles();
                }
            }
        }

        //showing error message anyway
        if (!response.isSuccess()) {
            // Runs after the type-specific handling, for every failed response that passed the
            // project filter. Code 1003 returns without a message, codes 7 and 18 are never shown,
            // and other messages appear only while the coordinator is visible; 2003 keeps its
            // snackbar up indefinitely. setCoordinatorLayout must have been called before any
            // failed response arrives.
            int errorCode = response.getCode();
            if (errorCode == 1003) {
                return;
            }
            if (coordinatorLayout.getVisibility() == View.VISIBLE && errorCode != 7
                    && errorCode != 18) {
                String message = ErrorMessages.getErrorMessage((ZenbefenApplication) getApplication(), response);
                showMessage(message, errorCode == 2003 ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * Binds a project: it stores the model and its id, syncs and activates the helper group if it
     * exists, hands the project to the dashboard and redraws device tiles. The keep-screen-on flag
     * is only ever added here, never cleared.
     */
    public void applyProject(Project project) {
        this.project = project;
        this.projectId = project.getId();

        // Null before onPostCreate; onPostCreate repeats this sync for a project set earlier.
        if (communicationHelper != null) {
            communicationHelper.syncWidgets(getZenbefenApplication(), project);
            communicationHelper.setActive(project.isActive());
        }

        setDashboardProject(project);
        refreshDeviceTiles();

        if (project.isActive() && project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Overridable so a subclass can change how the project reaches its layout.
     */
    protected void setDashboardProject(Project project) {
        if (dashboardLayout != null) {
            dashboardLayout.setProject(project);
        }
    }

    /**
     * The picker's position is zero-based and the stored value is one-based: position 0 becomes
     * "1", position 2 becomes "3". The model and view change in every case, but the value is
     * written to the device only when the menu has a pin.
     */
    @Override
    public void onMenuItemSelected(int widgetId, int position, String value) {
        if (project == null) {
            return;
        }

        Widget widget = project.getWidget(widgetId);
        if (widget instanceof Menu) {
            Menu menu = (Menu) widget;
            if (position <= menu.getLabels().length) {
                menu.setValue(String.valueOf(position + 1));

                if (dashboardLayout != null) {
                    dashboardLayout.refreshWidget(menu.getId());
                }

                if (menu.isPinNotEmpty()) {
                    sendAction(new WriteValueAction(menu, projectId));
                }
            }
        }
    }

    /**
     * The new device id is always stored and redrawn. An update action goes out only when the
     * value changed; for example, an old value "4" with device 4 chosen sends nothing, while an
     * old value of null always sends.
     */
    @Override
    public void onDeviceChosen(int widgetId, int deviceId) {
        if (project == null) {
            return;
        }

        Widget widget = project.getWidget(widgetId);
        if (widget instanceof DeviceSelector) {
            DeviceSelector deviceSelector = (DeviceSelector) widget;

            String newValue = String.valueOf(deviceId);
            String oldValue = deviceSelector.getValue();

            deviceSelector.setValue(newValue);
            if (dashboardLayout != null) {
                dashboardLayout.refreshWidget(widgetId);
            }
            if (oldValue == null || !newValue.equals(oldValue)) {
                sendAction(new DeviceSelectorUpdateAction(projectId, widgetId, deviceId));
            }
        }
    }

    /**
     * Tiles are sorted locally with the new sort type and redrawn right away, then the whole
     * widget is saved to the server with UpdateWidgetAction.
     */
    @Override
    public void onSortTypeSelected(int widgetId, SortType sortType) {
        if (project == null) {
            return;
        }

        Widget widget = project.getWidget(widgetId);
        if (widget instanceof DeviceTiles) {
            DeviceTiles tiles = (DeviceTiles) widget;
            tiles.setSortType(sortType);
            TileSortHandler.sortTiles(project, tiles);
            if (dashboardLayout != null) {
                dashboardLayout.refreshWidget(widgetId);
            }
            sendAction(new UpdateWidgetAction(projectId, tiles));
        }
    }

    /**
     * The target is the String form of the action id stored by showConfirmAction. Cancelling drops
     * the held actions without sending them.
     */
    @Override
    public void onNegative(String target) {
        int pendingRequestId = NumberParser.parseInt(target);
        if (pendingRequestId != -1) {
            actionsToConfirm.remove(pendingRequestId);
        }
    }

    /**
     * Sends each held action in list order and then forgets the entry. An unknown or already
     * removed id sends nothing.
     */
    @Override
    public void onPositive(String target) {
        int pendingRequestId = NumberParser.parseInt(target, -1);
        if (pendingRequestId != -1) {
            List<ServerAction> serverActions = actionsToConfirm.get(pendingRequestId);
            if (serverActions != null) {
                for (ServerAction serverAction : serverActions) {
                    sendAction(serverAction);
                }
                actionsToConfirm.remove(pendingRequestId);
            }
        }
    }

    /**
     * Any text other than the one on screen replaces the current snackbar. This relies on the
     * coordinator having been set.
     */
    protected void showMessage(String message, int duration) {
        // If a snackbar exists, its isShown() check holds and the text equals the last message, the
        // message is not shown again.
        if (snackbar != null && snackbar.isShown() && message.equals(lastMessage)) {
            return;
        }
        lastMessage = message;
        snackbar = Snackbar.make(coordinatorLayout, message, duration);
        ThemeHelper.applySnackbarTheme(snackbar);
        snackbar.show();
    }

    /**
     * If the application has no project for projectId, or returns the same instance already bound,
     * only the tabs are updated. A new instance is applied, the previously selected tab is
     * selected again on the new layout, and onProjectChanged follows. The options menu is rebuilt
     * whenever a project is present.
     */
    protected void reloadProject() {
        Project updatedProject = ((ZenbefenApplication) getApplication()).getProject(projectId);
        if (updatedProject == null || (this.project != null && this.project == updatedProject)) {
            if (dashboardLayout != null) {
                dashboardLayout.updateTabs();
            }
        } else {
            int tabId = dashboardLayout.getTabId();

            applyProject(updatedProject);
            this.project = updatedProject;

            if (dashboardLayout != null) {
                dashboardLayout.selectTab(tabId, false);
            }

            onProjectChanged(this.project);
        }
        if (this.project != null) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Marks the local model active and refreshes all widgets through the communication service. An
     * ActivateAction is sent to the server only when setActive is true. It then activates the
     * helper group, updates tab visibility and tabs, and adds keep-screen-on if the project asks
     * for it.
     */
    protected void activateProject(boolean setActive) {
        if (project == null) {
            return;
        }

        project.setActive(true);
        getCommunicationService().refreshAllWidgets(this, project);

        if (setActive) {
            sendAction(new ActivateAction(projectId));
        }
        if (communicationHelper != null) {
            communicationHelper.setActive(true);
        }

        if (dashboardLayout != null) {
            dashboardLayout.setTabsVisible(false, isTabsVisible());
            dashboardLayout.updateTabs();
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Gets the types listed by applyTheme that have no built-in case in the click listener.
     */
    protected abstract void onWidgetClicked(Widget widget);

    /**
     * Called after a project is bound from a profile or widget response, and after reloadProject
     * binds a new instance.
     */
    protected abstract void onProjectChanged(Project project);

    protected abstract void onProjectActivated(Project project);

    protected abstract void onProjectDeactivated(Project project);

    /**
     * Extra widget types whose taps initDashboard routes to onWidgetClicked. The list is iterated
     * directly, so it must not be null.
     */
    protected abstract List<WidgetType> applyTheme();

    protected abstract boolean isTabsVisible();

    protected DashboardLayout getDashboardLayout() {
        return dashboardLayout;
    }

    /**
     * The single funnel for outgoing actions: dialog callbacks, the dashboard callback proxy and
     * the widget host all call it, so overriding it affects every path.
     */
    protected void sendAction(ServerAction serverAction) {
        sendServerAction(serverAction);
    }

    /**
     * Must be called before the dashboard can react to taps or actions. It sets the widget
     * factory, registers the shared click listener for the five built-in types plus the applyTheme
     * types, and installs the proxy the layout uses to send, confirm and report actions.
     */
    public void initDashboard(DashboardLayout dashboardLayout) {
        this.dashboardLayout = dashboardLayout;

        this.dashboardLayout.setWidgetFactory(((ZenbefenApplication) getApplication()).getDashboardWidgetFactory());

        this.dashboardLayout.registerClickListener(WidgetType.TIME_INPUT, widgetClickListener);
        this.dashboardLayout.registerClickListener(WidgetType.MENU, widgetClickListener);
        this.dashboardLayout.registerClickListener(WidgetType.DEVICE_SELECTOR, widgetClickListener);
        this.dashboardLayout.registerClickListener(WidgetType.REPORT, widgetClickListener);
        this.dashboardLayout.registerClickListener(WidgetType.TIMER, widgetClickListener);
        for (WidgetType widgetType : applyTheme()) {
            this.dashboardLayout.registerClickListener(widgetType, widgetClickListener);
        }

        this.dashboardLayout.setActionSenderProxy(new WidgetCallback() {

            @Override
            public void sendAction(ServerAction action) {
                BaseDashboardActivity.this.sendAction(action);
            }

            @Override
            public void showConfirmAction(List<ServerAction> pendingActions, int messageId, int actionId) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment prev = fragmentManager.findFragmentByTag("alert_confirm");
                FragmentTransaction ft = fragmentManager.beginTransaction();
                //noinspection ConstantConditions
                if (prev != null) {
                    ft.remove(prev);
                }

                BaseDashboardActivity.this.actionsToConfirm.put(actionId, pendingActions);
                TitledAlertDialogFragment.newInstance(String.valueOf(actionId), messageId != -1 ? getString(messageId) : null,
                        getString(actionId))
                        .show(ft, "alert_confirm");
            }

            @Override
            public void onWidgetAction(int widgetId, Object tag) {
                BaseDashboardActivity.this.onWidgetAction(widgetId, tag);
            }
        });
    }

    /**
     * ActionTag taps on a supergraph open its actions screen (1003) or fullscreen view (1002,
     * given the dashboard's maximum text size), and a sort tap on device tiles opens the sort
     * picker. A Tile tag opens tile settings only when the tile's template has widgets. When
     * disable-when-offline is set and the device is in the project, it also requires the device to
     * be ONLINE; a device the project does not contain opens regardless.
     */
    protected void onWidgetAction(int widgetId, Object tag) {
        if (project == null) {
            return;
        }

        if (tag instanceof ActionTag) {
            int actionId = ((ActionTag) tag).getActionId();

            Widget widget = project.getWidget(widgetId);
            if (widget instanceof SuperGraph) {
                if (actionId == R.id.action_more) {
                    startActivityForResult(SuperGraphActionsActivity.createIntent(getBaseContext(), project, widget),
                            1003);
                } else if (actionId == R.id.action_fullscreen) {
                    int textSizeMax = getDashboardLayout().getTextSizeMax();
                    startActivityForResult(SuperGraphFullscreenActivity.createIntent(getBaseContext(), project, widget, textSizeMax),
                            1002);
                }
            } else if (widget instanceof DeviceTiles) {
                DeviceTiles tiles = (DeviceTiles) widget;
                if (actionId == R.id.action_sort) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment prev = fragmentManager.findFragmentByTag("sort");
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    //noinspection ConstantConditions
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    SortPickerDialog.newInstance(tiles).show(ft, "sort");
                }
            }
        } else if (tag instanceof Tile) {
            Tile tile = (Tile) tag;
            DeviceTiles widget = (DeviceTiles) project.getWidget(widgetId);

            int deviceId = tile.getDeviceId();
            if (widget != null) {
                TileTemplate template = widget.getTemplateById(tile.getTemplateId());
                if (template != null && !template.getWidgets().isEmpty()) {
                    if (widget.isDisableWhenOffline() && project.containsDevice(deviceId)) {
                        if (project.getDevice(deviceId).getStatus() == Status.ONLINE) {
                            startActivityForResult(createTileIntent(this, projectId, widgetId, deviceId), 1004);
                        }
                    } else {
                        startActivityForResult(createTileIntent(this, projectId, widgetId, deviceId), 1004);
                    }
                }
            }
        }
    }

    /**
     * The device id is passed as "tile_id", so a tile is identified by its device. "widget_id" is
     * also what the 1004 result handler reads back.
     */
    public Intent createTileIntent(Context context, int projectId, int widgetId, int deviceId) {
        Intent intent = new Intent(context, TileSettingsActivity.class);
        intent.putExtra("id", projectId);
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("tile_id", deviceId);
        return intent;
    }

    protected CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    /**
     * Actions waiting for confirmation, keyed by the action id shown in the confirm dialog.
     */
    private SparseArray<List<ServerAction>> actionsToConfirm = new SparseArray<>();

    /**
     * Registers the three widget refresh broadcasts matched in onUnhandledIntent.
     */
    @Override
    protected void configureIntentFilter(IntentFilter intentFilter) {
        intentFilter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        intentFilter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET");
        intentFilter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
    }

    @Override
    protected void onUnhandledIntent(Intent intent) {
        String action = intent.getAction();

        // By type, every widget of that type is redrawn. By target, every project widget whose
        // target id matches is redrawn; a negative id is ignored. By ids, each listed widget is
        // redrawn.
        if ("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE".equals(action)) {
            WidgetType widgetType = (WidgetType) intent.getSerializableExtra("widgetType");
            if (widgetType != null && dashboardLayout != null) {
                dashboardLayout.refreshWidgets(widgetType);
            }
        } else if ("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET".equals(action)) {
            int targetId = intent.getIntExtra("widgetTarget", -1);
            if (targetId >= 0) {
                if (dashboardLayout != null && project != null) {
                    List<Widget> widgets = project.getWidgetsByTargetId(targetId);
                    for (Widget widget : widgets) {
                        dashboardLayout.refreshWidget(widget.getId());
                    }
                }
            }
        } else if ("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS".equals(action)) {
            int[] widgetIds = intent.getIntArrayExtra("widgetsIds");
            if (widgetIds != null) {
                for (int widgetId : widgetIds) {
                    dashboardLayout.refreshWidget(widgetId);
                }
            }
        }
    }

    ////////////////////////////// widget host

    private class WidgetHostImpl implements WidgetHelperBase.WidgetHost {

        @Override
        public Activity getActivity() {
            return BaseDashboardActivity.this;
        }

        @Override
        public DashboardLayout getDashboard() {
            return dashboardLayout;
        }

        @Override
        public CoordinatorLayout getCoordinator() {
            return coordinatorLayout;
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public void sendAction(ServerAction serverAction) {
            BaseDashboardActivity.this.sendAction(serverAction);
        }
    }

    @Override
    protected void showNotificationDialog(String notificationName, int priority) {
        super.showNotificationDialog(notificationName, priority);

        // Once the notification dialog is shown, the device list is requested again so that device
        // tiles are redrawn when the response arrives.
        sendAction(new GetDevicesAction(projectId));
    }
}
