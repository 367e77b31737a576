package com.zenbefen.android.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and sockets without letting a failure escape; a null is ignored.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void close(Closeable closeable) {
        closeSilently(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        closeSilently(closeable);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            //ignore
        }
    }
}
