/*
 * Holds an immutable app event request: a channel id, event type, message type and descriptor map.
 * Instances are made only through the nested Builder, because the constructor is private. The
 * Builder rejects null in each setter, and build refuses to construct until all four fields are
 * set. The constructor therefore checks nothing itself.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

final class AutoValue_AppEventRequest extends AppEventRequest {

  private final ChannelId channelId;
  private final EventType eventType;
  private final MessageType messageType;
  private final Map<String, String> descriptor;

  /**
   * There are no null checks here. The non-null rule rests on Builder.build, the only caller of
   * this constructor in the class.
   */
  private AutoValue_AppEventRequest(
      ChannelId channelId,
      EventType eventType,
      MessageType messageType,
      Map<String, String> descriptor) {
    this.channelId = channelId;
    this.eventType = eventType;
    this.messageType = messageType;
    // The descriptor map is stored as given, so later changes to it show in descriptor(), equals
    // and hashCode.
    this.descriptor = descriptor;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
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
    return "AppEventRequest{"
        + "channelId=" + channelId + ", "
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
    if (o instanceof AppEventRequest) {
      AppEventRequest that = (AppEventRequest) o;
      // Any AppEventRequest with equal fields matches. The descriptor maps compare by content, and
      // evaluation stops at the first field that differs.
      return (this.channelId.equals(that.channelId()))
           && (this.eventType.equals(that.eventType()))
           && (this.messageType.equals(that.messageType()))
           && (this.descriptor.equals(that.descriptor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and xors each field's hash in the order channelId, eventType,
    // messageType, descriptor.
    int h = 1;
    h *= 1000003;
    h ^= this.channelId.hashCode();
    h *= 1000003;
    h ^= this.eventType.hashCode();
    h *= 1000003;
    h ^= this.messageType.hashCode();
    h *= 1000003;
    h ^= this.descriptor.hashCode();
    return h;
  }

  /**
   * Setters return this so calls can be chained, and each field stays null until its setter runs.
   */
  static final class Builder extends AppEventRequest.Builder {
    private ChannelId channelId;
    private EventType eventType;
    private MessageType messageType;
    private Map<String, String> descriptor;
    Builder() {
    }
    @Override
    public AppEventRequest.Builder channelId(ChannelId channelId) {
      // Null fails here at once rather than later in build, so the error points at the call that
      // passed it.
      if (channelId == null) {
        throw new NullPointerException("Null channelId");
      }
      this.channelId = channelId;
      return this;
    }
    @Override
    public AppEventRequest.Builder eventType(EventType eventType) {
      if (eventType == null) {
        throw new NullPointerException("Null eventType");
      }
      this.eventType = eventType;
      return this;
    }
    @Override
    public AppEventRequest.Builder messageType(MessageType messageType) {
      if (messageType == null) {
        throw new NullPointerException("Null messageType");
      }
      this.messageType = messageType;
      return this;
    }
    @Override
    public AppEventRequest.Builder descriptor(Map<String, String> descriptor) {
      if (descriptor == null) {
        throw new NullPointerException("Null descriptor");
      }
      this.descriptor = descriptor;
      return this;
    }
    @Override
    public AppEventRequest build() {
      // Lists every unset field at once. Setting only channelId gives "Missing required
      // properties: eventType messageType descriptor".
      String missing = "";
      if (this.channelId == null) {
        missing += " channelId";
      }
      if (this.eventType == null) {
        missing += " eventType";
      }
      if (this.messageType == null) {
        missing += " messageType";
      }
      if (this.descriptor == null) {
        missing += " descriptor";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The argument order must match the private constructor's parameter order, since every
      // parameter after the first shares a type with another.
      return new AutoValue_AppEventRequest(
          this.channelId,
          this.eventType,
          this.messageType,
          this.descriptor);
    }
  }

}
