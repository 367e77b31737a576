/*
 * Shared base for Bluetooth LE transports that keeps one board connection per device address,
 * queues outgoing actions and responses, and parses framed incoming bytes into protocol messages.
 * connect checks permission and address, records the project and hands off to the subclass's
 * connectDevice. The subclass later calls startSession, which runs a write loop and a project
 * poller on a two-thread executor and schedules the login and login-timeout tasks. Outgoing work
 * flows through pendingQueue to the write loop, which stores each sent action in actionStorage so
 * processIncoming can match replies by message id. reset tears all of this down and clears the
 * per-connection state.
 */
package com.zenbefen.android.communication.transport.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ActionRegistry;
import com.zenbefen.android.communication.transport.FastActionKey;
import com.zenbefen.android.communication.transport.PinValueValidator;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.WriteThrottler;
import com.zenbefen.android.communication.transport.bluetooth.response.ClientResponse;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.user.BluetoothLoginAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.util.ByteBufferIntWriter;
import com.zenbefen.android.util.InflateUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.support.v4.content.ContextCompat;

public abstract class BaseBleTransport extends Transport {

    protected static final Logger LOG = LoggerFactory.getLogger(BaseBleTransport.class);

    /**
     * Set true by startSession and false by reset; BeanBleTransport's callback also clears it.
     * Volatile because it is read from other threads.
     */
    volatile boolean connected;
    /**
     * Set once a login response has been received
     */
    volatile boolean loggedIn;

    /**
     * Actions the write loop has sent, held until a reply removes them through findAction,
     * findActionById or the login check in processIncoming.
     */
    final ActionRegistry actionStorage = new ActionRegistry();

    protected CommunicationService service;

