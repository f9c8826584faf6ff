/*
 * Serializes a Participant as three consecutive message strings: user name, display name, call
 * alias.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class ParticipantAdapter extends TypeAdapter<Participant> {
    @Override
    public Participant readFrom(Message message, TypeAdapterFactory adapters) {
        // Java evaluates arguments left to right, so the three reads fill userName, displayName
        // and callAlias in the same order writeTo emits them.
        return Participant.create(message.readString(), message.readString(), message.readString());
    }

    @Override
    public void writeTo(Message message, Participant value, TypeAdapterFactory adapters) {
        message.writeString(value.userName());
        message.writeString(value.displayName());
        message.writeString(value.callAlias());
    }
}
