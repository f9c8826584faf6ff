/*
 * Maps the one-byte result codes in protocol replies to named error constants and back. The nested
 * Adapter reads and writes a signed 8-bit value, and get() resolves it by scanning the constants.
 * A code with no constant, such as 6 or 11, becomes UNKNOWN. Writing UNKNOWN sends -1.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public enum ErrorCode {
    UNKNOWN(-1),
    OK(0),
    MESSAGE_SYNTAX_ERROR(1),
    INVALID_CODEC(2),
    INVALID_AUDIO_SCALE(3),
    INVALID_SESSION_TIMEOUT(4),
    INVALID_LICENSE(5),
    INVALID_USERNAME_OR_PASSWORD(7),
    INVALID_PROFILE_ID(8),
    INVALID_CHANNEL_ID(9),
    CHANNEL_ACCESS_DENIED(10),
    INVALID_ENDPOINT_ID(12),
    CHANNEL_NOT_ACTIVE(13),
    TOO_LONG(14),
    INVALID_E164_NUMBER(17),
    TRY_AGAIN(19),
    INVALID_OPCODE(20),
    INVALID_CALLID(21),
    NO_CALL_RESOURCE(22),
    TOO_MANY(23),
    IN_A_CALL(24),
    INVALID_PHONE_LINE(25),
    PHONE_LINE_UNAVAILABLE(26),
    INVALID_CALL_TYPE(28),
    CANNOT_SET_OTHER_EP_PROP(30),
    INVALID_SESSION_ID(31),
    TIMEOUT(34),

    READ_ONLY(36),
    INVALID_EPPROPFILTER_TYPE(37),
    INVALID_FILTER_TYPE(38),
    INVALID_FILTER_ID(39),
    INIT_SEQUENCE_FAILED(40),
    FILTER_REGEX_ERROR(41),
    SERVER_ERROR(44),

    INSUFFICIENT_SVR_MIC_RESRC(45),
    INSUFFICIENT_SVR_SPKR_RESRC(46),
    INVALID_FORMAT(47),
    USER_DEVICE_AUTH_REQ(48),
    USER_DEVICE_NOT_AUTH(49),
    DEVICE_NOT_AUTH(50),
    FEATURE_NOT_IMPLEMENTED(51),
    USER_HAS_NO_PROFILE(52),
    DEVICE_AUTH_REQ(53),
    CLIENT_NOT_READY(57),
    REKEY_NEEDED(58),
    CALL_PTT_ACCESS_DENIED(59),
    CALL_PTT_NOT_ACTIVE(60),
    ADDR_BOOK_NOT_AVAILABLE(61),
    CALL_PTT_TOO_LONG(62),
    CALL_PTT_BUSY(63);

    /**
     * Stored as a byte to match the one-byte wire field. Every listed code, from -1 to 63, fits
     * without change.
     */
    private final byte value;

    ErrorCode(int value) {
        this.value = (byte)value;
    }

    public static ErrorCode get(int value) {
        for (ErrorCode errorMessage : ErrorCode.values()) {
            // The byte is widened to int for the comparison, so get(-1) matches UNKNOWN and
            // get(10) matches CHANNEL_ACCESS_DENIED. Any int outside -128..127 can never match and
            // falls through to UNKNOWN.
            if (value == errorMessage.value) {
                return errorMessage;
            }
        }
        return UNKNOWN;
    }

    byte getValue() {
        return value;
    }

    /**
     * Reads and writes a ErrorCode as an int to a message payload.
     */
    public static class Adapter extends TypeAdapter<ErrorCode> {
        @Override
        public ErrorCode readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
            // Reads a signed byte, so a raw 0xFF arrives as -1 and resolves to UNKNOWN.
            int value = message.readInt8();
            return ErrorCode.get(value);
        }

        @Override
        public void writeTo(Message message, ErrorCode value, TypeAdapterFactory typeAdapterFactory) {
            // Emits the stored byte directly, so writing then reading any listed constant returns
            // the same constant.
            message.writeInt8(value.getValue());
        }
    }
}
