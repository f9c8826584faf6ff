package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads legacy WTCP messages, one frame (header and the messageInfo bytes that follow it) at a time.
 */
public class WtcpMessageInputStream extends FilterInputStream {

    public WtcpMessageInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads one complete frame into {@code message} and loads its header.
     */
    public void readMessage(WtcpMessage message) throws IOException {
        byte[] header = new byte[WtcpHeader.SIZE];
        readFully(header, 0, header.length);
        byte[] body = new byte[((header[2] & 0xFF) << 8) | (header[3] & 0xFF)];
        readFully(body, 0, body.length);

        message.stream.setPosition(0);
        message.stream.setLength(0);
        message.stream.write(header, 0, header.length);
        message.stream.write(body, 0, body.length);
        message.getHeader().loadNetworkToHostOrder(message.stream);
    }

    private void readFully(byte[] buffer, int offset, int count) throws IOException {
        while (count > 0) {
            int n = read(buffer, offset, count);
            if (n < 0) {
                throw new EOFException();
            }
            offset += n;
            count -= n;
        }
    }
}
