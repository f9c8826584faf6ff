package com.zalvidor.wave512.thinclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;


import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wave utilities
 */
public class WaveUtils {
    public final static String LINEFEED = System.getProperty("line.separator");

    public final static int DEFAULT_VERSION_CODE = 1;
    public static final String DEFAULT_VERSION_NAME = "0.0.0.1";
    private static Pattern SIMPLE_VERSION_PATTERN = Pattern.compile("^\\d+\\.\\d+\\.\\d+");
    private static final String TEXT_ALERT_PREFIX = "[[ALERT1]]";

    public final static String ACTION_SELECT_NEXT_CHANNEL = "com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL";
    public static final String ACTION_SELECT_PREVIOUS_CHANNEL = "com.zalvidor.wave512.ACTION_SELECT_PREVIOUS_CHANNEL";
    public final static String PERMISSION_SELECT_CHANNEL = "com.zalvidor.wave512.permission.SELECT_CHANNEL";

    /**
     * Calculates the volume ramp gain value to be used based on a specified volume percentage (0-100).
     * The gain is 1 - log(100 - volumeLevel) / log(100).
     *
     * @param volumeLevel A value (0..100) representing a volume percentage
     *            (where 0=silence and 100=100% "loudness")
     * @return float The ramp gain calculated for the specified target volume level
     */
    public static float calculateGain(float volumeLevel) {
        // Worked values: level 0 gives 1 - log(100)/log(100) = 0, level 90 gives 1 -
        // log(10)/log(100) = 0.5, and level 100 gives 1. Levels above 100 make the log argument
        // negative, which yields NaN.
        float gain;
        if (volumeLevel != 100.0f) { /* to avoid taking log(0) if user tries
         * input of 100
         */
            gain = (float) (Math.log(100.0f - volumeLevel) / Math.log(100.0f));
        } else {
            gain = 0.0f;
        }

        // Inverts the log curve so that gain rises with volume instead of falling.
        gain = 1.0f - gain;

        return gain;
    }

    /**
     * Converts a byte array of big-endian 16-bit samples into a short array.
     * The resulting short array is half the length of the byte array.
     *
     * @param byteArray byte array to convert
     * @return short[] that was converted from byteArray
     */
    public static short[] convertByteArrayToShortArray(byte[] byteArray) {
        int index = 0;
        short[] stereoPCMShortArray = new short[byteArray.length / 2];

        // The input length must be even. An odd trailing byte makes byteArray[i + 1] read past the
        // end.
        for (int i = 0; i < byteArray.length; i += 2) {
            short sample;
            // The high byte keeps its sign, so 0x80 becomes the negative top half of the sample.
            sample = (short) (byteArray[i] << 8);
            // The mask stops the low byte from sign-extending. For bytes 0x12, 0x80 this gives
            // 0x1280; without the mask the OR would give 0xFF80.
            sample |= byteArray[i + 1] & 0xFF;
            stereoPCMShortArray[index] = sample;
            index++;
        }

        return stereoPCMShortArray;
    }

    public static String convertMSToAnalyticsDuration(long duration) {
        // Hours are not wrapped, so 3,723,000 ms gives "1:02:03" and 90,000,000 ms gives
        // "25:00:00".
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (1000 * 60)) % 60;
        long hours = duration / (1000 * 60 * 60);
        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Converts a short array into a byte array of big-endian 16-bit samples.
     * It is important to note the ShortArray to ByteArray produces twice the length byteArray array.
     *
     * @param shortArray short array to convert
     * @return byte[] that was converted from shortArray
     */
    public static byte[] convertShortArrayToByteArray(short[] shortArray) {
        byte[] byteArray = new byte[shortArray.length * 2];

        for (int rawIndex = 0, byteIndex = 0; rawIndex < shortArray.length; rawIndex++) {
            // The short is promoted to a sign-extended int, so mask before shifting. For example,
            // -2 (0xFFFE) becomes bytes 0xFF then 0xFE, the inverse of
            // convertByteArrayToShortArray.
            byteArray[byteIndex++] = (byte) ((shortArray[rawIndex] & 0xFF00) >> 8);
            byteArray[byteIndex++] = (byte) (shortArray[rawIndex] & 0x00FF);
        }
        return byteArray;
    }

    @NonNull
    public static Locale getDefaultLocaleForDisplay() {
        // Locale.Category needs API 24 (N), so older releases fall back to the single default
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Locale.getDefault(Locale.Category.DISPLAY);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * Gets the device name.
     * @return  the device name
     */
    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // This avoids repeating the manufacturer when the model already starts with it. The match
        // is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return WtcString.capitalize(model);
        } else {
            return WtcString.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Gets the human readable OS version. For example "Android 4.0.3 ICE_CREAM_SANDWICH_MR1 (API level 15)".
     * @return  the human readable OS version
     */
    public static String getOsVersion() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Android ").append(Build.VERSION.RELEASE);

        final Field[] fields = Build.VERSION_CODES.class.getFields();
        for (final Field field : fields) {
            final String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The fields are static, so the object argument is ignored. A field that is not an
                // int throws IllegalArgumentException and leaves fieldValue at -1, so it never
                // matches.
                fieldValue = field.getInt(new Object());
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            } catch (final NullPointerException e) {
                e.printStackTrace();
            }

            // Only the first constant in getFields order that equals SDK_INT is used. With no
            // match, only "Android <release>" is returned.
            if (fieldValue == Build.VERSION.SDK_INT) {
                if (!WtcString.isNullOrEmpty(fieldName)) {
                    builder.append(' ').append(fieldName);
                }
                builder.append(" (API level ").append(fieldValue).append(')');
                break;
            }
        }

        return builder.toString();
    }

    /**
     * Gets the package info for this application package.
     * @param context   the context
     * @return  the package info for this application package, or null if it is not found
     */
    public static PackageInfo getPackageInfo(final Context context) {
        final String packageName = context.getPackageName();
        final PackageManager packageManager = context.getPackageManager();

        try {
            return packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Gets the simple version name of the application.
     * @param context   the context
     * @return  the simple version name of the application
     */
    public static String getSimpleVersionName(final Context context) {
        final String versionName = getVersionName(context);

        // A version code equal to DEFAULT_VERSION_CODE returns the full name unchanged. This
        // includes the case where package info was not found.
        if (getVersionCode(context) == DEFAULT_VERSION_CODE) {
            return versionName;
        }

        // Keeps the leading three numeric parts, e.g. "2.5.1.1234" becomes "2.5.1". A name without
        // that shape is returned whole.
        final Matcher matcher = SIMPLE_VERSION_PATTERN.matcher(versionName);
        if (matcher.find()) {
            return matcher.group(0);
        }

        return versionName;
    }

    /**
     * Gets the version code of the application.
     * @param context   the context
     * @return  the version code of the application
     */
    public static int getVersionCode(final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : DEFAULT_VERSION_CODE;
    }

    /**
     * Gets the version name of the application.
     * @param context   the context
     * @return  the version name of the application
     */
    public static String getVersionName(final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : DEFAULT_VERSION_NAME;
    }

    /**
     * Removes the alert prefix from a message text.
     *
     * @param text the text
     * @return the updated text
     */
    @NonNull
    public static String removeTextAlertPrefix(@NonNull final String text) {
        // Only one prefix at the very start is removed; later occurrences stay.
        if (text.startsWith(TEXT_ALERT_PREFIX)) {
            return text.substring(TEXT_ALERT_PREFIX.length());
        } else {
            return text;
        }
    }
}
