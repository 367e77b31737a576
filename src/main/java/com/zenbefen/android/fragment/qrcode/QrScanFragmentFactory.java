package com.zenbefen.android.fragment.qrcode;

import android.app.Activity;

/**
 * Creates the QR scanner fragment the screens show.
 */
public final class QrScanFragmentFactory {

    private QrScanFragmentFactory() {
    }

    public static QrScanFragment createFragment(Activity activity) {
        return new QrBarcodeScanner();
    }
}
