/*
 * Value for a PTT response. create turns a map from channel id to error code into the list of
 * pairs that PTTResponseBase stores and later turns back into a map.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.Map;

@AutoValue
public abstract class PTTResponse extends PTTResponseBase {

    public static PTTResponse create(Map<ChannelId, ErrorCode> channels) {
        return new AutoValue_PTTResponse(channelIdErrorCodeMapToList(channels));
    }
}
