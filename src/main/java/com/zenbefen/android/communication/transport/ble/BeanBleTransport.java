/*
 * Binds the shared BLE transport to an SDK connection object. connectDevice opens it only for
 * projects with a device whose board type starts with a fixed prefix, and the callback object
 * starts the session, reports disconnection and feeds received bytes into processIncoming.
 * Received chunks are joined with any leftover partial frame before parsing, so a frame split
 * across chunks is rebuilt. Bytes from the write loop go straight to the connection through
 * writeBytes.
 */
package com.zenbefen.android.communication.transport.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.punchthrough.bean.sdk.a.j;
import com.punchthrough.bean.sdk.a.o;

import java.io.IOException;
import java.nio.ByteBuffer;

public class BeanBleTransport extends BaseBleTransport {

    /**
     * One callback object serves every connection this transport opens; its pendingBuffer holds
     * the bytes not yet consumed as a whole frame.
     */
    private final com.punchthrough.bean.sdk.c_2 beanCallback = new com.punchthrough.bean.sdk.c_2() {
        private ByteBuffer pendingBuffer = ByteBuffer.allocate(0);

        @Override
        public void a() {
            // Each session starts with no leftover bytes; only this callback calls startSession.
            this.pendingBuffer = ByteBuffer.allocate(0);
            startSession();
        }

        @Override
        public void b() {
            // If the link was marked up, the device list is refreshed before connected is cleared.
            if (connected) {
                requestDevices();
            }
            connected = false;
            sendResponse(new ServerResponse(ServerResponse.ACTION_BLUETOOTH, ServerResponse.BLUETOOTH_DISCONNECTED));
        }

        @Override
        public void c() {
            if (connected) {
                requestDevices();
            }
            connected = false;
            // Unlike b(), this also discards the leftover bytes.
            this.pendingBuffer = ByteBuffer.allocate(0);
            sendResponse(new ServerResponse(ServerResponse.ACTION_BLUETOOTH, ServerResponse.BLUETOOTH_DISCONNECTED));
        }

        @Override
        public void a(int rssi) {
        }

        @Override
        public void a(byte[] data) {
            // array() returns the whole backing array regardless of position, so a buffer that
            // processIncoming returned unfinished is reused from its start. For example, 3
            // leftover bytes plus a 17-byte chunk give a 20-byte buffer that is parsed from
            // position 0.
            byte[] pendingData = this.pendingBuffer.array();
            ByteBuffer buff;
            if (pendingData.length == 0) {
                buff = ByteBuffer.wrap(data);
            } else {
                buff = ByteBuffer.allocate(pendingData.length + data.length);
                buff.put(pendingData).put(data);
            }
            buff.position(0);
            // Fewer than 5 bytes are kept without parsing.
            if (buff.limit() >= 5) {
                try {
                    // Whatever processIncoming leaves unconsumed becomes the new leftover.
                    this.pendingBuffer = processIncoming(buff);
                } catch (IOException e) {
                    // A parse error drops all buffered bytes.
                    this.pendingBuffer = ByteBuffer.allocate(0);
                }
            } else {
                this.pendingBuffer = buff;
            }
        }

        @Override
        public void a(j device) {
        }

        @Override
        public void a(o token, byte[] data) {
        }
    };

    public BeanBleTransport(int id, CommunicationService service) {
        super(id, service);
    }

    /**
     * True if any device's board type starts with the prefix; a null board type never matches.
     */
    public static boolean hasBeanDevice(Project project) {
        for (Device device : project.getDevices()) {
            String boardTypeStr = device.getBoardType();
            if (boardTypeStr != null && boardTypeStr.startsWith("LightBlue Bean")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same prefix check, limited to devices with the given id.
     */
    public static boolean hasBeanDeviceWithId(Project project, int deviceId) {
        for (Device device : project.getDevices()) {
            String boardTypeStr = device.getBoardType();
            if (device.getId() == deviceId) {
                if (boardTypeStr != null && boardTypeStr.startsWith("LightBlue Bean")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null until connectDevice runs, and again after closeConnection(true).
     */
    private com.punchthrough.bean.sdk.a_2 beanConnection;

    @Override
    protected void connectDevice(Project project, String address) {
        // Reports an unknown device and returns without opening any connection.
        if (!hasBeanDevice(project)) {
            sendResponse(createResponse(ServerResponse.BLUETOOTH_UNKNOWN_DEVICE));
            return;
        }

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.beanConnection = new com.punchthrough.bean.sdk.a_2(device);
        this.beanConnection.a(service.getBaseContext(), beanCallback);

        // Connecting is reported at once; the session itself starts later, from the callback's
        // a().
        sendResponse(createResponse(ServerResponse.BLUETOOTH_CONNECTING));
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return beanConnection != null ? beanConnection.d() : null;
    }

    @Override
    protected void closeConnection(boolean disconnect) {
        // A NullPointerException from c() is ignored so the queues are still cleared.
        if (this.beanConnection != null) {
            try {
                this.beanConnection.c();
            } catch (NullPointerException e) {
            }
        }
        clearPending();
        // Without disconnect, the same connection object keeps its reference and is given the
        // callback again.
        if (disconnect) {
            this.beanConnection = null;
        } else if (this.beanConnection != null) {
            this.beanConnection.a(service.getBaseContext(), beanCallback);
        }
    }

    @Override
    protected void writeBytes(byte[] data) {
        // Writes that arrive after closeConnection(true) are dropped.
        if (this.beanConnection == null) {
            return;
        }
        this.beanConnection.a(data);
    }

    @Override
    protected BleWriteLoop createWriter() {
        return new BeanWriteLoop(this);
    }

    @Override
    protected int getWriteInterval() {
        return 1000;
    }

    @Override
    protected int getLoginTimeout() {
        // Longer than the base 10000 ms, giving this board more time to log in.
        return 15000;
    }
}
