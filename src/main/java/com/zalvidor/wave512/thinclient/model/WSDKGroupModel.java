/*
 * Holds a talk group's state as callers set it: the name inherited from WSDKRenderable, a fixed
 * ChannelId, a member count, and two synchronized insertion-ordered maps keyed by endpoint id, one
 * for members and one for current speakers. The count and the two maps are updated independently,
 * so a speaker need not be a member and the count need not match the map. Batch updates and
 * iterating readers hold the map's own lock. Collections.synchronizedMap uses that same lock for
 * single operations, so a batch appears all at once to other locked readers.
 */
package com.zalvidor.wave512.thinclient.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A talk group: its name, its member endpoints keyed by endpoint id, its member count and the
 * endpoints currently speaking on it.
 */
public class WSDKGroupModel extends WSDKRenderable {

    @NonNull
    private final ChannelId identifier;
    /**
     * Not derived from endpoints; only the constructor and setMemberCount change it, so it can
     * differ from the map's size.
     */
    private int memberCount;
    /**
     * Keeps members in the order they were first added; re-adding an id replaces the value but
     * keeps its place.
     */
    private final Map<String, WSDKEndpoint> endpoints = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, WSDKEndpoint> speakers = Collections.synchronizedMap(new LinkedHashMap<>());

    public WSDKGroupModel(@Nullable String name, @NonNull ChannelId identifier) {
        this(name, identifier, null, 0);
    }

    public WSDKGroupModel(@Nullable String name, @NonNull ChannelId identifier,
            @Nullable List<WSDKEndpoint> endpoints, int memberCount) {
        this.name = name;
        this.identifier = identifier;
        this.memberCount = memberCount;
        // With null, the group starts with no members.
        if (endpoints != null) {
            setEndpoints(endpoints);
        }
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Override
    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Override
    public int getRenderableType() {
        return RenderableTypes.GROUP;
    }

    @NonNull
    public ChannelId getIdentifier() {
        return identifier;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /** The member endpoints keyed by endpoint id; synchronise on the map to iterate it. */
    @NonNull
    public Map<String, WSDKEndpoint> getEndpoints() {
        return endpoints;
    }

    public void addEndpoint(@NonNull WSDKEndpoint endpoint) {
        // Keyed by the endpoint's own identifier, so an endpoint with an existing id replaces the
        // earlier entry.
        endpoints.put(endpoint.getIdentifier(), endpoint);
    }

    public void removeEndpointByIdentifier(String identifier) {
        endpoints.remove(identifier);
    }

    /** Adds the given endpoints, replacing the members with the same ids. */
    public void setEndpoints(@NonNull List<WSDKEndpoint> newEndpoints) {
        // Holding the map's lock across the loop makes the batch atomic for locked readers; each
        // nested put takes the same lock again, which Java allows.
        synchronized (endpoints) {
            for (WSDKEndpoint endpoint : newEndpoints) {
                addEndpoint(endpoint);
            }
        }
    }

    /** Removes every member except {@code self}. */
    public void clearEndpoints(@Nullable WSDKEndpoint self) {
        synchronized (endpoints) {
            // Clearing and re-adding self under one lock means no locked reader sees the group
            // without self.
            endpoints.clear();
            if (self != null) {
                addEndpoint(self);
            }
        }
    }

    public void addSpeaker(@NonNull WSDKEndpoint endpoint) {
        speakers.put(endpoint.getIdentifier(), endpoint);
    }

    public void removeSpeaker(@NonNull WSDKEndpoint endpoint) {
        // Removal is by identifier, so any endpoint object with the same id removes the speaker.
        speakers.remove(endpoint.getIdentifier());
    }

    public boolean areSpeakersInGroup() {
        return !speakers.isEmpty();
    }

    public boolean isSpeaking(String endpointId) {
        return speakers.containsKey(endpointId);
    }

    @NonNull
    public Iterable<String> getSpeakingEndpointIdentifiers() {
        synchronized (speakers) {
            // Returns a copy, so callers may iterate it without the lock while speakers change.
            return new ArrayList<>(speakers.keySet());
        }
    }

    /** The display names of the speaking endpoints, separated by commas. */
    @NonNull
    public String getSpeakingDisplayNames() {
        StringBuilder names = new StringBuilder();
        // Iteration holds the lock, as the synchronized map requires; speakers Ann then Bob give
        // "Ann, Bob", and no speakers give "".
        synchronized (speakers) {
            for (WSDKEndpoint speaker : speakers.values()) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(speaker.getDisplayName());
            }
        }
        return names.toString();
    }

    @Override
    public @NonNull String toString() {
        return "WSDKGroupModel=[name=" + name + ", identifier=" + identifier + ", memberCount=" + memberCount
                + ", speakers=" + speakers.keySet() + "]";
    }
}
