/*
 * Immutable MEDIAMSGPRIV request holding a conversation id and label, a list of participant
 * strings, MediamsgMetadata, a MimeType and String data. It is built through an AutoValue builder.
 * No property is marked @Nullable, so all six must be supplied.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;

import java.util.List;

@AutoValue
public abstract class MediamsgprivRequest {
    public abstract String conversationId();

    public abstract String conversationLabel();

    public abstract List<String> participants();

    public abstract MediamsgMetadata metadata();

    public abstract MimeType mimeType();

    public abstract String data();

    public static Builder builder() {
        return new AutoValue_MediamsgprivRequest.Builder();
    }

    /**
     * build throws IllegalStateException if any of the six setters was not called, and each setter
     * rejects null with NullPointerException.
     */
    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder conversationId(String conversationId);
        public abstract Builder conversationLabel(String conversationLabel);
        public abstract Builder participants(List<String> participants);
        public abstract Builder metadata(MediamsgMetadata metadata);
        public abstract Builder mimeType(MimeType mimeType);
        public abstract Builder data(String data);
        public abstract MediamsgprivRequest build();
    }
}
