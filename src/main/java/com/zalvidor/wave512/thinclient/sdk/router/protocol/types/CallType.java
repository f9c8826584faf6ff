package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Provides a mapping of call types.
 */
public enum CallType {

  /**
   * unknown.
   */
  UNKNOWN(-1),

  /**
   * Endpoint.
   */
  ENDPOINT(1),

  /**
   * E164.
   */
  E164_NUMBER(2);

  private final byte value; // internal protocol value for this enum

  CallType(int value) {
    this.value = (byte) value;
  }

  /**
   * Maps a call type to an enumeration constant.
   *
   * @param code Call type value
   * @return Call type enumeration value.
   */
  public static CallType get(int code) {
    for (CallType e : values())
      if(code == e.value)
        return e;
    return UNKNOWN;
  }

  byte getValue() {
    return value;
  }

  public static class Adapter extends TypeAdapter<CallType> {
    public CallType readFrom(Message message, TypeAdapterFactory typeAdapterFactory){
      return CallType.get(message.readInt8());
    }

    public void writeTo(Message message, CallType type, TypeAdapterFactory typeAdapterFactory){
      message.writeInt8(type.getValue());
    }
  }
}
