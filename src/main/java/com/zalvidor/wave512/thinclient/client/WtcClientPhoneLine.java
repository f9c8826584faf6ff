/*
 * Pairs a fixed phone number with an optional bound call and an activation flag.
 */
package com.zalvidor.wave512.thinclient.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WtcClientPhoneLine {

  @NonNull private final String phoneNumber;
  @Nullable private WtcClientPhoneCall phoneCall;

  /**
   * Package-visible with no setter here, so only same-package code changes it; it starts false.
   */
  boolean isActivated;

  public WtcClientPhoneLine(@NonNull final String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public boolean getIsActivated() {
    return isActivated;
  }

  @NonNull
  public String getNumber() {
    return phoneNumber;
  }

  /** bound phone call, may be null if no {@link WtcClientPhoneCall} are active */
  @Nullable
  public WtcClientPhoneCall getPhoneCall() {
    return phoneCall;
  }

  /**
   * Protected, so only subclasses and same-package code bind a call or clear it with null.
   */
  protected void setPhoneCall(@Nullable final WtcClientPhoneCall phoneCall) {
    this.phoneCall = phoneCall;
  }

  @Override
  public String toString() {
    return "{number=" + phoneNumber + ", activated=" + isActivated + '}';
  }
}
