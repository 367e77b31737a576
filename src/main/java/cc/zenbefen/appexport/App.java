/*
 * Configures crash reporting, the default device icon and the active theme at startup, then acts
 * as the hook through which the base application gets this app's pieces: server message handlers,
 * the widget adapter registry, preferences tied to the configured server host and port, the
 * notification worker class, platform config, and launch and provisioning intents. In onCreate,
 * the default icon is set before super.onCreate() and all theme edits come after it. The widget
 * factory is built last, so getDashboardWidgetFactory returns null until onCreate has finished.
 * onCreate, getThemeFiles and addProject all resolve the theme through getThemeName, so they agree
 * on one theme name.
 */
package cc.zenbefen.appexport;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.WiFiProvisioningActivity;
import cc.zenbefen.appexport.socione.R;
import cc.zenbefen.appexport.widget.DashboardWidgetFactory;
import cc.zenbefen.appexport.communication.GetDevicesHandler;
import cc.zenbefen.appexport.communication.LoadProfileHandler;
import cc.zenbefen.appexport.communication.UpdateTileTemplateHandler;

import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.ConfigFactory;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.PlatformConfig;
import com.zenbefen.android.communication.handlers.HandlerRegistry;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.notifications.AbstractNotificationWorker;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapterRegistry;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class App extends ZenbefenApplication {

    /**
     * Assigned at the end of onCreate and handed out by getDashboardWidgetFactory; it stays null
     * until then.
     */
    private DashboardWidgetFactory widgetFactory;

    @Override
    public void onCreate() {
        // Crash reporting starts before anything else, so failures later in onCreate, including in
        // super.onCreate(), can be reported.
        Fabric.with(this, new Crashlytics());

        // Set before super.onCreate(), so the default icon is already in place while the base
        // class initialises.
        DeviceIcons.setDefaultDeviceIcon(R.drawable.icn_generic);

        super.onCreate();

        Resources resources = getResources();

        ThemeManager themeManager = ThemeManager.getInstance();
        // getThemeName() falls back to "Zenbefen" when the resource names an unknown theme.
        String currTheme = getThemeName();
        // The colour changes below all name this same resolved theme, so they edit the theme that
        // was just made current.
        themeManager.setCurrentTheme(currTheme);

        //apply custom colors from styles
        if (!"AppTheme".equals(currTheme)) {
            // The palette is swapped to the one tagged by app_color_tag only when this flag is
            // set. The primary colour override below applies to every theme except "AppTheme",
            // whatever this flag says.
            if (resources.getBoolean(R.bool.use_app_color_for_widget_color)) {
                themeManager.changeThemePalette(currTheme,
                        resources.getString(R.string.app_color_tag));
            }
            themeManager.changeThemePrimaryColor(currTheme,
                    ContextCompat.getColor(this, R.color.app_color));
        }

        // The project and widget background overrides sit outside the "AppTheme" check, so they
        // apply to that theme too.
        if (resources.getBoolean(R.bool.custom_project_background)) {
            themeManager.changeProjectActiveBackgroundColor(currTheme,
                    ContextCompat.getColor(this, R.color.project_background_color));
        }

        if (resources.getBoolean(R.bool.custom_widget_background)) {
            // The alpha from widget_background_alpha replaces the colour's own alpha.
            // setAlphaComponent accepts only 0–255; for example, 128 gives a roughly half-opaque
            // background.
            themeManager.changeWidgetBackgroundColor(currTheme,
                   ColorUtils.setAlphaComponent(ContextCompat.getColor(this, R.color.widget_background_color),
                                            resources.getInteger(R.integer.widget_background_alpha))
            );
        }

        // create builds a new instance on each call and does not use the App it is given.
        widgetFactory = DashboardWidgetFactory.create(this);
        // Graph, history graph and one-axis joystick widgets are shown as well.
        widgetFactory.disableSupportCheck();
    }

    @Override
    public void onServerMessage(HandlerRegistry handlerRegistry) {
        // Registers this app's handlers for three server actions on the registry supplied by the
        // base class.
        handlerRegistry.setHandler(Action.LOAD_GZIPPED_PROFILE, new LoadProfileHandler());

        handlerRegistry.setHandler(Action.GET_DEVICES, new GetDevicesHandler());

        handlerRegistry.setHandler(Action.UPDATE_TILE_TEMPLATE, new UpdateTileTemplateHandler());
    }

    @Override
    protected void updateAnalyticsUser() {
        super.updateAnalyticsUser();

        User user = getCurrentUser();
        // Only a logged-in user's login is attached to crash reports, as the user email.
        if (!user.isNotLogged()) {
            Crashlytics.setUserEmail(user.login);
        }
    }

    @Override
    public String getAppName() {
        return getString(R.string.zenbefen_app_id);
    }

    @Override
    public String[] getThemeFiles() {
        // getThemeName returns either the exact string "AppTheme" or another name. For "AppTheme"
        // the list gains apptheme.json as a fourth file; for example, "Zenbefen" loads only the
        // three built-in theme files.
        if ("AppTheme".equalsIgnoreCase(getThemeName())) {
            return new String[] {"themes/zenbefen-theme.json",
                             "themes/blynklight-theme.json",
                             "themes/sparkfun-theme.json",
                             "apptheme.json"};
        }
        return new String[] {"themes/zenbefen-theme.json",
                                "themes/blynklight-theme.json",
                                "themes/sparkfun-theme.json"};
    }

    @Override
    public WidgetAdapterRegistry getDashboardWidgetFactory() {
        return widgetFactory;
    }

    @Override
    public void addProject(Project project) {
        //default values
        if (!project.isActive()) {
            project.setActive(true);
            ProjectDefaults.apply(this, project);
        }
        project.setTheme(getThemeName());

        super.addProject(project);
    }

    public String getThemeName() {
        // The string resource is read again on every call; nothing is cached. For example,
        // "AppTheme" is returned unchanged, while a name in neither list becomes "Zenbefen".
        String themeName = getString(R.string.app_theme);

        List<String> buildInThemes = Arrays.asList(ThemeManager.BUILT_IN_THEMES);
        // Any name that is neither a built-in theme nor "AppTheme" falls back to "Zenbefen", so
        // callers never get an unsupported theme.
        if (!buildInThemes.contains(themeName) && !"AppTheme".equals(themeName)) {
            themeName = "Zenbefen";
        }

        return themeName;
    }

    @Override
    protected AppPreferences createCloudService() {
        // The base class obtains its preferences here, bound to the server host and port from
        // resources.
        return new DevicePreferences(this);
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    public boolean isWifiProvisioningEnabled() {
        // Read from resources on each call.
        return getResources().getBoolean(R.bool.wifi_provisioning);
    }

    @Override
    public Intent getLaunchIntent() {
        // Starts ProjectActivity as the root of a new task, clearing any existing task, with no
        // transition animation.
        Intent intent = new Intent(App.this, ProjectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    public Intent getIntentFor(int projectId, int deviceId) {
        // Opens WiFiProvisioningActivity for the given project and device. addTile is true only
        // when the project exists, has a DEVICE_TILES widget, and that widget has a tile for
        // deviceId. addAnotherDevice is false on every path. templateId is added only when the
        // tile's template is found. For example, an unknown projectId yields addTile false and no
        // templateId.
        Intent intent = new Intent(App.this, WiFiProvisioningActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);

        Project project = getProject(projectId);
        if (project == null) {
            intent.putExtra("addTile", false);
            intent.putExtra("addAnotherDevice", false);
        } else {
            DeviceTiles deviceTiles = (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (deviceTiles == null) {
                intent.putExtra("addTile", false);
                intent.putExtra("addAnotherDevice", false);
            } else {

                Tile tile = deviceTiles.getTileByDeviceId(deviceId);
                if (tile == null) {
                    intent.putExtra("addTile", false);
                    intent.putExtra("addAnotherDevice", false);
                } else {
                    intent.putExtra("addTile", true);
                    intent.putExtra("addAnotherDevice", false);
                    TileTemplate template = deviceTiles.getTemplateById(tile.getTemplateId());
                    if (template != null) {
                        intent.putExtra("templateId", template.getTemplateId());
                    }
                }
            }
        }

        return intent;
    }

    /**
     * Adds per-device integer settings stored under keys "device_<id>"; for example, device 7 uses
     * "device_7". Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the same
     * key is written and read. Its constructor is package-private and is only called from
     * createCloudService.
     */
    public static class DevicePreferences extends AppPreferences {

        DevicePreferences(Context context) {
            super(context, context.getString(R.string.server_host), context.getResources().getInteger(R.integer.server_port));
        }

        public int getDeviceSetting(int deviceId) {
            // Returns -1 when no setting has been stored for the device.
            return getPrefs().getInt(String.format(Locale.ENGLISH, "device_%d", deviceId), -1);
        }

        public void setDeviceSetting(int deviceId, int setting) {
            // apply() commits the change to disk asynchronously; the in-memory preferences update
            // at once.
            getPrefs().edit().putInt(String.format(Locale.ENGLISH, "device_%d", deviceId), setting).apply();
        }

        public void removeDeviceSetting(int deviceId) {
            getPrefs().edit().remove(String.format(Locale.ENGLISH, "device_%d", deviceId)).apply();
        }

        @Override
        protected boolean isCachedKey(String key) {
            // Reports "device_" keys as cached, in addition to whatever keys the base class
            // reports.
            return super.isCachedKey(key) || key.startsWith("device_");
        }
    }

    @Override
    public Class<? extends AbstractNotificationWorker> getNotificationReceiverClass() {
        return NotificationWorker.class;
    }

    @Override
    protected PlatformConfig createPlatformConfig() {
        // Whether device icons can be changed comes from a resource flag.
        return ConfigFactory.createConfig(getResources().getBoolean(R.bool.allow_device_icon_change));
    }

}
