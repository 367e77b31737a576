/*
 * Drives a TLS connection to the server. sendAction decides whether an action needs a fresh
 * connection and login and queues it in pendingActions. connect then starts a SocketReader on a
 * new fixed pool, and the reader's handshake callback starts the writer and a PingTask. running,
 * connected, authorized and pendingRequestId are shared with those threads; connected turns true
 * only when the reader sees status 200 for the pending request. A TimeoutTask posted 30 seconds
 * after connect resets the transport if login never succeeds. Each queued PingAction also
 * schedules a DelayedPing, which tries a relogin when no response has removed the ping from the
 * registry within 5 seconds.
 */
package com.zenbefen.android.communication.transport.socket;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ActionRegistry;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.WriteThrottler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import android.support.v4.content.ContextCompat;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transport that talks to the server over a TLS socket.
 */
public final class SocketTransport extends Transport {

    private static final Logger logger = LoggerFactory.getLogger("SocketTransport");

    private CommunicationService service;
    private ZenbefenApplication app;
    /**
     * Holds the last action accepted by sendAction or dispatchAction. sendAction uses it to tell a
     * login that follows registration or a password reset from a new login, and reconnectTo
     * resends it when it is a login-type action.
     */
    private ServerAction lastAction;

    /**
     * This is necessary to enqueue request to the server
     */
    final BlockingQueue<ServerAction> pendingActions = new LinkedBlockingQueue<ServerAction>();

    /**
     * Holds actions awaiting a response. findAction and findActionById remove matches, and
     * DelayedPing treats a ping still present here as unanswered.
     */
    final ActionRegistry registry = new ActionRegistry();
    /**
     * Becomes true once the server answers the pending request with OK
     */
    volatile boolean connected = false;
    volatile boolean authorized = true;
    /**
     * Id of the request whose operation-0 answer decides login, or -1 when none is awaited. The
     * reader sets it back to -1 when that answer arrives.
     */
    volatile int pendingRequestId = -1;

    private ExecutorService executor;
    private SocketReader socketReader;
    private MainThreadPoster scheduler;
    private WriteThrottler throttler;
    private DelayedPing pingTask;
    private TimeoutTask timeoutTask;
    private ResponseListener responseListener;

    /**
     * The login the running connection was opened for. It is cleared on close and on a missed
     * pong, so a later login for the same user is not skipped as already logged in.
     */
    private String currentLogin;
    /**
     * Host used instead of the user's server when set. reconnectTo sets it, and connect re-derives
     * it from the user's geoServer.
     */
    private String serverHost;
    /**
     * True from reconnectTo until connect marks the transport started. While it is set, tryRelogin
     * does nothing and the reader suppresses its closing statuses.
     */
    private boolean reloginPending = false;


    public SocketTransport(int transportId, CommunicationService service) {
        super(transportId);
        this.service = service;
        this.app = (ZenbefenApplication) service.getApplication();
        this.responseListener = service.getTransportListener();
        this.scheduler = new MainThreadPoster();
        this.throttler = new WriteThrottler(this, scheduler);
    }

    ResponseListener getResponseListener() {
        return responseListener;
    }

    protected Resources getResources() {
        return service.getResources();
    }

    String getLogin() {
        return app.getCurrentUser().login;
    }

    String getServerHost() {
        // Both null and empty fall back to the current user's server.
        if (!TextUtils.isEmpty(serverHost)) {
            return serverHost;
        }
        return app.getCurrentUser().server;
    }

    String getToken() {
        return app.getAppName();
    }

    void saveServer(String server) {
        app.setServerUrl(server);
    }

    @Override
    public void reset() {
        logger.debug("disconnect");
        closeConnection(true);
        pendingActions.clear();
        registry.clear();
        // Cancels the pending pong check for the latest ping, so it cannot trigger a relogin after
        // this reset.
        scheduler.removeCallbacks(pingTask);
    }

    @Override
    public ServerAction findAction(byte operationId, int messageId) {
        // The match is removed, so each response claims its action only once.
        return registry.remove(operationId, messageId);
    }

    @Override
    public ServerAction findActionById(int messageId) {
        return registry.removeById(messageId);
    }

