/*
 * Maps strings to strings and converts them to and from a wire form. That form is a 16-bit count
 * of strings, twice the number of entries, followed by alternating keys and values. Writing three
 * entries sends a count of 6, and reading halves it back to 3 pairs. The write, read and toString
 * methods lock on the instance, so they do not interleave with one another.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A dictionary of Strings.
 *
 */
public class WtcpKeyValueList extends HashMap<String, String> implements IWtcpSendable, IWtcpReceivable {

    public WtcpKeyValueList() {
        super();
    }

    public WtcpKeyValueList(IWtcMemoryStream reader) {
        super();
        loadNetworkToHostOrder(reader);
    }

    public WtcpKeyValueList(Map<String, String> rhs) {
        super(rhs);
    }

    @Override
    public synchronized void dumpHostToNetworkOrder(IWtcMemoryStream writer) {
        // Entries are written in HashMap iteration order, which is not fixed. Above 16383 entries
        // the doubled count wraps in the short cast: 16384 becomes -32768.
        writer.writeInt16((short) (size() * 2));
        for (String key : keySet()) {
            writer.writeString(key);
            writer.writeString(get(key));
        }
    }

    @Override
    public synchronized void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        // An odd count drops the remainder, so 5 reads 2 pairs. Keys that collide after trimming
        // overwrite earlier values, so size() can end up smaller than the count read.
        int keyValueCount = reader.readInt16() / 2;
        for (int i = 0; i < keyValueCount; i++) {
            String key = reader.readString().trim();
            String value = reader.readString().trim();
            put(key, value);
        }
    }

    @Override
    public synchronized String toString() {
        // Each key and value is wrapped in double quotes, and a null value prints as "null" inside
        // the quotes.
        Iterator<String> keys = keySet().iterator();
        StringBuffer s = new StringBuffer();
        s.append('{');
        while (keys.hasNext()) {
            String key = keys.next();
            String value = get(key);
            s.append('"').append(key).append('"')
                .append(':')
                .append('"').append(value).append('"');
            // The comma goes only between entries, so an empty map prints as {}.
            if (keys.hasNext()) {
                s.append(',');
            }
        }
        s.append('}');
        return s.toString();
    }
}
