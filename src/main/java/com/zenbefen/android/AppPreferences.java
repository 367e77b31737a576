/*
 * Wraps the app's default SharedPreferences for user and session fields, server address, app
 * version, per-device tokens and Wi-Fi values. Every setter applies its edit asynchronously and
 * then tells BackupManager the data changed. The server falls back to the host and port given to
 * the constructor until saveServer stores others, and loadUser embeds that server in the User it
 * builds.
 */
package com.zenbefen.android;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.auth.User;

import java.util.Map;

public class AppPreferences {

    private SharedPreferences prefs;
    private final String packageName;

    private final String serverHost;
    private final int serverPort;

    public AppPreferences(Context context, String serverHost, int serverPort) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.packageName = context.getPackageName();

        this.serverHost = serverHost;
        this.serverPort = serverPort;
    }

    protected SharedPreferences getPreferences() {
        return prefs;
    }

    protected SharedPreferences getPrefs() {
        return prefs;
    }


    public User loadUser() {
        // Defaults describe a logged-out user with empty login and password, no shared token, not
        // public, and shared project id -1.
        User user = new User(prefs.getString("login", ""), prefs.getString("password", ""),
                prefs.getBoolean("logged", false), getServer(), prefs.getString("sharedToken", null),
                prefs.getBoolean("isPublic", false));

        user.facebook = prefs.getString("fb", null);
        user.sharedProjectId = prefs.getInt("dashId", -1);
        user.sharedProjectTitle = prefs.getString("dashTitle", null);
        user.geoServer = prefs.getString("geoServer", null);

        return user;
    }

    public User createUser(String userName) {
        return new User(userName, null, false, getServer());
    }

    public User createEmptyUser() {
        return new User(null, null, false, getServer());
    }

    public void saveUser(User user) {
        // The keys written here must stay the same as those read in loadUser, or saved fields come
        // back as defaults.
        prefs.edit()
                .putString("login", user.login)
                .putString("password", user.password)
                .putBoolean("logged", user.logged)
                .putString("sharedToken", user.sharedToken)
                .putBoolean("isPublic", user.isSharedPublic)
                .putInt("dashId", user.sharedProjectId)
                .putString("dashTitle", user.sharedProjectTitle)
                .putString("fb", user.facebook)
                .putString("geoServer", user.geoServer)
                .apply();

        dataChanged();
    }

    String getAppVersion() {
        return prefs.getString("appVersion", "");
    }

    void setAppVersion(String appVersion) {
        prefs.edit().putString("appVersion", appVersion).apply();
        dataChanged();
    }

    public boolean isAppOn() {
        return prefs.getBoolean("appIsOn", false);
    }

    public void setAppOn(boolean isAppOn) {
        prefs.edit().putBoolean("appIsOn", isAppOn).apply();
        dataChanged();
    }

    public void saveDeviceToken(int projectId, int deviceId, String value) {
        // The key has the form t_<project>_<device>, for example project 5 and device 0 give "t_5_0".
        // The t_ prefix makes clearCachedKeys remove it.
        prefs.edit().putString(String.format("t_%s_%s", projectId, deviceId), value).apply();
        dataChanged();
    }

    public String getDeviceToken(int projectId, int deviceId) {
        return prefs.getString(String.format("t_%s_%s", projectId, deviceId), "");
    }

    void clearCachedKeys() {
        // Only the keys are used, so the values' actual types do not matter here. For example,
        // "t_5_0" is removed while "login" stays.
        Map<String, String> keys = (Map<String, String>) prefs.getAll();

        SharedPreferences.Editor ed = prefs.edit();

        for (String key : keys.keySet()) {
            if (key != null && isCachedKey(key)) {
                ed.remove(key);
            }
        }

        ed.apply();

        dataChanged();
    }

    protected boolean isCachedKey(String keyValue) {
        // Matches device tokens (t_) and two other prefixed groups. Subclasses can override it to
        // widen the set cleared by clearCachedKeys.
        return keyValue.startsWith("t_") || keyValue.startsWith("st_") || keyValue.startsWith("ad_");
    }

    public void saveServer(boolean isVerified, String server, int port) {
        // Removing geoServer in the same edit means the next loadUser reports none for the new
        // server.
        prefs.edit().putBoolean("isDefault", isVerified).putString("server", server).putInt("port", port).remove("geoServer").apply();
        dataChanged();
    }

    public ServerHolder getServer() {
        // The isDefault fallback is true when the constructor's host is contained in the built-in
        // cloud host string. An exact match counts, and so does any substring of it.
        return new ServerHolder(prefs.getBoolean("isDefault", "cloud.example".contains(serverHost)),
                prefs.getString("server", serverHost), prefs.getInt("port", serverPort));
    }

    public String getWifiValue(Context context, String key) {
        // A Wi-Fi key such as "home" is stored as "wifi_home". That prefix is not matched by
        // isCachedKey, so these values survive clearCachedKeys.
        key = String.format("wifi_%s", key);
        return prefs.getString(key, null);
    }

    public void saveWifiValue(Context context, String key, String value) {
        key = String.format("wifi_%s", key);
        prefs.edit().putString(key, value).apply();
        dataChanged();
    }

    public ServerHolder getServerHolder() {
        return getServer();
    }

    public ServerHolder getServerHost() {
        return getServer();
    }

    public String getWifiPassword(Context context, String ssid) {
        return getWifiValue(context, ssid);
    }

    public void saveWifiPassword(Context context, String ssid, String password) {
        saveWifiValue(context, ssid, password);
    }

    private void dataChanged() {
        BackupManager.dataChanged(packageName);
    }
}
