/*
 * Decodes one endpoint's properties: an id string, then a list of 32-bit filter ids, then a string
 * key-value map. Each part reads its own section from the same stream in that order, so the order
 * of the three reads must match the wire layout.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpEndpointProperties implements IWtcpReceivable {

    public String endpointId;
    public WtcpInt32List filterIds;
    public WtcpKeyValueList properties;

    public WtcpEndpointProperties(IWtcMemoryStream reader) {
        loadNetworkToHostOrder(reader);
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        // The id is trimmed but, unlike in WtcpEndpointInfo, not lower-cased.
        endpointId = reader.readString().trim();
        filterIds = new WtcpInt32List(reader);
        properties = new WtcpKeyValueList(reader);
    }

    @Override
    public String toString() {
        return "WtcpEndpointProperties=[endpointId=" + endpointId +
                ", filterIds=" + filterIds + ", properties=" + properties + "]";
    }
}
