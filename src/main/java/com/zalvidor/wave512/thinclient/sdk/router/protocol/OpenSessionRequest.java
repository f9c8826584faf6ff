/*
 * Immutable session-open request holding the audio type, audio scale, session timeout, platform
 * string and device id. Its accessors are package-private, so only code in this package reads
 * them. Instances come from the Builder, whose build() checks value ranges after AutoValue
 * assembles the object.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;

@AutoValue
abstract public class OpenSessionRequest {

    abstract AudioType audioType();

    abstract byte audioScale();

    abstract byte sessionTimeout();

    abstract String platformString();

    abstract String deviceId();

    public static Builder builder() {
        return new AutoValue_OpenSessionRequest.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder audioType(AudioType audioType);

        public abstract Builder audioScale(byte audioScale);

        public abstract Builder sessionTimeout(byte sessionTimeout);

        public abstract Builder platformString(String platformString);

        public abstract Builder deviceId(String deviceId);

        abstract OpenSessionRequest autoBuild();

        public OpenSessionRequest build() {
            OpenSessionRequest request = autoBuild();

            // The timeout must be 5 to 120 inclusive, so 5 and 120 pass while 4 or 121 throw.
            // Because autoBuild runs first, a missing field fails before either range check.
            if (request.sessionTimeout() < 5
                    || request.sessionTimeout() > 120) {
                throw new IllegalArgumentException("Session timeout must be between [5; 120]");
            }

            // The audio scale must be 1 to 10 inclusive, so 0 or 11 throws.
            if (request.audioScale() < 1
                    || request.audioScale() > 10) {
                throw new IllegalArgumentException("Audio scale must be between [1; 10]");
            }

            return request;
        }
    }
}
