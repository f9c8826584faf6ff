/*
 * Serializes a ProfileInfo as two consecutive message strings, profile id followed by profile
 * name.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class ProfileInfoAdapter extends TypeAdapter<ProfileInfo> {
    @Override
    public ProfileInfo readFrom(Message message, TypeAdapterFactory adapters) {
        // Arguments evaluate left to right, so the first string read is passed first, matching
        // writeTo's profileId-then-profileName order.
        return ProfileInfo.create(message.readString(), message.readString());
    }

    @Override
    public void writeTo(Message message, ProfileInfo value, TypeAdapterFactory adapters) {
        message.writeString(value.profileId());
        message.writeString(value.profileName());
    }
}