    public void tryRelogin() {
        final User user = app.getCurrentUser();
        if (user.isNotLogged() || !user.logged || user.revoked || reloginPending || (running && !connected)) {
            // no relogin without a logged-in user, during a pending reconnect or while a login is in progress
            return;
        }
        logger.debug("connect: relogin");
        responseListener.onResponse(getId(), new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_RECONNECTING));
        // createAuthAction returns null when there is no access token or a credential fails
        // verification. The failed-verification case has already reported a status, so nothing is
        // sent here.
        ServerAction authAction = createAuthAction(user);
        if (authAction != null) {
            sendAction(authAction);
        }
    }

    /**
     * Switches to another host. reloginPending is set before reset so the closing reader
     * suppresses its status. Then the last login-type action is replayed, or a fresh auth action
     * is built, and sendAction opens the new connection.
     */
    public void reconnectTo(String serverHost) {
        this.serverHost = serverHost;

        reloginPending = true;
        reset();

        if (lastAction instanceof LoginAction || lastAction instanceof ShareLoginAction
                || lastAction instanceof FacebookLoginAction || lastAction instanceof RegisterAction
                || lastAction instanceof ResetPasswordAction) {

            sendAction(lastAction);
        } else {
            ServerAction authAction = createAuthAction(app.getCurrentUser());
            if (authAction != null) {
                sendAction(authAction);
            }
        }
        // If no connection was started, for example because no auth action could be built or the
        // internet permission is missing, the flag is cleared so tryRelogin is not left blocked.
        if (!running) {
            reloginPending = false;
        }
    }

    /**
     * Picks the credential kind in this order. A stored Facebook id uses the SDK's current access
     * token, initialising the SDK first if needed. A shared user uses its shared token and the
     * device uid. Anyone else uses login and password. A missing token returns null without a
     * status; a failed verify reports the same status for every kind and returns null.
     */
    private ServerAction createAuthAction(User user) {
        if (!TextUtils.isEmpty(user.facebook)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(app.getApplicationContext());
            }
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                return null;
            }
            if (!FacebookLoginAction.verify(user.login, accessToken.getToken())) {
                responseListener.onResponse(getId(), new ServerResponse(0, (short) 5, (byte) 2));
                return null;
            }
            return new FacebookLoginAction(user.login, accessToken.getToken());
        } else if (user.isShared()) {
            if (!ShareLoginAction.verify(user.login, user.sharedToken)) {
                responseListener.onResponse(getId(), new ServerResponse(0, (short) 5, (byte) 2));
                return null;
            }
            return new ShareLoginAction(user.login, user.sharedToken, service.getDeviceUid());
        } else {
            if (LoginAction.verify(user.login, user.password)) {
                return createLoginAction(user);
            } else {
                responseListener.onResponse(getId(), new ServerResponse(0, (short) 5, (byte) 2));
                return null;
            }
        }
    }

    private LoginAction createLoginAction(User user) {
        return new LoginAction(user.login, user.password, service.application.getAppName());
    }

    /**
     * Queues the message for sending, starting a new connection and login when needed.
     *
     * @param action message, which should be sending to the server
     * @return false if there is no access to the internet
     */
    @Override
    public synchronized boolean sendAction(final ServerAction action) {
        // A password reset that triggers a reconnect is queued without an auth action in front of
        // it.
        boolean resetPassword = action instanceof ResetPasswordAction;
        // A LoginAction starts a new login when nothing is running. On a running connection it
        // also starts one, unless the last action was a password reset, or it repeats the login
        // and password of the registration just sent. For example, after RegisterAction(a, p),
        // LoginAction(a, p) is only queued, while LoginAction(b, p) reconnects.
        boolean initiateLogin =
                action instanceof LoginAction && (
                        !running
                        || (lastAction instanceof RegisterAction
                            ? !(TextUtils.equals(((RegisterAction) lastAction).getLogin(), ((LoginAction) action).getLogin())
                                && TextUtils.equals(((RegisterAction) lastAction).getPassword(), ((LoginAction) action).getPassword()))
                            : !(lastAction instanceof ResetPasswordAction)));
        initiateLogin = initiateLogin
                || action instanceof FacebookLoginAction
                || action instanceof ShareLoginAction
                || action instanceof RegisterAction;

        // Non-login actions on a running connection skip the permission check. Everything else
        // needs the internet permission; without it the listener is told and false is returned.
        if (!initiateLogin && running || (ContextCompat.checkSelfPermission(app, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)) {
            if (!initiateLogin) {
                if (!running) {
                    // When not running, the old pool is dropped and the queue rebuilt with the
                    // auth action, if one can be built, followed by this action, before
                    // connecting.
                    pendingActions.clear();
                    shutdownPool(executor);
                    if (!resetPassword) {
                        ServerAction authAction = createAuthAction(app.getCurrentUser());
                        if (authAction != null) {
                            pendingActions.add(authAction);
                        }
                    }
                    responseListener.onResponse(getId(), new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.SERVER_RECONNECTING));
                    //add the last command, which called the error
                    pendingActions.add(action);
                    connect();
                } else {
                    // A write to a widget with a positive write frequency goes to the throttler.
                    // When throttleWrite returns true, the action is not queued here and true is
                    // returned.
                    if (action instanceof WriteValueAction) {
                        WriteValueAction writeValueAction = (WriteValueAction) action;
                        Project project = app.getProject(writeValueAction.getProjectId());
                        if (project != null) {
                            Widget widget = project.getWidget(writeValueAction.getWidgetId());
                            if (widget instanceof WriteFrequencyWidget) {
                                WriteFrequencyWidget frequencyWidget = (WriteFrequencyWidget) widget;
                                int frequency = frequencyWidget.getFrequency();
                                boolean sentNow = frequency > 0 && throttler.throttleWrite(writeValueAction, frequencyWidget);
                                if (sentNow) {
                                    return true;
                                }
                            }
                        }
                    } else if (action instanceof PingAction) {
                        // Each queued ping schedules a check 5 seconds later. pingTask keeps only
                        // the latest one, which is the only check reset can cancel.
                        pingTask = new DelayedPing((PingAction) action);
                        scheduler.postDelayed(pingTask, 5000);
                    }
                    logger.debug("add action={}", action);
                    //just add action to queue
                    pendingActions.add(action);
                }
            } else {
                // Login actions are dropped while a login is underway, or when the same user is
                // already logged in on this connection; true is still returned.
                if (running && !connected) {
                    //already logging
                    return true;
                }
                if (running && connected && currentLogin != null && currentLogin.equals(app.getCurrentUser().login)) {
                    //already logged in
                    return true;
                }
                //log in with the new user
                closeConnection(true);
                // Queued actions from the old session are discarded, so the new login is the first
                // action queued for the new connection.
                pendingActions.clear();
                //add new action
                pendingActions.add(action);
                //Then CONNECT
                connect();
            }
            // Only actions accepted here become lastAction; a throttled write returns before this
            // point.
            lastAction = action;
        } else {
            ServerResponse serverResponse = new ServerResponse(ServerResponse.ACTION_SOCKET, ServerResponse.INTERNET_NOT_ALLOWED);
            responseListener.onResponse(getId(), serverResponse);
            return false;
        }
        return true;
    }

    @Override
    protected void dispatchAction(ServerAction action) {
        // Queues the action without sendAction's connection, permission or login handling, but
        // still records it as lastAction.
        pendingActions.offer(action);
        lastAction = action;
    }

    /**
     * An ActivateAction is not queued: its project is marked inactive, its widgets are refreshed
     * and false is returned. A project action is dropped when the project is unknown. Otherwise it
     * is preceded by an ActivateAction for its project unless an equal one is already queued. Any
     * other action is preceded by activations for every active project. For example, two writes
     * for project 7 queue Activate(7), write, write.
     */
    public boolean queueWithActivation(ServerAction action) {
        if (action instanceof ActivateAction) {
            int projectId = ((ActivateAction) action).getProjectId();
            Project project = app.getProject(projectId);
            if (project != null) {
                project.setActive(false);
                app.communicator.refreshAllWidgetsWithFlag(app.getApplicationContext(), project, true);
            }
            return false;
        } else if (action instanceof ProjectServerAction) {
            int projectId = ((ProjectServerAction) action).getProjectId();
            if (app.getProject(projectId) != null) {
                // contains uses equals; when an activation for the project is already queued,
                // only the action is added.
                if (!pendingActions.contains(new ActivateAction(projectId))) {
                    pendingActions.offer(new ActivateAction(projectId));
                }
                pendingActions.offer(action);
            }
        } else {
            for (Project project : app.getSortedProjects()) {
                if (project.isActive()) {
                    int projectId = project.getId();
                    if (!pendingActions.contains(new ActivateAction(projectId))) {
                        pendingActions.offer(new ActivateAction(projectId));
                    }
                }
            }
            pendingActions.offer(action);
        }
        return true;
    }

    void onHandshakeCompleted(final HandshakeCompletedEvent event) {
        // Runs on the reader's thread from the handshake listener. Starting the workers is posted
        // through the scheduler, so the executor and running checks happen when that task runs.
        scheduler.post(new Runnable() {
            @Override
            public void run() {
                startWorkers(new SocketWriter(SocketTransport.this, event.getSocket()));
            }
        });
    }

    private void startWorkers(SocketWriter socketWriter) {
        // Skipped when the pool was shut down or the transport stopped between the handshake and
        // this posted task, so no writer or ping task runs for a dead connection.
        if (!executor.isShutdown() && running) {
            executor.execute(socketWriter);
            executor.execute(new PingTask(SocketTransport.this));
        }
    }

    void onAuthFailed() {
        closeConnection(true);
    }

    /**
     * Establishes connection to server
     */
    private void connect() {
        // A new pool for each connection; shutdownPool retires the previous one. The reader,
        // writer and ping task each occupy one thread while they loop.
        executor = Executors.newFixedThreadPool(7);
        User user = app.getCurrentUser();
        // serverHost follows the user's geoServer. It is adopted when no override is set, dropped
        // when the user has no geoServer, and an existing override is kept when both exist.
        if (serverHost == null
                && user.geoServer != null) {
            serverHost = user.geoServer;
        } else if (serverHost != null
                && user.geoServer == null) {
            serverHost = null;
        }
        AppLogger.logDebug("start: host={} serverUrl={}", user.server, serverHost);
        this.currentLogin = user.login;
        // The login flags are reset before the reader thread starts, so it never sees a previous
        // connection's state.
        connected = false;
        authorized = true;
        socketReader = new SocketReader(this, serverHost != null ? serverHost : user.server, user.port);
        executor.execute(socketReader);
        markStarted();
        // If connected is still false 30 seconds later, TimeoutTask resets the transport;
        // closeConnection cancels it before then.
        timeoutTask = new TimeoutTask(this);
        scheduler.postDelayed(timeoutTask, 30000);
        if (user.server != null) {
            app.analyticsTracker.setServer(user.server);
        }
        app.analyticsTracker.setApplication(service.application);
    }

    public boolean isLoggedIn() {
        return connected;
    }

    private void markStarted() {
        running = true;
        reloginPending = false;
        service.setClosing(false);
    }

    /**
     * Closes the connection and, if asked, stops the worker threads
     */
    void closeConnection(boolean stopThread) {
        // Repeated calls only redo the timeout removal and the optional pool shutdown. The running
        // block executes once per connection, on the change from running to stopped.
        currentLogin = null;
        if (timeoutTask != null) {
            scheduler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (running) {
            running = false;
            throttler.clear();
            service.setOnline(false);
            for (Project project : app.getSortedProjects()) {
                if (project.isActive()) {
                    app.communicator.refreshAllWidgetsWithFlag(service.getBaseContext(), project, false);
                }
            }
        }
        if (stopThread) {
            shutdownPool(executor);
        }
    }

    /**
     * Stops all threads of the pool
     */
    private void shutdownPool(ExecutorService pool) {
        // The close task is submitted before shutdown, so it still runs and closes the socket,
        // which ends the reader's blocking read. The method waits up to 500 ms, then interrupts
        // the tasks with shutdownNow and waits up to 500 ms more.
        if (pool != null) {
            if (socketReader != null) {
                logger.error("stopThreadPool clear socketReader");
                pool.execute(socketReader.createCloseTask());
                socketReader = null;
            }
            pool.shutdown();
            try {
                if (!(pool.awaitTermination(500, TimeUnit.MILLISECONDS))) {
                    // Cancel currently executing tasks forcefully
                    pool.shutdownNow();
                    // Wait and see if tasks responded
                    if (!(pool.awaitTermination(500, TimeUnit.MILLISECONDS)))
                        logger.error("Pool didn't terminate!");
                }
            } catch (InterruptedException e) {
                logger.error("stopThreadPool", e);
                // Cancel again if current thread also interrupted
                pool.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isReloginPending() {
        return reloginPending;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected Collection<Project> getProjects() {
        return app.getProjects();
    }

    @Override
    protected boolean isConnected() {
        return true;
    }

    /**
     * Posted 5 seconds after a ping is queued. If the ping is still in the registry, no response
     * has claimed it, so the service is marked closing, currentLogin is cleared and tryRelogin is
     * attempted.
     */
    private class DelayedPing implements Runnable {

        private PingAction ping;

        DelayedPing(PingAction ping) {
            this.ping = ping;
        }

        @Override
        public void run() {
            //not responded pong yet
            if (registry.contains(ping)) {
                service.setClosing(true);
                currentLogin = null;
                tryRelogin();
            }
            // Releases the ping, so a task that has already fired holds no action.
            ping = null;
        }
    }

}
