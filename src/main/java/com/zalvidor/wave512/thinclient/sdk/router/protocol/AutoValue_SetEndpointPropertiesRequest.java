/*
 * Immutable request that asks to set an endpoint's properties, optionally tied to a channel. The
 * constructor requires the endpoint ID and properties but allows a null channel. Equality, hashing
 * and the string form all cover the same three fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

final class AutoValue_SetEndpointPropertiesRequest extends SetEndpointPropertiesRequest {

  private final EndpointId endpointId;

  private final EndpointProperties properties;

  @Nullable
  private final ChannelId channel;

  /**
   * A null endpoint ID or null properties throws NullPointerException naming that field, so later
   * methods can dereference both without checks.
   */
  AutoValue_SetEndpointPropertiesRequest(
      EndpointId endpointId,
      EndpointProperties properties,
      @Nullable ChannelId channel) {
    if (endpointId == null) {
      throw new NullPointerException("Null endpointId");
    }
    this.endpointId = endpointId;
    if (properties == null) {
      throw new NullPointerException("Null properties");
    }
    this.properties = properties;
    this.channel = channel;
  }

  @Nullable
  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of any SetEndpointPropertiesRequest, so another subclass with
    // equal values also counts as equal.
    if (o instanceof SetEndpointPropertiesRequest) {
      SetEndpointPropertiesRequest that = (SetEndpointPropertiesRequest) o;
      // The channel is compared null-safely, so two requests with no channel are equal.
      return (this.endpointId.equals(that.endpointId()))
           && (this.properties.equals(that.properties()))
           && (this.channel == null ? that.channel() == null : this.channel.equals(that.channel()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash; a null channel
    // adds 0, which keeps this consistent with equals.
    int h = 1;
    h *= 1000003;
    h ^= this.endpointId.hashCode();
    h *= 1000003;
    h ^= this.properties.hashCode();
    h *= 1000003;
    h ^= (channel == null) ? 0 : this.channel.hashCode();
    return h;
  }

  @Override
  public EndpointProperties properties() {
    return properties;
  }

  @Override
  public String toString() {
    // A missing channel prints as "channel=null".
    return "SetEndpointPropertiesRequest{"
        + "endpointId=" + endpointId + ", "
        + "properties=" + properties + ", "
        + "channel=" + channel
        + "}";
  }

}
