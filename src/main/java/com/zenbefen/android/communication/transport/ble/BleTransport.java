/*
 * Connects to a plain BLE board through GATT, turns the board's notifications into frames, and
 * sends outgoing frames as characteristic writes. connectDevice opens the link. The GATT callback
 * then discovers services, looks up the serial RX and TX characteristics, subscribes to TX and
 * starts the session. On disconnect it tells listeners whether the link was lost or never came up.
 * Incoming bytes collect in pendingBuffer until whole frames can be parsed, while writeBytes,
 * called from the write loop's thread, waits on writeLock until onCharacteristicWrite confirms the
 * previous write. Registered listeners get every connection event and characteristic callback.
 */
package com.zenbefen.android.communication.transport.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.bluetooth.ble.ListenableBleTransport;
import com.zenbefen.android.communication.transport.bluetooth.ble.listener.BleTransportListener;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Transport for plain BLE boards. The board offers a serial service (the widespread "UART over
 * BLE" layout): the app writes frames to its RX characteristic and gets the board's frames as
 * notifications of its TX characteristic. Frames use the 5-byte header.
 */
public class BleTransport extends BaseBleTransport implements ListenableBleTransport {

    /**
     * The service and both characteristics must all be present, or onServicesDiscovered treats the
     * board as an unknown device.
     */
    private static final UUID SERIAL_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID SERIAL_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID SERIAL_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The descriptor written with ENABLE_NOTIFICATION_VALUE so the board actually sends TX
     * notifications; the local notification flag alone only lets the app receive them.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Copy-on-write, so each loop iterates a snapshot and a listener may add or remove itself
     * during a callback without a ConcurrentModificationException.
     */
    private final List<BleTransportListener> listeners = new CopyOnWriteArrayList<>();
    private final Object writeLock = new Object();

    /**
     * Null until connectDevice and again after closeConnection; writeBytes reads it on another
     * thread and copies it to a local first.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rxCharacteristic;
    /**
     * True from a started write until onCharacteristicWrite; read and changed only under
     * writeLock.
     */
    private boolean writeInProgress;
    /**
     * Unparsed bytes left from earlier notifications; emptied on disconnect, on service discovery
     * and on close so a new session never starts with stale bytes.
     */
    private ByteBuffer pendingBuffer = ByteBuffer.allocate(0);

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A link that comes up with an error status goes no further; only a successful connect
            // leads to service discovery.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The base class's connected flag tells a lost session, which also refreshes the
                // device list, from a connect that never completed.
                if (connected) {
                    requestDevices();
                    notifyConnectionEvent(BleTransportListener.STATE_CONNECTION_LOST);
                } else {
                    notifyConnectionEvent(BleTransportListener.STATE_CONNECT_FAILED);
                }
                connected = false;
                pendingBuffer = ByteBuffer.allocate(0);
                sendResponse(new ServerResponse(ServerResponse.ACTION_BLUETOOTH, ServerResponse.BLUETOOTH_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERIAL_SERVICE);
            // Any missing piece counts as an unknown device: listeners hear a failed connect, the
            // app gets BLUETOOTH_UNKNOWN_DEVICE, and the link is dropped.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null
                    || service.getCharacteristic(SERIAL_RX) == null || service.getCharacteristic(SERIAL_TX) == null) {
                notifyConnectionEvent(BleTransportListener.STATE_CONNECT_FAILED);
                sendResponse(createResponse(ServerResponse.BLUETOOTH_UNKNOWN_DEVICE));
                gatt.disconnect();
                return;
            }

            rxCharacteristic = service.getCharacteristic(SERIAL_RX);
            BluetoothGattCharacteristic tx = service.getCharacteristic(SERIAL_TX);
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor config = tx.getDescriptor(CLIENT_CONFIG);
            // Without this descriptor only the local notification flag is set.
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }

            // Bytes from before discovery are dropped so the session's first frame starts at a
            // clean buffer.
            pendingBuffer = ByteBuffer.allocate(0);
            startSession();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only TX notifications feed the frame parser, but listeners hear about every changed
            // characteristic.
            if (SERIAL_TX.equals(characteristic.getUuid())) {
                onDataReceived(characteristic.getValue());
            }
            for (BleTransportListener listener : listeners) {
                listener.onCharacteristicChanged(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Cleared whatever the status, so a failed write does not hold writeBytes for its full
            // timeout.
            synchronized (writeLock) {
                writeInProgress = false;
                writeLock.notifyAll();
            }
            for (BleTransportListener listener : listeners) {
                listener.onCharacteristicWrite(characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BleTransportListener listener : listeners) {
                listener.onCharacteristicRead(characteristic);
            }
        }
    };

    public BleTransport(int id, CommunicationService service) {
        super(id, service);
    }

    @Override
    public void addListener(BleTransportListener listener) {
        // A listener already present is not added again, so it never gets one event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(BleTransportListener listener) {
        listeners.remove(listener);
    }

    private void notifyConnectionEvent(int state) {
        for (BleTransportListener listener : listeners) {
            listener.onConnectionEvent(state);
        }
    }

    /**
     * Frames may be split over several notifications and one notification may hold several
     * frames; the rest of an incomplete frame is kept for the next notification.
     */
    private void onDataReceived(byte[] data) {
        // For example, 3 leftover bytes and a 4-byte notification give a 7-byte buffer, enough for
        // a 5-byte header. The loop then parses frames until fewer than 5 bytes remain or
        // processIncoming returns the same buffer for a frame whose body has not fully arrived.
        byte[] pendingData = pendingBuffer.array();
        ByteBuffer buff = ByteBuffer.allocate(pendingData.length + data.length);
        buff.put(pendingData).put(data);
        buff.position(0);
        try {
            while (buff.limit() >= 5) {
                ByteBuffer rest = processIncoming(buff);
                if (rest == buff) {
                    // incomplete body: keep the whole frame
                    break;
                }
                buff = rest;
            }
        } catch (IOException e) {
            // A bad frame drops every buffered byte, including any after it, so parsing restarts
            // with the next notification.
            LOG.error("BLE frame", e);
            buff = ByteBuffer.allocate(0);
        }
        pendingBuffer = buff;
    }

    /**
     * 3001 is reported as soon as connecting starts.
     */
    @Override
    protected void connectDevice(Project project, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        notifyConnectionEvent(BleTransportListener.STATE_CONNECTING);
        sendResponse(createResponse(ServerResponse.BLUETOOTH_CONNECTING));
        gatt = device.connectGatt(service, false, gattCallback);
        // connectGatt can return null; then only listeners hear of the failure, after the app
        // already got the connecting response.
        if (gatt == null) {
            notifyConnectionEvent(BleTransportListener.STATE_CONNECT_FAILED);
        }
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        // Null while no link is open.
        return gatt != null ? gatt.getDevice() : null;
    }

    /**
     * With disconnect false only the buffered data is dropped and the link stays up.
     */
    @Override
    protected void closeConnection(boolean disconnect) {
        clearPending();
        pendingBuffer = ByteBuffer.allocate(0);
        if (disconnect && gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
            rxCharacteristic = null;
        }
    }

    /**
     * Called on the write loop's thread; waits up to one second for the previous write to be
     * confirmed, since a board takes one write at a time.
     */
    @Override
    protected void writeBytes(byte[] data) {
        // The locals keep a concurrent closeConnection, which nulls these fields, from changing
        // them mid-write; with no link the chunk is dropped.
        BluetoothGatt currentGatt = gatt;
        BluetoothGattCharacteristic rx = rxCharacteristic;
        if (currentGatt == null || rx == null) {
            return;
        }
        synchronized (writeLock) {
            long deadline = System.currentTimeMillis() + 1000;
            // Waits in 50 ms steps; once the 1000 ms deadline passes, the write goes ahead even if
            // the last one was never confirmed.
            while (writeInProgress && System.currentTimeMillis() < deadline) {
                try {
                    writeLock.wait(50);
                } catch (InterruptedException e) {
                    // An interrupt drops this chunk without writing it.
                    return;
                }
            }
            rx.setValue(data);
            // False when the stack refuses to start the write, so the next call does not wait.
            writeInProgress = currentGatt.writeCharacteristic(rx);
        }
    }

    /**
     * One write per 20-byte chunk, the payload of a default BLE packet.
     */
    @Override
    protected BleWriteLoop createWriter() {
        // The first 20 is the gap in milliseconds between writes, as BeanWriteLoop passes 50 for
        // its interval.
        return new BleWriteLoop(this, 20, 20);
    }
}
