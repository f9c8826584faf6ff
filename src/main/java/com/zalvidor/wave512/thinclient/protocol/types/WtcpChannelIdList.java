/*
 * Keeps an ordered list of 32-bit channel ids, stored as WtcInt32 elements. It can be built from
 * int arrays, read from a stream or written to one. Both directions use the same format: a 16-bit
 * count followed by one 32-bit value per id. The int overloads wrap each id before calling the
 * inherited list methods.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.Enumeration;

/**
 *         Data model for the WTCP ChannelIds[].
 */
public class WtcpChannelIdList extends WtcpList implements IWtcpSendable, IWtcpReceivable {
    /**
     * Tells the base list which element type it holds; the casts in equals and
     * dumpHostToNetworkOrder rely on it.
     */
    public WtcpChannelIdList() {
        super(WtcInt32.class);
    }

    /**
     * @param ids
     */
    public WtcpChannelIdList(int[] ids) {
        this();
        addElements(ids);
    }

    /**
     * @param ids
     */
    public void addElements(int[] ids) {
        // A null array is skipped and the list stays as it was.
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                addElement(WtcInt32.valueOf(ids[i], true));
            }
        }
    }

    /**
     * @param id
     */
    public void addElement(int id) {
        addElement(WtcInt32.valueOf(id, true));
    }

    /**
     * @param id
     * @return true == this List contains the passed id
     */
    public boolean contains(int id) {
        // The id is wrapped and passed to the inherited contains, which compares WtcInt32
        // elements.
        return contains(WtcInt32.valueOf(id, false));
    }

    /* (non-Javadoc)
     * @see com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable#dumpHostToNetworkOrder(com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream)
     */
    @Override
    public void dumpHostToNetworkOrder(IWtcMemoryStream stream) {
        // The count is written as 16 bits to match the int16 count that loadNetworkToHostOrder
        // reads, then each id follows in list order.
        stream.writeInt16((short) size());
        Enumeration elements = elements();
        while (elements.hasMoreElements()) {
            WtcInt32 nextElement = (WtcInt32) elements.nextElement();
            stream.writeInt32(nextElement.value);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Compares element by element in order, so lists holding the same ids in a different order
        // are not equal. Each result is logged.
        boolean result;
        if (o instanceof WtcpChannelIdList) {
            WtcpList that = (WtcpChannelIdList) o;
            if (this.size() == that.size()) {
                int index = 0, maxSize = size();
                while (index < maxSize) {
                    if (!((WtcInt32) elementAt(index)).equals((WtcInt32) that.elementAt(index))) {
                        break;
                    }
                    index++;
                }
                result = index == maxSize;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        Log.i("equals: result=" + result);
        return result;
    }

    /* (non-Javadoc)
     * @see com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable#loadNetworkToHostOrder(com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream)
     */
    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        // Read ids are added after any elements already present; the list is not cleared first.
        short length = stream.readInt16();
        for (int i = 0; i < length; i++) {
            addElement(WtcInt32.valueOf(stream.readInt32(), true));
        }
    }

    /**
     * @param id
     */
    public void removeElement(int id) {
        // The id is wrapped the same way as in addElement before the inherited remove.
        removeElement(WtcInt32.valueOf(id, true));
    }
}
