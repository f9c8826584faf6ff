package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes legacy WTCP messages, flushing after each one.
 */
public class WtcpMessageOutputStream extends FilterOutputStream {

    public WtcpMessageOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes the whole frame of {@code message} and flushes it.
     */
    public void write(WtcpMessage message) throws IOException {
        out.write(message.stream.getBuffer(), 0, message.stream.getLength());
        out.flush();
    }
}
