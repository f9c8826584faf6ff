/*
 * Holds call details read from a stream in struct order: a 32-bit call id, the trimmed remote
 * number, then an error code that decodes itself from the same stream.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 *         struct WtcpCallInfo {
 *         int32 callId;
 *         char remoteNumber[];
 *         WtcpErrorCode error;
 *         };
 */
public class WtcpCallInfo implements IWtcpReceivable {
    public int callId;
    public WtcpErrorCode errorCode;
    public String remoteNumber;

    public WtcpCallInfo(IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        // The error code is built last because it reads the bytes that follow the number string.
        callId = stream.readInt32();
        remoteNumber = stream.readString().trim();
        errorCode = new WtcpErrorCode(stream);
    }

    @Override
    public String toString() {
        return "WtcpCallInfo=[callId=" + callId + ", remoteNumber=" + remoteNumber + ", errorCode=" + errorCode + "]";
    }

}
