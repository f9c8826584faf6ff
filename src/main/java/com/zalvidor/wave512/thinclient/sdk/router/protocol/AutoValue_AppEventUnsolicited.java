/*
 * Holds an immutable unsolicited app event: channel id, event type, message type, reference id,
 * endpoint id, name and two string maps. Instances come only from the nested Builder, because the
 * constructor is private. Each Builder setter rejects null, and build refuses to construct until
 * all eight fields are set. That is what lets equals, hashCode and toString use every field
 * without null checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

final class AutoValue_AppEventUnsolicited extends AppEventUnsolicited {

  private final ChannelId channelId;
  private final EventType eventType;
  private final MessageType messageType;
  private final String refId;
  private final EndpointId endpointId;
  private final String name;
  private final Map<String, String> sourceProperties;
  private final Map<String, String> descriptor;

  /**
   * Nothing is checked here. The non-null rule for all eight fields is enforced only by
   * Builder.build before it calls this.
   */
  private AutoValue_AppEventUnsolicited(
      ChannelId channelId,
      EventType eventType,
      MessageType messageType,
      String refId,
      EndpointId endpointId,
      String name,
      Map<String, String> sourceProperties,
      Map<String, String> descriptor) {
    this.channelId = channelId;
    this.eventType = eventType;
    this.messageType = messageType;
    this.refId = refId;
    this.endpointId = endpointId;
    this.name = name;
    // Both maps are kept as given, so later changes by whoever holds them show through the
    // accessors, equals and hashCode.
    this.sourceProperties = sourceProperties;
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
  public String refId() {
    return refId;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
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
    // Every field is printed, including both maps through their own toString, in declaration
    // order.
    return "AppEventUnsolicited{"
        + "channelId=" + channelId + ", "
        + "eventType=" + eventType + ", "
        + "messageType=" + messageType + ", "
        + "refId=" + refId + ", "
        + "endpointId=" + endpointId + ", "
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
    if (o instanceof AppEventUnsolicited) {
      AppEventUnsolicited that = (AppEventUnsolicited) o;
      // Matches any AppEventUnsolicited with equal fields, whatever its concrete class. Evaluation
      // stops at the first difference, and both maps compare by content.
      return (this.channelId.equals(that.channelId()))
           && (this.eventType.equals(that.eventType()))
           && (this.messageType.equals(that.messageType()))
           && (this.refId.equals(that.refId()))
           && (this.endpointId.equals(that.endpointId()))
           && (this.name.equals(that.name()))
           && (this.sourceProperties.equals(that.sourceProperties()))
           && (this.descriptor.equals(that.descriptor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each of the eight fields in declaration order multiplies by 1000003
    // and xors in its hash. Equal events therefore always hash alike.
    int h = 1;
    h *= 1000003;
    h ^= this.channelId.hashCode();
    h *= 1000003;
    h ^= this.eventType.hashCode();
    h *= 1000003;
    h ^= this.messageType.hashCode();
    h *= 1000003;
    h ^= this.refId.hashCode();
    h *= 1000003;
    h ^= this.endpointId.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.sourceProperties.hashCode();
    h *= 1000003;
    h ^= this.descriptor.hashCode();
    return h;
  }

  /**
   * Holds values between setter calls. Every field starts null, which build treats as unset.
   */
  static final class Builder extends AppEventUnsolicited.Builder {
    private ChannelId channelId;
    private EventType eventType;
    private MessageType messageType;
    private String refId;
    private EndpointId endpointId;
    private String name;
    private Map<String, String> sourceProperties;
    private Map<String, String> descriptor;
    Builder() {
    }
    @Override
    public AppEventUnsolicited.Builder channelId(ChannelId channelId) {
      // Each setter rejects null at once, so a null is reported at the call that passed it rather
      // than later in build.
      if (channelId == null) {
        throw new NullPointerException("Null channelId");
      }
      this.channelId = channelId;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder eventType(EventType eventType) {
      if (eventType == null) {
        throw new NullPointerException("Null eventType");
      }
      this.eventType = eventType;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder messageType(MessageType messageType) {
      if (messageType == null) {
        throw new NullPointerException("Null messageType");
      }
      this.messageType = messageType;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder refId(String refId) {
      if (refId == null) {
        throw new NullPointerException("Null refId");
      }
      this.refId = refId;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder endpointId(EndpointId endpointId) {
      if (endpointId == null) {
        throw new NullPointerException("Null endpointId");
      }
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder sourceProperties(Map<String, String> sourceProperties) {
      if (sourceProperties == null) {
        throw new NullPointerException("Null sourceProperties");
      }
      // Like descriptor, this map is kept by reference and becomes the map of the built event.
      this.sourceProperties = sourceProperties;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder descriptor(Map<String, String> descriptor) {
      if (descriptor == null) {
        throw new NullPointerException("Null descriptor");
      }
      this.descriptor = descriptor;
      return this;
    }
    @Override
    public AppEventUnsolicited build() {
      // Lists every unset field in one message. Setting only channelId and name gives "Missing
      // required properties: eventType messageType refId endpointId sourceProperties descriptor".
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
      if (this.refId == null) {
        missing += " refId";
      }
      if (this.endpointId == null) {
        missing += " endpointId";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.sourceProperties == null) {
        missing += " sourceProperties";
      }
      if (this.descriptor == null) {
        missing += " descriptor";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Arguments follow the constructor's parameter order. The two String fields and the two map
      // fields share types, so swapping them would still compile.
      return new AutoValue_AppEventUnsolicited(
          this.channelId,
          this.eventType,
          this.messageType,
          this.refId,
          this.endpointId,
          this.name,
          this.sourceProperties,
          this.descriptor);
    }
  }

}
