/*
 * Runs classic discovery and reports devices to one listener. startScan reports the paired devices
 * at once, then starts discovery. Devices found later, and the end of discovery, come through the
 * broadcast receiver, which only hears them between register and unregister. A device that is both
 * paired and in range can be reported twice.
 */
package com.zenbefen.android.communication.transport.bluetooth.classic.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Classic Bluetooth discovery. Lists the paired devices first, then the ones discovery finds. The
 * results arrive as broadcasts, so the scanner must be registered with a context while it scans.
 */
public class BluetoothScanner {

    public interface ScanListener {
        void onScanStarted();

        void onDeviceFound(BluetoothDevice device, String name, short rssi);

        void onScanFinished();
    }

    private final ScanListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                listener.onDeviceFound(device, name != null ? name : device.getName(), rssi);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onScanFinished();
            }
        }
    };

    public BluetoothScanner(ScanListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // call must follow a register.
        context.unregisterReceiver(receiver);
    }

    /**
     * Without an enabled adapter the scan finishes at once with nothing found.
     */
    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        listener.onScanStarted();
        if (adapter == null || !adapter.isEnabled()) {
            listener.onScanFinished();
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // Paired devices are listed without a signal reading, hence Short.MIN_VALUE, the same
            // marker the receiver uses when a found broadcast carries none.
            listener.onDeviceFound(device, device.getName(), Short.MIN_VALUE);
        }
        // When discovery cannot begin, the scan ends here rather than waiting for a finished
        // broadcast.
        if (!adapter.startDiscovery()) {
            listener.onScanFinished();
        }
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only a running discovery is cancelled; the listener hears the end through the
        // discovery-finished broadcast, if the receiver is still registered.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
