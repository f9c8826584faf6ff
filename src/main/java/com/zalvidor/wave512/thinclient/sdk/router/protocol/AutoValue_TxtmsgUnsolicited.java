/*
 * Holds an immutable unsolicited text message made of seven values: source endpoint, sender user
 * name, destination channel, destination endpoint, message text, an int server time and the source
 * endpoint's properties. Values enter only through the nested Builder. Its build method checks
 * that all seven were set and then calls the private constructor. equals, hashCode and toString
 * cover every property in declaration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

final class AutoValue_TxtmsgUnsolicited extends TxtmsgUnsolicited {

  private final EndpointId sourceEndpoint;

  private final String sourceUserName;

  private final ChannelId destinationChannel;

  private final EndpointId destinationEndpointId;

  private final String message;

  private final int serverTime;

  private final EndpointProperties sourceEndpointProperties;

  /**
   * Private, so only Builder.build creates instances, after null checks on every reference field;
   * equals and hashCode dereference those fields directly and rely on that check.
   */
  private AutoValue_TxtmsgUnsolicited(
      EndpointId sourceEndpoint,
      String sourceUserName,
      ChannelId destinationChannel,
      EndpointId destinationEndpointId,
      String message,
      int serverTime,
      EndpointProperties sourceEndpointProperties) {
    this.sourceEndpoint = sourceEndpoint;
    this.sourceUserName = sourceUserName;
    this.destinationChannel = destinationChannel;
    this.destinationEndpointId = destinationEndpointId;
    this.message = message;
    this.serverTime = serverTime;
    this.sourceEndpointProperties = sourceEndpointProperties;
  }

  @Override
  public EndpointId sourceEndpoint() {
    return sourceEndpoint;
  }

  @Override
  public String sourceUserName() {
    return sourceUserName;
  }

  @Override
  public ChannelId destinationChannel() {
    return destinationChannel;
  }

  /**
   * Unlike the other accessors this one is not public, so code outside the package cannot read the
   * destination endpoint, yet equals, hashCode and toString still include it.
   */
  @Override
  EndpointId destinationEndpointId() {
    return destinationEndpointId;
  }

  @Override
  public String message() {
    return message;
  }

  @Override
  public int serverTime() {
    return serverTime;
  }

  @Override
  public EndpointProperties sourceEndpointProperties() {
    return sourceEndpointProperties;
  }

  @Override
  public String toString() {
    return "TxtmsgUnsolicited{"
        + "sourceEndpoint=" + sourceEndpoint + ", "
        + "sourceUserName=" + sourceUserName + ", "
        + "destinationChannel=" + destinationChannel + ", "
        + "destinationEndpointId=" + destinationEndpointId + ", "
        + "message=" + message + ", "
        + "serverTime=" + serverTime + ", "
        + "sourceEndpointProperties=" + sourceEndpointProperties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TxtmsgUnsolicited) {
      TxtmsgUnsolicited that = (TxtmsgUnsolicited) o;
      // Uses the other object's accessors, so any TxtmsgUnsolicited with equal values matches;
      // serverTime is compared as a primitive with ==.
      return (this.sourceEndpoint.equals(that.sourceEndpoint()))
           && (this.sourceUserName.equals(that.sourceUserName()))
           && (this.destinationChannel.equals(that.destinationChannel()))
           && (this.destinationEndpointId.equals(that.destinationEndpointId()))
           && (this.message.equals(that.message()))
           && (this.serverTime == that.serverTime())
           && (this.sourceEndpointProperties.equals(that.sourceEndpointProperties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Repeats multiply-by-1000003 then XOR for each property in declaration order. serverTime is
    // XOR-ed in as its raw int value, so a serverTime of 0 leaves h unchanged at that step.
    int h = 1;
    h *= 1000003;
    h ^= this.sourceEndpoint.hashCode();
    h *= 1000003;
    h ^= this.sourceUserName.hashCode();
    h *= 1000003;
    h ^= this.destinationChannel.hashCode();
    h *= 1000003;
    h ^= this.destinationEndpointId.hashCode();
    h *= 1000003;
    h ^= this.message.hashCode();
    h *= 1000003;
    h ^= this.serverTime;
    h *= 1000003;
    h ^= this.sourceEndpointProperties.hashCode();
    return h;
  }

  static final class Builder extends TxtmsgUnsolicited.Builder {
    private EndpointId sourceEndpoint;
    private String sourceUserName;
    private ChannelId destinationChannel;
    private EndpointId destinationEndpointId;
    private String message;
    /**
     * A boxed Integer, so null marks serverTime as never set; an int field would default to 0 and
     * hide the omission from build.
     */
    private Integer serverTime;
    private EndpointProperties sourceEndpointProperties;
    Builder() {
    }
    @Override
    public TxtmsgUnsolicited.Builder sourceEndpoint(EndpointId sourceEndpoint) {
      // Every reference setter throws a named NullPointerException on null, so a null never
      // reaches the built object.
      if (sourceEndpoint == null) {
        throw new NullPointerException("Null sourceEndpoint");
      }
      this.sourceEndpoint = sourceEndpoint;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder sourceUserName(String sourceUserName) {
      if (sourceUserName == null) {
        throw new NullPointerException("Null sourceUserName");
      }
      this.sourceUserName = sourceUserName;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder destinationChannel(ChannelId destinationChannel) {
      if (destinationChannel == null) {
        throw new NullPointerException("Null destinationChannel");
      }
      this.destinationChannel = destinationChannel;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder destinationEndpointId(EndpointId destinationEndpointId) {
      if (destinationEndpointId == null) {
        throw new NullPointerException("Null destinationEndpointId");
      }
      this.destinationEndpointId = destinationEndpointId;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder serverTime(int serverTime) {
      // No null check is needed for a primitive; any int, including 0 or a negative value, is
      // accepted.
      this.serverTime = serverTime;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder sourceEndpointProperties(EndpointProperties sourceEndpointProperties) {
      if (sourceEndpointProperties == null) {
        throw new NullPointerException("Null sourceEndpointProperties");
      }
      this.sourceEndpointProperties = sourceEndpointProperties;
      return this;
    }
    @Override
    public TxtmsgUnsolicited build() {
      // Gathers every missing name before throwing, each prefixed by a space; if only serverTime
      // was never set, the message reads "Missing required properties: serverTime".
      String missing = "";
      if (this.sourceEndpoint == null) {
        missing += " sourceEndpoint";
      }
      if (this.sourceUserName == null) {
        missing += " sourceUserName";
      }
      if (this.destinationChannel == null) {
        missing += " destinationChannel";
      }
      if (this.destinationEndpointId == null) {
        missing += " destinationEndpointId";
      }
      if (this.message == null) {
        missing += " message";
      }
      if (this.serverTime == null) {
        missing += " serverTime";
      }
      if (this.sourceEndpointProperties == null) {
        missing += " sourceEndpointProperties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TxtmsgUnsolicited(
          this.sourceEndpoint,
          this.sourceUserName,
          this.destinationChannel,
          this.destinationEndpointId,
          this.message,
          this.serverTime,
          this.sourceEndpointProperties);
    }
  }

}
