package com.zenbefen.android.widget.pin;

/**
 * Told when the user taps a pin button to choose the pin for that index.
 */
public interface OnPinRequestedListener {

    void onPinRequested(int index);
}
