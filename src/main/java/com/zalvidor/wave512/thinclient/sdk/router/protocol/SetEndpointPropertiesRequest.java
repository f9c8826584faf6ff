/*
 * Value holding an endpoint id, its properties and an optional channel, plus an adapter that moves
 * these fields to and from a Message for the SET_ENDPOINT_PROPERTIES request op code. Both
 * directions use the same fixed order: id, then properties, then channel. A null channel is simply
 * not written, and on reading, an IllegalStateException from the last read is taken to mean the
 * channel is absent.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.Objects;

@AutoValue
public abstract class SetEndpointPropertiesRequest {

  public abstract EndpointId endpointId();

  public abstract EndpointProperties properties();

  @Nullable
  public abstract ChannelId channel();

  /**
   * The AutoValue constructor throws on a null id or properties, since only the channel is marked
   * nullable.
   */
  public static SetEndpointPropertiesRequest create(EndpointId endpointIdent, EndpointProperties props, @Nullable ChannelId chan) {
    return new AutoValue_SetEndpointPropertiesRequest(endpointIdent, props, chan);

  }

  public static class Adapter extends MessageAdapter<SetEndpointPropertiesRequest> {

    public Adapter() {
      super(ControlMessage.OpCode.SET_ENDPOINT_PROPERTIES, ControlMessage.OpType.REQUEST);
    }

    @Override
    public SetEndpointPropertiesRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
      // Reads must follow the order writeTo writes, because each read takes the next value from
      // the message.
      final EndpointId endpointIdent = TypeAdapter.readType(message, EndpointId.class, typeAdapterFactory);
      final EndpointProperties props = TypeAdapter.readType(message, EndpointProperties.class, typeAdapterFactory);
      // Starts as null so a failed read falls through to create with no channel; exceptions of
      // other types still propagate.
      ChannelId chan = null;
      try {
        // the channel is optional and may be missing from the message
        chan = TypeAdapter.readType(message, ChannelId.class, typeAdapterFactory);
      } catch (IllegalStateException e) {
        // no channel; leave it null
      }
      return create(
          endpointIdent,
          props,
          chan
      );
    }

    @Override
    public void writeTo(Message message, SetEndpointPropertiesRequest setEndpointPropertiesRequest, TypeAdapterFactory typeAdapterFactory) {
      TypeAdapter.writeType(message, setEndpointPropertiesRequest.endpointId(), typeAdapterFactory);
      TypeAdapter.writeType(message, setEndpointPropertiesRequest.properties(), typeAdapterFactory);
      // Writing the channel only when present, and last, lets readFrom recover a null channel when
      // nothing follows the properties.
      if (setEndpointPropertiesRequest.channel() != null) {
        TypeAdapter.writeType(message, Objects.requireNonNull(setEndpointPropertiesRequest.channel()), typeAdapterFactory);
      }
    }
  }
}
