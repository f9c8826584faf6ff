/*
 * Immutable value of three strings whose equals, hashCode, toString and null-rejecting constructor
 * are generated by AutoValue.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Participant {
    public abstract String userName();

    public abstract String displayName();

    public abstract String callAlias();

    public static Participant create(String userName, String displayName, String callAlias) {
        return new AutoValue_Participant(userName, displayName, callAlias);
    }
}
