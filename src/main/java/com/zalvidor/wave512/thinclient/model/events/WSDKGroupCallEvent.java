/*
 * Records one group voice call under kind code 1, and adds the talker's endpoint ID and emergency
 * and encrypted flags. The constructor is the only place these three fields are set, while the
 * inherited fields stay settable. Its toString prints the fixed label GROUP_CALL, where the base
 * class would look the code up.
 */
package com.zalvidor.wave512.thinclient.model.events;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

public class WSDKGroupCallEvent extends WSDKEventModel {

    private String endpointID;
    private boolean isEmergency;
    private boolean isEncrypted;

    public WSDKGroupCallEvent(String groupName, ChannelId groupId, String endpointID, String username, String endpointName,
                              String phone, Date start, Date end, boolean isSelf, boolean isEmergency, boolean isEncrypted) {
        // Code 1 makes isGroupCall and isGroup return true for this event.
        super(groupName, groupId, username, endpointName, phone, start, end, 1, isSelf);
        // This is kept apart from endpointName, which the base class stores and which can be
        // changed later.
        this.endpointID = endpointID;
        this.isEmergency = isEmergency;
        this.isEncrypted = isEncrypted;
    }

    public String getEndpointID() {
        return endpointID;
    }

    public boolean isEmergency() {
        return isEmergency;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    @NonNull
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("WSDKEventModel=[");
        builder.append("username=").append(username);
        builder.append(", endpointName=").append(endpointName);
        builder.append(", phoneNumber=").append(phoneNumber);
        builder.append(", name=").append(name);
        // Here the ChannelId object itself is appended, not groupID.value(), so a null groupID
        // prints as null instead of throwing.
        builder.append(", groupID=").append(groupID);
        builder.append(", endpointID=").append(endpointID);
        builder.append(", type=").append("GROUP_CALL");
        builder.append(", startDate=").append(startDate);
        builder.append(", endDate=").append(endDate);
        builder.append(", isSelf=").append(isSelf);
        builder.append(", isEmergency=").append(isEmergency);
        builder.append(", isEncrypted=").append(isEncrypted);
        builder.append("]");
        return builder.toString();
    }
}
