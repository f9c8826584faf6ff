/*
 * Records one private call under kind code 2. It has no group: the name is null and the channel is
 * INVALID_CHANNEL_ID. It adds a user type string whose setter will not overwrite a known non-radio
 * type with a radio one. toString prints the user type through WtcpUserType.toString and a fixed
 * PRIVATE_CALL label, and leaves out the group id.
 */
package com.zalvidor.wave512.thinclient.model.events;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpUserType;

import java.util.Date;

public class WSDKPrivateCallEvent extends WSDKEventModel {

    private String userType;

    public WSDKPrivateCallEvent(String username, String endpointName, String phoneNumber, String userType, Date start, Date end, boolean isSelf) {
        // Code 2 makes isPrivate and isPrivateCall return true for this event.
        super(null, ChannelManager.INVALID_CHANNEL_ID, username, endpointName, phoneNumber, start, end, 2, isSelf);
        this.userType = userType;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * For example, a stored non-radio type followed by a radio one keeps the stored type. A stored
     * null accepts any value, and a stored radio type can be replaced by anything.
     */
    public void setUserType(String userType) {
        // a known non-radio user type is not replaced by a radio one
        if (this.userType != null && !WtcpUserType.isRadioUser(this.userType) && WtcpUserType.isRadioUser(userType)) {
            return;
        }
        this.userType = userType;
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
        builder.append(", userType=").append(WtcpUserType.toString(userType));
        builder.append(", type=").append("PRIVATE_CALL");
        builder.append(", startDate=").append(startDate);
        builder.append(", endDate=").append(endDate);
        builder.append(", isSelf=").append(isSelf);
        builder.append("]");
        return builder.toString();
    }
}
