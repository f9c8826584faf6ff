/*
 * Reads a 16-bit count, then that many channel-info records, each decoding itself from the stream,
 * into a list. The list can be sorted in place by a comparator that ignores case. Its string form
 * is a bracketed, comma-separated list with each record in quotes.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.IWtcSortable;
import com.zalvidor.wave512.thinclient.util.WtcArraysPlatform;
import com.zalvidor.wave512.thinclient.util.WtcComparatorPlatform;

import java.util.Enumeration;

public class WtcpChannelInfoList extends WtcpList implements IWtcpReceivable, IWtcSortable {
    public WtcpChannelInfoList() {
        super(WtcpChannelInfo.class);
    }

    @Override
    public WtcComparatorPlatform getComparator() {
        // Supplied by WtcpChannelInfo; sort uses it, and so can any caller that sorts through
        // IWtcSortable.
        return WtcpChannelInfo.COMPARATOR_IGNORE_CASE;
    }

    /* (non-Javadoc)
     * @see com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable#loadNetworkToHostOrder(com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream)
     */
    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        // A count of zero or less reads no records. New records are added after any elements
        // already in the list.
        short numberOfTargets = stream.readInt16();
        for (int i = 0; i < numberOfTargets; i++) {
            addElement(new WtcpChannelInfo(stream));
        }
    }

    @Override
    public void sort() {
        // Sorts the base class's backing vector in place, so later enumeration follows the
        // case-insensitive order.
        WtcArraysPlatform.sort(this.vector, getComparator());
    }

    @Override
    @NonNull
    public String toString() {
        Enumeration elements = elements();
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        while (elements.hasMoreElements()) {
            WtcpChannelInfo elem = (WtcpChannelInfo) elements.nextElement();
            sb.append('"');
            sb.append(elem);
            sb.append('"');
            if (elements.hasMoreElements()) {
                sb.append(',');
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * @param stream
     */
    public WtcpChannelInfoList(IWtcMemoryStream stream) {
        // this() must run first so the element type is set before records are added.
        this();
        loadNetworkToHostOrder(stream);
    }
}
