/*
 * Runs one timed BLE scan. startScan starts the platform scanner, tells the listener, and
 * schedules finishTask to stop the scan and report it finished after SCAN_PERIOD. Scan callbacks
 * are posted through MainThreadPoster, so they run on the main thread. The scanning flag blocks
 * results that arrive after a stop. A scan failure cancels the pending finish, so the listener
 * hears only the error.
 */
package com.zenbefen.android.communication.transport.bluetooth.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import com.zenbefen.android.communication.transport.bluetooth.type.TransportType;
import com.zenbefen.android.util.MainThreadPoster;

/**
 * Scans for BLE boards for a fixed time and reports each device it sees, with the name it
 * advertises. The listener is called on the main thread.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner {

    public interface ScanListener {
        void onScanStarted();

        void onDeviceFound(BluetoothDevice device, String name);

        void onScanFinished();

        /**
         * @param errorCode a ScanCallback.SCAN_FAILED_ code, or -1 when Bluetooth is off or
         *                  missing
         */
        void onScanError(int errorCode);
    }

    /**
     * Ten seconds, in milliseconds, before finishTask ends the scan.
     */
    private static final long SCAN_PERIOD = 10000;

    private final MainThreadPoster handler = new MainThreadPoster();
    /**
     * Set by startScan; the callbacks and finishTask use it without a null check, so they rely on
     * a scan having been started.
     */
    private ScanListener listener;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // The scanning check below drops results posted after a stop.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanning) {
                        // Prefers the name in the advertisement and falls back to the device's own
                        // name, which can still be null.
                        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                        listener.onDeviceFound(result.getDevice(), name != null ? name : result.getDevice().getName());
                    }
                }
            });
        }

        @Override
        public void onScanFailed(final int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    // Cancels the timed finish so a failed scan never also reports onScanFinished.
                    handler.removeCallbacks(finishTask);
                    listener.onScanError(errorCode);
                }
            });
        }
    };

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
            listener.onScanFinished();
        }
    };

    /**
     * @param transportType the kind of board looked for; every kind advertises as a plain BLE
     *                      device, so all devices in range are listed
     */
    public BleScanner(Context context, TransportType transportType) {
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScan(ScanListener listener) {
        this.listener = listener;
        BluetoothLeScanner scanner = getScanner();
        // With Bluetooth off or absent, the error comes at once and scanning stays false.
        if (scanner == null) {
            listener.onScanError(-1);
            return;
        }
        scanning = true;
        scanner.startScan(scanCallback);
        listener.onScanStarted();
        handler.postDelayed(finishTask, SCAN_PERIOD);
    }

    public void stopScan() {
        // A manual stop also cancels the timer, so onScanFinished comes only from the timed end.
        handler.removeCallbacks(finishTask);
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }
}
