/*
 * Sends SDK log calls at android.util.Log's levels through one private log method, which hands
 * them to the installed Logger if there is one and otherwise to android.util.Log under a fixed
 * tag. Each level has a plain-message overload, a format-with-arguments overload and a Throwable
 * overload. format calls String.format only when arguments are given, so a format overload called
 * with none passes fmt through unchanged. setLogger can be called at any time and takes effect for
 * the next call.
 */
package com.zalvidor.wave512.thinclient.sdk.logging;

/**
 * The SDK's log: writes to the logger set with {@link #setLogger}, or to android.util.Log when none is set.
 */
public final class Log {

    /** Where the SDK's log lines go. The level is one of android.util.Log's VERBOSE..ASSERT. */
    public interface Logger {
        void log(int level, String tag, String message, Throwable throwable);
    }

    private static final String TAG = "WaveSDK";

    /**
     * volatile so that a logger set on one thread is seen by log calls on other threads; null
     * means fall back to android.util.Log.
     */
    private static volatile Logger logger;

    private Log() {
    }

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    private static void log(int level, Throwable t, String msg) {
        // Read once into a local so that a concurrent setLogger(null) cannot clear it between the
        // null check and the call.
        Logger current = logger;
        if (current != null) {
            current.log(level, TAG, msg, t);
        } else if (t != null) {
            // android.util.Log.println takes no Throwable, so the stack trace is appended to the
            // message after a newline.
            android.util.Log.println(level, TAG, msg + '\n' + android.util.Log.getStackTraceString(t));
        } else {
            android.util.Log.println(level, TAG, msg);
        }
    }

    private static String format(String fmt, Object... args) {
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void v(String msg) {
        log(android.util.Log.VERBOSE, null, msg);
    }

    public static void v(String fmt, Object... args) {
        log(android.util.Log.VERBOSE, null, format(fmt, args));
    }

    public static void v(Throwable t, String msg) {
        log(android.util.Log.VERBOSE, t, msg);
    }

    public static void d(String msg) {
        log(android.util.Log.DEBUG, null, msg);
    }

    public static void d(String fmt, Object... args) {
        log(android.util.Log.DEBUG, null, format(fmt, args));
    }

    public static void d(Throwable t, String msg) {
        log(android.util.Log.DEBUG, t, msg);
    }

    public static void i(String msg) {
        log(android.util.Log.INFO, null, msg);
    }

    public static void i(String fmt, Object... args) {
        log(android.util.Log.INFO, null, format(fmt, args));
    }

    public static void i(Throwable t, String msg) {
        log(android.util.Log.INFO, t, msg);
    }

    public static void w(String msg) {
        log(android.util.Log.WARN, null, msg);
    }

    public static void w(String fmt, Object... args) {
        log(android.util.Log.WARN, null, format(fmt, args));
    }

    public static void w(Throwable t, String msg) {
        log(android.util.Log.WARN, t, msg);
    }

    public static void e(String msg) {
        log(android.util.Log.ERROR, null, msg);
    }

    public static void e(String fmt, Object... args) {
        log(android.util.Log.ERROR, null, format(fmt, args));
    }

    public static void e(Throwable t, String msg) {
        log(android.util.Log.ERROR, t, msg);
    }

    public static void e(Throwable t) {
        // With no message, the throwable's toString becomes the message, or "null" when t is null.
        log(android.util.Log.ERROR, t, String.valueOf(t));
    }

    public static void wtf(String msg) {
        log(android.util.Log.ASSERT, null, msg);
    }

    public static void wtf(String fmt, Object... args) {
        log(android.util.Log.ASSERT, null, format(fmt, args));
    }

    public static void wtf(Throwable t, String msg) {
        log(android.util.Log.ASSERT, t, msg);
    }
}
