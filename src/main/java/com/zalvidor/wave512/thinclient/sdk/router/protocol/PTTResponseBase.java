/*
 * Shared base for PTT responses and unsolicited PTT messages, which store channel and error-code
 * pairs as a list but also offer them as a map. The factories of the subclasses convert a map to
 * that list with channelIdErrorCodeMapToList. channelsAndAssociatedCodes rebuilds a map from the
 * list the first time it is called and caches it in an instance field.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class PTTResponseBase {
    /**
     * This cache stays null until the first call to channelsAndAssociatedCodes.
     */
    @Nullable
    private Map<ChannelId, ErrorCode> channelIdErrorCodeMap; // mutable
    abstract List<ChannelIdErrorCode> channelsAndAssociatedCodesList();

    /**
     * The pairs follow the iteration order of the given map, and an empty map gives an empty list.
     */
    static List<ChannelIdErrorCode> channelIdErrorCodeMapToList(Map<ChannelId, ErrorCode> channels) {
        List<ChannelIdErrorCode> channelIdErrorCodeList = new ArrayList<>(channels.size());

        for (Map.Entry<ChannelId, ErrorCode> entry : channels.entrySet()) {
            channelIdErrorCodeList.add(ChannelIdErrorCode.create(entry.getKey(), entry.getValue()));
        }
        return channelIdErrorCodeList;
    }

    @Nonnull
    public Map<ChannelId, ErrorCode> channelsAndAssociatedCodes() {
        // If the list holds the same channel id twice, the later pair wins; for example [(A, x),
        // (A, y)] maps A to y. The cached map itself is returned, so changes made by a caller show
        // up in later calls.
        if (channelIdErrorCodeMap == null) {
            channelIdErrorCodeMap = new HashMap<>(channelsAndAssociatedCodesList().size());

            for (ChannelIdErrorCode codePair : channelsAndAssociatedCodesList()) {
                channelIdErrorCodeMap.put(codePair.channelId(), codePair.errorCode());
            }
        }
        return channelIdErrorCodeMap;
    }
}
