/*
 * Represents a text message as an event, adding content and a viewed flag to the shared
 * WSDKEventModel fields.
 */
package com.zalvidor.wave512.thinclient.model.events;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

public class WSDKTextEvent extends WSDKEventModel {
    private String content;
    /**
     * Starts false and only setHasBeenViewed changes it, to true, so nothing clears it.
     */
    private boolean hasBeenViewed = false;

    public WSDKTextEvent(String name, ChannelId groupID, String username, String endpointName,
                         String phoneNumber, Date startDate, int type, String content, boolean isSelf) {
        // Forwards all fields but content to the base, passing null in the slot between startDate
        // and type.
        super(name, groupID, username, endpointName, phoneNumber, startDate, null, type, isSelf);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public boolean hasBeenViewed() {
        return hasBeenViewed;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHasBeenViewed() {
        hasBeenViewed = true;
    }
}
