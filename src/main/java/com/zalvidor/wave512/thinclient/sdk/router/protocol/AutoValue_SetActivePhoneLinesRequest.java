/*
 * Immutable value carrying a list of phone line names to make active. It rejects a null list and
 * delegates equality, hashing and the string form to the list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import java.util.List;

final class AutoValue_SetActivePhoneLinesRequest extends SetActivePhoneLinesRequest {

  private final List<String> phoneLines;

  AutoValue_SetActivePhoneLinesRequest(
      List<String> phoneLines) {
    if (phoneLines == null) {
      throw new NullPointerException("Null phoneLines");
    }
    this.phoneLines = phoneLines;
  }

  @Override
  public List<String> phoneLines() {
    return phoneLines;
  }

  @Override
  public String toString() {
    return "SetActivePhoneLinesRequest{"
        + "phoneLines=" + phoneLines
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActivePhoneLinesRequest) {
      SetActivePhoneLinesRequest that = (SetActivePhoneLinesRequest) o;
      // Names are compared with String equality in list order, so a difference in case or in
      // ordering makes two requests unequal.
      return (this.phoneLines.equals(that.phoneLines()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.phoneLines.hashCode();
    return h;
  }

}
