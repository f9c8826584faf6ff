/*
 * Immutable geographic position with optional time, altitude, speed, bearing, confidence and
 * satellite count, converted to and from a compact text form such as "lo=10.5,la=-3.25,s=7".
 * Fields without data hold sentinel values that serialize() leaves out and deserialize() restores.
 * Latitude and longitude are mandatory: Builder.build() rejects them when unset, and deserialize()
 * returns null when either is missing or unparsable. The empty string and the NONE instance map to
 * each other.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nullable;

@AutoValue
public abstract class Location {
    /**
     * serialize() checks for NONE by identity, so only this instance becomes "". A separately
     * built Location at 0,0 serializes in full.
     */
    public static final Location NONE = Location.builder()
            .latitude(0.0)
            .longitude(0.0)
            .build();

    /**
     * These sentinels mark optional fields as absent. serialize() omits any field equal to its
     * sentinel, and deserialize() starts every field from it.
     */
    public static final long UNKNOWN_TIME = -1L;
    public static final double UNKNOWN_ALTITUDE = Integer.MIN_VALUE;
    public static final float UNKNOWN_BEARING = -1;
    public static final float UNKNOWN_CONFIDENCE = -1;
    public static final int UNKNOWN_SATELLITE_COUNT = -1;
    public static final float UNKNOWN_SPEED = -1;

    /**
     * Preset for latitude and longitude by builder(). Because build() rejects it, callers must set
     * both coordinates.
     */
    private static final double INVALID_LAT_LON = Integer.MIN_VALUE;

    private static final String KEY_ALTITUDE = "a";
    private static final String KEY_BEARING = "h";
    private static final String KEY_CONFIDENCE = "c";
    private static final String KEY_LATITUDE = "la";
    private static final String KEY_LONGITUDE = "lo";
    private static final String KEY_MODE = "m";
    private static final String KEY_SATELLITE_COUNT = "s";
    private static final String KEY_SPEED = "v";
    private static final String KEY_TIME = "t";

    /**
     * Renders times as year, month, day, hour, minute and second digits with no separators. Both
     * serialize() and deserialize() share this single instance.
     */
    private static final SimpleDateFormat KEY_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    static {
        // GMT makes the encoded time independent of the device's time zone.
        KEY_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static Builder builder() {
        return new AutoValue_Location.Builder()
                .time(UNKNOWN_TIME)
                .latitude(INVALID_LAT_LON)
                .longitude(INVALID_LAT_LON)
                .altitude(UNKNOWN_ALTITUDE)
                .speed(UNKNOWN_SPEED)
                .bearing(UNKNOWN_BEARING)
                .confidence(UNKNOWN_CONFIDENCE)
                .satelliteCount(UNKNOWN_SATELLITE_COUNT);
    }

    /**
     * Splits on commas into key=value fields. Unparsable values are logged and leave that field at
     * its sentinel. For example, "lo=10.5,la=x" gives a missing latitude and therefore null.
     * Passing null throws on length().
     */
    @Nullable
    public static Location deserialize(String serializedLocation) {
        if (serializedLocation.length() == 0) {
            return NONE;
        }

        long time = UNKNOWN_TIME;
        double latitude = INVALID_LAT_LON;
        double longitude = INVALID_LAT_LON;
        double altitude = UNKNOWN_ALTITUDE;
        float speed = UNKNOWN_SPEED;
        float bearing = UNKNOWN_BEARING;
        float confidence = UNKNOWN_CONFIDENCE;
        int satelliteCount = UNKNOWN_SATELLITE_COUNT;

        String[] fields = serializedLocation.split(",");
        for (String field : fields) {
            // A field like "la=" splits into one element, so empty values and fields without '='
            // are skipped. Unrecognized keys are also ignored.
            String[] kv = field.split("=");
            if (kv.length == 2) {
                switch (kv[0]) {
                    case KEY_LONGITUDE:
                        try {
                            longitude = parseFiniteDouble(kv[1]);
                        } catch (final NumberFormatException e) {
                            Log.e(e, "Can't parse location longitude: " + kv[1]);
                        }
                        if (Double.isNaN(longitude) || Double.isInfinite(longitude)) {
                            longitude = INVALID_LAT_LON;
                        }
                        break;
                    case KEY_LATITUDE:
                        try {
                            latitude = parseFiniteDouble(kv[1]);
                        } catch (final NumberFormatException e) {
                            Log.e(e, "Can't parse location latitude: " + kv[1]);
                        }
                        break;
                    case KEY_TIME:
                        try {
                            // DateFormat.parse gives a Date, converted here to epoch milliseconds.
                            // A ParseException keeps UNKNOWN_TIME.
                            time = KEY_TIME_FORMAT.parse(kv[1]).getTime();
                        } catch (final ParseException e) {
                            Log.e(e, "Can't parse location time: " + kv[1]);
                        }
                        break;
                    case KEY_ALTITUDE:
                        try {
                            altitude = parseFiniteDouble(kv[1]);
                        } catch (final NumberFormatException e) {
                            Log.e(e, "Can't parse location altitude: " + kv[1]);
                        }
                        break;
                    case KEY_SPEED:
                        try {
                            speed = parseFiniteFloat(kv[1]);
                        } catch (final NumberFormatException e) {
                            Log.e(e, "Can't parse location speed: " + kv[1]);
                        }
                        break;
                    case KEY_BEARING:
                        try {
                            bearing = parseFiniteFloat(kv[1]);
                        } catch (final NumberFormatException e) {
                            Log.e(e, "Can't parse location bearing: " + kv[1]);
                        }
                        break;
                    case KEY_CONFIDENCE:
                        try {
                            confidence = parseFiniteFloat(kv[1]);
                        } catch (final NumberFormatException e) {
                            Log.e(e, "Can't parse location confidence: " + kv[1]);
                        }
                        break;
                    case KEY_SATELLITE_COUNT:
                        try {
                            satelliteCount = Integer.parseInt(kv[1]);
                        } catch (final NumberFormatException e) {
                            Log.e(e, "Can't parse location satellite count: " + kv[1]);
                        }
                        break;
                }
            }
        }

        // Both coordinates must have parsed. A literal coordinate equal to Integer.MIN_VALUE is
        // treated as missing too.
        if (latitude != INVALID_LAT_LON && longitude != INVALID_LAT_LON) {
            return Location.builder()
                    .time(time)
                    .latitude(latitude)
                    .longitude(longitude)
                    .altitude(altitude)
                    .speed(speed)
                    .bearing(bearing)
                    .confidence(confidence)
                    .satelliteCount(satelliteCount)
                    .build();
        }

        return null;
    }

    /**
     * Double.parseDouble accepts "NaN", "Infinity" and overflowing input like "1e400", which
     * becomes infinity. Rethrowing those as NumberFormatException routes them into the callers'
     * existing catch blocks.
     */
    private static double parseFiniteDouble(String string) throws NumberFormatException {
        double result = Double.parseDouble(string);
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            throw new NumberFormatException("Invalid finite double: " + result);
        }
        return result;
    }

    /**
     * Float overflow happens much sooner than for double: "1e39" parses to infinity and is
     * rejected.
     */
    private static float parseFiniteFloat(String string) throws NumberFormatException {
        float result = Float.parseFloat(string);
        if (Float.isNaN(result) || Float.isInfinite(result)) {
            throw new NumberFormatException("Invalid finite double: " + result);
        }
        return result;
    }

    /**
     * Longitude and latitude are always written, in that order. Each optional field is appended
     * only when it differs from its sentinel. For example, longitude 10.5, latitude -3.25 and
     * satellite count 7 give "lo=10.5,la=-3.25,s=7", which deserialize() turns back into the same
     * values.
     */
    public String serialize() {
        if (this == NONE) {
            return "";
        }
        StringBuilder location = new StringBuilder();

        // Longitude
        location.append(KEY_LONGITUDE);
        location.append('=');
        location.append(longitude());

        // Latitude
        location.append(',');
        location.append(KEY_LATITUDE);
        location.append('=');
        location.append(latitude());

        // Time
        if (time() != UNKNOWN_TIME) {
            location.append(',');
            location.append(KEY_TIME);
            location.append('=');
            // DateFormat.format accepts a Number as epoch milliseconds, so the long is formatted
            // without building a Date.
            location.append(KEY_TIME_FORMAT.format(time()));
        }

        // Altitude
        if (altitude() != UNKNOWN_ALTITUDE) {
            location.append(',');
            location.append(KEY_ALTITUDE);
            location.append('=');
            location.append(altitude());
        }

        // Speed
        if (speed() != UNKNOWN_SPEED) {
            location.append(',');
            location.append(KEY_SPEED);
            location.append('=');
            location.append(speed());
        }

        // Bearing
        if (bearing() != UNKNOWN_BEARING) {
            location.append(',');
            location.append(KEY_BEARING);
            location.append('=');
            location.append(bearing());
        }

        // Confidence
        if (confidence() != UNKNOWN_CONFIDENCE) {
            location.append(',');
            location.append(KEY_CONFIDENCE);
            location.append('=');
            location.append(confidence());
        }

        // Satellite Count
        if (satelliteCount() != UNKNOWN_SATELLITE_COUNT) {
            location.append(',');
            location.append(KEY_SATELLITE_COUNT);
            location.append('=');
            location.append(satelliteCount());
        }

        return location.toString();
    }

    public abstract long time();

    public abstract double latitude();
    public abstract double longitude();
    public abstract double altitude();

    public abstract float speed();
    public abstract float bearing();
    public abstract float confidence();

    public abstract int satelliteCount();

    @AutoValue.Builder
    public static abstract class Builder {
        /**
         * Generated implementation that build() wraps with the coordinate checks.
         */
        abstract Location buildInternal();

        public Location build() {
            // Comparing against the preset sentinel detects a builder whose latitude() setter was
            // never called. Passing Integer.MIN_VALUE explicitly is rejected the same way.
            if (latitude() == INVALID_LAT_LON) {
                throw new IllegalArgumentException("Location builder is missing a call to latitude(double)");
            }
            if (longitude() == INVALID_LAT_LON) {
                throw new IllegalArgumentException("Location builder is missing a call to longitude(double)");
            }

            return buildInternal();
        }

        public abstract Builder time(long time);

        public abstract Builder latitude(double latitude);
        public abstract Builder longitude(double longitude);
        public abstract Builder altitude(double altitude);

        public abstract Builder speed(float speed);
        public abstract Builder bearing(float bearing);
        public abstract Builder confidence(float confidence);

        public abstract Builder satelliteCount(int satelliteCount);

        /**
         * Package-private getters let build() inspect the pending coordinates before the instance
         * is created.
         */
        abstract double latitude();
        abstract double longitude();
    }

}
