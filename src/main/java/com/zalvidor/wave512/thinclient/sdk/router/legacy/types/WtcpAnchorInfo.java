/*
 * Holds an anchor made of four integers, each kept in a fixed-width wrapper: a 32-bit value, an
 * 8-bit type and 16-bit before and after counts. It can be built from defaults, from four ints, or
 * by reading the fields from a memory stream.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpAnchorInfo implements IWtcpReceivable {
    public WtcInt8 anchorType;
    public WtcInt32 anchorValue;
    public WtcInt16 after;
    public WtcInt16 before;

    /**
     * Reads in stream order: value, type, before, after. This differs from the field declaration
     * order, and reordering these calls would put the wrong bytes into every later field.
     */
    public void loadNetworkToHostOrder(IWtcMemoryStream inputStream) {
        this.anchorValue = new WtcInt32(inputStream.readInt32());
        this.anchorType = new WtcInt8(inputStream.readInt8());
        this.before = new WtcInt16(inputStream.readInt16());
        this.after = new WtcInt16(inputStream.readInt16());
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(1024);
        stringBuffer.append("WtcpAnchorInfo=[");
        stringBuffer.append("anchorValue=").append(this.anchorValue);
        stringBuffer.append(", anchorType=").append(this.anchorType);
        stringBuffer.append(", before=").append(this.before);
        stringBuffer.append(", after=").append(this.after).append("]");
        return stringBuffer.toString();
    }

    /**
     * Defaults are value 0, type 1 (the number used by WtcpAnchorInfoTypes.ROW_INDEX), before 10
     * and after 10000.
     */
    public WtcpAnchorInfo() {
        this(0, 1, 10, 10000);
    }

    /**
     * Takes its arguments in the same order as the stream layout, so before comes ahead of after.
     */
    public WtcpAnchorInfo(int anchorValue, int anchorType, int before, int after) {
        this.anchorValue = new WtcInt32(anchorValue);
        this.anchorType = new WtcInt8(anchorType);
        this.before = new WtcInt16(before);
        this.after = new WtcInt16(after);
    }

    public WtcpAnchorInfo(IWtcMemoryStream inputStream) {
        loadNetworkToHostOrder(inputStream);
    }
}
