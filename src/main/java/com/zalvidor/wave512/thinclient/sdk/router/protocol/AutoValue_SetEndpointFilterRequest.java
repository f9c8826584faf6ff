/*
 * Immutable endpoint filter request, together with the builder that assembles it. Callers set the
 * eight properties on Builder in any order and then call build, which throws if any property was
 * never set. Only after that check does build call the private constructor, so every instance has
 * all fields non-null. Reference setters reject null at the call, and build inspects the boxed int
 * and byte fields to see whether they were set. equals, hashCode and toString cover all eight
 * fields in declaration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.Map;

final class AutoValue_SetEndpointFilterRequest extends SetEndpointFilterRequest {

  private final int filterId;

  private final EndpointFilterType filterType;

  private final ChannelId channel;

  private final Map<String, String> endpointPropertyNamesAndValuesFilter;

  private final String endpointPropertyFilters;

  private final EndpointId endpointId;

  /**
   * A signed byte, so it cannot hold values above 127. Negative values are sign-extended to int
   * when XORed in hashCode.
   */
  private final byte endpointChangeNotificationThreshold;

  private final AnchorInfo anchorInfo;

  /**
   * The constructor does no null checks. The Builder's setters and build are the only guard, and
   * that is what lets equals and hashCode call methods on every field.
   */
  private AutoValue_SetEndpointFilterRequest(int filterId, EndpointFilterType filterType, ChannelId channel, Map<String, String> endpointPropertyNamesAndValuesFilter, String endpointPropertyFilters, EndpointId endpointId, byte endpointChangeNotificationThreshold, AnchorInfo anchorInfo) {
    this.filterId = filterId;
    this.filterType = filterType;
    this.channel = channel;
    this.endpointPropertyNamesAndValuesFilter = endpointPropertyNamesAndValuesFilter;
    this.endpointPropertyFilters = endpointPropertyFilters;
    this.endpointId = endpointId;
    this.endpointChangeNotificationThreshold = endpointChangeNotificationThreshold;
    this.anchorInfo = anchorInfo;
  }

  @Override
  public AnchorInfo anchorInfo() {
    return anchorInfo;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public byte endpointChangeNotificationThreshold() {
    return endpointChangeNotificationThreshold;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
  }

  @Override
  public String endpointPropertyFilters() {
    return endpointPropertyFilters;
  }

  @Override
  public Map<String, String> endpointPropertyNamesAndValuesFilter() {
    return endpointPropertyNamesAndValuesFilter;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointFilterRequest) {
      SetEndpointFilterRequest that = (SetEndpointFilterRequest) o;
      // Any SetEndpointFilterRequest with the same eight values counts as equal, because the
      // comparison goes through the other object's accessors. The int and byte use ==, and the
      // other fields use their own equals.
      return (this.filterId == that.filterId())
           && (this.filterType.equals(that.filterType()))
           && (this.channel.equals(that.channel()))
           && (this.endpointPropertyNamesAndValuesFilter.equals(that.endpointPropertyNamesAndValuesFilter()))
           && (this.endpointPropertyFilters.equals(that.endpointPropertyFilters()))
           && (this.endpointId.equals(that.endpointId()))
           && (this.endpointChangeNotificationThreshold == that.endpointChangeNotificationThreshold())
           && (this.anchorInfo.equals(that.anchorInfo()));
    }
    return false;
  }

  @Override
  public int filterId() {
    return filterId;
  }

  @Override
  public EndpointFilterType filterType() {
    return filterType;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.filterId;
    h *= 1000003;
    h ^= this.filterType.hashCode();
    h *= 1000003;
    h ^= this.channel.hashCode();
    h *= 1000003;
    h ^= this.endpointPropertyNamesAndValuesFilter.hashCode();
    h *= 1000003;
    h ^= this.endpointPropertyFilters.hashCode();
    h *= 1000003;
    h ^= this.endpointId.hashCode();
    h *= 1000003;
    // Sign extension applies here. A threshold of -1 XORs in 0xFFFFFFFF and flips every bit of h.
    h ^= this.endpointChangeNotificationThreshold;
    h *= 1000003;
    h ^= this.anchorInfo.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "SetEndpointFilterRequest{"
        + "filterId=" + filterId + ", "
        + "filterType=" + filterType + ", "
        + "channel=" + channel + ", "
        + "endpointPropertyNamesAndValuesFilter=" + endpointPropertyNamesAndValuesFilter + ", "
        + "endpointPropertyFilters=" + endpointPropertyFilters + ", "
        + "endpointId=" + endpointId + ", "
        + "endpointChangeNotificationThreshold=" + endpointChangeNotificationThreshold + ", "
        + "anchorInfo=" + anchorInfo
        + "}";
  }

  /**
   * Holds values between setter calls, with a null field meaning "not yet set". Each setter
   * returns this so calls chain, and a later call for the same property overwrites the earlier
   * value.
   */
  static final class Builder extends SetEndpointFilterRequest.Builder {
    /**
     * Boxed so that null can mean "never set". A plain int could not, because 0 is a valid filter
     * id.
     */
    private Integer filterId;
    private EndpointFilterType filterType;
    private ChannelId channel;
    private Map<String, String> endpointPropertyNamesAndValuesFilter;
    private String endpointPropertyFilters;
    private EndpointId endpointId;
    /**
     * Boxed for the same reason as filterId. This lets build tell a threshold of 0 from one that
     * was never set.
     */
    private Byte endpointChangeNotificationThreshold;
    private AnchorInfo anchorInfo;
    Builder() {
    }
    @Override
    public SetEndpointFilterRequest.Builder anchorInfo(AnchorInfo anchorInfo) {
      // Rejecting null at the setter reports the problem at the call that caused it, rather than
      // later in build.
      if (anchorInfo == null) {
        throw new NullPointerException("Null anchorInfo");
      }
      this.anchorInfo = anchorInfo;
      return this;
    }
    @Override
    public SetEndpointFilterRequest build() {
      // Collects the name of every unset property, each with a leading space, so one exception
      // reports them all. For example, if only filterId and channel are unset, the message is
      // "Missing required properties: filterId channel".
      String missing = "";
      if (this.filterId == null) {
        missing += " filterId";
      }
      if (this.filterType == null) {
        missing += " filterType";
      }
      if (this.channel == null) {
        missing += " channel";
      }
      if (this.endpointPropertyNamesAndValuesFilter == null) {
        missing += " endpointPropertyNamesAndValuesFilter";
      }
      if (this.endpointPropertyFilters == null) {
        missing += " endpointPropertyFilters";
      }
      if (this.endpointId == null) {
        missing += " endpointId";
      }
      if (this.endpointChangeNotificationThreshold == null) {
        missing += " endpointChangeNotificationThreshold";
      }
      if (this.anchorInfo == null) {
        missing += " anchorInfo";
      }
      // An empty string means every property was set, so the constructor receives no nulls.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing filterId and the threshold cannot throw here, because the checks above proved
      // both non-null. The builder is not reset, so calling build again returns another equal
      // instance that shares the same map.
      return new AutoValue_SetEndpointFilterRequest(
          this.filterId,
          this.filterType,
          this.channel,
          this.endpointPropertyNamesAndValuesFilter,
          this.endpointPropertyFilters,
          this.endpointId,
          this.endpointChangeNotificationThreshold,
          this.anchorInfo);
    }
    @Override
    public SetEndpointFilterRequest.Builder channel(ChannelId channel) {
      if (channel == null) {
        throw new NullPointerException("Null channel");
      }
      this.channel = channel;
      return this;
    }
    @Override
    public SetEndpointFilterRequest.Builder endpointChangeNotificationThreshold(byte endpointChangeNotificationThreshold) {
      this.endpointChangeNotificationThreshold = endpointChangeNotificationThreshold;
      return this;
    }
    @Override
    public SetEndpointFilterRequest.Builder endpointId(EndpointId endpointId) {
      if (endpointId == null) {
        throw new NullPointerException("Null endpointId");
      }
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public SetEndpointFilterRequest.Builder endpointPropertyFilters(String endpointPropertyFilters) {
      if (endpointPropertyFilters == null) {
        throw new NullPointerException("Null endpointPropertyFilters");
      }
      this.endpointPropertyFilters = endpointPropertyFilters;
      return this;
    }
    @Override
    public SetEndpointFilterRequest.Builder endpointPropertyNamesAndValuesFilter(Map<String, String> endpointPropertyNamesAndValuesFilter) {
      if (endpointPropertyNamesAndValuesFilter == null) {
        throw new NullPointerException("Null endpointPropertyNamesAndValuesFilter");
      }
      this.endpointPropertyNamesAndValuesFilter = endpointPropertyNamesAndValuesFilter;
      return this;
    }
    @Override
    public SetEndpointFilterRequest.Builder filterId(int filterId) {
      // Autoboxed into the Integer field. Any int, including 0 or a negative value, counts as set.
      this.filterId = filterId;
      return this;
    }
    @Override
    public SetEndpointFilterRequest.Builder filterType(EndpointFilterType filterType) {
      if (filterType == null) {
        throw new NullPointerException("Null filterType");
      }
      this.filterType = filterType;
      return this;
    }
  }

}
