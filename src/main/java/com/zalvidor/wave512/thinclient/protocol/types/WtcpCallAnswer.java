package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpCallAnswer implements IWtcpReceivable {
    public int callId;
    public WtcpErrorCode errorCode;

    /**
     * Constructor which will load this data structure based on the data that it will read from the passed memory stream,
     * which will be in network order and will be loaded into the native host order.
     *
     * @param stream containing the data model of this class in network order.
     */
    public WtcpCallAnswer(IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable#loadNetworkToHostOrder(com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream)
     */
    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        callId = stream.readInt32();
        errorCode = new WtcpErrorCode(stream);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        sb.append("callId=");
        sb.append(callId);
        sb.append(", errorCode=");
        sb.append(errorCode);
        sb.append('}');
        return sb.toString();
    }
}
