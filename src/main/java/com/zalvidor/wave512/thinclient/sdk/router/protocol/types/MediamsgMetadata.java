/*
 * Holds an optional user name, display name and call alias for a media message, and converts them
 * to and from a string-to-string map inside a protocol Message. The adapter reads that map and
 * routes each entry by its short key into the builder. It writes back only the non-null fields, so
 * an absent field stays absent after a round trip.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

import java.util.HashMap;
import java.util.Map;

@AutoValue
public abstract class MediamsgMetadata {
    /**
     * Short wire keys shared by readFrom and writeTo; renaming one changes the key written and the
     * key matched on read.
     */
    private static final String USERNAME = "UN";
    private static final String DISPLAY_NAME = "N";
    private static final String CALL_ALIAS = "CallAlias";

    @Nullable
    public abstract String userName();

    @Nullable
    public abstract String displayName();

    @Nullable
    public abstract String callAlias();

    public static Builder builder() {
        return new AutoValue_MediamsgMetadata.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract MediamsgMetadata build();

        public abstract Builder callAlias(String value);

        public abstract Builder displayName(String value);

        public abstract Builder userName(String value);

    }

    public static class Adapter extends TypeAdapter<MediamsgMetadata> {
        @Override
        public MediamsgMetadata readFrom(Message message, TypeAdapterFactory adapters) {
            Map<String, String> pairs = readMap(message, String.class, String.class, adapters);
            Builder builder = builder();

            for (Map.Entry<String, String> e : pairs.entrySet()) {
                String val = e.getValue();
                switch (e.getKey()) {
                    case USERNAME:
                        builder.userName(val);
                        break;
                    case DISPLAY_NAME:
                        builder.displayName(val);
                        break;
                    case CALL_ALIAS:
                        builder.callAlias(val);
                        break;
                    // Unrecognised keys are logged and dropped, so they do not survive a read
                    // followed by a write.
                    default:
                        Log.i("Unknown MediaMsg metadata: " + e.getKey() + " = " + val);
                        break;
                }
            }

            // Fields whose key never appeared stay null, which the @Nullable properties permit;
            // for example, a map holding only "N" yields a display name with a null user name and
            // a null call alias.
            return builder.build();
        }

        @Override
        public void writeTo(Message message, MediamsgMetadata metadata, TypeAdapterFactory adapters) {
            Map<String, String> pairs = new HashMap<>();

            // Null fields are skipped rather than written as null values, so metadata with all
            // three fields null writes an empty map.
            if (metadata.callAlias() != null) {
                pairs.put(CALL_ALIAS, metadata.callAlias());
            }

            if (metadata.displayName() != null) {
                pairs.put(DISPLAY_NAME, metadata.displayName());
            }

            if (metadata.userName() != null) {
                pairs.put(USERNAME, metadata.userName());
            }

            writeMap(message, pairs, adapters);
        }
    }

}
