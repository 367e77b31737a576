package com.zenbefen.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.zenbefen.android.communication.handlers.WidgetHelperRegistry;
import com.zenbefen.android.communication.handlers.HandlerRegistry;
import com.zenbefen.android.jobs.HardwareModelsJob;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.notifications.AbstractNotificationWorker;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapterRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base application: holds the user, the loaded projects and apps, the preference stores, the
 * widget helper registry and the cache shared by activities, the communication service and its
 * handlers. The exported app supplies its name, themes, intents and config through the abstract
 * members and the create hooks.
 */
public abstract class ZenbefenApplication extends Application {

    /** Account and server settings (see {@link #createCloudService()}). */
    public AppPreferences cloudService;
    /** The same store as {@link #cloudService}. */
    public AppPreferences appPreferences;
    /** Flags of the user interface (hints already shown and the like). */
    public SharedPreferences uiPreferences;

    /** Widget helpers bound to the loaded projects; {@link #widgetHelperRegistry} is the same object. */
    public WidgetHelperRegistry communicator;
    public WidgetHelperRegistry widgetHelperRegistry;

    /** Per-project cache of tabs, graph periods and tile selections; {@link #gpsController} is the same object. */
    public AppCache pushHelper;
    /** GPS streams and triggers kept in the cache. */
    public AppCache gpsController;

    public final AnalyticsTracker analyticsTracker = new AnalyticsTracker();

    private User user;
    private final List<Project> projects = new ArrayList<>();
    private final List<App> apps = new ArrayList<>();
    private final SparseArray<String> notificationSounds = new SparseArray<>();
    private final SparseArray<SparseIntArray> scrollPositions = new SparseArray<>();
    private final WidgetAdapterRegistry widgetAdapterRegistry = new WidgetAdapterRegistry();

    private PlatformConfig platformConfig;
    private JobManager jobManager;

    private volatile boolean forceLogin = false;
    private volatile boolean setupPending = false;
    private volatile int energy = -1;

    @Override
    public void onCreate() {
        super.onCreate();

        platformConfig = createPlatformConfig();
        cloudService = appPreferences = createCloudService();
        uiPreferences = getSharedPreferences("ui", Context.MODE_PRIVATE);
        user = cloudService.loadUser();

        pushHelper = gpsController = AppCache.init(this);
        communicator = widgetHelperRegistry = new WidgetHelperRegistry();

        jobManager = new JobManager(new Configuration.Builder(this).minConsumerCount(0).maxConsumerCount(1).build());
        AppLogger.initLogging(this, isDebug());

        ThemeManager.getInstance().preloadThemes(this, getThemeFiles());

        jobManager.addJobInBackground(new HardwareModelsJob(this));

        updateAnalyticsUser();
    }

    // --- what the exported app supplies

    /** Name sent to the server with login and register (the app id). */
    public abstract String getAppName();

    /** Theme files under assets that {@link ThemeManager} loads. */
    public abstract String[] getThemeFiles();

    /** The screen opened once the profile is loaded. */
    public abstract Intent getLaunchIntent();

    /** The screen that sets up device {@code deviceId} of project {@code projectId}. */
    public abstract Intent getIntentFor(int projectId, int deviceId);

    public abstract Class<? extends AbstractNotificationWorker> getNotificationReceiverClass();

    protected abstract AppPreferences createCloudService();

    protected PlatformConfig createPlatformConfig() {
        return ConfigFactory.createConfig(true);
    }

    /** Lets the app put its own handlers into the service's registry. */
    public void onServerMessage(HandlerRegistry handlerRegistry) {
    }

    public WidgetAdapterRegistry getDashboardWidgetFactory() {
        return widgetAdapterRegistry;
    }

