/*
 * Reads a set-endpoint-filter error response. The parent reads the shared error-code fields first,
 * then one signed byte is read as a sub-error code if any bytes remain. A short message without
 * that byte is accepted rather than rejected.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpErrorCodeSetEndpointFilterResponse extends WtcpErrorCode {

    /**
     * Creates an instance without reading any stream.
     */
    public WtcpErrorCodeSetEndpointFilterResponse() {
    }

    public WtcpErrorCodeSetEndpointFilterResponse(IWtcMemoryStream reader) {
        loadNetworkToHostOrder(reader);
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        // The parent read must come first so the position is past the shared fields before the
        // check for an extra byte.
        super.loadNetworkToHostOrder(reader);
        // When no bytes remain, subErrorCode is not assigned here, and an error is logged instead
        // of anything being thrown.
        if (reader.getLength() > reader.getPosition()) {
            subErrorCode = reader.readInt8();
            Log.d("loadNetworkToHostOrder - subErrorCode = " + subErrorCode);
        } else {
            Log.e("loadNetworkToHostOrder - no subErrorCode data");
        }
    }
}
