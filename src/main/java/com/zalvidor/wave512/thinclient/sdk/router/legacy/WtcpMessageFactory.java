package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;

/**
 * Creates legacy WTCP messages.
 */
public class WtcpMessageFactory {

    /**
     * @return an empty message to read into
     */
    public WtcpMessage get() {
        return new WtcpMessage();
    }

    /**
     * @return a control REQUEST with the given opCode, positioned at its payload for {@link WtcpMessage#payloadAppend}
     */
    public WtcpMessage get(int opCode) {
        WtcpMessage message = get();
        message.setHeader(new WtcpHeader(WtcpConstants.WtcpMessageType.Control));
        message.setSubHeader(new WtcpControlHeader(new WtcpControlHeader.WtcpLatencyHeader(0), 0,
                OpTypes.OpType.REQUEST, opCode, 0, 0));
        return message;
    }
}
