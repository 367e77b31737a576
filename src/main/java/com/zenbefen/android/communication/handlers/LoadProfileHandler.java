/*
 * Loads a user profile, or a single project, from a binary server message and rebuilds the app's
 * project list from it. handleMessage decodes the bytes as UTF-8 and passes them to loadProfile,
 * which parses the JSON, drops projects the filter rejects, adjusts widgets and sends the
 * resulting updates, stores projects, device tokens and tile status, and then re-activates every
 * active project. The LoadProfileResponse lists the new projects and may carry a project id.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.WidgetHelperRegistry;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.model.protocol.action.project.DeleteProjectAction;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.GsonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Handler for load profile message
 *
 */
public class LoadProfileHandler extends ProjectSyncHandler {

    @Override
    public ServerResponse handleMessage(MessageBase serverMessage, ServerAction serverAction, CommunicationService service) {
        if (serverMessage instanceof BinaryMessageBase) {
            BinaryMessageBase binaryMessage = (BinaryMessageBase) serverMessage;
            String body = null;
            try {
                // A decoding failure leaves body null, which falls through to a plain OK response
                // with no project list.
                body = new String(binaryMessage.data, "utf-8");
            } catch (IOException e) {
                //ignore
            }

            if (body != null) {
                // Only a LoadProfileAction can narrow the load to one project; any other pending
                // action is treated as a full profile load.
                if (serverAction instanceof LoadProfileAction) {
                    return loadProfile(service, (LoadProfileAction) serverAction, serverMessage.getMessageId(), body);
                } else {
                    return loadProfile(service, null, serverMessage.getMessageId(), body);
                }
            }
        }

        // Non-binary messages also end here, acknowledged without touching app state.
        return new LoadProfileResponse(serverMessage.getMessageId(), ServerResponse.OK);
    }

