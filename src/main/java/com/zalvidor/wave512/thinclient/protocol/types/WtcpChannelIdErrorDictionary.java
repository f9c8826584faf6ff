/*
 * Decodes a map from 32-bit channel ids to error codes. The stream gives a 16-bit count, then that
 * many pairs of an id and a self-decoding error code. Each id is wrapped as WtcInt32 both when
 * stored and when looked up, so int lookups find the stored entries.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.Enumeration;
import java.util.Hashtable;

public class WtcpChannelIdErrorDictionary extends Hashtable implements IWtcpReceivable {
    /**
     * @param stream
     */
    public WtcpChannelIdErrorDictionary(IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }

    /**
     * @param key
     * @return value
     */
    public WtcpErrorCode get(int key) {
        // Wraps the id the same way loadNetworkToHostOrder does before the Hashtable lookup; an id
        // that is not present gives null.
        return (WtcpErrorCode) get(WtcInt32.valueOf(key, true));
    }

    /* (non-Javadoc)
     * @see com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable#loadNetworkToHostOrder(com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream)
     */
    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        // The count is a signed 16-bit value, and a count of zero or less reads no pairs. If an id
        // repeats, Hashtable put keeps the last error read for it.
        short length = stream.readInt16();
        for (int i = 0; i < length; i++) {
            put(WtcInt32.valueOf(stream.readInt32(), true), new WtcpErrorCode(stream));
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("WtcpChannelIdErrorDictionary=[");

        // Hashtable enumeration order is not defined, so entries may print in a different order
        // from the stream.
        Enumeration keys = keys();
        while (keys.hasMoreElements()) {
            WtcInt32 key = (WtcInt32) keys.nextElement();
            WtcpErrorCode value = (WtcpErrorCode) get(key);
            buffer.append("{id=");
            buffer.append(key);
            buffer.append(", error=");
            buffer.append(value);
            buffer.append('}');
            if (keys.hasMoreElements()) {
                buffer.append(',');
            }
        }
        buffer.append(']');
        return buffer.toString();
    }
}
