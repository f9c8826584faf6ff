package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Provides a mapping of session audio types.
 * The code of OPUS_NB_VOICE is not known from this code base (no legacy OpenSession writer); 1 is assumed.
 */
public enum AudioType {

  /**
   * unknown.
   */
  UNKNOWN(-1),

  /**
   * Opus, narrow band, voice.
   */
  OPUS_NB_VOICE(1);

  private final byte value; // internal protocol value for this enum

  AudioType(int value) {
    this.value = (byte) value;
  }

  /**
   * Maps an audio type to an enumeration constant.
   *
   * @param code Audio type value
   * @return Audio type enumeration value.
   */
  public static AudioType get(int code) {
    for (AudioType e : values())
      if(code == e.value)
        return e;
    return UNKNOWN;
  }

  byte getValue() {
    return value;
  }

  public static class Adapter extends TypeAdapter<AudioType> {
    public AudioType readFrom(Message message, TypeAdapterFactory typeAdapterFactory){
      return AudioType.get(message.readInt8());
    }

    public void writeTo(Message message, AudioType type, TypeAdapterFactory typeAdapterFactory){
      message.writeInt8(type.getValue());
    }
  }
}
