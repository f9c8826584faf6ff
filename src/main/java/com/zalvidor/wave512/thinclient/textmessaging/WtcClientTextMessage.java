package com.zalvidor.wave512.thinclient.textmessaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

/**
 * A text message received on a talk group.
 */
public class WtcClientTextMessage {

    private final String endpointId;
    @Nullable
    private final String displayName;
    private final ChannelId channelID;
    @Nullable
    private final String channelName;
    private final String text;
    private final boolean isSelf;

    /**
     * @param properties  the sender's key/value properties; its "N" entry is the display name
     * @param endpointId  the sender's endpoint id
     * @param username    the sender's name, used when the properties carry no display name
     * @param channelID   the talk group the text was sent on
     * @param channelName the talk group's name, if it is known
     * @param text        the message text
     * @param date        when the message was sent
     * @param isSelf      whether this client sent the message
     */
    public WtcClientTextMessage(@Nullable WtcpStringList properties, String endpointId, String username,
            ChannelId channelID, @Nullable String channelName, String text, @NonNull Date date, boolean isSelf) {
        String propertyName = properties != null ? properties.getValue("N") : null;
        this.endpointId = endpointId;
        this.displayName = (propertyName != null && !propertyName.isEmpty()) ? propertyName : username;
        this.channelID = channelID;
        this.channelName = channelName;
        this.text = text;
        this.isSelf = isSelf;
    }

    public String getEndpointId() {
        return endpointId;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    public ChannelId getChannelID() {
        return channelID;
    }

    @Nullable
    public String getChannelName() {
        return channelName;
    }

    public String getText() {
        return text;
    }

    public boolean isSelf() {
        return isSelf;
    }
}
