// Stand-in for the Play Services vision Barcode (the vision library is not served).
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int ALL_FORMATS = 0;

    public static final int QR_CODE = 256;
}
