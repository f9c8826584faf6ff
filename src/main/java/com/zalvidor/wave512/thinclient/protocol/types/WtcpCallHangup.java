package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Hangup notice for one call, decoded straight from the wire in the constructor.
 */
public class WtcpCallHangup implements IWtcpReceivable {
    public int callId;
    public WtcpErrorCode errorCode;

    /**
     * Constructor which will load this data structure based on the data that it will read from the passed memory stream,
     * which will be in network order and will be loaded into the native host order.
     *
     * @param stream containing the data model of this class in network order.
     */
    public WtcpCallHangup(IWtcMemoryStream stream) {
        this.loadNetworkToHostOrder(stream);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable#loadNetworkToHostOrder(com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream)
     */
    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        // The read order is the wire layout. The call id comes first, then the error code, which
        // consumes its own fields from the same stream position.
        this.callId = stream.readInt32();
        this.errorCode = new WtcpErrorCode(stream);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @NonNull
    @Override
    public String toString() {
        return "{callId=" + this.callId + ", errorCode=" + this.errorCode + "}";
    }
}
