package com.zenbefen.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts runnables to the main thread (or to the given looper), whichever thread creates it.
 */
public class MainThreadPoster extends Handler {

    public MainThreadPoster() {
        super(Looper.getMainLooper());
    }

    public MainThreadPoster(Looper looper) {
        super(looper);
    }
}
