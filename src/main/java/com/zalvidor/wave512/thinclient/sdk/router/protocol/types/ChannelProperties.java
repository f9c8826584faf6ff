/*
 * ChannelProperties is an immutable record of a channel's settings, and its nested Adapter
 * converts it to and from a string-to-string dictionary inside a Message. builder() seeds
 * defaults. readFrom lays each recognised key onto those defaults, so a dictionary that lacks keys
 * still builds. writeTo emits every field as a string. It leaves out the channel ID and encryption
 * entries when those values are null, and readFrom turns those absent keys back into null.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Channel properties. */
@AutoValue
public abstract class ChannelProperties {

  public static Builder builder() {
    return new AutoValue_ChannelProperties.Builder()
        .canTransmit(false)
        .canReceive(false)
        .name("")
        .isSimplex(false)
        .radioSystemTalkGroupId("")
        .radioSystemId("")
        .radioSystemWACN("")
        .frequencies(new ArrayList<>())
        .volume("");
  }

  /** Can device transmit on the channel. */
  public abstract boolean canTransmit();

  /** Can device receive on the channel. */
  public abstract boolean canReceive();

  /** Channel ID, or {@code null} if not set. */
  @Nullable
  public abstract ChannelId channelId();

  /** Name of the channel. */
  public abstract String name();

  /** Channel is simplex. */
  public abstract boolean isSimplex();

  /** Radio system talk group. */
  public abstract String radioSystemTalkGroupId();

  /** Radio system id. */
  public abstract String radioSystemId();

  /** Radio system WACN. */
  public abstract String radioSystemWACN();

  /** Frequency list to be used with this channel. */
  public abstract List<Frequency> frequencies();

  /** Channel's volume. */
  public abstract String volume();

  /** Channel's encryption spec. */
  @Nullable
  public abstract EncryptionSpec encryption();

  /**
   * The returned builder starts from this instance's values, so a caller can change one field and
   * build a new copy without touching the original.
   */
  public abstract Builder toBuilder();

  /** Channel properties builder. */
  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder canTransmit(boolean canTransmit);

    public abstract Builder canReceive(boolean canReceive);

    public abstract Builder channelId(@Nullable ChannelId channelId);

    public abstract Builder name(String name);

    public abstract Builder isSimplex(boolean simplex);

    public abstract Builder radioSystemTalkGroupId(String radioSystemTalkGroupId);

    public abstract Builder radioSystemId(String radioSystemId);

    public abstract Builder radioSystemWACN(String radioSystemWACN);

    public abstract Builder frequencies(List<Frequency> frequencies);

    public abstract Builder volume(String volume);

    public abstract Builder encryption(@Nullable EncryptionSpec encryption);

    public abstract ChannelProperties build();
  }

  /**
   * These keys are shared by readFrom and writeTo, so renaming one changes the wire format in both
   * directions and breaks round-tripping with peers that use the old key.
   */
  private static final String CAN_TRANSMIT = "%T";
  private static final String CAN_RECEIVE = "%R";
  private static final String CHANNEL_ID = "%U";
  private static final String NAME = "%N";
  private static final String SIMPLEX = "%S";
  private static final String RS_TALKGROUP_ID = "%RSTalkGroupID";
  private static final String RS_SYSTEM_ID = "%RSSystemID";
  private static final String RS_WACN = "%RSWacn";
  private static final String FREQUENCY_SELECTION_DICT = "%RSConvFrq";
  private static final String VOLUME = "@V";
  private static final String ENCRYPT_CONFIGURATION = "%RSConvEnc";

  /** Channel property adapter. */
  public static class Adapter extends TypeAdapter<ChannelProperties> {
    @Override
    public ChannelProperties readFrom(final Message message, final TypeAdapterFactory factory) {
      // The whole dictionary is read before any field is set. Each key drives a different builder
      // setter, so the map's iteration order does not affect the result.
      final Map<String, String> dict =
          TypeAdapter.readMap(message, String.class, String.class, factory);

      final Builder builder = ChannelProperties.builder();
      for (final Map.Entry<String, String> entry : dict.entrySet()) {
        final String value = entry.getValue();
        switch (entry.getKey()) {
          case SIMPLEX:
            builder.isSimplex(BooleanProperty.deserialize(value));
            break;
          case CAN_TRANSMIT:
            builder.canTransmit(BooleanProperty.deserialize(value));
            break;
          case CAN_RECEIVE:
            builder.canReceive(BooleanProperty.deserialize(value));
            break;
          case CHANNEL_ID:
            // An empty string leaves channelId null. A non-numeric value makes Integer.parseInt
            // throw NumberFormatException, which aborts the whole read; for example, "7" yields a
            // ChannelId of 7.
            if (!value.isEmpty()) {
              builder.channelId(new AutoValue_ChannelId(Integer.parseInt(value)));
            }
            break;
          case NAME:
            builder.name(value);
            break;
          case RS_SYSTEM_ID:
            builder.radioSystemId(value);
            break;
          case RS_TALKGROUP_ID:
            builder.radioSystemTalkGroupId(value);
            break;
          case RS_WACN:
            builder.radioSystemWACN(value);
            break;
          case FREQUENCY_SELECTION_DICT:
            builder.frequencies(Frequency.fromStringList(value));
            break;
          case VOLUME:
            builder.volume(value);
            break;
          case ENCRYPT_CONFIGURATION:
            builder.encryption(EncryptionSpec.deserialize(value));
            break;
          // Unrecognised keys are only logged, so extra properties from a peer do not stop the
          // rest of the channel from being parsed.
          default:
            Log.i("Unknown channel property: " + entry.getKey() + " = " + value);
            break;
        }
      }
      // Any property whose key was absent keeps the default set in builder().
      return builder.build();
    }

    @Override
    public void writeTo(
        final Message message,
        final ChannelProperties value,
        final TypeAdapterFactory factory) {
      // A map holds each key at most once, so each property is written a single time.
      final Map<String, String> dict = new HashMap<>();
      dict.put(CAN_TRANSMIT, BooleanProperty.serialize(value.canTransmit()));
      dict.put(CAN_RECEIVE, BooleanProperty.serialize(value.canReceive()));
      // A null channel ID omits the key entirely. On read, an absent key leaves channelId null,
      // just as an empty value would.
      if (value.channelId() != null) {
        dict.put(CHANNEL_ID, Integer.toString(value.channelId().value()));
      }
      dict.put(NAME, value.name());
      dict.put(SIMPLEX, BooleanProperty.serialize(value.isSimplex()));
      dict.put(RS_TALKGROUP_ID, value.radioSystemTalkGroupId());
      dict.put(RS_SYSTEM_ID, value.radioSystemId());
      dict.put(RS_WACN, value.radioSystemWACN());
      // The whole frequency list travels as one string value produced by Frequency.toStringList;
      // readFrom reverses it with Frequency.fromStringList.
      dict.put(FREQUENCY_SELECTION_DICT, Frequency.toStringList(value.frequencies()));
      // Encryption is written only when present, and an absent key reads back as a null
      // encryption.
      if (value.encryption() != null) {
        dict.put(ENCRYPT_CONFIGURATION, value.encryption().serialize());
      }
      dict.put(VOLUME, value.volume());
      TypeAdapter.writeMap(message, dict, factory);
    }
  }
}
