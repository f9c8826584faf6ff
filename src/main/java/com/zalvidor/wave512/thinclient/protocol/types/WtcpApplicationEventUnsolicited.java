/*
 * Decodes an unsolicited application event from a memory stream in a fixed order: a 32-bit channel
 * id, two 8-bit codes, three trimmed strings, then two key-value lists. The constructor does the
 * whole read through loadNetworkToHostOrder, so every field is set before any getter runs. Display
 * name, phone number and user type are copied out of the source-property list during that read.
 * The frequency is instead looked up in the descriptor on each call. The ref id, endpoint id and
 * username getters turn empty strings into null.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public class WtcpApplicationEventUnsolicited implements IWtcpReceivable {

    private ChannelId channelId;
    private int eventType;
    private int messageType;
    private String refId;
    private String endpointId;
    private String username;
    private WtcpKeyValueList descriptor;
    private WtcpKeyValueList sourceProperties;
    private String displayName;
    private String phoneNumber;
    private String userType;

    public WtcpApplicationEventUnsolicited(@NonNull IWtcMemoryStream stream) {
        loadNetworkToHostOrder(stream);
    }

    public ChannelId getChannelId() {
        return channelId;
    }

    @NonNull
    public WtcpKeyValueList getDescriptor() {
        return descriptor;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEndpointId() {
        // Values are trimmed at load, so a field made only of spaces ends up empty and is returned
        // here as null.
        if (endpointId != null && endpointId.length() > 0) return endpointId;

        return null;
    }

    public int getEventType() {
        return eventType;
    }

    public @Nullable
    String getFrequency() {
        // Read from the descriptor on every call rather than stored at load time.
        return descriptor.get("FRQ");
    }

    public int getMessageType() {
        return messageType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public String getRefId() {
        if (refId != null && refId.length() > 0) return refId;
        return null;
    }

    @NonNull
    public WtcpKeyValueList getSourceProperties() {
        return sourceProperties;
    }

    public String getUserType() {
        return userType;
    }

    public @Nullable
    String getUsername() {
        if (username != null && username.length() > 0) return username;
        return null;
    }

    @Override
    public void loadNetworkToHostOrder(@NonNull IWtcMemoryStream stream) {
        this.channelId = ChannelId.create(stream.readInt32());
        eventType = stream.readInt8();
        messageType = stream.readInt8();
        // These reads must follow the wire layout exactly; reordering or dropping one shifts every
        // later field onto the wrong bytes.
        refId = stream.readString().trim();
        endpointId = stream.readString().trim();
        username = stream.readString().trim();
        // The source-property list must be read before the descriptor, since it comes first on the
        // wire; the three fields below are derived from it, and the casts expect its values to be
        // strings.
        sourceProperties = new WtcpKeyValueList(stream);
        displayName = (String) sourceProperties.get("N");
        phoneNumber = (String) sourceProperties.get("CallAlias");
        userType = WtcpUserType.getUserTypeForValue(sourceProperties.get("Type"));
        descriptor = new WtcpKeyValueList(stream);
    }

    @Override
    public String toString() {
        // Only the wire fields are printed; the values derived from the source properties are left
        // out.
        return "WtcpApplicationEventUnsolicited=[" +
                "channelId=" + channelId.value() +
                ", eventType=" + eventType +
                ", messageType=" + messageType +
                ", refId=" + refId +
                ", endpointId=" + endpointId +
                ", username=" + username +
                ", sourceProperties=" + sourceProperties +
                ", descriptor=" + descriptor +
                "]";
    }
}
