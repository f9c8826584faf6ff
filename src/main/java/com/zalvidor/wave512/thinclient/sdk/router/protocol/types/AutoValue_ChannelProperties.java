/*
 * Holds one immutable set of channel settings (transmit and receive ability, identifiers, name,
 * simplex mode, radio system ids, frequency list, optional encryption and a volume string) and the
 * builder that assembles it. Callers fill a Builder through its chained setters and then call
 * build, which checks that every required value is present before calling the private constructor.
 * toBuilder goes the other way: it seeds a new Builder from an existing instance so a copy can be
 * changed and rebuilt. equals, hashCode and toString all walk the same eleven values in the same
 * order, and channelId and encryption are the only ones allowed to be null.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_ChannelProperties extends ChannelProperties {
  /**
   * Every field except channelId and encryption is non-null once built, because the setters reject
   * null and build rejects unset values. equals and hashCode rely on that when they dereference
   * these fields directly.
   */
  private final boolean canTransmit;
  private final boolean canReceive;
  private final ChannelId channelId;
  private final String name;
  private final boolean isSimplex;
  private final String radioSystemTalkGroupId;
  private final String radioSystemId;
  private final String radioSystemWACN;
  private final List<Frequency> frequencies;
  private final EncryptionSpec encryption;
  private final String volume;

  @Override
  public boolean canReceive() {
    return canReceive;
  }

  @Override
  public boolean canTransmit() {
    return canTransmit;
  }

  /**
   * Returns null when the builder never set a channel id or set it to null.
   */
  @Override
  @Nullable
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  @Nullable
  public EncryptionSpec encryption() {
    return encryption;
  }

  /**
   * Accepts any ChannelProperties, not just this class, and reads the other side through its
   * accessors. Fields are compared in declaration order, and evaluation stops at the first
   * mismatch.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelProperties) {
      ChannelProperties that = (ChannelProperties) o;
      return (this.canTransmit == that.canTransmit())
          && (this.canReceive == that.canReceive())
          && (this.channelId == null ? that.channelId() == null : this.channelId.equals(that.channelId()))
          && (this.name.equals(that.name()))
          && (this.isSimplex == that.isSimplex())
          && (this.radioSystemTalkGroupId.equals(that.radioSystemTalkGroupId()))
          && (this.radioSystemId.equals(that.radioSystemId()))
          && (this.radioSystemWACN.equals(that.radioSystemWACN()))
          && (this.frequencies.equals(that.frequencies()))
          && (this.encryption == null ? that.encryption() == null : this.encryption.equals(that.encryption()))
          && (this.volume.equals(that.volume()));
    }
    return false;
  }

  @Override
  public List<Frequency> frequencies() {
    return frequencies;
  }

  /**
   * Folds the fields in the same order that equals compares them: multiply the running value by
   * 1000003, then XOR in the next field's hash, letting int overflow wrap. Booleans contribute
   * 1231 for true and 1237 for false, matching Boolean.hashCode, and the two nullable fields
   * contribute 0 when null, so objects that equals treats as equal get the same value.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.canTransmit ? 1231 : 1237;
    h *= 1000003;
    h ^= this.canReceive ? 1231 : 1237;
    h *= 1000003;
    h ^= (channelId == null) ? 0 : this.channelId.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.isSimplex ? 1231 : 1237;
    h *= 1000003;
    h ^= this.radioSystemTalkGroupId.hashCode();
    h *= 1000003;
    h ^= this.radioSystemId.hashCode();
    h *= 1000003;
    h ^= this.radioSystemWACN.hashCode();
    h *= 1000003;
    h ^= this.frequencies.hashCode();
    h *= 1000003;
    h ^= (encryption == null) ? 0 : this.encryption.hashCode();
    h *= 1000003;
    h ^= this.volume.hashCode();
    return h;
  }

  @Override
  public boolean isSimplex() {
    return isSimplex;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String radioSystemId() {
    return radioSystemId;
  }

  @Override
  public String radioSystemTalkGroupId() {
    return radioSystemTalkGroupId;
  }

  @Override
  public String radioSystemWACN() {
    return radioSystemWACN;
  }

  /**
   * Seeds a new Builder with every current value, so calling build on it without changes yields an
   * instance equal to this one.
   */
  @Override
  public ChannelProperties.Builder toBuilder() {
    return new AutoValue_ChannelProperties.Builder(this);
  }

  /**
   * Nullable values print as "null", and the frequency list is rendered through its own toString.
   */
  @Override
  public String toString() {
    return "ChannelProperties{"
         + "canTransmit=" + canTransmit + ", "
         + "canReceive=" + canReceive + ", "
         + "channelId=" + channelId + ", "
         + "name=" + name + ", "
         + "isSimplex=" + isSimplex + ", "
         + "radioSystemTalkGroupId=" + radioSystemTalkGroupId + ", "
         + "radioSystemId=" + radioSystemId + ", "
         + "radioSystemWACN=" + radioSystemWACN + ", "
         + "frequencies=" + frequencies + ", "
         + "encryption=" + encryption + ", "
         + "volume=" + volume
        + "}";
  }

  @Override
  public String volume() {
    return volume;
  }

  /**
   * Only build calls this, after its checks, so the values are stored as received without being
   * checked again.
   */
  private AutoValue_ChannelProperties(
      boolean canTransmit,
      boolean canReceive,
      @Nullable ChannelId channelId,
      String name,
      boolean isSimplex,
      String radioSystemTalkGroupId,
      String radioSystemId,
      String radioSystemWACN,
      List<Frequency> frequencies,
      @Nullable EncryptionSpec encryption,
      String volume) {
    this.canTransmit = canTransmit;
    this.canReceive = canReceive;
    this.channelId = channelId;
    this.name = name;
    this.isSimplex = isSimplex;
    this.radioSystemTalkGroupId = radioSystemTalkGroupId;
    this.radioSystemId = radioSystemId;
    this.radioSystemWACN = radioSystemWACN;
    this.frequencies = frequencies;
    this.encryption = encryption;
    this.volume = volume;
  }

  /**
   * Boxed Boolean fields let null mean "not yet set", which a primitive false could not express;
   * build relies on that to report unset flags.
   */
  static final class Builder extends ChannelProperties.Builder {
    private Boolean canTransmit;
    private Boolean canReceive;
    private ChannelId channelId;
    private String name;
    private Boolean isSimplex;
    private String radioSystemTalkGroupId;
    private String radioSystemId;
    private String radioSystemWACN;
    private List<Frequency> frequencies;
    private EncryptionSpec encryption;
    private String volume;
    Builder() {
    }
    /**
     * Used by toBuilder; it reads each value through the source's accessors, so all required
     * values are already present afterwards.
     */
    private Builder(ChannelProperties source) {
      this.canTransmit = source.canTransmit();
      this.canReceive = source.canReceive();
      this.channelId = source.channelId();
      this.name = source.name();
      this.isSimplex = source.isSimplex();
      this.radioSystemTalkGroupId = source.radioSystemTalkGroupId();
      this.radioSystemId = source.radioSystemId();
      this.radioSystemWACN = source.radioSystemWACN();
      this.frequencies = source.frequencies();
      this.encryption = source.encryption();
      this.volume = source.volume();
    }
    /**
     * Collects the name of every unset required property before failing, so one exception lists
     * them all. For example, if only name and volume are unset, the message is "Missing required
     * properties: name volume". channelId and encryption are not checked because they may be null.
     */
    @Override
    public ChannelProperties build() {
      String missing = "";
      if (this.canTransmit == null) {
        missing += " canTransmit";
      }
      if (this.canReceive == null) {
        missing += " canReceive";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.isSimplex == null) {
        missing += " isSimplex";
      }
      if (this.radioSystemTalkGroupId == null) {
        missing += " radioSystemTalkGroupId";
      }
      if (this.radioSystemId == null) {
        missing += " radioSystemId";
      }
      if (this.radioSystemWACN == null) {
        missing += " radioSystemWACN";
      }
      if (this.frequencies == null) {
        missing += " frequencies";
      }
      if (this.volume == null) {
        missing += " volume";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ChannelProperties(
          this.canTransmit,
          this.canReceive,
          this.channelId,
          this.name,
          this.isSimplex,
          this.radioSystemTalkGroupId,
          this.radioSystemId,
          this.radioSystemWACN,
          this.frequencies,
          this.encryption,
          this.volume);
    }
    @Override
    public ChannelProperties.Builder canReceive(boolean canReceive) {
      this.canReceive = canReceive;
      return this;
    }
    @Override
    public ChannelProperties.Builder canTransmit(boolean canTransmit) {
      this.canTransmit = canTransmit;
      return this;
    }
    /**
     * Null is accepted and clears any earlier value; the encryption setter follows the same rule.
     */
    @Override
    public ChannelProperties.Builder channelId(@Nullable ChannelId channelId) {
      this.channelId = channelId;
      return this;
    }
    @Override
    public ChannelProperties.Builder encryption(@Nullable EncryptionSpec encryption) {
      this.encryption = encryption;
      return this;
    }
    /**
     * Rejects null immediately with a NullPointerException rather than waiting for build, and
     * stores the list reference as given. The String setters below follow the same rule.
     */
    @Override
    public ChannelProperties.Builder frequencies(List<Frequency> frequencies) {
      if (frequencies == null) {
        throw new NullPointerException("Null frequencies");
      }
      this.frequencies = frequencies;
      return this;
    }
    @Override
    public ChannelProperties.Builder isSimplex(boolean isSimplex) {
      this.isSimplex = isSimplex;
      return this;
    }
    @Override
    public ChannelProperties.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public ChannelProperties.Builder radioSystemId(String radioSystemId) {
      if (radioSystemId == null) {
        throw new NullPointerException("Null radioSystemId");
      }
      this.radioSystemId = radioSystemId;
      return this;
    }
    @Override
    public ChannelProperties.Builder radioSystemTalkGroupId(String radioSystemTalkGroupId) {
      if (radioSystemTalkGroupId == null) {
        throw new NullPointerException("Null radioSystemTalkGroupId");
      }
      this.radioSystemTalkGroupId = radioSystemTalkGroupId;
      return this;
    }
    @Override
    public ChannelProperties.Builder radioSystemWACN(String radioSystemWACN) {
      if (radioSystemWACN == null) {
        throw new NullPointerException("Null radioSystemWACN");
      }
      this.radioSystemWACN = radioSystemWACN;
      return this;
    }
    @Override
    public ChannelProperties.Builder volume(String volume) {
      if (volume == null) {
        throw new NullPointerException("Null volume");
      }
      this.volume = volume;
      return this;
    }
  }

}
