package cc.zenbefen.appexport.communication;

import android.text.TextUtils;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.protocol.action.device.RefreshTokenAction;
import com.zenbefen.android.model.protocol.action.project.SaveProjectSettingsAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Adjusts each loaded project before the base preparation. It moves the project to the app's
 * theme, marks it active, requests missing tokens, and removes devices that no widget or tile
 * uses.
 */
public class LoadProfileHandler extends com.zenbefen.android.communication.handlers.LoadProfileHandler {

    @Override
    protected LoadProfileResponse loadProfile(CommunicationService service, LoadProfileAction action, int messageId, String responseBody) {
        //the profile holds device tokens, so only its length goes to the log
        AppLogger.logDebug("onProfileReceived: {}", String.valueOf(responseBody == null ? 0 : responseBody.length()));
        return super.loadProfile(service, action, messageId, responseBody);
    }

    @Override
    protected void prepareProject(CommunicationService service, Project project) {
        //changing theme in case it is not the same as app's default theme
        App app = (App) service.application;
        String appThemeName = app.getThemeName();
        String projectThemeName = project.getTheme();

        // With the app theme "AppTheme", widget colors are converted from the project's theme to
        // the app theme. If either theme is not found, widgets keep their colors but the project's
        // theme name is still changed.
        if ("AppTheme".equals(appThemeName)) {
            //widgets are moved from the project's theme to the app theme
            if (!TextUtils.equals(projectThemeName, appThemeName)) {
                // The project id is what changeTheme receives as srcThemeFlag.
                int srcThemeFlag = project.getId();
                ThemeManager themeManager = ThemeManager.getInstance();
                AppTheme deployTheme = themeManager.getTheme(projectThemeName);
                AppTheme emptyTheme = themeManager.getTheme(appThemeName);

                if (deployTheme != null && emptyTheme != null) {
                    LinkedList<ServerAction> actionList = new LinkedList<>();
                    for (Widget widget : project.getAllWidgets()) {
                        if (!(widget instanceof ThemableWidget)) {
                            continue;
                        }

                        ((ThemableWidget) widget).changeTheme(deployTheme, emptyTheme, true, actionList, srcThemeFlag);
                        if (widget instanceof ColorWidget) {
                            //mark the color as not default
                            ((ColorWidget) widget).setDefaultColor(false);
                        }
                    }
                    // Widget updates collected by changeTheme are sent only after all widgets are
                    // converted.
                    for (ServerAction act : actionList) {
                        service.sendAction(act);
                    }
                }

                //change project's theme to new one
                project.setTheme(appThemeName);

                //let the cloud know
                service.sendAction(new SaveProjectSettingsAction(project));
            }
        } else {
            if (!TextUtils.equals(projectThemeName, appThemeName)) {
                //switch the project to the app theme
                project.setTheme(appThemeName);

                //let the cloud know that
                service.sendAction(new SaveProjectSettingsAction(project));
            }

            // When use_app_color_for_widget_color is set, the theme's colors are reapplied on
            // every profile load, even if the project already used this theme.
            if (app.getResources().getBoolean(R.bool.use_app_color_for_widget_color)) {
                //apply the app theme's colors to all widgets
                ThemeManager themeManager = ThemeManager.getInstance();
                AppTheme newTheme = themeManager.getTheme(appThemeName);
                if (newTheme != null) {
                    LinkedList<ServerAction> actionList = new LinkedList<>();
                    int srcThemeFlag = project.getId();
                    for (Widget widget : project.getAllWidgets()) {
                        if (!(widget instanceof ThemableWidget)) {
                            continue;
                        }

                        //apply theme to widget
                        ((ThemableWidget) widget).changeTheme(newTheme, newTheme, true, actionList, srcThemeFlag);

                        if (widget instanceof ColorWidget) {
                            //mark the color as not default
                            ((ColorWidget) widget).setDefaultColor(false);
                        }
                    }

                    for (ServerAction act : actionList) {
                        service.sendAction(act);
                    }
                }
            }
        }

        project.setActive(true);

        // START app specific code
        //check tokens for wifi provisioning devices
        if (app.isWifiProvisioningEnabled()) {
            int projectId = project.getId();
            for (Device device : project.getDevices()) {
                if (device.getToken() == null) {
                    service.sendAction(new RefreshTokenAction(projectId, device.getId()));
                }
            }
        }

        //remove not needed devices
        Iterator<Device> iterator = project.getDevices().iterator();
        TileDeviceChecker tileDeviceChecker = new TileDeviceChecker();
        App.DevicePreferences devicePreferences = (App.DevicePreferences) service.application.cloudService;
        while (iterator.hasNext()) {
            Device device = iterator.next();
            int deviceId = device.getId();
            // A device used by a regular widget loses its stored template id, so only tile-only
            // devices keep one.
            if (project.hasWidgetsByDeviceId(deviceId)) {
                //remove old settings in case device used in some widgets
                devicePreferences.removeDeviceSetting(deviceId);
            } else {
                //Device is not used in main widgets. We don't remove device immediately, since it can be used in DeviceTiles.
                //We need to check tiles templates information to confirm that
                boolean shouldDelete = tileDeviceChecker.isUnusedInTiles(service, project, device);
                if (shouldDelete) {
                    iterator.remove();
                    service.sendAction(new DeleteDeviceAction(project.getId(), deviceId));
                }
            }
        }
        // END app specific code

        super.prepareProject(service, project);
    }

}
