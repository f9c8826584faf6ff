package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Provides a mapping of call states.
 */
public enum CallState {

  /**
   * An unknown call state code.
   */
  UNKNOWN(-1),

  /**
   * Proceeding.
   */
  PROCEEDING(1),

  /**
   * Ringing.
   */
  RINGING(2),

  /**
   * Call is connected.
   */
  CONNECTED(3);

  private final byte value; // internal protocol value for this enum

  CallState(int value) {
    this.value = (byte) value;
  }

  /**
   * Maps a call state code to an enumeration constant.
   *
   * @param code Call state value
   * @return Call State enumeration value.
   */
  public static CallState get(int code) {
    for (CallState e : values()) {
      if(code == e.value)
        return e;
    }
    return UNKNOWN;
  }

  byte getValue() {
    return value;
  }

  public static class Adapter extends TypeAdapter<CallState> {
    public CallState readFrom(Message message, TypeAdapterFactory typeAdapterFactory){
      return CallState.get(message.readInt8());
    }

    public void writeTo(Message message, CallState type, TypeAdapterFactory typeAdapterFactory){
      message.writeInt8(type.getValue());
    }
  }

}
