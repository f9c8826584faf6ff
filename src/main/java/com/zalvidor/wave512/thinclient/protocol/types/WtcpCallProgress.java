/*
 * Decodes a call progress update: a 32-bit call id, an 8-bit progress code and an endpoint
 * property block. The caller's username, display name, phone number and user type are then copied
 * from that block into public fields.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpCallProgress implements IWtcpReceivable {
    public int callId;
    public int progress;
    public WtcpEndpointPropertyInfo endpointInfoAndProperties;
    public String username;
    public String displayName;
    public String phoneNumber;
    @Nullable public String userType;

    public WtcpCallProgress(IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Equality looks only at the call id and the progress code. Two updates with different
        // endpoint properties still compare equal.
        if (o instanceof WtcpCallProgress) {
            WtcpCallProgress that = (WtcpCallProgress) o;
            return that.callId == this.callId && that.progress == this.progress;
        }
        return false;
    }

    @Override public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        callId = stream.readInt32();
        // The progress code is one byte on the wire, widened to an int.
        progress = stream.readInt8();
        endpointInfoAndProperties = new WtcpEndpointPropertyInfo(stream);
        username = endpointInfoAndProperties.getUsername();
        displayName = endpointInfoAndProperties.getDisplayName();
        phoneNumber = endpointInfoAndProperties.getPhoneNumber();
        userType = endpointInfoAndProperties.getUserType();
    }

    @Override
    public String toString() {
        return "WtcpCallProgress=[" +
                "callId=" + callId +
                ", progress=" + progress +
                ", endpointInfoAndProperties=" + endpointInfoAndProperties + "]";
    }
}
