/*
 * Holds an immutable alarm event: channel, event type, message type, reference id, endpoint, name
 * and two string maps. The constructor rejects null for each field, so the accessors, equals,
 * hashCode and toString use the fields without null checks. Two alarms compare by all eight
 * fields, read through the AlarmUnsolicited accessors of the other object.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

final class AutoValue_AlarmUnsolicited extends AlarmUnsolicited {

  private final ChannelId channel;
  private final EventType eventType;
  private final MessageType messageType;
  private final String refId;
  private final EndpointId endpoint;
  private final String name;
  private final Map<String, String> sourceProperties;
  private final Map<String, String> descriptor;

  /**
   * Checks run in parameter order and stop at the first null. With both channel and name null, the
   * message is "Null channel".
   */
  AutoValue_AlarmUnsolicited(
      ChannelId channel,
      EventType eventType,
      MessageType messageType,
      String refId,
      EndpointId endpoint,
      String name,
      Map<String, String> sourceProperties,
      Map<String, String> descriptor) {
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
    if (refId == null) {
      throw new NullPointerException("Null refId");
    }
    this.refId = refId;
    if (endpoint == null) {
      throw new NullPointerException("Null endpoint");
    }
    this.endpoint = endpoint;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (sourceProperties == null) {
      throw new NullPointerException("Null sourceProperties");
    }
    // The maps are stored as given, so later changes by whoever holds them show in the accessors,
    // equals and hashCode.
    this.sourceProperties = sourceProperties;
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
  public String refId() {
    return refId;
  }

  @Override
  public EndpointId endpoint() {
    return endpoint;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Map<String, String> sourceProperties() {
    return sourceProperties;
  }

  @Override
  public Map<String, String> descriptor() {
    return descriptor;
  }

  @Override
  public String toString() {
    return "AlarmUnsolicited{"
        + "channel=" + channel + ", "
        + "eventType=" + eventType + ", "
        + "messageType=" + messageType + ", "
        + "refId=" + refId + ", "
        + "endpoint=" + endpoint + ", "
        + "name=" + name + ", "
        + "sourceProperties=" + sourceProperties + ", "
        + "descriptor=" + descriptor
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AlarmUnsolicited) {
      AlarmUnsolicited that = (AlarmUnsolicited) o;
      // Compares in field order and stops at the first difference. The maps compare by content
      // through Map.equals.
      return (this.channel.equals(that.channel()))
           && (this.eventType.equals(that.eventType()))
           && (this.messageType.equals(that.messageType()))
           && (this.refId.equals(that.refId()))
           && (this.endpoint.equals(that.endpoint()))
           && (this.name.equals(that.name()))
           && (this.sourceProperties.equals(that.sourceProperties()))
           && (this.descriptor.equals(that.descriptor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each of the eight fields multiplies by 1000003 and xors in that
    // field's hash. Equal alarms therefore get equal hashes, as equals requires.
    int h = 1;
    h *= 1000003;
    h ^= this.channel.hashCode();
    h *= 1000003;
    h ^= this.eventType.hashCode();
    h *= 1000003;
    h ^= this.messageType.hashCode();
    h *= 1000003;
    h ^= this.refId.hashCode();
    h *= 1000003;
    h ^= this.endpoint.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.sourceProperties.hashCode();
    h *= 1000003;
    h ^= this.descriptor.hashCode();
    return h;
  }

}
