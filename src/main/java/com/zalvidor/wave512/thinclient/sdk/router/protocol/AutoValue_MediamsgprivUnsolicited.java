/*
 * Holds one unsolicited media message as an immutable value made of strings, a participant list,
 * an int server time and several protocol objects. Instances come only from the nested Builder.
 * Its setters fill fields one at a time, and build checks that every property was set before
 * passing them all to the private constructor. Equality, hashing and the text form each walk all
 * ten properties in the same declaration order, so messages with equal parts compare equal and
 * hash alike.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.RawData;

import java.util.List;

/**
 * Every field is final and assigned once in the constructor. None is null, because each object
 * setter rejects null and build refuses to run while any property is unset.
 */
final class AutoValue_MediamsgprivUnsolicited extends MediamsgprivUnsolicited {

  private final String conversationId;
  private final String conversationTopic;
  private final String sourceUserName;
  private final String sourceDisplayName;
  private final List<Participant> participantList;
  /**
   * Stored as a primitive int here, while the Builder holds it as an Integer so that an unset time
   * can be told apart from zero.
   */
  private final int serverTime;
  private final MediamsgMetadata metadata;
  private final EndpointProperties sourceEndpointProperties;
  private final MimeType mimeType;
  private final RawData data;

  @Override
  public String conversationId() {
    return conversationId;
  }

  @Override
  public String conversationTopic() {
    return conversationTopic;
  }

