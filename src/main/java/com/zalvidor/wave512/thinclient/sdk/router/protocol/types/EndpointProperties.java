/*
 * Holds the optional per-endpoint attributes carried in protocol messages and converts them to and
 * from a flat string-to-string map in a message payload. Every property is nullable, so a builder
 * with nothing set yields an instance whose properties are all null. The nested Adapter reads the
 * map and routes each entry by its short wire key to the matching builder setter, parsing
 * disposition, the speaking flag and location through their own helpers. Its writeTo reverses this
 * and emits only non-null fields, so a null property round-trips as an absent key.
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
public abstract class EndpointProperties {

    /**
     * Wire keys for each property in the payload map; readFrom and writeTo share them, so changing
     * one string alters both directions at once.
     */
    private static final String CALL_ALIAS = "CallAlias";
    private static final String ENCRYPTED = "RFEnc";
    private static final String DISPLAY_NAME = "N";
    private static final String SPEAKING = "speaking";
    private static final String EP_SPC_ID = "%EP_SPC_ID";
    private static final String USERNAME = "UN";
    private static final String DISPOSITION = "D";
    private static final String LOCATION = "LOC";
    private static final String USER_TYPE = "Type";
    /**
     * Unlike the other keys this one is public, so code outside this class can refer to the
     * frequency key directly.
     */
    public static final String FREQUENCY = "FRQ";

    public static Builder builder() {
        return new AutoValue_EndpointProperties.Builder();
    }

    /**
     * Null means the key was absent from the payload or was never set on the builder.
     */
    @Nullable
    public abstract String callAlias();
    @Nullable
    public abstract String encryptionValue();
    @Nullable
    public abstract String frequencyId();
    @Nullable
    public abstract String userType();
    @Nullable
    public abstract Disposition disposition();

    @Nullable
    public abstract String displayName();
    @Nullable
    public abstract String endpointId();
    @Nullable
    public abstract String userName();
    @Nullable
    public abstract Location location();
    @Nullable
    public abstract Boolean isSpeaking();

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder callAlias(String callAlias);
        public abstract Builder encryptionValue(String encryptionValue);
        public abstract Builder frequencyId(String frequencyId);
        public abstract Builder userType(String userType);
        public abstract Builder disposition(Disposition disposition);

        public abstract Builder displayName(String displayName);
        public abstract Builder endpointId(String endpointId);
        public abstract Builder userName(String userName);
        public abstract Builder location(Location location);
        public abstract Builder isSpeaking(Boolean isSpeaking);

        public abstract EndpointProperties build();
    }

    /**
     * Reads and writes a EndpointProperties to a message payload.
     */
    public static class Adapter extends TypeAdapter<EndpointProperties> {
        /**
         * Rebuilds an instance from the payload map; an empty map gives one with every property
         * null, and since map keys are unique each property is set at most once.
         */
        @Override
        public EndpointProperties readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
            // The whole payload is read as strings, and typed fields are parsed from their string
            // form below.
            Map<String, String> map = readMap(message, String.class, String.class, typeAdapterFactory);
            EndpointProperties.Builder dataBuilder = EndpointProperties.builder();
            for (Map.Entry<String, String> e : map.entrySet()) {
                String value = e.getValue();
                switch (e.getKey()) {
                    case CALL_ALIAS:
                        dataBuilder.callAlias(value);
                        break;
                    case ENCRYPTED:
                        dataBuilder.encryptionValue(value);
                        break;
                    case FREQUENCY:
                        dataBuilder.frequencyId(value);
                        break;
                    case USER_TYPE:
                        dataBuilder.userType(value);
                        break;
                    case DISPOSITION:
                        // Disposition is looked up from the same string that writeTo produces with
                        // getValue().
                        dataBuilder.disposition(Disposition.get(value));
                        break;
                    case DISPLAY_NAME:
                        dataBuilder.displayName(value);
                        break;
                    case SPEAKING:
                        // The speaking flag travels as a string and is converted back by
                        // BooleanProperty, the counterpart of serialize in writeTo.
                        dataBuilder.isSpeaking(BooleanProperty.deserialize(value));
                        break;
                    case USERNAME:
                        dataBuilder.userName(value);
                        break;
                    case LOCATION:
                        Location location = Location.deserialize(value);
                        // A location string that deserializes to null is skipped, leaving location
                        // unset instead of failing the whole read.
                        if (location != null) {
                            dataBuilder.location(location);
                        }
                        break;
                    case EP_SPC_ID:
                        dataBuilder.endpointId(value);
                        break;
                    default:
                        // Keys outside the table are logged with their value and otherwise
                        // ignored, so extra properties do not stop parsing.
                        Log.i("Unknown endpoint property: " + e.getKey() + " = " + value);
                        break;
                }
            }

            // Build cannot fail for missing fields here because every property of this class is
            // nullable.
            return dataBuilder.build();
        }

        @Override
        public void writeTo(Message message, EndpointProperties endpointData, TypeAdapterFactory typeAdapterFactory) {
            Map<String, String> map = new HashMap<>();
            // Each null check keeps an unset property out of the map entirely, so readFrom sees
            // the key as absent and leaves that field null.
            if (endpointData.endpointId() != null) {
                map.put(EP_SPC_ID, endpointData.endpointId());
            }
            if (endpointData.callAlias() != null) {
                map.put(CALL_ALIAS, endpointData.callAlias());
            }
            if (endpointData.disposition() != null) {
                // Disposition and location are written in their string forms so readFrom can parse
                // them back with get and deserialize.
                map.put(DISPOSITION, endpointData.disposition().getValue());
            }
            if (endpointData.location() != null) {
                map.put(LOCATION, endpointData.location().serialize());
            }
            if (endpointData.displayName() != null) {
                map.put(DISPLAY_NAME, endpointData.displayName());
            }
            if (endpointData.isSpeaking() != null) {
                map.put(SPEAKING, BooleanProperty.serialize(endpointData.isSpeaking()));
            }
            if (endpointData.userName() != null) {
                map.put(USERNAME, endpointData.userName());
            }
            if (endpointData.userType() != null) {
                map.put(USER_TYPE, endpointData.userType());
            }
            if (endpointData.encryptionValue() != null) {
                map.put(ENCRYPTED, endpointData.encryptionValue());
            }
            if (endpointData.frequencyId() != null) {
                map.put(FREQUENCY, endpointData.frequencyId());
            }
            writeMap(message, map, typeAdapterFactory);
        }
    }
}
