package com.zenbefen.android.widget.qr;

/**
 * Receives what the camera scanner reads.
 */
public interface QrScanListener {

    void onQrCodeScanned(String value);

    void onCameraFailed();
}
