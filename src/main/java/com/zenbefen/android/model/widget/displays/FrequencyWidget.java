package com.zenbefen.android.model.widget.displays;

/**
 * Display that reads its pin every frequency milliseconds (0 means push only). lastRequestTS is
 * when the last read was sent.
 */
public interface FrequencyWidget {

    int getFrequency();

    void setFrequency(int frequency);

    long getLastRequestTS();

    void setLastRequestTS(long lastRequestTS);
}
