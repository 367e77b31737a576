package com.zenbefen.android.fragment.qrcode;

/**
 * Takes a value read from a QR code. Returns true when it handled the value, which stops the
 * remaining handlers from seeing it.
 */
public interface LinkHandler {

    boolean handleUrl(String url);
}
