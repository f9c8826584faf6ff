/*
 * Text event whose constructor fixes the type code at 3, so callers pass every other field; it
 * adds no state or behavior.
 */
package com.zalvidor.wave512.thinclient.model.events;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

public class WSDKTextEventGroup extends WSDKTextEvent {

    public WSDKTextEventGroup(String name, ChannelId groupID, String username, String endpointName,
                              String phoneNumber, Date start, String content, boolean isSelf) {
        super(name, groupID, username, endpointName, phoneNumber, start, 3, content, isSelf);
    }
}