    /**
     * Outgoing ServerAction and ServerResponse objects shared with the write loop, which blocks on
     * take(). The initial capacity of 2 only sizes the backing array, since a
     * PriorityBlockingQueue grows as needed.
     */
    final PriorityBlockingQueue<Object> pendingQueue =
            new PriorityBlockingQueue<>(2, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    // Between two actions, a ReadValueAction sorts later; for example, a write
                    // compared with a read returns -1, so the write is taken first.
                    if (lhs instanceof ServerAction && rhs instanceof ServerAction) {
                        // read value actions go after other actions
                        if (lhs instanceof ReadValueAction) {
                            return 1;
                        }
                        if (rhs instanceof ReadValueAction) {
                            return -1;
                        }

                        // Actions of equal rank go by ascending id, compared directly rather than
                        // by subtraction so large ids cannot overflow.
                        int id1 = ((ServerAction) lhs).getId();
                        int id2 = ((ServerAction) rhs).getId();
                        return id1 < id2 ? -1 : id1 == id2 ? 0 : 1;
                    }

                    // ServerResponses go after actions
                    if (lhs instanceof ServerResponse) {
                        return 1;
                    }

                    // Any other left-hand object, such as an action compared with a response,
                    // sorts first, so responses wait behind queued actions.
                    return -1;
                }
            });

    /**
     * Latest queued ReadValueAction per FastActionKey, letting sendAction pull an older duplicate
     * out of pendingQueue before adding the new one.
     */
    private final ConcurrentHashMap<FastActionKey, ReadValueAction> readValueActions =
            new ConcurrentHashMap<>();

    /**
     * Checks each incoming non-response command and length with isValidValue before any body is
     * read; a rejected pair makes processIncoming close the connection.
     */
    private final PinValueValidator messageBuffer =
            new PinValueValidator(28672);

    private ExecutorService executor;
    BleWriteLoop writer;

    ResponseListener listener;

    /**
     * -1 until the first connect; reset does not change it.
     */
    protected int projectId = -1;
    /**
     * Address of the board currently set up; connect compares against it to tell a repeat connect
     * to the same board from a switch to another.
     */
    private String deviceAddress;
    /**
     * Holds at most the one current project, because connect clears it before adding and reset
     * clears it; returned by getProjects.
     */
    private Set<Project> projects = Collections.synchronizedSet(new LinkedHashSet<Project>());

    protected Project project;
    protected int targetIndex;

    protected com.zenbefen.android.util.MainThreadPoster handler;
    private WriteThrottler writeFrequencyController;

    /**
     * The listener is read from the service once here, and sendResponse and processIncoming use
     * this stored reference.
     */
    BaseBleTransport(int id, CommunicationService service) {
        super(id);
        this.service = service;
        this.listener = service.getTransportListener();

        this.handler = new com.zenbefen.android.util.MainThreadPoster();
        this.writeFrequencyController = new WriteThrottler(this, handler);
    }

    /**
     * Null when no project is set; otherwise the project's BLE token, used both for the outgoing
     * login and to check a login sent by the board.
     */
    private String getDeviceToken() {
        if (project == null) {
            return null;
        }
        return project.getDeviceToken(ConnectionType.BLE);
    }

    /**
     * Uses the current projectId field, which still holds the last project's id after reset.
     */
    ServerResponse createResponse(short responseCode) {
        return createResponse(responseCode, projectId);
    }

    private ServerResponse createResponse(short responseCode, int projectId) {
        ServerResponse response = new ServerResponse(ServerResponse.ACTION_BLUETOOTH, responseCode);
        response.setProjectId(projectId);
        return response;
    }

    /**
     * Connects to the board with the given Bluetooth address.
     *
     * @param project project
     * @param address the Bluetooth address of the board
     */
    public void connect(Project project, String address, int targetIndex) {
        // Each early exit reports with the id of the project passed in, because this.project may
        // not be set yet.
        if (ContextCompat.checkSelfPermission(service, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            sendResponse(createResponse(ServerResponse.BLUETOOTH_NOT_ALLOWED, project.getId()));
            return;
        }

        if (address == null) {
            sendResponse(createResponse(ServerResponse.BLUETOOTH_NOT_PAIRED, project.getId()));
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            sendResponse(createResponse(ServerResponse.DEVICE_WENT_OFFLINE, project.getId()));
            return;
        }

        // address is non-null here, so this matches only when the same board is already set up;
        // then only the project and target index are swapped and no new connection is made.
        if (TextUtils.equals(deviceAddress, address)) {
            //the same device
            this.project = project;
            this.projectId = project.getId();
            this.targetIndex = targetIndex;

            projects.clear();
            projects.add(project);
            return;
        } else if (this.project != null) {
            reset();
        }

        this.project = project;
        this.projectId = project.getId();
        this.targetIndex = targetIndex;

        projects.clear();
        projects.add(project);
        this.deviceAddress = address;

        // The wake lock stays held until reset finds no active project in the application.
        service.acquireWakeLock();
        writeFrequencyController.clear();

        connectDevice(project, address);
    }

    protected abstract void connectDevice(Project project, String address);

    @Override
    public void reset() {
        closeConnection(true);
        // Keeps the wake lock while another project in the application is still active.
        if (!service.application.hasActiveProject()) {
            service.releaseWakeLock();
        }
        writeFrequencyController.clear();
        connected = false;
        running = false;
        loggedIn = false;

        project = null;
        projects.clear();
        deviceAddress = null;

        stopExecutor();
        handler.removeCallbacks(devicesSyncTask);
        handler.removeCallbacks(loginTask);
    }

    /**
     * Closes the board connection.
     */
    protected abstract void closeConnection(boolean disconnect);

    protected abstract void writeBytes(byte[] data);

    /**
     * Posted getLoginTimeout() ms after the session starts and removed by onLoginResult. If it
     * still runs without a login result, the session is reset; if loggedIn is set, it requests the
     * device list instead.
     */
    private final Runnable devicesSyncTask = new Runnable() {
        @Override
        public void run() {
            if (loggedIn) {
                service.sendAction(new GetDevicesAction(projectId));
            } else {
                reset();
            }
        }
    };

    /**
     * Posted getWriteInterval() ms after the session starts; queues a login carrying the project's
     * BLE token, or resets when the token is null or empty.
     */
    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            String token = getDeviceToken();
            if (TextUtils.isEmpty(token)) {
                reset();
                return;
            }
            BluetoothLoginAction authAction = new BluetoothLoginAction(token);
            pendingQueue.add(authAction);
        }
    };

    /**
     * No-op without a project; the request goes through the service, not this transport's queue.
     */
    void requestDevices() {
        if (project == null) {
            return;
        }
        service.sendAction(new GetDevicesAction(projectId));
    }

    /**
     * Empties all three outgoing stores; BeanBleTransport calls it from closeConnection.
     */
    void clearPending() {
        writeFrequencyController.clear();
        readValueActions.clear();
        pendingQueue.clear();
    }

    /**
     * @return true while the Bluetooth link is up
     */
    public boolean isBluetoothConnected() {
        return connected;
    }

    public abstract BluetoothDevice getBluetoothDevice();

    @Override
    protected boolean isConnected() {
        return false;
    }

    @Override
    protected Collection<Project> getProjects() {
        return projects;
    }

    @Override
    protected void dispatchAction(ServerAction action) {
        // Queues directly, without the project check, throttling or duplicate-read handling that
        // sendAction applies.
        pendingQueue.offer(action);
    }

    @Override
    public boolean sendAction(ServerAction action) {
        // Nothing is accepted before connect has set a project; false tells the caller this
        // transport did not take the action.
        if (project == null) {
            return false;
        }

        ZenbefenApplication application = (ZenbefenApplication) service.getApplication();
        switch (action.getActionId()) {
            // HARDWARE actions are either writes or reads, as canSend allows. A write may be
            // absorbed by the throttler, and a read replaces any queued read with the same key.
            case Action.HARDWARE: {
                if (action instanceof WriteValueAction) {
                    WriteValueAction writeValueAction = (WriteValueAction) action;
                    // Looks up the project named in the action, which shadows the field and may
                    // differ from the connected project.
                    Project project = service.application.getProject(writeValueAction.getProjectId());
                    if (project != null) {
                        Widget widget = project.getWidget(writeValueAction.getWidgetId());
                        if (widget instanceof WriteFrequencyWidget) {
                            WriteFrequencyWidget fwidget = (WriteFrequencyWidget) widget;
                            // A true result means the throttler took over this write, so it is not
                            // queued now.
                            if (writeFrequencyController.throttleWrite(writeValueAction, fwidget)) {
                                return true;
                            }
                        }
                    }
                    pendingQueue.add(action);
                    return true;
                }
                // Any HARDWARE action that is not a write is treated as a read here, since canSend
                // admits only those two kinds.
                ReadValueAction readValueAction = (ReadValueAction) action;
                FastActionKey key = new FastActionKey(readValueAction);
                // For example, two reads with the same key queued in turn leave only the second in
                // pendingQueue, because the first is removed before the second is added.
                ReadValueAction toReplace = readValueActions.get(key);
                if (toReplace != null) {
                    pendingQueue.remove(toReplace);
                }
                readValueActions.put(key, readValueAction);
                pendingQueue.add(action);
                return true;
            }
            // Activation changes are handled locally: the project flag is set and widgets are
            // refreshed, and nothing is written to the board.
            case Action.ACTIVATE_PROJECT:
                project.setActive(true);
                application.communicator.refreshAllWidgets(application.getApplicationContext(), project);
                return true;
            case Action.DEACTIVATE_PROJECT:
                project.setActive(false);
                application.communicator.refreshAllWidgetsWithFlag(application.getApplicationContext(), project, true);
                return true;
        }

        // Any other action id is refused.
        return false;
    }

    @Override
    public ServerAction findAction(byte actionId, int messageId) {
        // Removing on lookup means each sent action can be claimed by only one reply.
        return actionStorage.remove(actionId, messageId);
    }

    @Override
    public ServerAction findActionById(int actionId) {
        return actionStorage.removeById(actionId);
    }

    @Override
    public boolean canSend(ServerAction action) {
        // Whitelist of action kinds this transport takes; for HARDWARE only writes and reads pass,
        // which the cast in sendAction relies on.
        switch (action.getActionId()) {
            case Action.HARDWARE_INFO:
            case Action.PING:
            case Action.ACTIVATE_PROJECT:
            case Action.DEACTIVATE_PROJECT: {
                return true;
            }
            case Action.HARDWARE: {
                return action instanceof WriteValueAction || action instanceof ReadValueAction;
            }
            default: {
                return false;
            }
        }
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    protected void sendResponse(ServerResponse response) {
        // Responses are dropped when the service supplied no listener.
        if (listener == null) {
            return;
        }
        listener.onResponse(getId(), response);
    }

    /**
     * Called by the subclass once its link is up. One thread runs the write loop, which is also
     * kept in writer so stopExecutor can stop it, and the other runs the project poller. With the
     * base values, the login is queued at 1000 ms and the timeout check runs at 10000 ms.
     */
    protected void startSession() {
        connected = true;
        running = true;
        executor = Executors.newFixedThreadPool(2);
        executor.execute(writer = createWriter());
        executor.execute(new BleProjectFilter(this));

        handler.postDelayed(loginTask, getWriteInterval());
        handler.postDelayed(devicesSyncTask, getLoginTimeout());
    }

    /**
     * The writer's own flag is cleared first because it may be spinning rather than blocked. The
     * executor then gets 500 ms to finish, and 500 ms more after shutdownNow interrupts a writer
     * blocked in take(), so reset can block for about a second.
     */
    private void stopExecutor() {
        if (executor == null) {
            return;
        }
        if (writer != null) {
            writer.stop();
        }
        executor.shutdown();
        try {
            if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
                executor.awaitTermination(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the caller's interrupt status after forcing the shutdown.
            Thread.currentThread().interrupt();
        }
    }

    protected abstract BleWriteLoop createWriter();

    /**
     * Delay before the login is queued; subclasses may override it.
     */
    protected int getWriteInterval() {
        return 1000;
    }

    /**
     * Delay after which a session with no login result is reset.
     */
    protected int getLoginTimeout() {
        return 10000;
    }

    /**
     * loggedIn is set even on failure, so the timeout task is cancelled. A failure then resets,
     * which clears loggedIn again, while success requests the device list and reports OK with the
     * board address.
     */
    private void onLoginResult(short code) {
        LOG.debug("onLogined: code={}", code);
        loggedIn = true;
        handler.removeCallbacks(devicesSyncTask);

        if (code != 200) {
            sendResponse(new ClientResponse(ServerResponse.BLUETOOTH_LOGIN_FAILED, deviceAddress));
            reset();
        } else {
            requestDevices();
            sendResponse(new ClientResponse(ServerResponse.OK, deviceAddress));
        }
    }

    /**
     * Parses one frame from the start of buff: a command byte, then a message id and a length read
     * with ByteBufferIntWriter. It returns a new buffer with the bytes after the frame when the
     * frame was handled, the same buff, with its position past the header, when the body has not
     * fully arrived, or an empty buffer when the frame is rejected.
     */
    ByteBuffer processIncoming(ByteBuffer buff) throws IOException {
        byte command = buff.get();
        int messageId = ByteBufferIntWriter.readInt(buff);
        int length = ByteBufferIntWriter.readInt(buff);

        boolean processed = true;
        // A response's message id is first tried against a pending login, and a match removes that
        // login from actionStorage.
        if (command == Action.RESPONSE) {
            // a response; for a response the length field holds the status code
            if (actionStorage.remove(Action.LOGIN,
                    messageId) instanceof BluetoothLoginAction) {
                onLoginResult((short) length);
            } else {
                // Other responses go to the listener with the status code narrowed to a short.
                listener.onResponse(getId(), new Response(messageId, (short) length));
            }
        } else {
            // A rejected command and length pair closes the connection without a full disconnect
            // and drops everything buffered.
            if (!messageBuffer.isValidValue(command, length)) {
                closeConnection(false);
                return ByteBuffer.allocate(0);
            } else if (length <= (buff.limit() - buff.position())) {
                byte[] data = new byte[length];
                buff.get(data);

                switch (command) {
                    case Action.LOGIN: {
                        // login from the board: the body must match the device token
                        String token = getDeviceToken();
                        // The body is decoded with the platform default charset; a null token
                        // never matches.
                        boolean fromZenbefen = new String(data).equals(token);
                        // Code 3 is not 200, so onLoginResult reports a login failure and resets.
                        short responseCode = fromZenbefen ? ServerResponse.OK : 3;
                        onLoginResult(responseCode);
                        ServerResponse response = new ServerResponse(messageId,
                                responseCode, (byte) 0);
                        pendingQueue.add(response);
                        break;
                    }
                    // Pings and hardware-info requests are acknowledged with OK through the queue,
                    // where the responses sort after any queued actions.
                    case Action.PING: {
                        ServerResponse response = new ServerResponse(messageId,
                                ServerResponse.OK, (byte) 0);
                        pendingQueue.add(response);
                        break;
                    }
                    case Action.HARDWARE_INFO: {
                        ServerResponse response = new ServerResponse(messageId,
                                ServerResponse.OK, (byte) 0);
                        pendingQueue.add(response);
                        break;
                    }
                    case Action.SYNC:
                    case Action.HARDWARE: {
                        // The body gets a target pair for the current project and target index,
                        // and is passed on only if verify accepts it; otherwise it is dropped.
                        String body = HardwareMessage.create(
                                new String[]{HardwareMessage.createTargetPair(projectId, targetIndex), new String(data)});
                        if (HardwareMessage.verify(body)) {
                            //noinspection unchecked
                            listener.onResponse(getId(), new MessageBase(command, messageId, body));
                        }
                        break;
                    }
                    case Action.SET_WIDGET_PROPERTY:
                    {
                        String body = HardwareMessage.create(new String[]{HardwareMessage.createTargetPair(projectId, targetIndex), new String(data)});
                        // Same wrapping as for hardware messages, but verify is called with the
                        // argument 4.
                        if (HardwareMessage.verify(body, 4)) {
                            listener.onResponse(getId(), new MessageBase(command, messageId, body));
                        }
                        break;
                    }
                    default: {
                        // Binary commands have their body passed through InflateUtils.inflate;
                        // every other command is passed on as text.
                        if (Action.isBinaryResponse(command)) {
                            listener.onResponse(getId(), new BinaryMessageBase(command, messageId, InflateUtils.inflate(data)));
                        } else {
                            listener.onResponse(getId(), new MessageBase(command, messageId, new String(data)));
                        }
                        break;
                    }
                }
            } else {
                processed = false;
            }
        }

        // Copies the unread bytes into a fresh buffer at position 0 so the caller can append the
        // next chunk; for example, a 30-byte chunk holding one 20-byte frame returns a 10-byte
        // buffer.
        if (processed) {
            byte[] remaining = new byte[buff.remaining()];
            buff.get(remaining);

            return ByteBuffer.wrap(remaining);
        } else {
            return buff;
        }
    }
}
