package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Provides a mapping of anchor types.
 */
public enum AnchorType {

  /**
   * unknown.
   */
  UNKNOWN(-1),

  /**
   * Row index.
   */
  ROW_INDEX(1),

  /**
   * Percent.
   */
  PERCENT(2),

  /**
   * Page.
   */
  PAGE(3),

  /**
   * Start character.
   */
  START_CHAR(4),

  /**
   * Offset.
   */
  OFFSET(5);

  private final byte value; // internal protocol value for this enum

  AnchorType(int value) {
    this.value = (byte) value;
  }

  /**
   * Maps an anchor type to an enumeration constant.
   *
   * @param code Anchor type value
   * @return Anchor type enumeration value.
   */
  public static AnchorType get(int code) {
    for (AnchorType e : values())
      if(code == e.value)
        return e;
    return UNKNOWN;
  }

  byte getValue() {
    return value;
  }

  public static class Adapter extends TypeAdapter<AnchorType> {
    public AnchorType readFrom(Message message, TypeAdapterFactory typeAdapterFactory){
      return AnchorType.get(message.readInt8());
    }

    public void writeTo(Message message, AnchorType type, TypeAdapterFactory typeAdapterFactory){
      message.writeInt8(type.getValue());
    }
  }
}
