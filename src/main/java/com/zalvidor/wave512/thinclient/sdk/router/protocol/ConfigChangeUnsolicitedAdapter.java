/*
 * Converts the CONFIG_CHANGE message with the UNSOLICITED op type to and from a
 * ConfigChangeUnsolicited. The payload has five fields in a fixed order, each encoded by its own
 * method: a signed 8-bit reconnect value, a ConfigChangeType and a ChannelId through the type
 * adapter factory, the profile name as a string, and the phone lines as a list of String elements.
 * readFrom consumes the fields in the same order that writeTo emits them.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;

public final class ConfigChangeUnsolicitedAdapter extends MessageAdapter<ConfigChangeUnsolicited> {

  public ConfigChangeUnsolicitedAdapter() {
    super(ControlMessage.OpCode.CONFIG_CHANGE, ControlMessage.OpType.UNSOLICITED);
  }

  @Override
  public ConfigChangeUnsolicited readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    // Argument order is also read order: int8, change type, channel id, string, then the list.
    return new AutoValue_ConfigChangeUnsolicited(msg.readInt8(),
        TypeAdapter.readType(msg, ConfigChangeType.class, typeAdapters),
        TypeAdapter.readType(msg, ChannelId.class, typeAdapters), msg.readString(),
        TypeAdapter.readList(msg, String.class, typeAdapters));
  }

  @Override
  public void writeTo(Message msg, ConfigChangeUnsolicited parameter, TypeAdapterFactory typeAdapters) {
    // One signed byte, matching readInt8 in readFrom.
    msg.writeInt8(parameter.reconnectNeeded());
    TypeAdapter.writeType(msg, parameter.changeType(), typeAdapters);
    TypeAdapter.writeType(msg, parameter.channelId(), typeAdapters);
    msg.writeString(parameter.profileName());
    // The list encoding comes from TypeAdapter, using String as the element type on read.
    TypeAdapter.writeList(msg, parameter.phoneLines(), typeAdapters);
  }
}
