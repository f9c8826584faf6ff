/*
 * Immutable request listing the channels to mute. It offers two shared requests: mute-all, which
 * holds the single channel id -1, and unmute-all, which holds an empty list. Each shared request
 * is created lazily on first use and reused afterwards.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.ArrayList;
import java.util.List;

@AutoValue
abstract public class MuteChannelRequest {

    private static MuteChannelRequest muteAll;
    private static MuteChannelRequest unmuteAll;

    abstract public List<ChannelId> channels();

    public static MuteChannelRequest create(List<ChannelId> channels) {
        return new AutoValue_MuteChannelRequest(channels);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized MuteChannelRequest muteAll() {
        if (muteAll == null) {
            muteAll = MuteChannelRequest.create(new ArrayList<ChannelId>() {{
                add(ChannelId.create(-1));
            }});
        }
        return muteAll;
    }

    public static synchronized MuteChannelRequest unmuteAll() {
        if (unmuteAll == null) {
            unmuteAll = MuteChannelRequest.create(new ArrayList<>());
        }
        return unmuteAll;
    }
}
