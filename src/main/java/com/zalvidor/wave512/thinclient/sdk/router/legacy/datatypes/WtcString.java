package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * String helpers for the legacy protocol classes.
 */
public class WtcString {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @return {@code value} in decimal, zero-padded to at least {@code digits} digits
     */
    public static String formatNumber(int value, int digits) {
        return String.format(Locale.US, "%0" + digits + "d", value);
    }

    /**
     * @return the low {@code bytes} bytes of {@code value} as 2 * {@code bytes} upper-case hex digits
     */
    public static String toHexString(int value, int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = bytes - 1; i >= 0; i--) {
            sb.append(String.format(Locale.US, "%02X", (value >> (i * 8)) & 0xFF));
        }
        return sb.toString();
    }

    /**
     * @return {@code length} bytes of {@code buffer} from {@code offset} in hex, separated by spaces if {@code spaced}
     */
    public static String toHexString(byte[] buffer, int offset, int length, boolean spaced) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (spaced && i != offset) {
                sb.append(' ');
            }
            sb.append(toHexString(buffer[i], 1));
        }
        return sb.toString();
    }

    public static String getString(byte[] buffer, int offset, int length) {
        return new String(buffer, offset, length, UTF_8);
    }

    /**
     * @return {@code value} in double quotes, or null without quotes
     */
    public static String quote(Object value) {
        return value == null ? "null" : "\"" + value + "\"";
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * @return {@code value} with its first letter in upper case
     */
    public static String capitalize(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * @return the class name of {@code object} without its package
     */
    public static String getShortClassName(Object object) {
        String name = object.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
