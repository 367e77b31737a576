/*
 * Runs as an Android service that owns every link used to exchange protocol actions: one socket
 * transport to the server plus, per project, an optional Bluetooth serial or BLE transport, each
 * registered under an increasing integer id. Outgoing actions pass through sendAction, which first
 * asks the handler registry whether the action may go and then picks a transport. Transport
 * callbacks come back through transportListener, are posted onto ServiceHandler and handled one at
 * a time by onPacketReceived, onPacketResponse or onServerResponse, which then fan results out to
 * the listeners held by LocalBinder. Login, delayed reconnects, network and FCM token broadcasts,
 * the wake lock, geo-server switching and Play Billing purchase consumption all work through the
 * same handler and the local transport. onCreate must run before anything else, since it creates
 * the handler, the dispatcher and the local transport that every other method dereferences.
 */
package com.zenbefen.android.communication;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.handlers.HandlerRegistry;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.ble.BaseBleTransport;
import com.zenbefen.android.communication.transport.ble.BeanBleTransport;
import com.zenbefen.android.communication.transport.ble.BleTransport;
import com.zenbefen.android.communication.transport.impl.bluetooth.BluetoothSerialTransport;
import com.zenbefen.android.communication.transport.socket.SocketTransport;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ForwardAction;
import com.zenbefen.android.model.protocol.action.ForwardHardwareAction;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.AddPushAction;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;
import com.zenbefen.android.model.protocol.action.user.GetServerAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.notifications.FirebaseUtil;
import com.zenbefen.android.util.BillingUtils;
import com.zenbefen.android.util.GeoUtils;
import com.zenbefen.android.util.ResponseCodes;
import com.zenbefen.android.util.SystemHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommunicationService extends Service {

    private static final Logger log = LoggerFactory.getLogger("CommunicationService");
    /**
     * Looked up by action id in three places: to filter outgoing actions in sendAction, to build
     * responses in onPacketResponse and to handle messages in onPacketReceived; onCreate also
     * hands it to the application.
     */
    private final HandlerRegistry actionHandlers = new HandlerRegistry();
    public ZenbefenApplication application;
    public ActionDispatcher actionDispatcher;
    /**
     * Both fields point to the same ActionDispatcher instance as actionDispatcher once onCreate
     * has run.
     */
    public ActionDispatcher projectActivationListener;
    public ActionDispatcher projectFilter;
    public GpsWorker connectionManager;
    /**
     * Created in onCreate; every transport callback, network broadcast, delayed send and scheduled
     * reconnect goes through it, so the processing methods run one message at a time on the looper
     * it was built on.
     */
    private ServiceHandler handler;
    /**
     * Id of the server socket transport; sendAction and onPacketReceived compare transport ids
     * against it to tell custom Bluetooth transports apart from the server link.
     */
    private int localTransportId;
    private SocketTransport localTransport;
    private BillingClient billingClient;
    private PowerManager.WakeLock wakeLock;
    /**
     * Last known FCM token; onFcmTokenReceived stores the broadcast value, and registerPushToken
     * overwrites it with whatever Firebase returns before sending.
     */
    private String fcmToken;
    /**
     * Lazily filled by getDeviceUid and reused for shared logins and push registration.
     */
    private String deviceUid;

    /**
     * Each callback only posts onto handler with the transport id in arg1, so transports can
     * report from any thread and the real work happens later in handleMessage.
     */
    private final ResponseListener transportListener = new ResponseListener() {

        @Override
        public void onResponse(int transportId, ServerResponse serverResponse) {
            handler.postServerResponse(transportId, serverResponse);
        }

        // Incoming messages are posted as message 12 and handled by onPacketReceived.
        @Override
        public void onResponse(int transportId, MessageBase messageBase) {
            handler.postPacketMessage(transportId, messageBase);
        }

        // Replies to sent messages are posted as message 11 and matched to the sent action by
        // message id in onPacketResponse.
        @Override
        public void onResponse(int transportId, Response response) {
            handler.postResponseMessage(transportId, response);
        }
    };

    /**
     * Turns connectivity broadcasts into one state code for onConnectionStateChanged: -100 when
     * there is no active network or it is not connected, otherwise the ConnectivityManager network
     * type.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without ACCESS_NETWORK_STATE no state is posted, so network changes never trigger a
            // reconnect or stopSelf from here.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                // no permission to read the network state
                return;
            }

            ConnectivityManager connectivityManager = application.getConnectivityManager();
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            log.debug("onReceive activeNetwork = {}", activeNetwork);
            if (activeNetwork == null) {
                //no network
                handler.postConnectionState(-100);
            } else {
                boolean isConnected = activeNetwork.isConnected();
                log.debug("isConnected = {}", isConnected);
                if (!isConnected) {
                    //no network
                    handler.postConnectionState(-100);
                } else {
                    //network available
                    handler.postConnectionState(activeNetwork.getType());
                }
            }
        }
    };
    /**
     * Volatile so a write from setClosing is seen wherever it is read. onServerResponse clears it
     * the first time a close or network-unavailable socket code arrives while it is set, so that
     * one expected close is passed to listeners instead of scheduling a reconnect.
     */
    private volatile boolean closing = false;
    /**
     * When set, billing is not checked after login
     */
    private boolean doNotCheckBilling = false;
    /**
     * Pre-incremented by nextTransportId, so the first id handed out is 1, which onCreate gives to
     * the local transport, and ids are never reused.
     */
    private int idCounter = 0;
    /**
     * Every transport, including the local one, keyed by transport id; incoming callbacks carry
     * only this id, so lookups here find the transport that holds the sent actions.
     */
    private SparseArray<Transport> transportsById = new SparseArray<>();
    /**
     * Only custom Bluetooth transports, keyed by project id; one slot per project, so creating a
     * transport of the other kind replaces the entry.
     */
    private SparseArray<Transport> projectTransports = new SparseArray<>();
    /**
     * Reverse map from custom transport id to project id, read with a default of -1 when
     * forwarding received packets to the server.
     */
    private SparseIntArray projectIdByTransportId = new SparseIntArray();
    private LocalBinder binder = new LocalBinder();
    /**
     * Time of the last login attempt from relogin, in milliseconds; onStartCommand and
     * onServerResponse compare the time since it against 8000 ms to decide between reconnecting
     * now and waiting 10 s.
     */
    private long lastReconnectTime = 0;
    /**
     * A single shared runnable, so scheduling code can call removeCallbacks on it to drop a
     * pending reconnect before posting a new one.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };

    /**
     * Receives refreshed FCM tokens
     */
    private final BroadcastReceiver fcmRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The token arrives as the "token" extra; a broadcast without it is ignored and
            // nothing is re-registered.
            String token = intent.getStringExtra("token");
            if (token != null) {
                onFcmTokenReceived(token);
            }
        }
    };

    /**
     * Builds but does not start the intent; onStartCommand turns its "email" extra into
     * ResetPasswordAction.start and sends nothing when the email is empty.
     */
    public static Intent resetStartIntent(Context context, String email) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.RESET_START");
        intent.putExtra("email", email);
        return intent;
    }

    /**
     * The "token" extra is read back by the RESET_VERIFY case; an empty token sends nothing.
     */
    public static Intent resetVerifyIntent(Context context, String verificationToken) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.RESET_VERIFY");
        intent.putExtra("token", verificationToken);
        return intent;
    }

    /**
     * The RESET_CONFIRM case reads back the "token", "email" and "psw" extras and sends the reset
     * only when all three are non-empty.
     */
    public static Intent resetConfirmIntent(Context context, String email, String resetToken, String newPassword) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.RESET_CONFIRM");
        intent.putExtra("token", resetToken);
        intent.putExtra("email", email);
        intent.putExtra("psw", newPassword);
        return intent;
    }

    /**
     * Unlike the reset helpers this starts the service itself; the SEND case sends only while the
     * local transport is running, so the action is dropped if it is not.
     */
    public static void startSendAction(Context context, ServerAction action) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.SEND");
        intent.putExtra("action", action);
        context.startService(intent);
    }

    /**
     * Order matters here: the application and registry come first, the handler must exist before
     * GpsWorker and the dispatcher that receive it, and the local transport takes the first id.
     * The wake lock is only created when the permission is granted; otherwise it stays null and
     * acquire and release do nothing.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        application = (ZenbefenApplication) getApplication();
        application.onServerMessage(actionHandlers);
        handler = new ServiceHandler(this);
        // GpsWorker receives the handler, which must already exist at this point; onDestroy stops
        // it.
        connectionManager = new GpsWorker(getBaseContext(), handler);
        actionDispatcher = new ActionDispatcher(this);
        projectActivationListener = projectFilter = actionDispatcher;

        // The network receiver and the FCM receiver below are both unregistered in onDestroy, so
        // they live exactly as long as the service.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(fcmRefreshReceiver, new IntentFilter("com.zenbefen.android.service.FCM_REFRESH"));

        // The local transport goes into transportsById but not into projectTransports, so
        // getTransport never returns it and onDestroy resets it separately.
        localTransportId = nextTransportId();
        localTransport = new SocketTransport(localTransportId, this);
        transportsById.put(localTransportId, localTransport);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // A partial wake lock keeps the CPU running with the screen off; the app name
                // string is used as its tag.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name));
            }
        }
    }

    /**
     * Teardown order: GpsWorker stops first, closing is raised before any transport is reset,
     * receivers and the pending reconnect are removed, billing is closed, then all transports are
     * reset and scroll positions saved.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        log.debug("onDestroy");

        connectionManager.stop();

        // Raised before the resets below, so a close or network-unavailable code that arrives
        // afterwards is only dispatched by onServerResponse instead of scheduling a reconnect.
        closing = true;

        releaseWakeLock();

        unregisterReceiver(networkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmRefreshReceiver);

        // Drops any reconnect still queued by relogin, onStartCommand or onServerResponse, which
        // would otherwise run after the service is gone.
        handler.removeCallbacks(reconnectRunnable);

        endBillingConnection();

        //reset transports
        int size = projectTransports.size();
        // Only custom transports are in this map; the local socket transport is reset on its own
        // right after the loop.
        for (int i = 0; i < size; i++) {
            Transport transport = projectTransports.get(projectTransports.keyAt(i));
            transport.reset();
        }
        localTransport.reset();

        application.saveScrollPositions();
    }

    /**
     * Errors from endConnection are logged, not thrown, and the client is cleared in every case,
     * so the next setupBilling builds a fresh one.
     */
    private void endBillingConnection() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Throwable throwable) {
                AppLogger.logError("Billing", "endConnection", throwable);
            }
            billingClient = null;
        }
    }

    /**
     * Binding is the usual start of login: when the socket is not running, the "doNotCheckBilling"
     * extra of the binding intent is stored for onLoggedIn and a relogin is attempted before the
     * binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        log.debug("onBind");

        //if socket is not connected try to login immediately
        if (!localTransport.running) {
            if (intent != null) {
                doNotCheckBilling = intent.getBooleanExtra("doNotCheckBilling", false);
            }
            localTransport.tryRelogin();
        }
        return binder;
    }

    /**
     * Clears the billing flag and stops the service when clients unbind; returning true makes the
     * system call onRebind, rather than onBind, for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        log.debug("onUnbind");

        doNotCheckBilling = false;

        stopSelf();
        return true;
    }

    /**
     * Same login check as onBind, for clients that bind again after onUnbind returned true.
     */
    @Override
    public void onRebind(Intent intent) {
        log.debug("onRebind");

        //if socket is not connected try - login
        if (!localTransport.running) {
            if (intent != null) {
                doNotCheckBilling = intent.getBooleanExtra("doNotCheckBilling", false);
            }
            localTransport.tryRelogin();
        }
    }

    /**
     * Dispatches on the intent action. Every path returns START_STICKY, so a killed service may be
     * restarted with a null intent, which the null check below covers; unknown actions are
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                String email;
                String token;
                switch (action) {
                    // Example: with the network up and the last attempt 3 s ago, the reconnect is
                    // pushed 10 s out instead of running now; 9 s after the last attempt, or with
                    // no network, reconnect runs at once, and relogin itself defers again when the
                    // network is missing.
                    case "com.zenbefen.android.service.RECONNECT":
                        if (!localTransport.running) {
                            if (SystemHelper.isNetworkConnected(this) && (System.currentTimeMillis() - lastReconnectTime) <= 8000L) {
                                handler.removeCallbacks(reconnectRunnable);
                                handler.postDelayed(reconnectRunnable, 10000L);
                            } else {
                                reconnect();
                            }
                        }
                        break;
                    case "com.zenbefen.android.service.LOGIN":
                        //force re-login logic
                        if (localTransport.isLoggedIn()) {
                            // A logged-in socket is reset first so the login runs on a fresh
                            // connection; relogin(false) sends no reconnecting notice to
                            // listeners.
                            localTransport.reset();
                        }
                        relogin(false);
                        break;
                    case "com.zenbefen.android.service.DISCONNECT":
                        localTransport.reset();
                        break;
                    case "com.zenbefen.android.service.SEND":
                        // One intent may carry both a single "action" extra and an "actions" list,
                        // and both are sent in that order; all are dropped while the local
                        // transport is not running, even project actions that a Bluetooth
                        // transport could handle.
                        if (localTransport.isRunning()) {
                            ServerAction serverAction = intent.getParcelableExtra("action");
                            if (serverAction != null) {
                                sendAction(serverAction);
                            }
                            ArrayList<ServerAction> serverActions = intent.getParcelableArrayListExtra("actions");
                            if (serverActions != null) {
                                for (ServerAction actionFromList : serverActions) {
                                    sendAction(actionFromList);
                                }
                            }
                        }
                        break;
                    case "com.zenbefen.android.service.REGISTER":
                        // Registration needs a stored login and password from the current user;
                        // without them the method returns early with the same START_STICKY as its
                        // normal end.
                        final User user = application.getCurrentUser();
                        if (!TextUtils.isEmpty(user.login) &&
                                !TextUtils.isEmpty(user.password)) {
                            sendAction(new RegisterAction(user.login, user.password, application.getAppName()));
                        } else {
                            return START_STICKY;
                        }
                        break;
                    case "com.zenbefen.android.service.RESET_START":
                        // The three reset cases share the email and token locals declared above;
                        // each only sends when its required extras are non-empty.
                        email = intent.getStringExtra("email");
                        if (!TextUtils.isEmpty(email)) {
                            sendAction(ResetPasswordAction.start(email, application.getAppName()));
                        }
                        break;
                    case "com.zenbefen.android.service.RESET_VERIFY":
                        token = intent.getStringExtra("token");
                        if (!TextUtils.isEmpty(token)) {
                            sendAction(ResetPasswordAction.verify(token));
                        }
                        break;
                    case "com.zenbefen.android.service.RESET_CONFIRM":
                        email = intent.getStringExtra("email");
                        token = intent.getStringExtra("token");
                        String pass = intent.getStringExtra("psw");
                        if (!TextUtils.isEmpty(email) &&
                                !TextUtils.isEmpty(token) &&
                                !TextUtils.isEmpty(pass)) {
                            sendAction(ResetPasswordAction.reset(token, email, pass));
                        }
                        break;
                }
            }
        }

        return START_STICKY;
    }

    /**
     * Looks up projectTransports, so the id is a project id, and null is returned for a project
     * with no custom transport.
     */
    public Transport getTransport(int id) {
        return projectTransports.get(id);
    }

    /**
     * Returns the existing transport only if the project's slot already holds a serial transport;
     * otherwise it creates one with a new id and registers it in all three maps. A transport of
     * another kind in that slot is replaced in projectTransports, while its entries in
     * transportsById and projectIdByTransportId are kept.
     */
    public BluetoothSerialTransport getBluetoothSerialTransport(Project project) {
        final int projectId = project.getId();
        Transport transport = projectTransports.get(projectId);
        if (transport instanceof BluetoothSerialTransport) {
            return (BluetoothSerialTransport) transport;
        }

        final int transportId = nextTransportId();
        transport = new BluetoothSerialTransport(transportId, this);

        transportsById.put(transportId, transport);
        projectTransports.put(projectId, transport);
        projectIdByTransportId.put(transportId, projectId);

        return ((BluetoothSerialTransport) transport);
    }

    /**
     * Returns null when the device has no BLE feature. Otherwise a new BLE transport is created
     * and registered like the serial one whenever the project's slot does not already hold a BLE
     * transport.
     */
    public BaseBleTransport getBleTransport(Project project) {
        final int projectId = project.getId();
        Transport transport = projectTransports.get(projectId);
        if (transport instanceof BaseBleTransport) {
            return (BaseBleTransport) transport;
        }

        BaseBleTransport bleTransport = null;
        //check BLE support
        if (SystemHelper.hasBleFeature(this)) {
            final Bluetooth widget = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);

            final int transportId = nextTransportId();

            // Without a Bluetooth widget any Bean device in the project selects BeanBleTransport;
            // with a widget only the widget's target device is checked.
            if (widget == null) {
                if (BeanBleTransport.hasBeanDevice(project)) {
                    bleTransport = new BeanBleTransport(transportId, this);
                } else {
                    bleTransport = new BleTransport(transportId, this);
                }
                transportsById.put(transportId, bleTransport);
                projectTransports.put(projectId, bleTransport);
                projectIdByTransportId.put(transportId, projectId);
            } else {
                //check for Bean
                if (BeanBleTransport.hasBeanDeviceWithId(project, widget.getTargetId())) {
                    bleTransport = new BeanBleTransport(transportId, this);
                } else {
                    bleTransport = new BleTransport(transportId, this);
                }
                transportsById.put(transportId, bleTransport);
                projectTransports.put(projectId, bleTransport);
                projectIdByTransportId.put(transportId, projectId);
            }
        }

        return bleTransport;
    }

    /**
     * Runs from message 14. The -100 state from networkReceiver stops the service unless the
     * application reports a cloud connection; any other network type reconnects when the socket is
     * not running.
     */
    private void onConnectionStateChanged(int state) {
        log.debug("onConnectionStateChanged: state={} isRunning={} isActive={}", state, localTransport.running, application.cloudService.isAppOn());
        if (state == -100) {
            if (!application.isCloudConnected()) {
                log.debug("STOP SELF on ConnectionStateEvent");
                stopSelf();
            }
        } else {
            if (!localTransport.running) {
                reconnect();
            }
        }
    }

    /**
     * Listeners hear of the change later, when the handler delivers message 13, while the
     * application's forced-login flag is set right away.
     */
    public void setOnline(boolean online) {
        handler.postConnectionChange(online);
        application.setForceLogin(online);
    }

    /**
     * Cancels any queued reconnect, marks the service online and fetches the profile; energy is
     * only requested without a shared token, and billing is checked unless a binding intent asked
     * to skip it.
     */
    public void onLoggedIn() {
        handler.removeCallbacks(reconnectRunnable);

        setOnline(true);
        application.setCloudEnabled(true);

        sendAction(new LoadProfileAction());
        if (!application.hasSharedToken()) {
            sendAction(new GetEnergyAction());
        }

        if (!doNotCheckBilling) {
            setupBilling();
        }
    }

    /**
     * Same as relogin but first tells listeners that a reconnect is under way.
     */
    private void reconnect() {
        relogin(true);
    }

    /**
     * Chooses one of three login actions, Facebook, shared token or password, after checking that
     * the user may log in and that a network exists. Verification failures report a fixed failure
     * response to listeners and send nothing.
     */
    private void relogin(boolean withEvent) {
        ZenbefenApplication application = (ZenbefenApplication) getApplication();
        User user = application.getCurrentUser();

        // Nothing is attempted for a user who is not logged, not marked logged in, or revoked;
        // isHandledResponse sets revoked for shared-token users.
        if (user.isNotLogged() || !user.logged || user.revoked) {
            return;
        }

        // Without a network, listeners get an INTERNET_NOT_AVAILABLE socket response and a retry
        // is queued 10 s out; lastReconnectTime is not touched on this path.
        if (!SystemHelper.isNetworkConnected(this)) {
            log.debug("reconnect: delayed");
            AppLogger.logStackTrace(log);

            //notify about network connection
            ServerResponse serverResponse = new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.INTERNET_NOT_AVAILABLE);
            // Goes through transportListener, so it is posted to the handler and passes through
            // onServerResponse like a real socket event.
            transportListener.onResponse(localTransport.getId(), serverResponse);

            handler.postDelayed(reconnectRunnable, 10000L);
            return;
        } else {
            handler.removeCallbacks(reconnectRunnable);
        }

        //notify listeners about reconnect to update UI
        if (withEvent) {
            binder.dispatchServerResponse(new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_RECONNECTING));
        }

        log.debug("reconnect: relogin");
        // Stamped before any login action is sent, including the paths below that return early on
        // verification failure.
        lastReconnectTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(user.facebook)) {
            // The Facebook SDK is initialised on demand, since the current access token can only
            // be read after initialisation.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            final AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null) {
                // With no current Facebook token, listeners get a fixed failure response and no
                // login is sent.
                binder.dispatchServerResponse(new ServerResponse(0, (short) 2001, (byte) 2));
                return;
            }

            if (!FacebookLoginAction.verify(user.login, token.getToken())) {
                binder.dispatchServerResponse(new ServerResponse(0, (short) 5, (byte) 2));
                return;
            }

            // An expired token is refreshed asynchronously; on success FacebookLoginCallback posts
            // message 30, which calls reconnect and runs this path again with the refreshed token.
            if (token.isExpired()) {
                //token is expired let SDK to refresh it
                AccessToken.refreshCurrentAccessTokenAsync(new FacebookLoginCallback(handler));
            } else {
                sendAction(new FacebookLoginAction(user.login, token.getToken()));
            }
        } else if (user.isShared()) {
            if (!ShareLoginAction.verify(user.login, user.sharedToken)) {
                binder.dispatchServerResponse(new ServerResponse(0, (short) 5, (byte) 2));
                return;
            }

            // Shared-token logins also send the device uid from getDeviceUid.
            sendAction(new ShareLoginAction(user.login, user.sharedToken, getDeviceUid()));
        } else {
            if (!LoginAction.verify(user.login, user.password)) {
                binder.dispatchServerResponse(new ServerResponse(0, (short) 5, (byte) 2));
                return;
            }

            sendAction(new LoginAction(user.login, user.password, application.getAppName()));
        }
    }

    /**
     * Runs from message 10. Socket-level responses (ACTION_SOCKET) decide about reconnecting;
     * everything else goes straight to listeners.
     */
    public void onServerResponse(ServerResponse serverResponse) {
        log.debug("onEventMainThread serverResponse={}", serverResponse);
        if (serverResponse.getMessageId() == ServerResponse.ACTION_SOCKET) {

            short code = serverResponse.getCode();
            // Codes 1004 and 2000 are dropped here and never reach listeners.
            if (code == 1004 || code == 2000) {
                return;
            }

            // Codes 1003 and 1002 are handled as network-unavailable and 1005 as a socket close
            // that may need a reconnect.
            boolean networkUnavailable = code == 1003
                    || code == 1002;
            boolean confirmReconnectOnClose = code == 1005;

            // While closing is set, the first such code is neutralised and the flag cleared, so it
            // falls to the last branch and is only dispatched; a later one reconnects as usual.
            if (closing && (confirmReconnectOnClose || networkUnavailable)) {
                networkUnavailable = false;
                confirmReconnectOnClose = false;
                closing = false;
            }

            if (networkUnavailable) {
                // Example: network up and the last attempt 12 s ago, so a reconnect is posted to
                // run next; 5 s ago, or no network, so it is queued 10 s out. Either way any
                // queued reconnect is removed first.
                if (SystemHelper.isNetworkConnected(this) && (System.currentTimeMillis() - lastReconnectTime) > 8000L) {
                    log.debug("onServerResponse reconnect");
                    handler.removeCallbacks(reconnectRunnable);
                    handler.post(reconnectRunnable);
                } else {
                    log.debug("onServerResponse reconnect delayed");
                    handler.removeCallbacks(reconnectRunnable);
                    handler.postDelayed(reconnectRunnable, 10000L);
                }
                //log to UI while try to do reconnect
                if (!localTransport.isLoggedIn()) {
                    binder.dispatchServerResponse(serverResponse);
                }
            } else if (confirmReconnectOnClose) {
                log.debug("onServerResponse confirmReconnectOnClose isLogined={}", localTransport.isLoggedIn());
                // When logged in, a close only queues a relogin 10 s out and is not shown; when
                // not logged in it is shown and no reconnect is queued here.
                if (!localTransport.isLoggedIn()) {
                    //log to UI if user is not logged in
                    binder.dispatchServerResponse(serverResponse);
                } else {
                    handler.removeCallbacks(reconnectRunnable);
                    handler.postDelayed(reconnectRunnable, 10000L); //set relogin after timeout
                }
            } else {
                binder.dispatchServerResponse(serverResponse);
            }
        } else {
            binder.dispatchServerResponse(serverResponse);
        }
    }

    /**
     * Selects the transport for a project action.
     *
     * @param action {@link ProjectServerAction}
     */
    protected Transport selectTransport(ProjectServerAction action) {
        Project project = application.getProject(action.getProjectId());
        if (project == null) return localTransport;

        //search for hardware action and send via BLE if there
        if (project.containsWidgetType(WidgetType.BLUETOOTH) && SystemHelper.hasBleFeature(this)) {
            BaseBleTransport transport = getBleTransport(project);
            if (transport != null) {
                if (transport.canSend(action)) {
                    return transport;
                }
            }
        } else if (project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL)) {
            BluetoothSerialTransport transport = getBluetoothSerialTransport(project);
            if (transport.canSend(action)) {
                return transport;
            }
        }

        return localTransport;
    }

    /**
     * A delay of zero or less sends at once on the caller's thread; otherwise the send is posted
     * to the handler, and since the runnable is not kept it cannot be cancelled later.
     */
    public void sendActionDelayed(final ServerAction action, long delay) {
        if (delay <= 0) {
            sendAction(action);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAction(action);
                }
            }, delay);
        }
    }

    /**
     * Every action gets the same delay, so they fire together in list order rather than staggered.
     */
    public void sendActionsDelayed(List<ServerAction> actions, long delay) {
        for (ServerAction action : actions) {
            sendActionDelayed(action, delay);
        }
    }

    public void sendActions(List<ServerAction> actions) {
        for (ServerAction action : actions) {
            sendAction(action);
        }
    }

    /**
     * Flow: the registry filter, then transport selection for project actions, then an energy
     * refresh for actions that affect energy. Plain server actions always use the local socket.
     */
    public void sendAction(final ServerAction action) {
        log.debug("sendAction action={}", action.toString());

        //filter send action
        boolean isActionAllowed = actionHandlers.getHandler(action.getActionId()).handleAction(action, this);
        if (!isActionAllowed) {
            return;
        }

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;

            Transport transport = selectTransport(projectAction);
            // True when selectTransport picked a Bluetooth transport rather than the local socket.
            boolean isCustom = transport.getId() != localTransportId;

            // Device selector updates always go to the server socket, even when a custom transport
            // was selected.
            if (action instanceof DeviceSelectorUpdateAction) {
                localTransport.sendAction(projectAction);
            } else {
                //send action with selected transport
                boolean isProcessed = transport.sendAction(action);

                if (isCustom) {
                    log.debug("custom transport {}: isProcessed={} isTransportIndependent={}", transport.getClass().getSimpleName(), isProcessed, Action.isTransportIndependent(projectAction));
                    //send the command via local transport as well if it needed
                    if ((Action.isTransportIndependent(projectAction) || !isProcessed)) {
                        localTransport.sendAction(projectAction);
                    }
                }
            }
        } else {
            //it is server action - send via local transport
            localTransport.sendAction(action);
        }

        //send energy update if needed
        if (Action.isEnergyAffecting(action)) {
            localTransport.sendAction(new GetEnergyAction());
        }
    }

    /**
     * Picks the project's device of the matching connection type; the local transport, or a
     * project with no such device, yields 0.
     */
    private int getDeviceIdForTransport(Transport transport, Project project) {
        Device device = null;
        if (transport instanceof BluetoothSerialTransport) {
            device = project.getDeviceByConnectionType(ConnectionType.BLUETOOTH);
        } else if (transport instanceof BaseBleTransport) {
            device = project.getDeviceByConnectionType(ConnectionType.BLE);
        }
        if (device == null) {
            return 0;
        }
        return device.getId();
    }

    /**
     * Runs from message 11. It finds the sent action by message id on the transport that reported,
     * lets isHandledResponse consume special cases, and otherwise builds the reply through the
     * action's handler (or a bare code response when the action is unknown) before dispatching it.
     */
    private void onPacketResponse(int id, Response response) {
        final int msgId = response.getMessageId();
        final short code = response.getResponseCode();

        log.debug("onPacketResponse messageId={} responseCode={}", msgId, application.isTestMode() ? ResponseCodes.getResponseName(code) : code);
        ServerAction serverAction = null;
        Transport transport = transportsById.get(id);
        if (transport != null) {
            serverAction = transport.findActionById(msgId);
        }

        log.debug("onPacketResponse serverAction={}", serverAction);
        if (isHandledResponse(code, response, serverAction)) {
            return;
        }

        ServerResponse postResponse;
        if (serverAction == null) {
            postResponse = new ServerResponse(msgId, code);
        } else {
            //process packet response and return serverResponse based on result
            postResponse = actionHandlers.getHandler(serverAction.getActionId()).buildResponse(response, serverAction, this);

            // Each failed retryable action is resent through sendAction after its count is raised,
            // until the count reaches the maximum. Example: count 0 and maximum 2 give two
            // resends, and the third failure stops. Every failed response is still dispatched.
            if (serverAction instanceof RetryProjectServerAction && !postResponse.isSuccess()) {
                RetryProjectServerAction retryAction = (RetryProjectServerAction) serverAction;
                if (retryAction.getRetryCount() < retryAction.getMaxRetryCount()) {
                    retryAction.setRetryCount(retryAction.getRetryCount() + 1);
                    sendAction(serverAction);
                }
            }
        }

        log.debug("onPacketResponse postResponse={}", postResponse);
        binder.dispatchServerResponse(postResponse);
    }

    /**
     * Handles some specific packet responses before main processing.
     *
     * @param code   the response code
     * @param action the action that has been sent
     * @return true if no further processing needed
     */
    protected boolean isHandledResponse(short code, Response response, ServerAction action) {
        if (action != null) {
            // Responses to forwarded hardware packets, logout and ping are always consumed; logout
            // additionally stops the service on code 200.
            if (action instanceof ForwardHardwareAction) {
                //don't show any user notifications
                return true;
            } else if (action.getActionId() == Action.LOGOUT) {
                if (code == 200) {
                    stopSelf();
                }
                return true;
            } else if (action instanceof PingAction) {
                return true;
            }
        }

        // Socket-level responses are skipped while the local transport reports a pending relogin.
        if (response.getMessageId() == ServerResponse.ACTION_SOCKET && localTransport.isReloginPending()) {
            //skip because of relogin pending
            return true;
        }

        // For code 8, with an active project, no shared token and a known action, the result of
        // queueWithActivation decides whether the response is consumed; otherwise normal
        // processing continues.
        if (code == 8) {
            if (application.hasActiveProject() &&
                    !application.hasSharedToken() &&
                    action != null) {
                return localTransport.queueWithActivation(action);
            }
        } else if (code == 17) {
            //on library error report an empty graph response
            if (action instanceof GetGraphDataGroupAction) {
                // Builds a graph response for the same request with the true flag and the project
                // id, hands it to the widget's helper only when that project is active and the
                // widget exists, then dispatches it in place of the error code.
                GetGraphDataGroupAction groupAction = (GetGraphDataGroupAction) action;
                GetGraphDataResponse resp = new GetGraphDataResponse(response.getMessageId(), true, groupAction);
                int projectId = groupAction.getProjectId();
                resp.setProjectId(projectId);

                if (application.hasActiveProject()) {
                    Project project = application.getProject(projectId);
                    if (project != null && project.isActive()) {
                        Widget widget = project.getWidget(groupAction.getWidgetId());
                        if (widget != null) {
                            application.communicator.getHelperFor(widget).onServerResponse(getBaseContext(), project, resp);
                        }
                    }
                }

                binder.dispatchServerResponse(resp);
                return true;
            } else if (action instanceof GetSuperGraphDataAction) {
                // Same treatment as the group graph case, for the super graph request and its
                // response type.
                GetSuperGraphDataAction superAction = (GetSuperGraphDataAction) action;
                GetSuperGraphDataResponse resp = new GetSuperGraphDataResponse(response.getMessageId(), true, superAction);
                int projectId = superAction.getProjectId();
                resp.setProjectId(projectId);

                if (application.hasActiveProject()) {
                    Project project = application.getProject(projectId);
                    if (project != null && project.isActive()) {
                        Widget widget = project.getWidget(superAction.getWidgetId());
                        if (widget != null) {
                            application.communicator.getHelperFor(widget).onServerResponse(getBaseContext(), project, resp);
                        }
                    }
                }

                binder.dispatchServerResponse(resp);
                return true;
            }
        } else if (code == 18) {
            // When the response carries a project id, listeners get the code tagged with that
            // project and the project's device list is fetched again; other responses with this
            // code fall through.
            if (response instanceof ResponseWithProjectId) {
                ResponseWithProjectId projectIdResponse = (ResponseWithProjectId) response;
                ServerResponse resp = new ServerResponse(response.getMessageId(), code);
                resp.setProjectId(projectIdResponse.getProjectId());
                binder.dispatchServerResponse(resp);
                sendAction(new GetDevicesAction(projectIdResponse.getProjectId()));
                return true;
            }
        } else if ((code == 6 || code == 9) && application.hasSharedToken() && localTransport.running) {
            // A shared-token user is marked revoked, which makes relogin skip all later attempts,
            // and the socket is reset; returning false lets the response still be processed
            // normally.
            application.getCurrentUser().revoked = true;
            localTransport.reset();
        }
        return false;
    }

    /**
     * Runs from message 12 for messages from any transport: the registry handler turns each into a
     * response for listeners, and messages of forwardable kinds that arrive over Bluetooth are
     * also sent on to the server.
     */
    private void onPacketReceived(int id, MessageBase message) {
        final int msgId = message.getMessageId();
        byte actionId = message.getActionId();
        final String value = message.getBody();
        log.debug("onPacketReceived messageId = {}, actionId = {}, value = {}", msgId, actionId, value);

        ServerAction serverAction = null;
        Transport transport = transportsById.get(id);
        if (transport != null) {
            // The received id is mapped by getSentAction to the id of the action that was sent,
            // and this mapped id is also used for the handler lookup and the forwarding checks
            // below.
            actionId = Action.getSentAction(actionId);
            serverAction = transport.findAction(actionId, msgId);
        }

        log.debug("onPacketReceived actionId={} serverAction={}", actionId, serverAction);
        // The handler is called even when no matching sent action was found, in which case it
        // receives null.
        ServerResponse response = actionHandlers.getHandler(actionId).handleMessage(message, serverAction, this);

        //do not return any response on this actions
        if (serverAction instanceof GetServerAction) {
            return;
        }

        // A combined response is unpacked so each listener sees its parts one by one.
        if (response instanceof CombinedResponse) {
            CombinedResponse combinedResponse = (CombinedResponse) response;
            for (ServerResponse serverResponse : combinedResponse.getResponses()) {
                binder.dispatchServerResponse(serverResponse);
            }
        } else {
            binder.dispatchServerResponse(response);
        }

        //==== forward HW events to cloud ====
        if (id != localTransportId && isForwardableAction(actionId)) {
            //forward packets received from bluetooth etc to server
            final int projectId = projectIdByTransportId.get(id, -1);
            // Forwarding needs a project mapped to the custom transport (the default for a missing
            // mapping is -1), the transport itself, and an active project; the device id comes
            // from getDeviceIdForTransport and is 0 when the project has no device of that
            // connection type.
            Project project = application.getProject(projectId);
            if (project != null && transport != null && project.isActive()) {
                log.debug("onPacketReceived forward projectId={} actionId={} value={}", projectId, actionId, value);
                // Hardware packets use ForwardHardwareAction, while the other forwardable kinds
                // keep their action id inside ForwardAction.
                if (actionId == Action.HARDWARE) {
                    //we need special action to forward bluetooth packets
                    sendAction(new ForwardHardwareAction(projectId, getDeviceIdForTransport(transport, project), value));
                } else {
                    //forward pin and vpin commands
                    sendAction(new ForwardAction(actionId, projectId, getDeviceIdForTransport(transport, project), value));
                }
            }
        }
        //=====================================
    }


    /**
     * Tweet, email, push-notification and hardware messages are the only kinds forwarded from
     * Bluetooth transports.
     */
    private static boolean isForwardableAction(byte actionId) {
        switch (actionId) {
            case Action.TWEET:
            case Action.EMAIL:
            case Action.PUSH_NOTIFICATION:
            case Action.HARDWARE:
                return true;
            default:
                return false;
        }
    }

    public void onEnergyAdded(AddEnergyAction action) {
    }

    /**
     * When the geo server differs from user.server, it is stored on the user before the socket
     * reconnects to it. The exception is a name that resolves to IPv6 and maps through GeoUtils to
     * an IPv4 address equal to user.server, where the stored override is cleared instead. When the
     * names match, any stored override is cleared.
     */
    public void updateGeoServer(String geoServer) {
        final User user = application.getCurrentUser();
        log.debug("checkSocketConnect: serverUrl={} user={}", geoServer, user);

        if (!TextUtils.equals(user.server, geoServer)) {
            InetAddress inetAddress = null;
            try {
                // getByName may resolve the name over DNS on the calling thread; on failure the
                // error is logged and the null address is treated as not IPv6.
                inetAddress = InetAddress.getByName(geoServer);
            } catch (UnknownHostException | SecurityException throwable) {
                AppLogger.logError("Communication", "InetAddresses.forString", throwable);
            }
            if (inetAddress instanceof Inet6Address) {

                String zenbefenIp4 = GeoUtils.getServerIp(geoServer);
                log.debug("checkSocketConnect: is IP6 zenbefen server address={}", zenbefenIp4);

                if (zenbefenIp4 != null && TextUtils.equals(user.server, zenbefenIp4)) {
                    if (!TextUtils.isEmpty(user.geoServer)) {
                        user.geoServer = null;
                        application.setUser(user);
                    }
                } else {
                    //update server url first: the reconnect connects at once and reads it
                    user.geoServer = geoServer;
                    application.setUser(user);

                    //close current socket and reconnect
                    localTransport.reconnectTo(geoServer);
                }
            } else {
                //update server url first: the reconnect connects at once and reads it
                user.geoServer = geoServer;
                application.setUser(user);

                //close current socket and reconnect
                localTransport.reconnectTo(geoServer);
            }
        } else {
            if (!TextUtils.isEmpty(user.geoServer)) {
                user.geoServer = null;
                application.setUser(user);
            }
        }
    }

    /**
     * Acquired without a timeout, so it stays held until releaseWakeLock; the isHeld checks make
     * repeated calls harmless, and a null lock does nothing.
     */
    public void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * The consume runs asynchronously and its result is ignored; hasActivePurchase is checked
     * right away, without waiting for it, and the billing connection is ended if that check
     * returns false.
     */
    public void consumePurchase(String purchaseToken) {
        //consume purchase
        if (billingClient != null) {
            if (purchaseToken != null) {
                billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                    }
                });
            }

            if (!hasActivePurchase()) {
                endBillingConnection();
            }
        }
    }


    /**
     * Skipped when the platform config disables billing. The first call builds the client and
     * starts the connection, and checkPurchases runs once setup reports 0. Later calls reuse the
     * client and check at once if it is ready; a client not yet ready is left to its pending setup
     * callback.
     */
    private void setupBilling() {
        if (!application.getPlatformConfig().isBillingEnabled()) return;

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                            log.debug("onPurchasesUpdated: responseCode={} purchases={}", responseCode, purchases);
                        }
                    })
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    log.debug("onBillingSetupFinished: responseCode={}", responseCode);
                    if (responseCode == 0) {
                        //process pending purchases
                        checkPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    log.debug("onBillingServiceDisconnected");
                }
            });
        } else {
            if (billingClient.isReady()) {
                //process pending purchases
                checkPurchases();
            }
        }
    }

    /**
     * Queries every entry of BillingUtils.SKUS and returns true on the first successful query
     * (response 0) with a non-null list; false when every query fails or returns null.
     */
    private boolean hasActivePurchase() {
        for (String sku : BillingUtils.SKUS) {
            Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(sku);
            if (purchaseResult != null && purchaseResult.getResponseCode() == 0) {
                List<Purchase> purchases = purchaseResult.getPurchasesList();
                if (purchases != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only projects with a Notification widget register. For a local server the token comes from
     * the separate Firebase app that FirebaseUtil returns, and stays unchanged if there is none;
     * otherwise it comes from the default instance, with IllegalStateException logged. Whatever
     * fcmToken then holds, including a token from an earlier call, is sent with the device uid.
     */
    public void registerPushToken(Project project) {
        log.debug("checkProjectForGCMToken: project={}", project);
        Notification notificationWidget = (Notification) project.getWidgetByType(WidgetType.NOTIFICATION);
        if (notificationWidget == null) return;

        final String uid = getDeviceUid();
        if (GeoUtils.isLocalServer(application.getCurrentUser().server)) {

            FirebaseApp localServerApp = FirebaseUtil.getLocalServerApp(this);
            if (localServerApp != null) {
                fcmToken = FirebaseInstanceId.getInstance(localServerApp).getToken();
                AppLogger.logDebug("GET TOKEN FROM LOCAL APP");
            }

        } else {
            try {
                fcmToken = FirebaseInstanceId.getInstance().getToken();
            } catch (IllegalStateException e) {
                AppLogger.logError("checkProjectForGCMToken", "", e);
            }
        }

        if (!TextUtils.isEmpty(fcmToken)) {
            sendAction(new AddPushAction(project.getId(), uid, fcmToken));
        }
    }

    /**
     * The broadcast token is stored, but registerPushToken may overwrite it with the token read
     * from Firebase, so the stored value is only sent when that read yields nothing new.
     */
    private void onFcmTokenReceived(String fcmToken) {
        log.debug("onFCMTokenReceived");

        //send FCM token to every project with a Notification widget
        this.fcmToken = fcmToken;

        // Every project is passed in; registerPushToken itself skips those without a Notification
        // widget.
        List<Project> projects = application.getSortedProjects();
        for (Project project : projects) {
            registerPushToken(project);
        }
    }

    /**
     * Cached after the first non-empty value from SystemHelper; while it is empty, each call asks
     * again.
     */
    public String getDeviceUid() {
        if (TextUtils.isEmpty(deviceUid)) {
            deviceUid = SystemHelper.getDeviceId(this);
        }
        return deviceUid;
    }

    /**
     * Consumes every in-app purchase asynchronously and credits energy only after a successful
     * consume, passing the amount, SKU, original JSON and token to AddEnergyAction. The connection
     * is ended right away only when nothing was found; otherwise it stays open for the pending
     * callbacks, and consumePurchase can close it later.
     */
    private void checkPurchases() {
        if (billingClient == null) return;

        boolean resultProcessed = true;
        Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases("inapp");
        if (purchaseResult != null
                && purchaseResult.getResponseCode() == 0) {
            List<Purchase> purchases = purchaseResult.getPurchasesList();
            if (purchases != null) {
                for (Purchase purchase : purchases) {

                    log.debug("checkBillingForPurchasesAndRelease: purchase={}", purchase);

                    final String purchaseJson = purchase.getOriginalJson();
                    final String receipt = purchase.getSku();
                    // The amount, SKU and JSON are read into final locals before the async
                    // consume, so the callback uses this purchase's values.
                    final int energyAmount = BillingUtils.getEnergyAmount(receipt);
                    log.debug("checkBillingForPurchasesAndRelease: energyAmount={}", energyAmount);

                    billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                            log.debug("checkBillingForPurchasesAndRelease.onConsumeResponse: responseCode={}", responseCode);
                            if (responseCode == 0) {
                                sendAction(new AddEnergyAction(energyAmount, receipt, purchaseJson, purchaseToken));
                            }
                        }
                    });

                    // Any purchase in the list keeps the billing connection open.
                    resultProcessed = false;
                }
            }
        }

        if (resultProcessed) {
            endBillingConnection();
        }
    }

    /**
     * Callbacks made through this listener are posted to the handler and processed in
     * handleMessage.
     */
    public ResponseListener getTransportListener() {
        return transportListener;
    }

    /**
     * Lets callers mark an expected close so that the next close or network-unavailable socket
     * code does not trigger a reconnect.
     */
    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    /**
     * Runs from message 40. For each active project whose map widget supports my location, the
     * coordinates are stored as floats on the widget and a MAP update broadcast names that
     * project; other projects are untouched.
     */
    public void onLocationChanged(Location location) {
        for (Project project : application.getProjects()) {
            if (project.isActive()) {
                final Widget widget = project.getWidgetByType(WidgetType.MAP);
                if (widget instanceof Map) {
                    final Map map = (Map) widget;
                    if (map.isMyLocationSupported) {
                        map.lat = (float) location.getLatitude();
                        map.lon = (float) location.getLongitude();
                        sendBroadcast(createWidgetsUpdateIntent(WidgetType.MAP, project.getId()));
                    }
                }
            }
        }
    }

    /**
     * Sent through sendBroadcast, so it is a system-wide broadcast rather than a
     * LocalBroadcastManager one; receivers read the "widgetType" and "id" extras.
     */
    private Intent createWidgetsUpdateIntent(WidgetType widgetType, int projectId) {
        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        intent.putExtra("widgetType", widgetType);
        intent.putExtra("id", projectId);
        return intent;
    }

    /**
     * Pre-increment: the first call returns 1.
     */
    private int nextTransportId() {
        return ++idCounter;
    }

    /**
     * Clears its handler after the first callback, so at most one message is posted. A refreshed
     * token posts message 30, which runs reconnect; a failure posts message 31 through postStop.
     */
    private static class FacebookLoginCallback implements AccessToken.AccessTokenRefreshCallback {

        private ServiceHandler handler;

        FacebookLoginCallback(ServiceHandler baseHandler) {
            this.handler = baseHandler;
        }

        @Override
        public void OnTokenRefreshed(AccessToken accessToken) {
            if (handler != null) {
                handler.postConnect();
            }
            handler = null;
        }

        @Override
        public void OnTokenRefreshFailed(FacebookException e) {
            if (handler != null) {
                handler.postStop();
            }
            handler = null;
        }
    }

    /**
     * Listeners are kept in a LinkedBlockingQueue, whose iterator is weakly consistent, so
     * listeners can be added or removed while a dispatch is running without a
     * ConcurrentModificationException.
     */
    public final class LocalBinder extends Binder {

        private final LinkedBlockingQueue<ServerResponseListener> listeners = new LinkedBlockingQueue<>();

        public void sendAction(final ServerAction action) {
            CommunicationService.this.sendAction(action);
        }

        public void addResponseListener(ServerResponseListener listener) {
            // The contains check keeps a listener from being registered twice and so notified
            // twice.
            if (listeners.contains(listener)) {
                return;
            }

            log.debug("addOnServerResponseListener: clazz={}", listener.getClass().getSimpleName());
            listeners.add(listener);
        }

        public void removeResponseListener(ServerResponseListener listener) {
            if (!listeners.contains(listener)) {
                return;
            }

            log.debug("removeOnServerResponseListener: clazz={}", listener.getClass().getSimpleName());
            listeners.remove(listener);
        }

        /**
         * Each listener is called in its own try block, so one that throws is logged and the rest
         * still receive the response.
         */
        private void dispatchServerResponse(ServerResponse serverResponse) {
            for (ServerResponseListener listener : listeners) {
                try {
                    listener.onServerResponse(serverResponse);
                } catch (Exception e) {
                    AppLogger.logError("ServerService", "updateOnServerResponse", e);
                }
            }
        }

        /**
         * There is no per-listener try here; an exception ends the loop and is caught and logged
         * by the message 13 case in handleMessage.
         */
        private void dispatchConnectionChange(boolean isConnected) {
            for (ServerResponseListener listener : listeners) {
                listener.onConnectionChanged(isConnected);
            }
        }

        /**
         * Both getters delegate to the service, so bound clients get, or create, the same
         * per-project transports that sendAction uses.
         */
        public BaseBleTransport getBleTransport(Project project) {
            return CommunicationService.this.getBleTransport(project);
        }

        public BluetoothSerialTransport getBluetoothSerialTransport(Project project) {
            return CommunicationService.this.getBluetoothSerialTransport(project);
        }
    }

    /**
     * Bound clients implement this to receive dispatched responses and online changes, always
     * delivered from the handler's looper.
     */
    public interface ServerResponseListener {
        void onServerResponse(ServerResponse serverResponse);

        void onConnectionChanged(boolean isOnline);
    }

    /**
     * Message codes: 10 server response, 11 packet response, 12 received packet, 13 connection
     * change, 14 network state, 15 send action, 30 reconnect, 40 location. For 10 to 12 arg1 holds
     * the transport id; for 14 it holds the state code.
     */
    public static final class ServiceHandler extends Handler {

        private final CommunicationService service;

        ServiceHandler(CommunicationService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15: {
                    // Sends the action carried in obj through the usual sendAction path.
                    final ServerAction serverAction = (ServerAction) msg.obj;
                    //send to transport
                    service.sendAction(serverAction);
                    break;
                }
                case 12: {
                    final MessageBase message = (MessageBase) msg.obj;
                    // Exceptions while handling a packet are logged here, so one bad packet cannot
                    // stop later messages from being processed.
                    try {
                        service.onPacketReceived(msg.arg1, message);
                    } catch (Exception e) {
                        AppLogger.logError("ServerService", "READ_MESSAGE", e);
                    }
                    break;
                }
                case 11: {
                    final Response response = (Response) msg.obj;
                    try {
                        service.onPacketResponse(msg.arg1, response);
                    } catch (Exception e) {
                        AppLogger.logError("ServerService", "READ_RESPONSE", e);
                    }
                    break;
                }
                case 10: {
                    final ServerResponse serverResponse = (ServerResponse) msg.obj;
                    try {
                        service.onServerResponse(serverResponse);
                    } catch (Exception e) {
                        AppLogger.logError("ServerService", "SERVER_RESPONSE", e);
                    }
                    break;
                }
                case 13: {
                    try {
                        service.binder.dispatchConnectionChange((Boolean) msg.obj);
                    } catch (Exception e) {
                        AppLogger.logError("ServerService", "CONNECTION_CHANGE", e);
                    }
                    break;
                }
                case 14: {
                    // The state code travels in arg1; this case and the location case have no try
                    // block of their own.
                    service.onConnectionStateChanged(msg.arg1);
                    break;
                }
                case 40: {
                    service.onLocationChanged((Location) msg.obj);
                    break;
                }
                case 30: {
                    // Posted by postConnect after a Facebook token refresh succeeds.
                    service.reconnect();
                    break;
                }
            }
        }

        /**
         * arg1 carries the transport id, arg2 is unused and set to 0, and obj carries the message.
         */
        void postPacketMessage(int transportId, MessageBase message) {
            sendMessage(obtainMessage(12, transportId, 0, message));
        }

        void postResponseMessage(int transportId, Response response) {
            sendMessage(obtainMessage(11, transportId, 0, response));
        }

        void postServerResponse(int transportId, ServerResponse serverResponse) {
            sendMessage(obtainMessage(10, transportId, 0, serverResponse));
        }

        void postConnectionChange(boolean isConnected) {
            // The boolean is boxed into obj and unboxed again by the message 13 case.
            sendMessage(obtainMessage(13, isConnected));
        }

        void postConnectionState(int code) {
            //no data
            sendMessage(obtainMessage(14, code, -1, null));
        }

        void postConnect() {
            sendMessage(obtainMessage(30));
        }

        void postStop() {
            // Posts message 31 with no data.
            sendMessage(obtainMessage(31));
        }


        void postLocation(Location location) {
            // Wraps the location in message 40 for onLocationChanged.
            sendMessage(obtainMessage(40, location));
        }
    }
}
