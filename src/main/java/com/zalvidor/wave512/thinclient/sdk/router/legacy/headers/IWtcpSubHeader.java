package com.zalvidor.wave512.thinclient.sdk.router.legacy.headers;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * This abstract class is to be a base for sub headers to the main Wtcp Header. An example of a sub
 * header may be a control header, a data header, a negative ack header, etc.
 */
public abstract class IWtcpSubHeader extends IWtcpHeader {

    protected IWtcpSubHeader() {

    }

    protected IWtcpSubHeader(IWtcMemoryStream aStream) {
        super(aStream);
    }

    /**
     * Gets the message type.
     *
     * @see WtcpConstants.WtcpMessageType
     */
    public abstract int getMessageType();
}
