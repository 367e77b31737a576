// Stand-in for the LightBlue Bean SDK's Bean (the Bean SDK is not served), under the name the code imports.
// A Bean is a device: this one connects at once, keeps the serial messages the app sends it and reports the
// link state to the listener on the main thread.
// a(Context, c_2) connect; a(byte[]) send a serial message; c() disconnect; d() the Bluetooth device.
package com.punchthrough.bean.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final BluetoothDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<byte[]> sentMessages = new ArrayList<>();
    private c_2 listener;
    private boolean connected;

    public a_2(BluetoothDevice device) {
        this.device = device;
    }

    public void a(Context context, final c_2 listener) {
        this.listener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.a();
            }
        });
    }

    public void a(byte[] message) {
        if (!connected) {
            return;
        }
        sentMessages.add(message.clone());
    }

    public void c() {
        if (!connected) {
            return;
        }
        connected = false;
        final c_2 current = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                current.c();
            }
        });
    }

    public BluetoothDevice d() {
        return device;
    }
}
