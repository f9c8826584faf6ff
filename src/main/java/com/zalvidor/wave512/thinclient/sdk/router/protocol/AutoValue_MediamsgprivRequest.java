/*
 * Immutable value for a media message request carrying a conversation ID and label, a participant
 * list, metadata, a MIME type and a data string. Instances come only from the nested Builder,
 * whose setters reject null immediately. Its build() throws IllegalStateException naming every
 * field still unset, so the private constructor can store its arguments without checks. Because
 * all six fields are therefore non-null, equals, hashCode and toString use them directly, and
 * equals and hashCode walk the fields in the same declaration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;

import java.util.List;

final class AutoValue_MediamsgprivRequest extends MediamsgprivRequest {

  private final String conversationId;
  private final String conversationLabel;
  private final List<String> participants;
  private final MediamsgMetadata metadata;
  private final MimeType mimeType;
  private final String data;

  /**
   * Reached only from Builder.build(), which has already confirmed that all six arguments are
   * non-null.
   */
  private AutoValue_MediamsgprivRequest(
      String conversationId,
      String conversationLabel,
      List<String> participants,
      MediamsgMetadata metadata,
      MimeType mimeType,
      String data) {
    this.conversationId = conversationId;
    this.conversationLabel = conversationLabel;
    // Stores the caller's list itself, so changes made later through that list show up here and
    // alter equals and hashCode.
    this.participants = participants;
    this.metadata = metadata;
    this.mimeType = mimeType;
    this.data = data;
  }

  @Override
  public String conversationId() {
    return conversationId;
  }

  @Override
  public String conversationLabel() {
    return conversationLabel;
  }

  @Override
  public List<String> participants() {
    return participants;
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
  public String data() {
    return data;
  }

  @Override
  public String toString() {
    // Prints every field, including the whole data string, in declaration order.
    return "MediamsgprivRequest{"
        + "conversationId=" + conversationId + ", "
        + "conversationLabel=" + conversationLabel + ", "
        + "participants=" + participants + ", "
        + "metadata=" + metadata + ", "
        + "mimeType=" + mimeType + ", "
        + "data=" + data
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any MediamsgprivRequest and compares the six fields in declaration order, returning
    // false at the first difference.
    if (o instanceof MediamsgprivRequest) {
      MediamsgprivRequest that = (MediamsgprivRequest) o;
      return (this.conversationId.equals(that.conversationId()))
           && (this.conversationLabel.equals(that.conversationLabel()))
           && (this.participants.equals(that.participants()))
           && (this.metadata.equals(that.metadata()))
           && (this.mimeType.equals(that.mimeType()))
           && (this.data.equals(that.data()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds in the six field hashes one at a time: multiply by 1000003 with int wrap-around, then
    // XOR in the next hash. The first step turns 1 into 1000003 before conversationId's hash is
    // mixed in.
    int h = 1;
    h *= 1000003;
    h ^= this.conversationId.hashCode();
    h *= 1000003;
    h ^= this.conversationLabel.hashCode();
    h *= 1000003;
    h ^= this.participants.hashCode();
    h *= 1000003;
    h ^= this.metadata.hashCode();
    h *= 1000003;
    h ^= this.mimeType.hashCode();
    h *= 1000003;
    h ^= this.data.hashCode();
    return h;
  }

  /**
   * Mutable: each setter overwrites the previous value and returns this for chaining, and a field
   * never set stays null until build() checks it.
   */
  static final class Builder extends MediamsgprivRequest.Builder {
    private String conversationId;
    private String conversationLabel;
    private List<String> participants;
    private MediamsgMetadata metadata;
    private MimeType mimeType;
    private String data;
    Builder() {
    }
    @Override
    public MediamsgprivRequest.Builder conversationId(String conversationId) {
      if (conversationId == null) {
        throw new NullPointerException("Null conversationId");
      }
      this.conversationId = conversationId;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder conversationLabel(String conversationLabel) {
      if (conversationLabel == null) {
        throw new NullPointerException("Null conversationLabel");
      }
      this.conversationLabel = conversationLabel;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder participants(List<String> participants) {
      if (participants == null) {
        throw new NullPointerException("Null participants");
      }
      this.participants = participants;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder metadata(MediamsgMetadata metadata) {
      if (metadata == null) {
        throw new NullPointerException("Null metadata");
      }
      this.metadata = metadata;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder mimeType(MimeType mimeType) {
      if (mimeType == null) {
        throw new NullPointerException("Null mimeType");
      }
      this.mimeType = mimeType;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder data(String data) {
      if (data == null) {
        throw new NullPointerException("Null data");
      }
      this.data = data;
      return this;
    }
    @Override
    public MediamsgprivRequest build() {
      // Each null field adds its name with a leading space, so if only data were missing the
      // message would be "Missing required properties: data"; several missing fields appear in
      // declaration order.
      String missing = "";
      if (this.conversationId == null) {
        missing += " conversationId";
      }
      if (this.conversationLabel == null) {
        missing += " conversationLabel";
      }
      if (this.participants == null) {
        missing += " participants";
      }
      if (this.metadata == null) {
        missing += " metadata";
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
      // The builder passes its own list reference on, so the built instance and the builder share
      // that list.
      return new AutoValue_MediamsgprivRequest(
          this.conversationId,
          this.conversationLabel,
          this.participants,
          this.metadata,
          this.mimeType,
          this.data);
    }
  }

}
