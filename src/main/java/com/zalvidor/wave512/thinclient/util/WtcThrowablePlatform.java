/*
 * Turns a throwable's stack frames into one string, with a newline and indent before each frame.
 */
package com.zalvidor.wave512.thinclient.util;

public class WtcThrowablePlatform {
    private WtcThrowablePlatform() {
    }

    public static String toStackTraceString(Throwable throwable) {
        StringBuffer sb = new StringBuffer();

        // A null throwable gives the text null, while an empty trace gives an empty string.
        StackTraceElement[] elements = (throwable != null) ? throwable.getStackTrace() : null;

        if (elements != null) {
            for (int i = 0; i < elements.length; ++i) {
                sb.append("\n    at ").append(elements[i]);
            }
        } else {
            sb.append("null");
        }

        return sb.toString();
    }
}
