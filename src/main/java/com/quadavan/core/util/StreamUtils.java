/*
 * Copies streams through an 8 KB buffer; readStream builds on copy to collect a whole stream in
 * memory and decode it, logging and returning null on an I/O failure.
 */
package com.quadavan.core.util;

import com.quadavan.core.log.CoreLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** Reads the whole stream as UTF-8 and closes it. Returns null when reading fails. */
    public static String readStream(InputStream stream) {
        // try-with-resources closes the caller's stream even when copying fails.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            CoreLogger.error("readStream failed", e);
            return null;
        }
    }

    /** Writes the rest of in to out; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Stops only at end of stream (-1); a read that returns 0 simply loops again.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
