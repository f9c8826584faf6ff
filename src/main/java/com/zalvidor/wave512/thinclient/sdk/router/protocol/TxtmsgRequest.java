/*
 * Describes an outgoing text message to a channel. Through its Builder it fixes the destination,
 * destination type and property list, so public callers supply only the channel and the message
 * text. The package-private setters stay available to code in this package, such as the adapter
 * that decodes incoming requests.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class TxtmsgRequest {

    public abstract ChannelId destinationChannel();

    public abstract String destination();

    public abstract byte destinationType();

    public abstract String message();

    public abstract List<String> propertyNamesAndValues();

    public static Builder builder() {
        return new AutoValue_TxtmsgRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder destinationChannel(ChannelId destinationChannel);

        abstract Builder destination(String destination);

        abstract Builder destinationType(byte destinationType);

        public abstract Builder message(String message);

        abstract Builder propertyNamesAndValues(List<String> propertyNamesAndValues);

        abstract TxtmsgRequest autoBuild();

        /**
         * Overwrites destination, destinationType and propertyNamesAndValues on every call, so
         * values set earlier through the package-private setters are discarded; autoBuild() then
         * checks that the remaining properties were set.
         */
        public TxtmsgRequest build() {
            destination(""); // a channel message has no endpoint destination
            destinationType(WtcpConstants.WtcpPrivateTextMessageType.GROUP);
            propertyNamesAndValues(Collections.<String>emptyList());
            return autoBuild();
        }
    }
}
