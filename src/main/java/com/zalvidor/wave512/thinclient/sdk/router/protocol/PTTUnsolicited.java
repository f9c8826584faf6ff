/*
 * Value for an unsolicited PTT message that carries per-channel error codes. create converts the
 * map to the list of pairs held in PTTResponseBase.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.Map;

@AutoValue
public abstract class PTTUnsolicited extends PTTResponseBase {

    public static PTTUnsolicited create(Map<ChannelId, ErrorCode> channelsAndAssociatedCodes) {
        return new AutoValue_PTTUnsolicited(PTTResponseBase.channelIdErrorCodeMapToList(channelsAndAssociatedCodes));
    }
}
