/*
 * Value for a SET_ACTIVE_CHANNELS request, which holds only the list of channel ids to make
 * active.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

@AutoValue
public abstract class SetActiveChannelsRequest {
    public static SetActiveChannelsRequest create(List<ChannelId> channels) {
        return new AutoValue_SetActiveChannelsRequest(channels);
    }

    public abstract List<ChannelId> channels();
}