    protected LoadProfileResponse loadProfile(CommunicationService service, LoadProfileAction action, int messageId, String body) {
        ZenbefenApplication app = service.application;

        ThemeManager themeManager = ThemeManager.getInstance();
        // Themes are preloaded only when none are known yet, so getThemeForProject below has
        // themes to choose from.
        if (themeManager.getThemeNames().isEmpty()) {
            themeManager.preloadThemes(app.getBaseContext(), app.getThemeFiles());
        }

        app.pushHelper.loadCache();

        // Read before the projects are replaced; used at the end to decide whether the response
        // carries a project id.
        boolean forSharedToken = app.hasSharedToken();

        List<App> apps = null;

        int openedProjectId = -1;
        List<Project> newProjects;

        // A project id other than -1 means the body holds one project's JSON, not a whole profile.
        if (action != null && action.getProjectId() != -1) {
            openedProjectId = action.getProjectId();

            Project openedProject = GsonFactory.getGson().fromJson(body, Project.class);

            newProjects = app.getSortedProjects();
            // The loaded project replaces an entry equal to it at the same position, keeping list
            // order, and is appended when none matches; apps stay unchanged in this case.
            int roleIndex = newProjects.indexOf(openedProject);
            if (roleIndex >= 0) {
                newProjects.remove(roleIndex);
                newProjects.add(roleIndex, openedProject);
            } else {
                newProjects.add(openedProject);
            }
        } else {
            UserProfile userProfile = GsonFactory.getGson().fromJson(body, UserProfile.class);
            newProjects = userProfile.getProjects();
            if (newProjects == null) {
                // A profile without projects yields an empty list, so the steps below and
                // setProjects still run.
                newProjects = new ArrayList<>();
            }
            apps = userProfile.getApps();
        }

        AppPreferences cloudsService = app.cloudService;

        Iterator<Project> iterator = newProjects.iterator();
        while (iterator.hasNext()) {
            Project project = iterator.next();
            int projectId = project.getId();
            // Rejected projects are deleted on the server and removed through the iterator, so
            // they never reach setProjects.
            if (service.projectFilter.shouldDelete(project)) {
                service.sendAction(new DeleteProjectAction(projectId));
                iterator.remove();
            } else {
                ArrayList<Device> devices = project.getDevices();
                LinkedList<ServerAction> updateWidgetActions = new LinkedList<>();
                AppTheme appTheme = ThemeManager.getInstance().getThemeForProject(project);
                for (Widget widget : project.getAllWidgets()) {
                    boolean needUpdate = false;
                    // A true result from checkAndFix marks the widget for an update; otherwise
                    // only a ColorWidget with color 0 is given its theme's default color for its
                    // type and flagged as default, which also needs an update.
                    if (!widget.checkAndFix()) {
                        if (widget instanceof ColorWidget) {
                            ColorWidget withColor = (ColorWidget) widget;
                            if (withColor.getColor() == 0) {
                                withColor.setColor(appTheme.getDefaultColor(widget.getType()));
                                withColor.setDefaultColor(true);
                                needUpdate = true;
                            }
                        }
                    } else {
                        needUpdate = true;
                    }
                    if (needUpdate) {
                        updateWidgetActions.add(new UpdateWidgetAction(projectId, widget));
                    }

                    // Device-connected widgets may add their own update actions to the same list,
                    // based on the project's current devices.
                    if (widget instanceof DeviceConnectedWidget) {
                        ((DeviceConnectedWidget) widget).removeNotExistingDevices(devices, projectId, updateWidgetActions);
                    }
                }

                // All updates for one project go out in a single sendActions call.
                if (!updateWidgetActions.isEmpty()) {
                    service.sendActions(updateWidgetActions);
                }
            }
        }

        if (apps != null) {
            app.setApps(apps);
        }

        // Apps and projects are stored before the per-device and activation steps below.
        app.setProjects(newProjects);
        User user = app.getCurrentUser();
        LoadProfileResponse response = new LoadProfileResponse(messageId, ServerResponse.OK, newProjects);

        for (Project project : newProjects) {
            int projectId = project.getId();
            for (Device device : project.getDevices()) {
                // Every device token is saved per project and device id, including devices of
                // inactive projects.
                cloudsService.saveDeviceToken(projectId, device.getId(), device.getToken());
                // A device with a name but no vendor takes the name as vendor, and the change is
                // sent to the server.
                if (device.getVendor() == null && device.getName() != null) {
                    device.setVendor(device.getName());
                    service.sendAction(new UpdateDeviceAction(project.getId(), device));
                }
            }

            prepareProject(service, project);

            List<Widget> widgets = project.getWidgetsByType(WidgetType.DEVICE_TILES);
            if (widgets != null) {
                for (Widget widget : widgets) {
                    DeviceTiles dt = (DeviceTiles) widget;
                    List<Tile> tiles = dt.getTiles();
                    for (Tile tile : tiles) {
                        int id = tile.getDeviceId();
                        // Tiles for devices missing from the project are shown offline; the rest
                        // mirror whether their device status is ONLINE.
                        if (!project.containsDevice(id)) {
                            tile.setOnline(false);
                        } else {
                            tile.setOnline(project.getDevice(id).getStatus() == Status.ONLINE);
                        }
                    }
                }
            }
        }

        // Runs only when the app reports an active project; the wake lock is acquired once after
        // every active project is processed.
        if (app.hasActiveProject()) {
            WidgetHelperRegistry registry = service.application.widgetHelperRegistry;
            AppCache cloudService = service.application.pushHelper;

            for (Project project : newProjects) {
                if (project.isActive()) {
                    int projectId = project.getId();

                    // Only the project named by the action gets a ProjectActivatedResponse,
                    // delivered through onServerResponse.
                    if (openedProjectId == projectId) {
                        service.onServerResponse(new ProjectActivatedResponse(projectId));
                    }

                    Widget activeWidget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                    if (activeWidget instanceof DeviceTiles) {
                        DeviceTiles dt = (DeviceTiles) activeWidget;
                        // The stored tile selection picks the active tile; a device id with no
                        // tile leaves the selection and its widgets unchanged.
                        int selectedTileId = cloudService.getTileSelection(projectId);
                        Tile tile = dt.getTileByDeviceId(selectedTileId);
                        if (tile != null) {
                            dt.setActiveTile(tile);
                            List<Widget> widgets = dt.getWidgets();
                            if (widgets != null) {
                                registry.refreshWidgets(service.getBaseContext(), project, widgets);
                            }
                        }
                    }

                    service.projectActivationListener.onProjectActivated(project);

                    service.sendAction(new SyncAction(projectId));

                    // Preview projects skip the full widget refresh.
                    if (!project.isPreview()) {
                        registry.refreshAllWidgets(service.getBaseContext(), project);
                    }
                }
            }

            service.acquireWakeLock();
        }

        // The project id is set only when exactly one project remains after a shared-token session
        // or a single-project load; e.g. a shared session with two projects leaves it unset. A
        // shared session also records that project's name as the user's shared title.
        if ((forSharedToken || (action != null && action.getProjectId() != -1)) && newProjects.size() == 1) {
            Project project = newProjects.get(0);
            response.setProjectId(project.getId());
            if (forSharedToken) {
                user.sharedProjectTitle = project.getName();
                app.setUserSilently(user);
            }
        }

        return response;
    }

}
