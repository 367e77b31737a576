// Stand-in for the Play Services vision BarcodeDetector (the vision library is not served): a detector that
// holds the formats it was built for.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    public static class Builder {

        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
