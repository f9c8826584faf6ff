package com.zalvidor.wave512.thinclient.sdk.network.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class IOUtils {

    private IOUtils() {
    }

    /** Closes the closeable, if there is one, ignoring any IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    /**
     * Reads the rest of the stream as UTF-8 text. A stream that supports mark/reset is reset afterwards, so that
     * it can still be read (a body is logged before it is parsed).
     */
    public static String streamToString(InputStream inputStream) throws IOException {
        if (!inputStream.markSupported()) {
            return new String(streamToBytes(inputStream), StandardCharsets.UTF_8);
        }
        inputStream.mark(Integer.MAX_VALUE);
        try {
            return new String(streamToBytes(inputStream), StandardCharsets.UTF_8);
        } finally {
            inputStream.reset();
        }
    }

    /** Reads the rest of the stream. */
    public static byte[] streamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
