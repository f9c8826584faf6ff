/*
 * Holds one entry of the event history: a group name kept in the inherited name field, a channel
 * id, user, endpoint and phone strings, start and end dates, an integer kind code and a self flag.
 * Each nested subclass fixes the kind code for one event: 11 emergency initiated, 5 connect, 6
 * disconnect, 7 group activated, 8 group deactivated, 9 cellular call started, 10 cellular call
 * ended. The subclasses in the other files use 1, 2 and 4. Every is... predicate answers by
 * comparing that code, and some of them accept a pair of codes. Durations are derived from the two
 * dates.
 */
package com.zalvidor.wave512.thinclient.model.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.model.EventType;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

public class WSDKEventModel extends WSDKRenderable {

    protected String username;
    String endpointName;
    protected String phoneNumber;
    Date startDate;
    Date endDate;
    /**
     * Events that have no group store ChannelManager.INVALID_CHANNEL_ID here rather than null.
     */
    ChannelId groupID;
    /**
     * Kind code read by every predicate below and printed through EventType.toString; the
     * constructors shown pass 1, 2, 4 and 5 through 11.
     */
    protected int type;
    protected boolean isSelf;
    public static class WSDKEmergencyInitiatedEvent extends WSDKEventModel {
        public WSDKEmergencyInitiatedEvent(@Nullable String groupName, @NonNull ChannelId groupId,
                @NonNull String endpointID, @NonNull Date date) {
            // The endpoint ID goes into the endpointName slot, and username and phone stay null.
            super(groupName, groupId, null, endpointID, null, date, null,
                    11, true);
        }
    }
    public static class WSDKConnectEvent extends WSDKEventModel {
        public WSDKConnectEvent(Date start, Date end) {
            // A connect event is the only nested kind given both a start and an end date.
            super(null, ChannelManager.INVALID_CHANNEL_ID, null, null, null, start, end, 5, true);
        }
    }
    public static class WSDKDisconnectEvent extends WSDKEventModel {
        public WSDKDisconnectEvent(Date start) {
            // With no end date, getDuration measures from start up to the current time.
            super(null, ChannelManager.INVALID_CHANNEL_ID, null, null, null, start,  null, 6, true);
        }
    }

    public static class WSDKGroupActivatedEvent extends WSDKEventModel {
        public WSDKGroupActivatedEvent(String name, ChannelId groupId, Date start) {
            super(name, groupId, null, null, null, start,  null, 7, true);
        }
    }

    public static class WSDKGroupDeactivatedEvent extends WSDKEventModel {
        public WSDKGroupDeactivatedEvent(String name, ChannelId groupId, Date start) {
            super(name, groupId, null, null, null, start,  null, 8, true);
        }
    }
    public static class WSDKCellularCallStarted extends WSDKEventModel {
        public WSDKCellularCallStarted() {
            // The start is stamped with the clock at construction, so create it when the call
            // actually starts.
            super(null, ChannelManager.INVALID_CHANNEL_ID, null, null, null, new Date(),  null, 9, true);
        }
    }
    public static class WSDKCellularCallEnded extends WSDKEventModel {
        public WSDKCellularCallEnded() {
            super(null, ChannelManager.INVALID_CHANNEL_ID, null, null, null, new Date(),  null, 10, true);
        }
    }
    public WSDKEventModel(String groupName, ChannelId groupId, String username, String endpointName, String phoneNumber,
                          Date start, Date end, int type, boolean isSelf) {
        // The group name is kept in the name field inherited from WSDKRenderable, which getName
        // and setName also use.
        this.name = groupName;
        this.groupID = groupId;
        this.username = username;
        this.endpointName = endpointName;
        this.phoneNumber = phoneNumber;
        this.startDate = start;
        this.endDate = end;
        this.type = type;
        this.isSelf = isSelf;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * For example, a start at 1000 ms and an end at 4000 ms give 3000. With no end date, the
     * result is now minus start, so it grows on each call. A null start returns 0.
     */
    public long getDuration() {
        if (startDate != null) {
            return ((endDate != null) ? endDate.getTime() : System.currentTimeMillis()) - startDate.getTime();
        }
        return 0;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public int getEventType() {
        return type;
    }

    public ChannelId getGroupID() {
        return groupID;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The group argument is dereferenced, so it must not be null; groupID may be null.
     */
    public boolean isEmergencyInitiatedForGroup(ChannelId group) {
        return type == 11 && group.equals(groupID);
    }

    public boolean isActivated() {
        return this.type == 7;
    }

    public boolean isConnect() {
        return this.type == 5;
    }

    public boolean isDeactivated() {
        return this.type == 8;
    }

    public boolean isDisconnect() {
        return this.type == 6;
    }

    /**
     * Only code 1 qualifies here, while isGroup also accepts group texts (code 3).
     */
    public boolean isGroupCall() {
        return this.type == 1;
    }

    public boolean isGroup() {
        return this.type == 1 || this.type == 3;
    }

    public boolean isCellCallConnect() {
        return this.type == 9;
    }

    public boolean isCellCallDisconnect() {
        return this.type == 10;
    }
    /**
     * True for either cellular event: started (9) or ended (10).
     */
    public boolean isCellCallConnectOrDisconnect() {
        return this.type == 10 || this.type == 9;
    }

    public boolean isGroupText() {
        return this.type == 3;
    }

    public boolean isIsSelf() {
        return this.isSelf;
    }

    public boolean isPrivate() {
        return this.type == 2 || this.type == 4;
    }

    public boolean isPrivateCall() {
        return this.type == 2;
    }

    public boolean isPrivateText() {
        return this.type == 4;
    }

    /**
     * This test and isConnectOrDisconnect each group a pair of codes set only by the nested
     * subclasses.
     */
    public boolean isTalkGroupActivatedOrDeactivated() {
        return this.type == 7 || this.type == 8;
    }

    public boolean isTextMessage() {
        return this.type == 3 || this.type == 4;
    }

    public boolean isConnectOrDisconnect() {
        return this.type == 5 || this.type == 6;
    }

    public void setEndDate(Date end) {
        this.endDate = end;
    }

    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

    public void setGroupID(ChannelId groupId) {
        this.groupID = groupId;
    }

    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    @Override
    public void setName(@NonNull String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phone) {
        this.phoneNumber = phone;
    }

    public void setStartDate(Date start) {
        this.startDate = start;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @NonNull
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("WSDKEventModel=[");
        builder.append("username=").append(username);
        builder.append(", endpointName=").append(endpointName);
        builder.append(", phoneNumber=").append(phoneNumber);
        builder.append(", groupName=").append(name);
        // groupID must be non-null here, because value() is called on it directly.
        builder.append(", groupID=").append(groupID.value());
        builder.append(", type=").append(EventType.toString(type));
        builder.append(", startDate=").append(startDate);
        builder.append(", endDate=").append(endDate);
        builder.append(", isSelf=").append(isSelf);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int getRenderableType() {
        // Renderable kind 3 marks this object as an event, for code that switches on
        // getRenderableType.
        return 3;
    }
}
