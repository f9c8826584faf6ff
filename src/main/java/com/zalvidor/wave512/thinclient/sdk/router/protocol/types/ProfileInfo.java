/*
 * Immutable pair of a profile id and name, ordered by name only, ignoring the id.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ProfileInfo implements Comparable<ProfileInfo> {
    public static final String PROFILE_ID_NONE = "";

    public abstract String profileId();

    public abstract String profileName();

    public static ProfileInfo create(String profileId, String name) {
        return new AutoValue_ProfileInfo(profileId, name);
    }

    @Override
    public int compareTo(ProfileInfo other) {
        // String ordering is case-sensitive, so "Zed" sorts before "alpha".
        return this.profileName().compareTo(other.profileName());
    }
}
