/*
 * Decodes a channel activity message from a stream in wire order while the object is being built.
 * The order is a 32-bit channel id, a 16-bit reserved value, a 16-bit endpoint count, then an
 * endpoint property info list that reads on from the same stream. The getters expose the id, the
 * count and the list, while the reserved value appears only in toString.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public class WtcpChannelActivity implements IWtcpReceivable {
    public ChannelId channelId; // int32
    public int endpointCount; // int16
    public WtcpEndpointPropertyInfoList endpointPropertyInfoList; // WtcpEndpointPropertyInfoList
    public int reserved; // int16

    public WtcpChannelActivity(IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }

    public ChannelId getChannelId() {
        return this.channelId;
    }

    public int getEndpointCount() {
        return this.endpointCount;
    }

    public WtcpEndpointPropertyInfoList getEndpointPropertyInfoList() {
        return this.endpointPropertyInfoList;
    }

    /* (non-Javadoc)
     * @see com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable#loadNetworkToHostOrder(com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream)
     */
    @Override
    public void loadNetworkToHostOrder(IWtcMemoryStream stream) {
        int channelIdValue = stream.readInt32();
        // Ids of zero or below are not wrapped as given. They all map to ChannelId.SPC(), so 0 and
        // -1 yield the same channel.
        this.channelId = channelIdValue > 0 ? ChannelId.create(channelIdValue) : ChannelId.SPC();
        // Reserved comes before the count on the wire even though it is declared after it.
        // Swapping these two reads would misread both values and shift every later field.
        this.reserved = stream.readInt16();
        this.endpointCount = stream.readInt16();
        // The list decodes from the current stream position, so it has to follow the count read.
        // The count itself is not passed to it.
        this.endpointPropertyInfoList = new WtcpEndpointPropertyInfoList(stream);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @NonNull
    @Override
    public String toString() {
        return "WtcpChannelActivity=[" + this.channelId.value() + ", count=" + this.endpointCount + ", " + this.endpointPropertyInfoList + ", reserved=" + this.reserved + "]";
    }
}
