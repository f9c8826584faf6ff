/*
 * Immutable value holding three strings for a participant: a user name, a display name and a call
 * alias. The constructor rejects null for each one, so equals and hashCode can call methods on the
 * fields without null checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_Participant extends Participant {

  private final String userName;

  private final String displayName;

  private final String callAlias;

  AutoValue_Participant(
      String userName,
      String displayName,
      String callAlias) {
    // Each check runs before its assignment and throws NullPointerException naming the offending
    // field; an empty string is accepted.
    if (userName == null) {
      throw new NullPointerException("Null userName");
    }
    this.userName = userName;
    if (displayName == null) {
      throw new NullPointerException("Null displayName");
    }
    this.displayName = displayName;
    if (callAlias == null) {
      throw new NullPointerException("Null callAlias");
    }
    this.callAlias = callAlias;
  }

  @Override
  public String userName() {
    return userName;
  }

  @Override
  public String displayName() {
    return displayName;
  }

  @Override
  public String callAlias() {
    return callAlias;
  }

  @Override
  public String toString() {
    return "Participant{"
        + "userName=" + userName + ", "
        + "displayName=" + displayName + ", "
        + "callAlias=" + callAlias
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Participant) {
      Participant that = (Participant) o;
      // Matches any Participant and compares all three strings exactly, so case matters.
      return (this.userName.equals(that.userName()))
           && (this.displayName.equals(that.displayName()))
           && (this.callAlias.equals(that.callAlias()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme, one field at a time in declaration order.
    int h = 1;
    h *= 1000003;
    h ^= this.userName.hashCode();
    h *= 1000003;
    h ^= this.displayName.hashCode();
    h *= 1000003;
    h ^= this.callAlias.hashCode();
    return h;
  }

}
