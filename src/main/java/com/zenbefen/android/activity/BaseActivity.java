/*
 * Shared base for the app's screens. It applies the current theme to the toolbar, menu items and
 * system bars, binds to CommunicationService from onStart to onStop, and shows notification
 * broadcasts as a dialog while it is resumed. The binder delivers replies to this activity, which
 * forwards each one to the listeners added through addServiceListener. Actions sent before the
 * binding exists wait in pendingActions and go out once onServiceConnected runs. The response
 * listener is added on connect and on resume and removed on pause and on stop.
 */
package com.zenbefen.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenbefen.android.AppLogger;
import cc.zenbefen.export.AppResources.DrawableResources;
import cc.zenbefen.export.AppResources.IdResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.CommunicationService.LocalBinder;
import com.zenbefen.android.communication.CommunicationService.ServerResponseListener;
import com.zenbefen.android.communication.handlers.WidgetHelperRegistry;
import com.zenbefen.android.fragment.ConnectProgressDialog;
import com.zenbefen.android.fragment.NotificationDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.os.Build.VERSION_CODES.M;
import static android.os.Build.VERSION_CODES.O;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
import static android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
import static android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

/**
 * Base activity: applies the app theme, shows notification dialogs and
 * keeps the connection to {@link CommunicationService}.
 */
public abstract class BaseActivity extends AppCompatActivity implements ServerResponseListener {

    protected Toolbar toolbar;

    /**
     * Built in applyHeaderStyle; while it is null, onPrepareOptionsMenu skips text styling of menu
     * items.
     */
    private TextStyle headerTextStyle;
    /**
     * Created in onCreate and used to post and cancel invalidateMenuTask.
     */
    private com.zenbefen.android.util.MainThreadPoster handler;

    /**
     * For the notification action, a non-empty message is shown as a dialog and the broadcast is
     * then aborted, so lower-priority receivers of the ordered broadcast do not get it. Other
     * actions that subclasses add to the filter go to onUnhandledIntent.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenbefen.android.NOTIFICATION".equals(action)) {
                String message = intent.getStringExtra("message");
                // When the extra is missing, -1 is passed on as the project id.
                int dashId = intent.getIntExtra("projectId", -1);
                if (!TextUtils.isEmpty(message)) {
                    showNotificationDialog(message, dashId);
                }
                abortBroadcast();
            } else {
                onUnhandledIntent(intent);
            }
        }
    };

    protected LocalBinder serviceBinder;
    /**
     * Iteration over this queue is weakly consistent, so listeners can be added or removed during
     * a dispatch without a ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<ServerResponseListener> serviceListeners = new LinkedBlockingQueue<>();
    /**
     * Integer.MIN_VALUE means no tint; applyHeaderStyle replaces it with the header text color.
     */
    protected int iconColor = Integer.MIN_VALUE;
    /**
     * True from onResumeFragments until onPause; onServiceConnected checks it before showing the
     * progress dialog.
     */
    protected boolean resumed = false;

