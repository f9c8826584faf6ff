/*
 * Decodes a notification holding three unsigned 16-bit values from a memory stream as soon as it
 * is constructed. The values are a filter ID, an endpoint count and an anchor position. The
 * getters then return each one as a plain int.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpEndpointCountChanged {

    public WtcUInt16 anchorPosition;
    public WtcUInt16 endpointCount;
    public WtcUInt16 filterID;

    public WtcpEndpointCountChanged(IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }

    /**
     * True only for counts strictly above 200, so a count of exactly 200 returns false.
     */
    public boolean endpointCountExceedsServerLimit() {
        return endpointCount.value > 200;
    }

    public int getAnchorPosition() {
        return anchorPosition.value;
    }

    public int getEndpointCount() {
        return endpointCount.value;
    }

    public int getFilterID() {
        return filterID.value;
    }

    /**
     * The wire order is filterID, endpointCount, anchorPosition, which differs from the order the
     * fields are declared in. Each WtcUInt16 consumes its own bytes from the reader in turn, so
     * reordering these lines would assign the values to the wrong fields.
     */
    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        filterID = new WtcUInt16(reader);
        endpointCount = new WtcUInt16(reader);
        anchorPosition = new WtcUInt16(reader);
    }

    @Override
    public String toString() {
        // Each WtcUInt16 object is appended as is, so the text shown for it depends on that type's
        // own toString.
        StringBuffer s = new StringBuffer();
        s.append('{').append("filterID=")
            .append(filterID)
            .append(',')
            .append("anchorPosition=")
            .append(anchorPosition)
            .append(',')
            .append("endpointCount=")
            .append(endpointCount)
            .append('}');

        return s.toString();
    }
}
