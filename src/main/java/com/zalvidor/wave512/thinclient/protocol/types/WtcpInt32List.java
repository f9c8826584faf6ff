/*
 * Holds WtcInt32 values and converts them to and from a wire form: a 16-bit count followed by that
 * many 32-bit integers. Both directions use the same layout, so a written list reads back with the
 * same values in the same order. equals compares the lists element by element.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.Enumeration;

public class WtcpInt32List extends WtcpList implements IWtcpSendable, IWtcpReceivable {

    public WtcpInt32List() {
        super(WtcInt32.class);
    }

    public WtcpInt32List(IWtcMemoryStream reader) {
        this();
        loadNetworkToHostOrder(reader);
    }

    @Override
    public void dumpHostToNetworkOrder(IWtcMemoryStream writer) {
        // The size is cast to short, so sizes above 32767 wrap; for example 40000 is written as
        // -25536.
        writer.writeInt16((short) size());
        for (Enumeration elements = elements(); elements.hasMoreElements(); ) {
            writer.writeInt32(((WtcInt32) elements.nextElement()).value);
        }
    }

    @Override
    public boolean equals(Object object) {
        // Starts false and becomes true only for another WtcpInt32List of the same size whose
        // elements are all equal, so two empty lists are equal.
        boolean flag = false;
        if (object instanceof WtcpInt32List) {
            WtcpInt32List otherList = (WtcpInt32List) object;
            int size = size();
            if (size == otherList.size()) {
                int i;
                for (i = 0; i < size; i++) {
                    if (((WtcInt32) elementAt(i)).equals((WtcInt32) otherList.elementAt(i))) {
                        continue;
                    }
                    break;
                }

                // The loop reaches i == size only when no mismatch broke out early, meaning every
                // pair matched.
                if (i == size) {
                    flag = true;
                }
            }
        }
        // Every result is logged at info level.
        Log.i("equals: result=" + flag);
        return flag;
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream reader) {
        // A negative count adds nothing, and each value is wrapped through WtcInt32.valueOf.
        short size = reader.readInt16();
        for (int i = 0; i < size; i++) {
            addElement(WtcInt32.valueOf(reader.readInt32(), true));
        }
    }
}
