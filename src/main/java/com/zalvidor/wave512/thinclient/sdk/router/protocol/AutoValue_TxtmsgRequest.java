/*
 * Holds an immutable text-message request made of a destination channel, a destination string, a
 * destination-type byte, the message text and a list of property strings. Callers set the
 * properties on the nested Builder and then call autoBuild. autoBuild reports every unset property
 * in one exception before it hands the values to the private constructor. Equality, hashing and
 * toString all cover the same five properties.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_TxtmsgRequest extends TxtmsgRequest {

  private final ChannelId destinationChannel;

  private final String destination;

  private final byte destinationType;

  private final String message;

  private final List<String> propertyNamesAndValues;

  /**
   * Private, so instances come only from Builder.autoBuild, which has already rejected nulls;
   * equals and hashCode dereference every reference field without null checks and depend on that.
   */
  private AutoValue_TxtmsgRequest(
      ChannelId destinationChannel,
      String destination,
      byte destinationType,
      String message,
      List<String> propertyNamesAndValues) {
    this.destinationChannel = destinationChannel;
    this.destination = destination;
    this.destinationType = destinationType;
    this.message = message;
    this.propertyNamesAndValues = propertyNamesAndValues;
  }

  @Override
  public ChannelId destinationChannel() {
    return destinationChannel;
  }

  @Override
  public String destination() {
    return destination;
  }

  @Override
  public byte destinationType() {
    return destinationType;
  }

  @Override
  public String message() {
    return message;
  }

  @Override
  public List<String> propertyNamesAndValues() {
    return propertyNamesAndValues;
  }

  @Override
  public String toString() {
    return "TxtmsgRequest{"
        + "destinationChannel=" + destinationChannel + ", "
        + "destination=" + destination + ", "
        + "destinationType=" + destinationType + ", "
        + "message=" + message + ", "
        + "propertyNamesAndValues=" + propertyNamesAndValues
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TxtmsgRequest) {
      TxtmsgRequest that = (TxtmsgRequest) o;
      // Reads the other object through its accessors rather than its fields, so any TxtmsgRequest
      // holding equal values matches; the byte is compared with ==.
      return (this.destinationChannel.equals(that.destinationChannel()))
           && (this.destination.equals(that.destination()))
           && (this.destinationType == that.destinationType())
           && (this.message.equals(that.message()))
           && (this.propertyNamesAndValues.equals(that.propertyNamesAndValues()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the properties in declaration order by multiplying by 1000003 and XOR-ing in the next
    // hash, so reordering fields changes the result. Starting from 1, the first step gives 1000003
    // before the channel hash is XOR-ed in. The byte is sign-extended to int, so a destinationType
    // of -1 flips all 32 bits.
    int h = 1;
    h *= 1000003;
    h ^= this.destinationChannel.hashCode();
    h *= 1000003;
    h ^= this.destination.hashCode();
    h *= 1000003;
    h ^= this.destinationType;
    h *= 1000003;
    h ^= this.message.hashCode();
    h *= 1000003;
    h ^= this.propertyNamesAndValues.hashCode();
    return h;
  }

  static final class Builder extends TxtmsgRequest.Builder {
    private ChannelId destinationChannel;
    private String destination;
    /**
     * A boxed Byte, so null can mean never set; a primitive would default to 0 and autoBuild could
     * not tell it was missing.
     */
    private Byte destinationType;
    private String message;
    private List<String> propertyNamesAndValues;
    Builder() {
    }
    @Override
    public TxtmsgRequest.Builder destinationChannel(ChannelId destinationChannel) {
      // Each reference setter rejects null at once with a named exception, so a bad value fails at
      // the call that supplied it rather than later in equals or hashCode.
      if (destinationChannel == null) {
        throw new NullPointerException("Null destinationChannel");
      }
      this.destinationChannel = destinationChannel;
      return this;
    }
    @Override
    TxtmsgRequest.Builder destination(String destination) {
      if (destination == null) {
        throw new NullPointerException("Null destination");
      }
      this.destination = destination;
      return this;
    }
    @Override
    TxtmsgRequest.Builder destinationType(byte destinationType) {
      this.destinationType = destinationType;
      return this;
    }
    @Override
    public TxtmsgRequest.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    TxtmsgRequest.Builder propertyNamesAndValues(List<String> propertyNamesAndValues) {
      if (propertyNamesAndValues == null) {
        throw new NullPointerException("Null propertyNamesAndValues");
      }
      this.propertyNamesAndValues = propertyNamesAndValues;
      return this;
    }
    @Override
    TxtmsgRequest autoBuild() {
      // Collects all unset names before failing, each with a leading space; with destination and
      // message unset, the text reads "Missing required properties: destination message".
      String missing = "";
      if (this.destinationChannel == null) {
        missing += " destinationChannel";
      }
      if (this.destination == null) {
        missing += " destination";
      }
      if (this.destinationType == null) {
        missing += " destinationType";
      }
      if (this.message == null) {
        missing += " message";
      }
      if (this.propertyNamesAndValues == null) {
        missing += " propertyNamesAndValues";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TxtmsgRequest(
          this.destinationChannel,
          this.destination,
          this.destinationType,
          this.message,
          this.propertyNamesAndValues);
    }
  }

}
