/*
 * AutoValue implementation of AlarmRequest. The constructor null-checks and stores the four
 * properties, and accessors return them. toString, equals and hashCode are defined over all four.
 * AlarmRequestAdapter creates instances directly through the package-private constructor.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

final class AutoValue_AlarmRequest extends AlarmRequest {

  private final ChannelId channel;
  private final EventType eventType;
  private final MessageType messageType;
  private final Map<String, String> descriptor;

  AutoValue_AlarmRequest(
      ChannelId channel,
      EventType eventType,
      MessageType messageType,
      Map<String, String> descriptor) {
    // Each property is checked just before it is assigned, so the NullPointerException names the
    // first null argument in declaration order.
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (eventType == null) {
      throw new NullPointerException("Null eventType");
    }
    this.eventType = eventType;
    if (messageType == null) {
      throw new NullPointerException("Null messageType");
    }
    this.messageType = messageType;
    if (descriptor == null) {
      throw new NullPointerException("Null descriptor");
    }
    this.descriptor = descriptor;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public EventType eventType() {
    return eventType;
  }

  @Override
  public MessageType messageType() {
    return messageType;
  }

  @Override
  public Map<String, String> descriptor() {
    return descriptor;
  }

  @Override
  public String toString() {
    return "AlarmRequest{"
         + "channel=" + channel + ", "
         + "eventType=" + eventType + ", "
         + "messageType=" + messageType + ", "
         + "descriptor=" + descriptor
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Comparison goes through the other object's accessors, so any AlarmRequest implementation
    // with matching values is equal. This object's own fields are dereferenced directly because
    // the constructor forbids null.
    if (o instanceof AlarmRequest) {
      AlarmRequest that = (AlarmRequest) o;
      return (this.channel.equals(that.channel()))
           && (this.eventType.equals(that.eventType()))
           && (this.messageType.equals(that.messageType()))
           && (this.descriptor.equals(that.descriptor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each field in declaration order, the running value is multiplied by 1000003 and then
    // XORed with that field's hash, wrapping on overflow. Starting from 1, the first step gives
    // 1000003 XOR the channel hash, and that result is multiplied again before eventType is mixed
    // in.
    int h = 1;
    h *= 1000003;
    h ^= channel.hashCode();
    h *= 1000003;
    h ^= eventType.hashCode();
    h *= 1000003;
    h ^= messageType.hashCode();
    h *= 1000003;
    h ^= descriptor.hashCode();
    return h;
  }

}
