/*
 * Value for a PTT request, made of a channel list and a one-byte emergency flag. Callers see the
 * flag only as a boolean. The package-private byte accessor and builder setter let
 * PTTRequestAdapter move the raw byte to and from the wire.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

@AutoValue
public abstract class PTTRequest {

    private static final byte NORMAL = 0x00;
    private static final byte EMERGENCY = 0x01;

    public static Builder builder() {
        return new AutoValue_PTTRequest.Builder();
    }

    public abstract List<ChannelId> channels();

    abstract byte emergencyFlag();

    public boolean isEmergency() {
        // Any byte other than EMERGENCY reports false, including an unexpected value such as 0x02
        // read from a message.
        return emergencyFlag() == EMERGENCY;
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder channels(List<ChannelId> channels);

        /**
         * Maps true to EMERGENCY and false to NORMAL, so values built through this method only
         * ever hold 0x00 or 0x01.
         */
        public Builder isEmergency(boolean emergency) {
            if (emergency) {
                emergencyFlag(EMERGENCY);
            } else {
                emergencyFlag(NORMAL);
            }
            return this;
        }

        abstract Builder emergencyFlag(byte emergencyFlag);

        public abstract PTTRequest build();
    }
}
