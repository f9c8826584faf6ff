/*
 * Decodes an unsolicited emergency alarm message from a memory stream. The constructor immediately
 * calls loadNetworkToHostOrder, which reads every field in one fixed pass. Display name, phone
 * number and user type are not read as separate fields; they are looked up in the source property
 * list. The getters then return the decoded values, and the reference, endpoint and user name
 * getters report an empty value as null.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

public class WtcpEmergencyAlarmUnsolicited implements IWtcpReceivable {
    private ChannelId channelId;
    private int eventType;
    private MessageType messageType;
    private String refId;
    private String endpointId;
    private String username;
    private String displayName;
    private String phoneNumber;
    private String userType;
    private WtcpKeyValueList sourceProperties;
    private WtcpKeyValueList descriptor;

    public WtcpEmergencyAlarmUnsolicited(@NonNull IWtcMemoryStream reader) {
        loadNetworkToHostOrder(reader);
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
        // An empty string is returned as null, so callers only need a null check. The same rule
        // applies to getRefId and getUsername.
        return (endpointId != null && endpointId.length() > 0) ? endpointId : null;
    }

    public int getEventType() {
        return eventType;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public String getRefId() {
        return (refId != null && refId.length() > 0) ? refId : null;
    }

    @NonNull
    public WtcpKeyValueList getSourceProperties() {
        return sourceProperties;
    }

    public String getUserType() {
        return userType;
    }

    @Nullable
    public String getUsername() {
        return (username != null && username.length() > 0) ? username : null;
    }

    @Override
    public void loadNetworkToHostOrder(@NonNull IWtcMemoryStream reader) {
        // Each read advances the stream, so this order must match the wire layout: a 32-bit
        // channel id, two 8-bit values, three strings, and then two key-value lists. Swapping any
        // two reads corrupts every field after them.
        channelId = ChannelId.create(reader.readInt32());
        eventType = reader.readInt8();
        messageType = MessageType.get(reader.readInt8());
        // Trimming turns a whitespace-only value into an empty string, which the getters then
        // report as null.
        refId = reader.readString().trim();
        endpointId = reader.readString().trim();
        username = reader.readString().trim();

        // Source Property Message - Begin
        sourceProperties = new WtcpKeyValueList(reader);
        // These three values are looked up by the keys "N", "CallAlias" and "Type" in the list
        // just read.
        displayName = sourceProperties.get("N");
        phoneNumber = sourceProperties.get("CallAlias");
        userType = WtcpUserType.getUserTypeForValue(sourceProperties.get("Type"));
        // Source Property Message - End

        // Emergency Alarm Descriptor Message - Begin
        descriptor = new WtcpKeyValueList(reader);
        // Emergency Alarm Descriptor Message - End
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the raw fields, so empty strings appear as empty rather than null. The derived
        // name, phone and user type show up only inside sourceProperties.
        return "WtcpEmergencyAlarmUnsolicited=[" + "channelId=" + channelId.value() + ", eventType="
                + eventType + ", messageType=" + messageType + ", refId=" + refId + ", endpointId="
                + endpointId + ", username=" + username + ", " + "sourceProperties=" + sourceProperties
                + ", descriptor=" + descriptor + "]";
    }
}
