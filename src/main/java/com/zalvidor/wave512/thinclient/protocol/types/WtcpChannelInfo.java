/*
 * Holds one channel's id, 16-bit flags and name. It is built either from explicit values or by
 * decoding a 32-bit id, 16-bit flags and a trimmed string. toString returns only the name, and the
 * static comparator orders entries by name without regard to case, so lists can be shown and
 * sorted by name.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;


import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.util.WtcComparatorPlatform;

public class WtcpChannelInfo implements IWtcpReceivable {

    /**
     * The comparator casts both arguments to WtcpChannelInfo, so it only suits collections of this
     * type.
     */
    static WtcComparatorPlatform COMPARATOR_IGNORE_CASE = (o1, o2) -> ((WtcpChannelInfo) o1).name.compareToIgnoreCase(((WtcpChannelInfo) o2).name);
    private ChannelId id;
    private short flags;
    private String name;

    public WtcpChannelInfo(ChannelId id, short flags, String name) {
        this.id = id;
        this.flags = flags;
        this.name = name;
    }

    public short getFlags() {
        return flags;
    }

    public ChannelId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        // Every id read here is wrapped with ChannelId.create, including zero and negative values.
        // WtcpChannelActivity maps those to SPC instead.
        id = ChannelId.create(stream.readInt32());
        flags = stream.readInt16();
        name = stream.readString().trim();
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }

    /**
     * This stream constructor is package-private, so only code in this package decodes channel
     * infos from the wire.
     */
    WtcpChannelInfo(IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }
}
