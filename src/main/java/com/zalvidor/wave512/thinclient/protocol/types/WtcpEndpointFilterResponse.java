/*
 * Decodes an endpoint filter response from a memory stream. The constructor calls
 * loadNetworkToHostOrder, which fills the public wrapper fields in stream order. The int getters
 * unwrap those wrappers through their value field.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpEndpointFilterResponse {

    public WtcUInt16 anchorPosition;
    public WtcInt16 endpointCount;
    public WtcpEndpointPropertyInfoList endpointPropertyInfoList;
    public WtcpErrorCode errorCode;
    public WtcUInt16 filterID;

    public WtcpEndpointFilterResponse(IWtcMemoryStream reader) {
        loadNetworkToHostOrder(reader);
    }

    public int getAnchorPosition() {
        // Reads the wrapper's current value, so any reassignment of the public field is reflected
        // here.
        return anchorPosition.value;
    }

    public int getEndpointCount() {
        return endpointCount.value;
    }

    public WtcpEndpointPropertyInfoList getEndpointPropertyInfoList() {
        return endpointPropertyInfoList;
    }

    public int getFilterID() {
        return filterID.value;
    }

    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        // The order is filter id, property list, anchor position, count, then error code. It must
        // follow the wire layout, because each constructor consumes its bytes from the shared
        // reader.
        filterID = new WtcUInt16(reader);
        endpointPropertyInfoList = new WtcpEndpointPropertyInfoList(reader);
        anchorPosition = new WtcUInt16(reader);
        endpointCount = new WtcInt16(reader);
        // Decoded with the set-endpoint-filter error subtype but stored under the general error
        // code type.
        errorCode = new WtcpErrorCodeSetEndpointFilterResponse(reader);
    }

    @Override
    @NonNull
    public String toString() {
        // Prints each wrapper's own string form rather than the unwrapped integers.
        return "{" + "filterID=" + filterID +
                ",endpointPropertyInfoList=" + endpointPropertyInfoList +
                ",anchorPosition=" + anchorPosition +
                ",endpointCount=" + endpointCount +
                ",errorCode=" + errorCode + '}';
    }
}