    /**
     * Holds the result of bindService, so unbindService in onStop runs only after a successful
     * bind; unbinding a service that is not bound throws.
     */
    private boolean serviceBound = false;

    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and views are built with it.
        setTheme(ThemeManager.getInstance().getNoActionBarThemeRes());
        super.onCreate(savedInstanceState);
        handler = new com.zenbefen.android.util.MainThreadPoster();
    }

    /**
     * Each overload calls initToolbar right after the layout is set, because the toolbar view only
     * exists from then on.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initToolbar();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void applyThemeStyles() {
        applyTheme();
    }

    private void applyTheme() {
        applyHeaderStyle();
        applyHeaderBackground();
    }

    /**
     * Theme styles are applied after the subclass's onCreate has set the content view and toolbar;
     * the menu is then rebuilt so the tint uses the new color.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        applyThemeStyles();

        invalidateOptionsMenu();
    }

    /**
     * Does nothing when the layout has no view with the toolbar id.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(IdResources.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(getTitle());
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * Both setTitle overloads copy the title onto the toolbar when one exists.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    protected void initNavigation() {
        if (toolbar == null) {
            return;
        }

        toolbar.setNavigationIcon(DrawableResources.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected int getIconColor() {
        return iconColor;
    }

    protected void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    /**
     * Tints each item's icon when a color is set and gives text-only items the header text style.
     * If a text item's view is not laid out yet, a menu rebuild is retried 10 ms later, for
     * example on first display before the toolbar has created the item views.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        int size = menu.size();
        ThemeManager themeManager = ThemeManager.getInstance();

        AppTheme appTheme = getAppTheme();

        for (int i = 0; i < size; i++) {
            MenuItem menuItem = menu.getItem(i);

            //tint drawable that has icons
            if (iconColor != Integer.MIN_VALUE) {
                Drawable drawable = menuItem.getIcon();
                if (drawable != null) {
                    //mutate to avoid affecting other drawables using the same resource
                    drawable.mutate();

                    drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                }
            }

            //validate just menu items with text
            if (headerTextStyle != null
                    && !TextUtils.isEmpty(menuItem.getTitle())
                    && menuItem.getIcon() == null) {
                View menuItemView = findViewById(menuItem.getItemId());
                if (menuItemView == null) {
                    // Removing the pending task first keeps at most one retry queued, however many
                    // items are missing.
                    handler.removeCallbacks(invalidateMenuTask);
                    handler.postDelayed(invalidateMenuTask, 10L);
                    continue;
                }

                if (menuItemView instanceof TextView) {
                    TextView textView = (TextView) menuItemView;
                    themeManager.applyTextStyle(textView, appTheme, headerTextStyle);
                }
            }
        }

        return true;
    }

    private final Runnable invalidateMenuTask = new Runnable() {
        @Override
        public void run() {
            invalidateOptionsMenu();
        }
    };

    /**
     * Binding happens once per start/stop cycle; subclasses can opt out through shouldBindService
     * or add extras through configureServiceIntent.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (shouldBindService()) {
            Intent intent = new Intent(this, CommunicationService.class);
            configureServiceIntent(intent);
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This activity stops listening before the binder reference is dropped, so no replies
        // reach a stopped screen.
        if (serviceBinder != null) {
            serviceBinder.removeResponseListener(this);
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBinder = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Subclasses may add more actions to the filter; priority 100 places this receiver among
        // the receivers of the ordered broadcast.
        IntentFilter intentFilter = new IntentFilter("com.zenbefen.android.NOTIFICATION");
        configureIntentFilter(intentFilter);
        intentFilter.setPriority(100);
        // Senders need this app's signature permission; the platform's own broadcasts pass.
        registerReceiver(notificationReceiver, intentFilter, getPackageName() + ".permission.BROADCAST", null);

        if (shouldBindService()) {
            if (serviceBinder != null) {
                serviceBinder.addResponseListener(this);
            }
        }

        // Re-applied on every resume, since applyTheme reads whatever theme ThemeManager currently
        // holds.
        applyTheme();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (shouldBindService()) {
            ZenbefenApplication zenbefenApplication = (ZenbefenApplication) getApplication();
            // Shown here only when the binder already exists and no forced login is pending;
            // onServiceConnected covers a binding that arrives later.
            if (shouldShowConnectProgress() && !zenbefenApplication.isForceLogin()) {
                if (serviceBinder != null) {
                    showConnectProgress();
                }
            }
        }

        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels any pending menu rebuild so it does not run while the activity is paused.
        handler.removeCallbacks(invalidateMenuTask);

        resumed = false;

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged instead.
        try {
            unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            AppLogger.logError("AbstractActivity", "unregisterReceiver", e);
        }

        if (shouldBindService()) {
            if (serviceBinder != null) {
                serviceBinder.removeResponseListener(this);
            }
        }
    }

    /**
     * Returns the application's communicator registry, not the bound service.
     */
    public WidgetHelperRegistry getCommunicationService() {
        return ((ZenbefenApplication) getApplication()).communicator;
    }

    public ZenbefenApplication getZenbefenApplication() {
        return (ZenbefenApplication) getApplication();
    }

    /**
     * Removes any notification dialog already shown, in the same transaction, then vibrates. The
     * new dialog is titled with the project name, or an empty string when no project matches
     * dashId.
     */
    protected void showNotificationDialog(String message, int dashId) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        final String NOTIFICATION_DIALOG = "notif_dialog";
        Fragment dialog = fragmentManager.findFragmentByTag(NOTIFICATION_DIALOG);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (dialog != null) {
            transaction.remove(dialog);
        }

        SystemHelper.vibrate(this);

        ZenbefenApplication zenbefenApplication = (ZenbefenApplication) getApplication();
        Project project = zenbefenApplication.getProject(dashId);
        String projectName = project == null ? "" : project.getName();

        NotificationDialog.newInstance(projectName, message, zenbefenApplication.getNotificationUri(dashId))
                .show(transaction, NOTIFICATION_DIALOG);
    }

    protected void applyHeaderStyle() {
        AppTheme appTheme = getAppTheme();

        if (appTheme == null) {
            return;
        }

        if (toolbar != null) {
            ThemeHelper.applyToolbarTheme(toolbar, appTheme);
        }

        // Looks up the header's named text style in the theme and copies it; its color becomes the
        // menu icon tint.
        headerTextStyle = new TextStyle(appTheme.getTextStyle(appTheme.header.getTextStyle()));
        setIconColor(appTheme.parseColor(headerTextStyle.getColor()));

        invalidateOptionsMenu();
    }

    protected void applyHeaderBackground() {
        AppTheme appTheme = getAppTheme();

        if (appTheme == null) {
            return;
        }

        applyStatusBarColor(appTheme.parseColor(appTheme.header.getBackgroundColor()), appTheme);
    }

    /**
     * From Lollipop on, the status bar takes the opaque header color. From Marshmallow on,
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set only when isStatusBarLight is false. Above Oreo, the
     * navigation bar takes the theme's light or dark color, and the light-navigation flag follows
     * isLight.
     */
    protected void applyStatusBarColor(int baseColorInt, AppTheme appTheme) {
        if (SDK_INT < LOLLIPOP) {
            return;
        }
        boolean hasLightStatusBar = appTheme.isStatusBarLight();
        boolean hasLightNavigationBar = appTheme.isLight();

        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha is forced to 255 before conversion; for example, 0x80FF0000 becomes 0xFFFF0000.
        int color = ColorUtils.toStatusBarColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(baseColorInt, 255));
        window.setStatusBarColor(color);

        if (SDK_INT >= M) {
            View decorView = getWindow().getDecorView();
            if (hasLightStatusBar) {
                // The test is strictly greater than O, so API 26 itself takes the branch that
                // leaves the navigation bar alone.
                if (SDK_INT > O) {
                    if (hasLightNavigationBar) {
                        window.setNavigationBarColor(appTheme.getLightColor());
                        decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    } else {
                        decorView.setSystemUiVisibility(0);
                        window.setNavigationBarColor(appTheme.getDarkColor());
                    }
                } else {
                    decorView.setSystemUiVisibility(0);
                }
            } else {
                if (SDK_INT > O) {
                    if (hasLightNavigationBar) {
                        decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        window.setNavigationBarColor(appTheme.getLightColor());
                    } else {
                        decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.setNavigationBarColor(appTheme.getDarkColor());
                    }
                } else {
                    decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    protected void onUnhandledIntent(Intent intent) {
        //ignore
    }

    protected void configureIntentFilter(IntentFilter intentFilter) {

    }

    protected void configureServiceIntent(Intent intent) {
        //do nothing
    }

    protected boolean shouldBindService() {
        return true;
    }

    /**
     * Without a binder the action is queued and sent, in order, once the service connects.
     */
    protected void sendServerAction(ServerAction serverAction) {
        if (serviceBinder != null) {
            serviceBinder.sendAction(serverAction);
        } else {
            this.pendingActions.add(serverAction);
        }
    }

    private final LinkedList<ServerAction> pendingActions = new LinkedList<ServerAction>();

    /**
     * On connect, this activity is registered first, then subclasses get onServiceBound, then
     * queued actions are flushed in order, and only after that is the connect dialog considered.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            serviceBinder = (LocalBinder) localBinder;
            serviceBinder.addResponseListener(BaseActivity.this);
            onServiceBound(serviceBinder);

            for (ServerAction serverAction : pendingActions) {
                serviceBinder.sendAction(serverAction);
            }
            pendingActions.clear();

            ZenbefenApplication zenbefenApplication = (ZenbefenApplication) getApplication();
            if (shouldShowConnectProgress() && !zenbefenApplication.isForceLogin()) {
                // The dialog is shown only while resumed; otherwise onResumeFragments shows it
                // later.
                if (serviceBinder != null && resumed) {
                    showConnectProgress();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; serviceBound stays true, so onStop still unbinds.
            serviceBinder = null;
        }
    };

    protected void onServiceBound(LocalBinder serviceBinder) {

    }

    /**
     * Sends the reply to each added listener in the order they were added.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
        for (ServerResponseListener listener : serviceListeners) {
            listener.onServerResponse(response);
        }
    }

    /**
     * Every listener hears about the change; a reconnect also hides the progress dialog, while a
     * disconnect leaves it as it is.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        for (ServerResponseListener listener : serviceListeners) {
            listener.onConnectionChanged(connected);
        }
        if (connected) {
            hideConnectProgress();
        }
    }

    public void addServiceListener(ServerResponseListener listener) {
        this.serviceListeners.add(listener);
    }

    public void removeServiceListener(ServerResponseListener listener) {
        this.serviceListeners.remove(listener);
    }

    protected boolean shouldShowConnectProgress() {
        return true;
    }

    /**
     * A dialog already shown under the same tag is removed in the same transaction, so at most one
     * copy remains.
     */
    protected void showConnectProgress() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment dialog = fragmentManager.findFragmentByTag("connect_progress");
        if (dialog != null) {
            transaction.remove(dialog);
        }

        new ConnectProgressDialog().show(transaction, "connect_progress");
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity's state has been
     * saved, such as when a connection event arrives after onSaveInstanceState.
     */
    protected void hideConnectProgress() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag("connect_progress");
        if (dialog != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(dialog);
            transaction.commitAllowingStateLoss();
        }
    }

}
