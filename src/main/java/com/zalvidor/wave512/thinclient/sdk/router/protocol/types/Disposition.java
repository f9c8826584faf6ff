/*
 * Maps endpoint dispositions to one-letter codes; get finds a code by exact, case-sensitive match
 * and falls back to UNKNOWN, so "b" gives BUSY and "B" gives UNKNOWN.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/** Endpoint disposition. */
public enum Disposition {
  UNKNOWN("u"),
  READY("r"),
  PHONE("p"),
  AWAY("a"),
  BUSY("b"),
  INTERCOM("t"),
  IDLE("i"),
  GONE("g");

  public static Disposition get(final String value) {
    for (final Disposition disposition : values()) {
      if (value.equals(disposition.value)) {
        return disposition;
      }
    }
    return UNKNOWN;
  }

  private final String value;

  /* package */ Disposition(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
