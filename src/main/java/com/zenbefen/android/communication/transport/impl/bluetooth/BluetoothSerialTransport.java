/*
 * Talks to one project's Bluetooth serial device over SPP. Activating a project reads its
 * Bluetooth serial widget and starts communication: a reader connects on a fresh executor, the
 * writer and active checker join it once connected, and a login action is queued after 3 seconds.
 * Outgoing actions and acknowledgements go into writeQueue, which the writer drains. Incoming
 * frames return through handleResponse and handleMessage. A reader or writer exit calls
 * handleConnectionError, which while running clears queues, shuts down the executor and posts a
 * reconnect after 10 seconds; stop cancels these posts.
 */
package com.zenbefen.android.communication.transport.impl.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ActionRegistry;
import com.zenbefen.android.communication.transport.FastActionKey;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.WriteThrottler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.project.DeactivateAction;
import com.zenbefen.android.model.protocol.action.user.BluetoothLoginAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothSerialTransport extends Transport {

    protected static final Logger LOG = LoggerFactory.getLogger(BluetoothSerialTransport.class);

    /**
     * Standard Serial Port Profile service UUID used for the RFCOMM socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private String deviceName;
    private int targetId;

    private ExecutorService executor;
    private BluetoothReader reader;

    /**
     * The writer adds each action here as it sends it; findAction and findActionById look replies
     * up in it by action and message id, or by id.
     */
    final ActionRegistry actionRegistry = new ActionRegistry();
    /**
     * Actions come before responses. Among actions, a ReadValueAction sorts after any other, and
     * the rest go by ascending id; for example, writes with ids 3 and 7 leave in that order, ahead
     * of any read.
     */
    final PriorityBlockingQueue<Object> writeQueue = new PriorityBlockingQueue<>(2, new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (lhs instanceof ServerAction && rhs instanceof ServerAction) {
                if (lhs instanceof ReadValueAction) {
                    return 1;
                }
                if (rhs instanceof ReadValueAction) {
                    return -1;
                }

                int id1 = ((ServerAction) lhs).getId();
                int id2 = ((ServerAction) rhs).getId();

                return (id1 >= id2) ? ((id1 == id2) ? 0 : 1) : -1;
            } else {
                return (lhs instanceof ServerResponse) ? 1 : -1;
            }
        }
    });
    /**
     * Latest queued read for each FastActionKey, so a newer read for the same key replaces the
     * older one still waiting in writeQueue.
     */
    private final ConcurrentHashMap<FastActionKey, ReadValueAction> pendingReads = new ConcurrentHashMap<>();

    /**
     * Holds only the activated project; getDeviceToken reads its first entry.
     */
    private List<Project> projects = new ArrayList<>();
    /**
     * Stays -1 until a project is activated.
     */
    private int projectId = -1;

    volatile boolean active; //set once the reader is connected

    /**
     * Prevents posting reconnectTask twice; onReconnect and stop clear it.
     */
    private boolean reconnectScheduled = false;
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            onReconnect();
        }
    };

    /**
     * Queues a login action with the project's Bluetooth device token, or stops the transport if
     * there is no token.
     */
    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            String deviceToken = getDeviceToken();

            if (TextUtils.isEmpty(deviceToken)) {
                reset();
            } else {
                BluetoothLoginAction action = new BluetoothLoginAction(deviceToken);
                writeQueue.add(action);
            }
        }
    };

    private CommunicationService communicationService;
    private ResponseListener listener;
    private com.zenbefen.android.util.MainThreadPoster handler;
    /**
     * Holds back writes to widgets that have a write frequency; it is cleared on start and
     * together with the queues.
     */
    private WriteThrottler frequencyGuard;

    public BluetoothSerialTransport(int id, CommunicationService service) {
        super(id);
        this.communicationService = service;
        this.listener = service.getTransportListener();
        this.handler = new com.zenbefen.android.util.MainThreadPoster();
        this.frequencyGuard = new WriteThrottler(this, handler);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    protected Collection<Project> getProjects() {
        return projects;
    }

    private String getDeviceToken() {
        // Returns null before activation, which makes loginTask stop the transport.
        if (projects.isEmpty()) {
            return null;
        }
        return projects.get(0).getDeviceToken(ConnectionType.BLUETOOTH);
    }

    @Override
    public boolean canSend(ServerAction action) {
        // Only ping, project activation, deactivation, hardware info, and hardware reads or writes
        // may go over Bluetooth; every other action id is refused.
        byte id = action.getActionId();

        switch (id) {
            case Action.PING:
            case Action.ACTIVATE_PROJECT:
            case Action.DEACTIVATE_PROJECT:
            case Action.HARDWARE_INFO: {
                return true;
            }
            case Action.HARDWARE: {
                return ((action instanceof WriteValueAction) || (action instanceof ReadValueAction));
            }
            default: {
                return false;
            }
        }
    }

    private ServerResponse createErrorResponse(short errorCode) {
        return createProjectErrorResponse(errorCode, getActiveProjectId());
    }

    private ServerResponse createProjectErrorResponse(short errorCode, int projectId) {
        ServerResponse response = new ServerResponse(ServerResponse.ACTION_BLUETOOTH, errorCode);
        response.setProjectId(projectId);
        return response;
    }

    @Override
    public boolean sendAction(ServerAction action) {
        if (action instanceof ActivateAction) {
            int projectId = ((ActivateAction) action).getProjectId();

            // If the Bluetooth permission is missing, a not-allowed response is sent and the
            // method still returns true.
            int permissionCheck = ContextCompat.checkSelfPermission(communicationService,
                    Manifest.permission.BLUETOOTH);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                sendResponse(createProjectErrorResponse(ServerResponse.BLUETOOTH_NOT_ALLOWED,
                        projectId));
            } else {
                Project project = communicationService.application.getProject(projectId);
                // A missing project, or a project without a Bluetooth serial widget, yields a
                // disconnected response and false. An empty device name returns false with no
                // response.
                if (project == null) {
                    sendResponse(createProjectErrorResponse(ServerResponse.BLUETOOTH_DISCONNECTED,
                            projectId));
                    return false;
                }
                this.projects = Collections.singletonList(project);
                this.projectId = projectId;

                Widget widget = project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
                if (widget == null) {
                    sendResponse(createProjectErrorResponse(ServerResponse.BLUETOOTH_DISCONNECTED, projectId));
                    return false;
                }

                BluetoothSerial bluetoothSerial = (BluetoothSerial) widget;
                String deviceName = bluetoothSerial.getName();
                if (TextUtils.isEmpty(deviceName)) {
                    return false;
                }

                // The wake lock is taken before connecting; stop releases it only if the
                // application no longer needs one.
                communicationService.acquireWakeLock();
                applySerialSettings(bluetoothSerial);
            }

            return true;
        } else if (action instanceof DeactivateAction) {
            // Returns whether communication was running before this stop.
            boolean isConnected = running;
            stop();
            return isConnected;
        }

        // While running, any other action returns true, but only writes and reads are queued here;
        // when not running, false is returned.
        if (running) {
            if (action instanceof WriteValueAction) {
                WriteValueAction writeValueAction = (WriteValueAction) action;

                Project project = communicationService.application.getProject(writeValueAction.getProjectId());
                if (project != null) {
                    Widget widget = project.getWidget(writeValueAction.getWidgetId());
                    if (widget instanceof WriteFrequencyWidget) {
                        WriteFrequencyWidget frequencyWidget = (WriteFrequencyWidget) widget;
                        // A write taken by the throttler is not queued here.
                        if (frequencyGuard.throttleWrite(writeValueAction, frequencyWidget)) {
                            //throttled write, not queued here
                            return true;
                        }
                    }
                }

                writeQueue.add(action);
            } else if (action instanceof ReadValueAction) {
                ReadValueAction readAction = (ReadValueAction) action;
                FastActionKey key = new FastActionKey(readAction);
                ReadValueAction oldAction = pendingReads.get(key);

                // An older read for the same key that is still waiting is removed from the queue
                // so only the newest is sent.
                if (oldAction != null) {
                    writeQueue.remove(oldAction);
                }

                pendingReads.put(key, readAction);
                writeQueue.add(action);
            }
            return true;
        }

        return false;
    }

    @Override
    public ServerAction findAction(byte actionId, int messageId) {
        return actionRegistry.remove(actionId, messageId);
    }

    @Override
    public ServerAction findActionById(int id) {
        return actionRegistry.removeById(id);
    }

    ResponseListener getListener() {
        return listener;
    }

    /**
     * Also drops throttled writes and the pending-read entries.
     */
    private void clearQueues() {
        frequencyGuard.clear();
        pendingReads.clear();
        writeQueue.clear();
    }

    /**
     * A login response triggers a device-list request for the active project; any other response
     * goes to the listener.
     */
    void handleResponse(byte actionId, Response response) {
        if (actionId == Action.LOGIN) {
            communicationService.sendAction(new GetDevicesAction(getActiveProjectId()));
        } else {
            listener.onResponse(getId(), response);
        }
    }

    /**
     * Login, ping and hardware-info messages from the device are acknowledged with an OK response
     * through writeQueue, and login also requests the device list. Everything else is forwarded to
     * the listener.
     */
    void handleMessage(byte actionId, MessageBase message) {
        if (actionId == Action.LOGIN) {
            ServerResponse response = new ServerResponse(message.getMessageId(), ServerResponse.OK, (byte) 0);
            writeQueue.add(response);
            communicationService.sendAction(new GetDevicesAction(getActiveProjectId()));
        } else if (actionId == Action.PING) {
            ServerResponse response = new ServerResponse(message.getMessageId(), ServerResponse.OK, (byte) 0);
            writeQueue.add(response);
        } else if (actionId == Action.HARDWARE_INFO) {
            ServerResponse response = new ServerResponse(message.getMessageId(), ServerResponse.OK, (byte) 0);
            writeQueue.add(response);
        } else {
            listener.onResponse(getId(), message);
        }
    }

    private void applySerialSettings(BluetoothSerial settings) {
        // The next reader created by startCommunication reads these fields, and deviceName is
        // passed to it as the device address, so they must be set first.
        this.targetId = settings.getTargetId();
        this.deviceName = settings.getName();

        startCommunication();
    }

    protected void stop() {
        // Clearing running ends the reader and writer loops; the writer waiting in take is
        // released by the interrupt from shutdownNow. The pending reconnect and login posts are
        // cancelled before the executor is shut down.
        running = false;
        active = false;

        handler.removeCallbacks(reconnectTask);
        handler.removeCallbacks(loginTask);
        reconnectScheduled = false;
        shutdownExecutor(executor);

        if (!communicationService.application.needsWakeLock()) {
            communicationService.releaseWakeLock();
        }
    }

    /**
     * Synchronized because both the reader and the writer call this when they exit. While running,
     * it marks the transport stopped and posts one reconnect after 10 s. A second caller then
     * finds running and active false and does nothing. If the transport is not running but still
     * active, it stops fully.
     */
    synchronized void handleConnectionError() {
        clearQueues();

        if (running) {
            clearQueues();
            running = false;
            active = false;

            if (!reconnectScheduled) {
                reconnectScheduled = true;

                shutdownExecutor(executor);

                handler.postDelayed(reconnectTask, 10000L);
            }
        } else if (active) {
            stop();
        }
    }

    private void onReconnect() {
        // Tells the listener a connection attempt is under way, then starts again with the saved
        // device and target.
        reconnectScheduled = false;
        sendResponse(createErrorResponse(ServerResponse.BLUETOOTH_CONNECTING));
        startCommunication();
    }

    //initiates connection
    private void startCommunication() {
        // Each start creates a fresh executor and reader, and the old ones are assumed to be shut
        // down already.
        running = true;
        frequencyGuard.clear();

        executor = Executors.newFixedThreadPool(5);

        reader = new BluetoothReader(this, deviceName, SPP_UUID);
        executor.execute(reader);

        // Login is posted 3 s later whether or not the socket has connected by then; stop cancels
        // it.
        handler.postDelayed(loginTask, 3000L);
    }

    public int getTargetId() {
        return targetId;
    }

    @Override
    protected void dispatchAction(ServerAction action) {
        // Actions dispatched by the base class go straight to writeQueue, skipping the throttling
        // and read de-duplication done in sendAction.
        writeQueue.offer(action);
    }

    @Override
    public void reset() {
        stop();
    }

    void onSocketConnected(BluetoothSocket socket) {
        // Called by the reader right after connect; both tasks run on the current executor.
        executor.execute(new BluetoothWriter(this, socket));
        executor.execute(new BluetoothActiveChecker(this));
    }

    int getActiveProjectId() {
        return projectId;
    }

    private void sendResponse(ServerResponse response) {
        if (listener != null) {
            listener.onResponse(getId(), response);
        }
    }

    @Override
    protected boolean isConnected() {
        // Reports connected whatever the socket state.
        return true;
    }

    /**
     * Queues the reader's close task so a pending connect or read is aborted, then shuts down the
     * executor and waits up to 500 ms. If needed it forces shutdownNow and waits 500 ms more. An
     * interrupt while waiting forces shutdown and restores the interrupt flag.
     */
    private void shutdownExecutor(ExecutorService executorService) {
        if (executorService == null) {
            return;
        }

        if (reader != null) {
            if (!executorService.isTerminated()) {
                try {
                    executorService.execute(reader.createCloseTask());
                } catch (RejectedExecutionException rejEx) {
                    //executor is shutting down right now
                }
            }
            reader = null;
        }

        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow();
                executorService.awaitTermination(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ex) {
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