    public boolean isTestMode() {
        return false;
    }

    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    // --- user

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        setUserSilently(user);
        updateAnalyticsUser();
    }

    /** Stores the user without telling the analytics tracker. */
    public void setUserSilently(User user) {
        this.user = user;
        cloudService.saveUser(user);
    }

    public void reloadUser() {
        this.user = cloudService.loadUser();
    }

    protected void updateAnalyticsUser() {
        analyticsTracker.setUser(user == null || user.isNotLogged() ? null : user.login);
    }

    public boolean hasSharedToken() {
        return user != null && user.isShared();
    }

    /** Stores the server the socket connected to as the user's server. */
    public void setServerUrl(String server) {
        if (user != null && !TextUtils.equals(user.server, server)) {
            user.server = server;
            cloudService.saveUser(user);
        }
    }

    public boolean isCloudServer() {
        return cloudService.getServer().isDefault;
    }

    // --- connection state

    /** True while the service is logged in; set by CommunicationService.setOnline. */
    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    /** Whether the app should stay connected to the server (cleared when the user leaves the start screen). */
    public void setCloudEnabled(boolean enabled) {
        cloudService.setAppOn(enabled);
    }

    public boolean isCloudConnected() {
        return cloudService.isAppOn();
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** The service holds a wake lock only while a project is active. */
    public boolean needsWakeLock() {
        return hasActiveProject();
    }

    /** The server asked for a new profile load (outdated app message). */
    public void markSetupPending() {
        setupPending = true;
    }

    /** Stores the account's energy balance from GetEnergy (36). */
    public void setPosition(int energy) {
        this.energy = energy;
    }

    // --- projects and apps

    public synchronized Project getProject(int projectId) {
        for (Project project : projects) {
            if (project.getId() == projectId) {
                return project;
            }
        }
        return null;
    }

    public synchronized List<Project> getProjects() {
        return new ArrayList<>(projects);
    }

    /** A new, modifiable list of the projects in their natural order. */
    public synchronized List<Project> getSortedProjects() {
        List<Project> sorted = new ArrayList<>(projects);
        Collections.sort(sorted);
        return sorted;
    }

    public synchronized void setProjects(List<Project> newProjects) {
        saveScrollPositions();
        projects.clear();
        if (newProjects != null) {
            for (Project project : newProjects) {
                restoreScrollPositions(project);
                projects.add(project);
            }
        }
        setupPending = false;
    }

    /** Replaces the project with the same id or adds it. */
    public synchronized void addProject(Project project) {
        saveScrollPositions();
        restoreScrollPositions(project);
        for (int i = 0; i < projects.size(); i++) {
            if (projects.get(i).getId() == project.getId()) {
                projects.set(i, project);
                return;
            }
        }
        projects.add(project);
    }

    public synchronized boolean hasActiveProject() {
        for (Project project : projects) {
            if (project.isActive()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void setApps(List<App> newApps) {
        apps.clear();
        apps.addAll(newApps);
    }

    public synchronized void addApp(App app) {
        apps.add(app);
    }

    // --- notifications

    /** Called for each notification widget of a synced project with the widget's sound. */
    public void showNotification(int projectId, String soundUri) {
        synchronized (notificationSounds) {
            notificationSounds.put(projectId, soundUri);
        }
    }

    /** The sound of the project's notification widget, or the default notification sound. */
    public Uri getNotificationUri(int projectId) {
        String soundUri;
        synchronized (notificationSounds) {
            soundUri = notificationSounds.get(projectId);
        }
        if (TextUtils.isEmpty(soundUri)) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return Uri.parse(soundUri);
    }

    /**
     * Keeps each project's dashboard scroll positions (which are not part of the profile), so that
     * projects loaded again later get them back.
     */
    public synchronized void saveScrollPositions() {
        for (Project project : projects) {
            scrollPositions.put(project.getId(), project.getScrollCache().clone());
        }
    }

    private void restoreScrollPositions(Project project) {
        SparseIntArray saved = scrollPositions.get(project.getId());
        if (saved != null) {
            for (int i = 0; i < saved.size(); i++) {
                project.setScrollY(saved.keyAt(i), saved.valueAt(i));
            }
        }
    }
}
