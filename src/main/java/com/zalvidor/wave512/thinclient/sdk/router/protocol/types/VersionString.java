package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

import java.util.StringTokenizer;

@AutoValue
public abstract class VersionString implements Comparable<VersionString> {
    public abstract int major();

    public abstract int minor();

    public abstract int build();

    public abstract int revision();

    public static VersionString create(String version) {
        // StringTokenizer treats consecutive dots as one separator, so "1..2.3.4" passes the count
        // check; non-numeric parts make Integer.parseInt throw NumberFormatException.
        final StringTokenizer tokens = new StringTokenizer(version, ".");
        if (tokens.countTokens() != 4) {
            throw new IllegalArgumentException("versionString must be of format \"1.2.3.4\"");
        }

        return new AutoValue_VersionString(Integer.parseInt(tokens.nextToken()),
                Integer.parseInt(tokens.nextToken()),
                Integer.parseInt(tokens.nextToken()),
                Integer.parseInt(tokens.nextToken()));
    }

    public String asString() {
        return major() + "." + minor() + "." + build() + "." + revision();
    }

    public boolean isAtLeast(VersionString that) {
        return compareTo(that) >= 0;
    }

    public boolean isBelow(VersionString that) {
        return compareTo(that) < 0;
    }

    @Override
    public String toString() {
        return "VersionString" + "{" +
                asString() +
                "}";
    }

    @Override
    public int compareTo(VersionString other) {
        if (other == null) {
            throw new NullPointerException("Can't compare to null");
        }

        if (this.major() != other.major()) {
            return Integer.compare(this.major(), other.major());
        } else if (this.minor() != other.minor()) {
            return Integer.compare(this.minor(), other.minor());
        } else if (this.build() != other.build()) {
            return Integer.compare(this.build(), other.build());
        } else if (this.revision() != other.revision()) {
            return Integer.compare(this.revision(), other.revision());
        }

        return 0;
    }

    public static class Adapter extends TypeAdapter<VersionString> {
        @Override
        public VersionString readFrom(Message message, TypeAdapterFactory adapters) {
            // A malformed string from the wire makes create throw rather than return a value.
            return VersionString.create(message.readString());
        }

        @Override
        public void writeTo(Message message, VersionString value, TypeAdapterFactory adapters) {
            message.writeString(value.asString());
        }
    }
}
