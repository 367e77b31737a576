/*
 * Checks whether the barcode detector from the mobile vision library can run on this device.
 * createDetector builds a detector and attaches a multi-processor whose factory gives each barcode
 * a plain Tracker. It then reads isOperational and releases the detector before returning that
 * flag.
 */
package com.zenbefen.android.fragment.qrcode;

import android.content.Context;

import com.zenbefen.android.model.protocol.ServerResponse;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class QrBarcodeScanner extends ServerResponseHandler {

    /**
     * Returns only whether the detector is operational. Nothing built here outlives the call.
     */
    static boolean createDetector(Context context, boolean detectQR, boolean detectBarcode) {
        BarcodeDetector.Builder barcodeDetectorBuilder = new BarcodeDetector.Builder(context);
        // detectBarcode takes priority: with both flags true, ALL_FORMATS is used, and it already
        // covers QR codes. With both false, the builder keeps its default formats.
        if (detectBarcode) {
            barcodeDetectorBuilder.setBarcodeFormats(Barcode.ALL_FORMATS);
        } else if (detectQR) {
            barcodeDetectorBuilder.setBarcodeFormats(Barcode.QR_CODE);
        }

        MultiProcessor.Factory<Barcode> barcodeFactory = new MultiProcessor.Factory<Barcode>() {
            @Override
            public Tracker<Barcode> create(Barcode barcode) {
                return createTracker(barcode);
            }

            public Tracker<Barcode> createTracker(Barcode barcode) {
                return new Tracker<Barcode>();
            }
        };

        BarcodeDetector barcodeDetector = barcodeDetectorBuilder.build();
        Detector.Processor<Barcode> processor = new MultiProcessor.Builder<>(barcodeFactory)
                .build();
        barcodeDetector.setProcessor(processor);

        boolean operational = barcodeDetector.isOperational();
        // The detector is released as soon as the flag is read.
        barcodeDetector.release();
        return operational;
    }

    @Override
    public void onServerResponse(ServerResponse serverResponse) {

    }

    @Override
    public void onOnlineChanged(boolean online) {

    }
}
