/*
 * Immutable value wrapping a list that pairs channels with error codes, exposed through a
 * package-private accessor. Equality, hashing and the string form all delegate to that list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCode;

import java.util.List;

final class AutoValue_PTTUnsolicited extends PTTUnsolicited {

  private final List<ChannelIdErrorCode> channelsAndAssociatedCodesList;

  AutoValue_PTTUnsolicited(
      List<ChannelIdErrorCode> channelsAndAssociatedCodesList) {
    // Rejecting null here lets equals, hashCode and toString use the list without null checks.
    if (channelsAndAssociatedCodesList == null) {
      throw new NullPointerException("Null channelsAndAssociatedCodesList");
    }
    this.channelsAndAssociatedCodesList = channelsAndAssociatedCodesList;
  }

  @Override
  List<ChannelIdErrorCode> channelsAndAssociatedCodesList() {
    return channelsAndAssociatedCodesList;
  }

  @Override
  public String toString() {
    return "PTTUnsolicited{"
        + "channelsAndAssociatedCodesList=" + channelsAndAssociatedCodesList
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PTTUnsolicited) {
      PTTUnsolicited that = (PTTUnsolicited) o;
      return (this.channelsAndAssociatedCodesList.equals(that.channelsAndAssociatedCodesList()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The result is (1 * 1000003) ^ list.hashCode(); an empty list hashes to 1, which gives
    // 1000003 ^ 1 = 1000002.
    int h = 1;
    h *= 1000003;
    h ^= this.channelsAndAssociatedCodesList.hashCode();
    return h;
  }

}
