/*
 * Decompresses a zlib-wrapped byte array fully into memory and returns the result.
 */
package com.zenbefen.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public final class InflateUtils {

    public static byte[] inflate(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[4096];
            int length;
            // InflaterInputStream reports -1 at the end. Malformed input raises a ZipException,
            // which is an IOException, and try-with-resources still closes the stream.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }

        return out.toByteArray();
    }

}
