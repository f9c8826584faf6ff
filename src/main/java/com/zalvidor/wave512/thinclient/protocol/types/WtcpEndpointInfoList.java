/*
 * Reads a 16-bit count followed by that many WtcpEndpointInfo records into a WtcpList typed to
 * that class. It can sort the records by display name with the comparator shared from
 * WtcpEndpointInfo.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.IWtcSortable;
import com.zalvidor.wave512.thinclient.util.WtcArraysPlatform;
import com.zalvidor.wave512.thinclient.util.WtcComparatorPlatform;

public class WtcpEndpointInfoList extends WtcpList implements IWtcpReceivable, IWtcSortable {

    /**
     * Private, so every public instance is built from a stream; the element class is passed up to
     * WtcpList.
     */
    private WtcpEndpointInfoList() {
        super(WtcpEndpointInfo.class);
    }

    public WtcpEndpointInfoList(IWtcMemoryStream reader) {
        this();
        loadNetworkToHostOrder(reader);
    }

    @Override
    public WtcComparatorPlatform getComparator() {
        return WtcpEndpointInfo.COMPARATOR;
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        // A count of zero or a negative short adds nothing. Each record consumes its own
        // variable-length bytes, so the records must follow one another directly.
        short count = reader.readInt16();
        for (int ii = 0; ii < count; ii++) {
            addElement(new WtcpEndpointInfo(reader));
        }
    }

    @Override
    public void sort() {
        // Sorts the inherited vector in place by display name.
        WtcArraysPlatform.sort(vector, getComparator());
    }
}
