/*
 * Immutable value for a server-pushed media message: conversation id and topic, sender user and
 * display names, participants, a 32-bit server time, metadata, sender endpoint properties, MIME
 * type and the raw payload. Instances come from the nested Builder, which the unsolicited adapter
 * fills field by field in wire order. AutoValue's generated build() throws if any property was
 * left unset.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.RawData;

import java.nio.charset.StandardCharsets;
import java.util.List;

@AutoValue
abstract public class MediamsgprivUnsolicited {

    abstract public String conversationId();

    abstract public String conversationTopic();

    abstract public String sourceUserName();

    abstract public String sourceDisplayName();

    abstract public List<Participant> participantList();

    abstract public int serverTime();

    abstract public MediamsgMetadata metadata();

    abstract public EndpointProperties sourceEndpointProperties();

    abstract public MimeType mimeType();

    abstract public RawData data();

    /**
     * Decodes the raw payload bytes as UTF-8; malformed byte sequences turn into replacement
     * characters rather than throwing, following String's decoding rules.
     */
    public String dataAsString() {
        return new String(data().data(), StandardCharsets.UTF_8);
    }

    public static Builder builder() {
        return new AutoValue_MediamsgprivUnsolicited.Builder();
    }

    @AutoValue.Builder
    abstract public static class Builder {

        abstract public Builder conversationId(String conversationId);

        abstract public Builder conversationTopic(String conversationTopic);

        abstract public Builder sourceUserName(String sourceUserName);

        abstract public Builder sourceDisplayName(String sourceDisplayName);

        abstract public Builder participantList(List<Participant> participantList);

        abstract public Builder serverTime(int serverTime);

        abstract public Builder metadata(MediamsgMetadata metadata);

        abstract public Builder sourceEndpointProperties(EndpointProperties endpointProperties);

        abstract public Builder mimeType(MimeType mimeType);

        abstract public Builder data(RawData data);

        /**
         * Encodes the text as UTF-8 and wraps it in RawData, so dataAsString() gives the same text
         * back; for example "hé" is stored as the three bytes 0x68 0xC3 0xA9. A null string throws
         * NullPointerException at getBytes.
         */
        public Builder data(String data) {
            return data(RawData.create(data.getBytes(StandardCharsets.UTF_8)));
        }

        abstract public MediamsgprivUnsolicited build();
    }
}
