/*
 * Collects WtcpEndpointPropertyInfo records, either decoded from a stream or copied from an
 * Enumeration. The stream form is a 16-bit count followed by that many records. The list
 * implements IWtcSortable but supplies no comparator, and its sort changes nothing, so elements
 * stay in the order they were added.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.IWtcSortable;
import com.zalvidor.wave512.thinclient.util.WtcComparatorPlatform;

import java.util.Enumeration;

public class WtcpEndpointPropertyInfoList extends WtcpList implements IWtcpReceivable, IWtcSortable {

    public WtcpEndpointPropertyInfoList() {
        super(WtcpEndpointPropertyInfo.class);
    }

    public WtcpEndpointPropertyInfoList(Enumeration elements) {
        this();
        // Elements are added in the order the enumeration yields them.
        addElements(elements);
    }

    public WtcpEndpointPropertyInfoList(IWtcMemoryStream reader) {
        this();
        loadNetworkToHostOrder(reader);
    }

    @Override
    public WtcComparatorPlatform getComparator() {
        return null;
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        // A zero or negative count yields an empty list. Each record consumes its own
        // variable-length bytes, including its key-value pairs, before the next record starts.
        short count = reader.readInt16();
        for (int ii = 0; ii < count; ii++) {
            addElement(new WtcpEndpointPropertyInfo(reader));
        }
    }

    @Override
    public void sort() {
    }
}