  @Override
  public RawData data() {
    return data;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MediamsgprivUnsolicited) {
      MediamsgprivUnsolicited that = (MediamsgprivUnsolicited) o;
      return (this.conversationId.equals(that.conversationId()))
           && (this.conversationTopic.equals(that.conversationTopic()))
           && (this.sourceUserName.equals(that.sourceUserName()))
           && (this.sourceDisplayName.equals(that.sourceDisplayName()))
           && (this.participantList.equals(that.participantList()))
           && (this.serverTime == that.serverTime())
           && (this.metadata.equals(that.metadata()))
           && (this.sourceEndpointProperties.equals(that.sourceEndpointProperties()))
           && (this.mimeType.equals(that.mimeType()))
           && (this.data.equals(that.data()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each property multiplies by 1000003 and then XORs in that property's
    // hash, letting int overflow wrap silently. The property order matches equals, and serverTime
    // is XORed in as the raw int.
    int h = 1;
    h *= 1000003;
    h ^= conversationId.hashCode();
    h *= 1000003;
    h ^= conversationTopic.hashCode();
    h *= 1000003;
    h ^= sourceUserName.hashCode();
    h *= 1000003;
    h ^= sourceDisplayName.hashCode();
    h *= 1000003;
    h ^= participantList.hashCode();
    h *= 1000003;
    h ^= serverTime;
    h *= 1000003;
    h ^= metadata.hashCode();
    h *= 1000003;
    h ^= sourceEndpointProperties.hashCode();
    h *= 1000003;
    h ^= mimeType.hashCode();
    h *= 1000003;
    h ^= data.hashCode();
    return h;
  }

  @Override
  public MediamsgMetadata metadata() {
    return metadata;
  }

  @Override
  public MimeType mimeType() {
    return mimeType;
  }

  @Override
  public List<Participant> participantList() {
    return participantList;
  }

  @Override
  public int serverTime() {
    return serverTime;
  }

  @Override
  public String sourceDisplayName() {
    return sourceDisplayName;
  }

  @Override
  public EndpointProperties sourceEndpointProperties() {
    return sourceEndpointProperties;
  }

  @Override
  public String sourceUserName() {
    return sourceUserName;
  }

  @Override
  public String toString() {
    // Values are printed bare, without quotes, each through its own toString, in declaration
    // order.
    return "MediamsgprivUnsolicited{"
        + "conversationId=" + conversationId + ", "
        + "conversationTopic=" + conversationTopic + ", "
        + "sourceUserName=" + sourceUserName + ", "
        + "sourceDisplayName=" + sourceDisplayName + ", "
        + "participantList=" + participantList + ", "
        + "serverTime=" + serverTime + ", "
        + "metadata=" + metadata + ", "
        + "sourceEndpointProperties=" + sourceEndpointProperties + ", "
        + "mimeType=" + mimeType + ", "
        + "data=" + data
        + "}";
  }

  /**
   * Private and without null checks of its own; it relies on Builder.build having confirmed that
   * every property is set.
   */
  private AutoValue_MediamsgprivUnsolicited(
      String conversationId,
      String conversationTopic,
      String sourceUserName,
      String sourceDisplayName,
      List<Participant> participantList,
      int serverTime,
      MediamsgMetadata metadata,
      EndpointProperties sourceEndpointProperties,
      MimeType mimeType,
      RawData data) {
    this.conversationId = conversationId;
    this.conversationTopic = conversationTopic;
    this.sourceUserName = sourceUserName;
    this.sourceDisplayName = sourceDisplayName;
    this.participantList = participantList;
    this.serverTime = serverTime;
    this.metadata = metadata;
    this.sourceEndpointProperties = sourceEndpointProperties;
    this.mimeType = mimeType;
    this.data = data;
  }

  /**
   * Keeps each property in a nullable field, so null means "not yet set". Setters can be called in
   * any order and repeatedly; the last value wins, and each returns this for chaining.
   */
  static final class Builder extends MediamsgprivUnsolicited.Builder {
    private String conversationId;
    private String conversationTopic;
    private String sourceUserName;
    private String sourceDisplayName;
    private List<Participant> participantList;
    /**
     * Boxed so that null can mark serverTime as unset, which a primitive int could not do.
     */
    private Integer serverTime;
    private MediamsgMetadata metadata;
    private EndpointProperties sourceEndpointProperties;
    private MimeType mimeType;
    private RawData data;
    Builder() {
    }
    @Override
    public MediamsgprivUnsolicited build() {
      // Collects the name of every unset property, each preceded by a space, instead of failing on
      // the first one. For example, with only serverTime and data unset, the exception reads
      // "Missing required properties: serverTime data".
      String missing = "";
      if (this.conversationId == null) {
        missing += " conversationId";
      }
      if (this.conversationTopic == null) {
        missing += " conversationTopic";
      }
      if (this.sourceUserName == null) {
        missing += " sourceUserName";
      }
      if (this.sourceDisplayName == null) {
        missing += " sourceDisplayName";
      }
      if (this.participantList == null) {
        missing += " participantList";
      }
      if (this.serverTime == null) {
        missing += " serverTime";
      }
      if (this.metadata == null) {
        missing += " metadata";
      }
      if (this.sourceEndpointProperties == null) {
        missing += " sourceEndpointProperties";
      }
      if (this.mimeType == null) {
        missing += " mimeType";
      }
      if (this.data == null) {
        missing += " data";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // serverTime is unboxed here, which the null check above guarantees will not throw. The
      // builder keeps its values, so a second build call yields another, equal instance.
      return new AutoValue_MediamsgprivUnsolicited(
          this.conversationId,
          this.conversationTopic,
          this.sourceUserName,
          this.sourceDisplayName,
          this.participantList,
          this.serverTime,
          this.metadata,
          this.sourceEndpointProperties,
          this.mimeType,
          this.data);
    }
    @Override
    public MediamsgprivUnsolicited.Builder conversationId(String conversationId) {
      // Object setters fail fast with a NullPointerException naming the property. Null therefore
      // never reaches a field, and build's checks only catch properties that were never set.
      if (conversationId == null) {
        throw new NullPointerException("Null conversationId");
      }
      this.conversationId = conversationId;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder conversationTopic(String conversationTopic) {
      if (conversationTopic == null) {
        throw new NullPointerException("Null conversationTopic");
      }
      this.conversationTopic = conversationTopic;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder data(RawData data) {
      if (data == null) {
        throw new NullPointerException("Null data");
      }
      this.data = data;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder metadata(MediamsgMetadata metadata) {
      if (metadata == null) {
        throw new NullPointerException("Null metadata");
      }
      this.metadata = metadata;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder mimeType(MimeType mimeType) {
      if (mimeType == null) {
        throw new NullPointerException("Null mimeType");
      }
      this.mimeType = mimeType;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder participantList(List<Participant> participantList) {
      if (participantList == null) {
        throw new NullPointerException("Null participantList");
      }
      this.participantList = participantList;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder serverTime(int serverTime) {
      // No null check is possible or needed. The int parameter is boxed on assignment, so any int,
      // zero included, counts as set.
      this.serverTime = serverTime;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder sourceDisplayName(String sourceDisplayName) {
      if (sourceDisplayName == null) {
        throw new NullPointerException("Null sourceDisplayName");
      }
      this.sourceDisplayName = sourceDisplayName;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder sourceEndpointProperties(EndpointProperties sourceEndpointProperties) {
      if (sourceEndpointProperties == null) {
        throw new NullPointerException("Null sourceEndpointProperties");
      }
      this.sourceEndpointProperties = sourceEndpointProperties;
      return this;
    }
    @Override
    public MediamsgprivUnsolicited.Builder sourceUserName(String sourceUserName) {
      if (sourceUserName == null) {
        throw new NullPointerException("Null sourceUserName");
      }
      this.sourceUserName = sourceUserName;
      return this;
    }
  }

}
