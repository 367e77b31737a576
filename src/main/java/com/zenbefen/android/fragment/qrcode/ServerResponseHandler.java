package com.zenbefen.android.fragment.qrcode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;

/**
 * The camera scanner screen: a camera preview with a message line over it. It checks that the
 * barcode detector can run (reporting onCameraFailed when it cannot) and passes on the service's
 * connection changes as onOnlineChanged.
 */
public abstract class ServerResponseHandler extends QrScanFragment {

    private TextView messageView;

    private final Runnable hideMessageTask = new Runnable() {
        @Override
        public void run() {
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResources.fr_google_qr_scanner, container, false);
        messageView = (TextView) view.findViewById(AppResources.IdResources.message);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!QrBarcodeScanner.createDetector(getContext(), qrCodeEnabled, barCodeEnabled)) {
            onCameraFailed();
        } else {
            setCameraAutoFocus(autoFocus);
        }
    }

    @Override
    public void onDestroyView() {
        if (messageView != null) {
            messageView.removeCallbacks(hideMessageTask);
        }
        messageView = null;
        super.onDestroyView();
    }

    /**
     * The preview focuses by itself; the choice is kept in {@link #autoFocus} for the next start.
     */
    @Override
    protected void setCameraAutoFocus(boolean on) {
        autoFocus = on;
    }

    /**
     * Shows a message over the scan area, for {@code duration} ms, or until the next message when
     * the duration is 0.
     */
    @Override
    protected void onScanAreaSized(int messageRes, int duration) {
        if (messageView == null) {
            return;
        }
        messageView.removeCallbacks(hideMessageTask);
        messageView.setText(messageRes);
        messageView.setVisibility(View.VISIBLE);
        if (duration > 0) {
            messageView.postDelayed(hideMessageTask, duration);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        onOnlineChanged(connected);
    }

    public abstract void onOnlineChanged(boolean online);
}
