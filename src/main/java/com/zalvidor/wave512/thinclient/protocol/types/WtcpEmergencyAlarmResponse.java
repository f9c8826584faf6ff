/*
 * Reads an emergency alarm response holding a single trimmed ref id string; getRefId returns null
 * when that string is empty.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpEmergencyAlarmResponse implements IWtcpReceivable
{
    @Nullable
    private String refId;

    public WtcpEmergencyAlarmResponse(@NonNull IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }

    @Nullable
    public String getRefId() {
        // Trimming at load means an id of only spaces comes back here as null.
        if (refId != null && refId.length() > 0) return refId;
        return null;
    }

    @Override
    public void loadNetworkToHostOrder(@NonNull IWtcMemoryStream stream) {
        refId = stream.readString().trim();
    }

    @Override
    public String toString() {
        return "WtcpEmergencyAlarmResponse=[" +
                "refId=" + refId + "]";
    }
}
