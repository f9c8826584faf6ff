/*
 * Maps small integer operation codes to named constants and back: getOpType turns a raw value into
 * a known code or UNKNOWN (-1), and toString gives each code's label. The OpType annotation is
 * kept only in source, so it marks ints meant as operation types without changing compiled
 * behavior.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OpTypes {
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface OpType {
        public static final int UNKNOWN                 = -1;
        public static final int RESERVED                = 0b0000;
        public static final int REQUEST                 = 0b0001;
        public static final int RESPONSE                = 0b0010;
        public static final int UNSOLICITED             = 0b0011;
        public static final int ERROR                   = 0b0100;
    }

    /**
     * Every value not listed gets the label "UNKNOWN", including -1 itself and values such as 5 or
     * 7.
     */
    public static String toString(@OpType int opType) {
        switch (opType) {
            case OpType.RESERVED:
                return "RESERVED";

            case OpType.REQUEST:
                return "REQUEST";

            case OpType.RESPONSE:
                return "RESPONSE";

            case OpType.UNSOLICITED:
                return "UNSOLICITED";

            case OpType.ERROR:
                return "ERROR";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Returns values 0 through 4 unchanged; any other input, such as 5 or a negative number,
     * becomes UNKNOWN instead of throwing.
     */
    public static @OpType int getOpType(int opType) {
        switch (opType) {
            case 0b0000:
                return OpType.RESERVED;

            case 0b0001:
                return OpType.REQUEST;

            case 0b0010:
                return OpType.RESPONSE;

            case 0b0011:
                return OpType.UNSOLICITED;

            case 0b0100:
                return OpType.ERROR;

            default:
                return OpType.UNKNOWN;
        }
    }
}
