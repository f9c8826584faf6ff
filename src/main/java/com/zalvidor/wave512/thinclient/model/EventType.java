/*
 * Defines twelve integer event kinds, numbered 0 to 11, under a source-retained IntDef so lint can
 * flag other ints, and maps any int to a readable name for logs or display.
 */
package com.zalvidor.wave512.thinclient.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EventType {

    /**
     * SOURCE retention keeps the annotation out of the class files, so the check happens only at
     * build time and any int is still accepted at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            EventTypes.GENERIC,
            EventTypes.GROUP_CALL,
            EventTypes.PRIVATE_CALL,
            EventTypes.GROUP_TEXT,
            EventTypes.PRIVATE_TEXT,
            EventTypes.CONNECTED,
            EventTypes.DISCONNECTED,
            EventTypes.GROUP_ACTIVATED,
            EventTypes.GROUP_DEACTIVATED,
            EventTypes.CELL_CALL_CONNECT,
            EventTypes.CELL_CALL_DISCONNECT,
            EventTypes.EMERGENCY_INITIATED
    })
    public @interface EventTypes {
        // Values run contiguously from 0. A new kind needs a unique number here, an entry in the
        // IntDef list and a case in toString, or toString reports it as UNKNOWN.
        int GENERIC = 0;
        int GROUP_CALL = 1;
        int PRIVATE_CALL = 2;
        int GROUP_TEXT = 3;
        int PRIVATE_TEXT = 4;
        int CONNECTED = 5;
        int DISCONNECTED = 6;
        int GROUP_ACTIVATED = 7;
        int GROUP_DEACTIVATED = 8;
        int CELL_CALL_CONNECT = 9;
        int CELL_CALL_DISCONNECT = 10;
        int EMERGENCY_INITIATED = 11;
    }

    /**
     * Returns the constant's name for each of the twelve kinds. The case order differs from the
     * numeric order, which does not matter in a switch.
     */
    public static String toString(final int type) {
        switch(type) {
            case EventTypes.GENERIC:
                return "GENERIC";
            case EventTypes.GROUP_ACTIVATED:
                return "GROUP_ACTIVATED";
            case EventTypes.GROUP_DEACTIVATED:
                return "GROUP_DEACTIVATED";
            case EventTypes.CONNECTED:
                return "CONNECTED";
            case EventTypes.DISCONNECTED:
                return "DISCONNECTED";
            case EventTypes.PRIVATE_TEXT:
                return "PRIVATE_TEXT";
            case EventTypes.GROUP_TEXT:
                return "GROUP_TEXT";
            case EventTypes.PRIVATE_CALL:
                return "PRIVATE_CALL";
            case EventTypes.GROUP_CALL:
                return "GROUP_CALL";
            case EventTypes.CELL_CALL_CONNECT:
                return "CELL_CALL_CONNECT";
            case EventTypes.CELL_CALL_DISCONNECT:
                return "CELL_CALL_DISCONNECT";
            case EventTypes.EMERGENCY_INITIATED:
                return "EMERGENCY_INITIATED";
            // Any other value, such as 12 or -1, yields text like UNKNOWN(12) instead of throwing.
            default:
                return "UNKNOWN(" + type + ")";
        }
    }
}
