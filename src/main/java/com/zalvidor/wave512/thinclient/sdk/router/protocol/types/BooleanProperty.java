package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * Provides a simple mechanism for parsing string boolean types.
 */
class BooleanProperty {

  private static final String TRUE = "1";
  private static final String FALSE = "0";

  /**
   * Deserializes a boolean from a string.
   *
   * @param value The string boolean value.
   * @return The value interpreted as a boolean.
   */
  static boolean deserialize(String value) {
    return TRUE.equals(value);
  }

  /**
   * Serializes a boolean to an integer in string format.
   *
   * @param value The boolean to be serialized.
   * @return The serialized value.
   */
  static String serialize(boolean value) {
    return value ? TRUE : FALSE;
  }

}
