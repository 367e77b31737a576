package com.zenbefen.android.model.widget;

/**
 * Control whose writes are throttled to at most one per frequency milliseconds.
 */
public interface WriteFrequencyWidget {

    int getFrequency();

    void setFrequency(int frequency);
}
