/*
 * Groups the numeric and string codes used by the legacy WTCP layer into nested classes and
 * interfaces, one per family of values. Families that have a getName lookup also have toString
 * helpers. These build a quoted name followed by the number in parentheses, written in decimal or
 * in hex through WtcString, and unknown values get the name "?". ActivityResultCode also sorts
 * result codes into failures and non-failures and gives each code a name for logging. Nothing here
 * holds state: every member is a static constant or a stateless lookup.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

public class WtcpConstants {
    public static final int TG_MEMBER_COUNT_LIMITATION = 200;

    /**
     * Call progress states stored as bytes 0 through 3. The lookups take an int, so a byte
     * constant widens with its sign kept before it is matched.
     */
    public static class WtcpCallProgressState {
        public static final byte Disconnected = (byte) 0;
        public static final byte Proceeding = (byte) 1;
        public static final byte Ringing = (byte) 2;
        public static final byte Connected = (byte) 3;

        /**
         * Values outside 0 through 3, including negative bytes after widening, fall to "?".
         */
        public static String getName(int value) {
            switch (value) {
                case 0:
                    return "Disconnected";
                case 1:
                    return "Proceeding";
                case 2:
                    return "Ringing";
                case 3:
                    return "Connected";
                default:
                    return "?";
            }
        }

        /**
         * The one-argument form always uses the decimal style by passing 'd'.
         */
        public static String toString(int x) {
            return toString(x, 'd');
        }

        /**
         * Only 'd' selects decimal, and any other character selects hex. For example, toString(2,
         * 'x') gives the quoted name Ringing followed by "(0x", the text WtcString.toHexString
         * returns for 2 with argument 2, and ")".
         */
        public static String toString(int x, char format) {
            if (format != 'd') {
                return "\"" + getName(x) + "\"(0x" + WtcString.toHexString(x, 2) + ")";
            }
            return "\"" + getName(x) + "\"(" + WtcString.formatNumber(x, 1) + ")";
        }
    }

    /**
     * Bit flags in a 16-bit short: each named flag other than None and All is a distinct power of
     * two, so flags combine with bitwise OR and are tested with AND. All is -1, meaning every bit
     * is set. Reserved15 is -32768 because bit 15 is the sign bit of a short. Example: Active |
     * ClientSpeaking is 1 | 4 = 5.
     */
    public interface WtcpChannelFlags {
        public static final short Active = (short) 1;
        public static final short All = (short) -1;
        public static final short ClientSpeaking = (short) 4;
        public static final short None = (short) 0;
        public static final short RemoteMute = (short) 2;
        public static final short RemoteSpeaking = (short) 8;
        public static final short Reserved10 = (short) 1024;
        public static final short Reserved11 = (short) 2048;
        public static final short Reserved12 = (short) 4096;
        public static final short Reserved13 = (short) 8192;
        public static final short Reserved14 = (short) 16384;
        public static final short Reserved15 = (short) -32768;
        public static final short Reserved4 = (short) 16;
        public static final short Reserved5 = (short) 32;
        public static final short Reserved6 = (short) 64;
        public static final short Reserved7 = (short) 128;
        public static final short Reserved8 = (short) 256;
        public static final short Reserved9 = (short) 512;
    }

    /**
     * Only two call types are defined, 2 and 1. The declarations are not in numeric order, but the
     * lookup below matches them by value.
     */
    public static class WtcpCallType {
        public static final byte E164 = (byte) 2;
        public static final byte Endpoint = (byte) 1;

        /**
         * Any value other than 1 or 2, including 0, gives "?".
         */
        public static String getName(int value) {
            switch (value) {
                case 1:
                    return "Endpoint";
                case 2:
                    return "E164";
                default:
                    return "?";
            }
        }

        public static String toString(int x) {
            return toString(x, 'd');
        }

        /**
         * Same layout as the call progress helper: hex argument 2 for any format other than 'd',
         * and formatNumber argument 1 for decimal.
         */
        public static String toString(int x, char format) {
            if (format != 'd') {
                return "\"" + getName(x) + "\"(0x" + WtcString.toHexString(x, 2) + ")";
            }
            return "\"" + getName(x) + "\"(" + WtcString.formatNumber(x, 1) + ")";
        }
    }

    /**
     * Configuration change codes run from 1 to 6 with no gaps, and 0 has no name.
     */
    public static class WtcpConfigChange {
        public static final byte ChannelAdded = (byte) 1;
        public static final byte ChannelChangedReactivateNotRequired = (byte) 4;
        public static final byte ChannelChangedReactivateRequired = (byte) 3;
        public static final byte ChannelRemoved = (byte) 2;
        public static final byte PhoneLinesUpdated = (byte) 6;
        public static final byte ProfileNameUpdated = (byte) 5;

        /**
         * A code of 0 or above 6 gives "?". Example: 3 gives "ChannelChangedReactivateRequired".
         */
        public static String getName(int value) {
            switch (value) {
                case 1:
                    return "ChannelAdded";
                case 2:
                    return "ChannelRemoved";
                case 3:
                    return "ChannelChangedReactivateRequired";
                case 4:
                    return "ChannelChangedReactivateNotRequired";
                case 5:
                    return "ProfileNameUpdated";
                case 6:
                    return "PhoneLinesUpdated";
                default:
                    return "?";
            }
        }

        public static String toString(int x) {
            return toString(x, 'd');
        }

        /**
         * Unlike the call progress and call type helpers, the hex branch passes 1 to toHexString
         * rather than 2; the decimal branch is the same.
         */
        public static String toString(int x, char format) {
            if (format != 'd') {
                return "\"" + getName(x) + "\"(0x" + WtcString.toHexString(x, 1) + ")";
            }
            return "\"" + getName(x) + "\"(" + WtcString.formatNumber(x, 1) + ")";
        }
    }

    /**
     * Property keys are matched by their string values, not by the constant names, and most values
     * are short codes. For example, DisplayName holds "N" and Username holds "UN", so code that
     * compares keys must use these exact strings, case included.
     */
    public interface WtcpEndpointPropertyKeys {
        public static final String CallAlias = "CallAlias";
        public static final String DisplayName = "N";
        public static final String Disposition = "D";
        public static final String EP_SPC_ID = "%EP_SPC_ID";
        public static final String Encrypted = "RFEnc";
        public static final String Frequency = "FRQ";
        public static final String Location = "LOC";
        public static final String Speaking = "speaking";
        public static final String UniqueId = "UG";
        public static final String UserType = "Type";
        public static final String Username = "UN";
    }

    /**
     * Message type codes stored as bytes. Value 5 has no constant, and Control (4) is the only
     * type for which WtcpMessage loads a sub-header.
     */
    public static class WtcpMessageType {
        public static final byte Control = (byte) 4;
        public static final byte Hello = (byte) 1;
        public static final byte KeyExchange = (byte) 3;
        public static final byte Reserved0 = (byte) 0;
        public static final byte Reserved6 = (byte) 6;
        public static final byte Reserved7 = (byte) 7;
        public static final byte UdpHello = (byte) 2;

        /**
         * The lookup takes a byte, so the cases are byte literals; 5 and any value outside 0
         * through 7 give "?".
         */
        public static String getName(byte value) {
            switch (value) {
                case (byte) 0:
                    return "Reserved0";
                case (byte) 1:
                    return "Hello";
                case (byte) 2:
                    return "UdpHello";
                case (byte) 3:
                    return "KeyExchange";
                case (byte) 4:
                    return "Control";
                case (byte) 6:
                    return "Reserved6";
                case (byte) 7:
                    return "Reserved7";
                default:
                    return "?";
            }
        }

        /**
         * The one-argument form always uses decimal.
         */
        public static String toString(byte x) {
            return toString(x, 'd');
        }

        /**
         * In the hex branch the byte is widened to short before formatting, and widening keeps the
         * sign. For example, (byte) 0x80 becomes the short -128 before it reaches toHexString.
         */
        public static String toString(byte x, char format) {
            if (format != 'd') {
                return "\"" + getName(x) + "\"(0x" + WtcString.toHexString((short) x, 1) + ")";
            }
            return "\"" + getName(x) + "\"(" + WtcString.formatNumber(x, 1) + ")";
        }
    }

    /**
     * Op codes stored as shorts, with gaps in the numbering at 4, 9, 17 to 19, 26 to 29, 40 to 49,
     * 51 and 53.
     */
    public static class WtcpOpCode {
        public static final short AddressBook = (short) 50;
        public static final short ApplicationEventMessage = (short) 56;
        public static final short CallAnswer = (short) 34;
        public static final short CallDtmf = (short) 36;
        public static final short CallHangup = (short) 35;
        public static final short CallMake = (short) 32;
        public static final short CallOffer = (short) 33;
        public static final short CallProgress = (short) 37;
        public static final short CallPushToTalkOff = (short) 39;
        public static final short CallPushToTalkOn = (short) 38;
        public static final short ChannelActivity = (short) 12;
        public static final short ChannelMute = (short) 14;
        public static final short ChannelPropertiesGet = (short) 15;
        public static final short ChannelPropertiesSet = (short) 16;
        public static final short ChannelPushToTalk = (short) 13;
        public static final short ChannelSetActive = (short) 10;
        public static final short ConfigChange = (short) 11;
        public static final short EmergencyAlarm = (short) 55;
        public static final short EndpointFilterClear = (short) 24;
        public static final short EndpointFilterSet = (short) 25;
        public static final short EndpointLookup = (short) 21;
        public static final short EndpointPropertiesGet = (short) 22;
        public static final short EndpointPropertiesSet = (short) 20;
        public static final short EndpointPropertyFilterSet = (short) 23;
        public static final short PhoneLineStatus = (short) 31;
        public static final short PhoneLinesSetActive = (short) 30;
        public static final short Ping = (short) 2;
        public static final short PrivateMultimediaMessage = (short) 54;
        public static final short ReKex = (short) 3;
        public static final short SessionClose = (short) 6;
        public static final short SessionOpen = (short) 5;
        public static final short SessionResume = (short) 8;
        public static final short SetCredentials = (short) 7;
        public static final short TextMessage = (short) 52;
        public static final short WTCPControlSignaling = (short) 1;

        /**
         * Values 50 (AddressBook) and 54 (PrivateMultimediaMessage) have constants but no case
         * here, so they give "?", as do the gap values. Example: 37 gives "CallProgress".
         */
        public static String getName(int value) {
            switch (value) {
                case 1:
                    return "WTCPControlSignaling";
                case 2:
                    return "Ping";
                case 3:
                    return "ReKex";
                case 5:
                    return "SessionOpen";
                case 6:
                    return "SessionClose";
                case 7:
                    return "SetCredentials";
                case 8:
                    return "SessionResume";
                case 10:
                    return "ChannelSetActive";
                case 11:
                    return "ConfigChange";
                case 12:
                    return "ChannelActivity";
                case 13:
                    return "ChannelPushToTalk";
                case 14:
                    return "ChannelMute";
                case 15:
                    return "ChannelPropertiesGet";
                case 16:
                    return "ChannelPropertiesSet";
                case 20:
                    return "EndpointPropertiesSet";
                case 21:
                    return "EndpointLookup";
                case 22:
                    return "EndpointPropertiesGet";
                case 23:
                    return "EndpointPropertyFilterSet";
                case 24:
                    return "EndpointFilterClear";
                case 25:
                    return "EndpointFilterSet";
                case 30:
                    return "PhoneLinesSetActive";
                case 31:
                    return "PhoneLineStatus";
                case 32:
                    return "CallMake";
                case 33:
                    return "CallOffer";
                case 34:
                    return "CallAnswer";
                case 35:
                    return "CallHangup";
                case 36:
                    return "CallDtmf";
                case 37:
                    return "CallProgress";
                case 38:
                    return "CallPushToTalkOn";
                case 39:
                    return "CallPushToTalkOff";
                case 52:
                    return "TextMessage";
                case 55:
                    return "EmergencyAlarm";
                case 56:
                    return "ApplicationEventMessage";
                default:
                    return "?";
            }
        }

        public static String toString(int x) {
            return toString(x, 'd');
        }

        /**
         * The decimal branch passes 4 to formatNumber, while the other toString helpers in this
         * file pass 1; the hex branch passes 2.
         */
        public static String toString(int x, char format) {
            if (format != 'd') {
                return "\"" + getName(x) + "\"(0x" + WtcString.toHexString(x, 2) + ")";
            }
            return "\"" + getName(x) + "\"(" + WtcString.formatNumber(x, 4) + ")";
        }
    }

    /**
     * Target kinds for a private text message, with GROUP as the zero value.
     */
    public static class WtcpPrivateTextMessageType {
        public static final byte ENDPOINT = (byte) 1;
        public static final byte GROUP = (byte) 0;
        public static final byte USERNAME = (byte) 2;
    }

    public static class WtcpUserTypes {
        public static final int WDC = 10;
        public static final int WRG = 2;
        public static final int WTC56 = 14;
    }

    /**
     * HeaderControl and AddressBook share the value 1, so a bare version byte does not show which
     * of the two it refers to.
     */
    public interface WtcpVersion {
        public static final byte AddressBook = (byte) 1;
        public static final byte HeaderControl = (byte) 1;
        public static final byte HeaderMain = (byte) 2;
    }

    /**
     * Activity result codes stored as shorts. SUCCESS is 100, GENERIC_UNKNOWN is -1, and the other
     * codes are not contiguous.
     */
    public static class ActivityResultCode {
        public static final short AUTHORIZED_USE_ENABLED = (short) 35;
        public static final short CANCEL_ONCONNECTING = (short) 7;
        public static final short CELL_CALL = (short) 4;
        public static final short CLIENT_DISCONNECTED = (short) 10;
        public static final short CLIENT_HANGUP = (short) 12;
        public static final short CONNECTION_TIMEOUT = (short) 18;
        public static final short DOZE_ENABLED = (short) 22;
        public static final short FAIL_CREDENTIALS = (short) 1;
        public static final short FAIL_DATA = (short) 3;
        public static final short FAIL_DEVICE_AUTHORIZATION_PENDING = (short) 32;
        public static final short FAIL_DEVICE_NOT_AUTHORIZED = (short) 29;
        public static final short FAIL_LICENSE_EXPIRED = (short) 20;
        public static final short FAIL_LIMIT_REACHED = (short) 14;
        public static final short FAIL_LOCATOR = (short) 17;
        public static final short FAIL_LOCATOR_MAX_USERS = (short) 38;
        public static final short FAIL_NO_PROFILES = (short) 6;
        public static final short FAIL_SERVER = (short) 2;
        public static final short FAIL_USER_AUTHORIZATION_PENDING = (short) 31;
        public static final short FAIL_USER_NOT_AUTHORIZED = (short) 30;
        public static final short GENERIC_UNKNOWN = (short) -1;
        public static final short PERSON_GONE = (short) 11;
        public static final short PROFILE_CHANGE = (short) 8;
        public static final short RECONNECTING = (short) 36;
        public static final short REMOTE_DISCONNECT = (short) 15;
        public static final short REMOTE_HANGUP = (short) 13;
        public static final short SERVER_UNREACHABLE = (short) 9;
        public static final short SHOW_ER_GROUPS_RESULT_CODE = (short) 37;
        public static final short SIGN_OUT = (short) 5;
        public static final short SSL_HANDSHAKE_EXCEPTION = (short) 21;
        public static final short SUCCESS = (short) 100;

        /**
         * Returns true for exactly 17 listed codes, GENERIC_UNKNOWN included. Codes outside the
         * list return false, among them SUCCESS, SIGN_OUT, the hang-up and reconnect codes,
         * FAIL_LICENSE_EXPIRED (20) and SSL_HANDSHAKE_EXCEPTION (21). The short constants widen to
         * int, so -1 compares equal to GENERIC_UNKNOWN.
         */
        public static boolean isFailureResultCode(int resultCode) {
            return (resultCode == GENERIC_UNKNOWN || resultCode == FAIL_NO_PROFILES || resultCode == SERVER_UNREACHABLE || resultCode == DOZE_ENABLED || resultCode == FAIL_LOCATOR_MAX_USERS || resultCode == FAIL_CREDENTIALS || resultCode == FAIL_SERVER || resultCode == FAIL_DATA || resultCode == CELL_CALL || resultCode == FAIL_LIMIT_REACHED || resultCode == REMOTE_DISCONNECT || resultCode == FAIL_LOCATOR || resultCode == CONNECTION_TIMEOUT || resultCode == FAIL_DEVICE_NOT_AUTHORIZED || resultCode == FAIL_USER_NOT_AUTHORIZED || resultCode == FAIL_USER_AUTHORIZATION_PENDING || resultCode == FAIL_DEVICE_AUTHORIZATION_PENDING) ? true : false;
        }

        /**
         * Codes 20 and 21 have constants but no case here, so they give "DEFAULT_UNKNOWN", as does
         * any unlisted value. -1 matches through the GENERIC_UNKNOWN constant, which keeps it
         * apart from DEFAULT_UNKNOWN.
         */
        public static String getStringValue(int resultCode) {
            switch (resultCode) {
                case 1:
                    return "FAIL_CREDENTIALS";
                case 2:
                    return "FAIL_SERVER";
                case 3:
                    return "FAIL_DATA";
                case 4:
                    return "CELL_CALL";
                case 5:
                    return "SIGN_OUT";
                case 6:
                    return "FAIL_NO_PROFILES";
                case 7:
                    return "CANCEL_ONCONNECTING";
                case 8:
                    return "PROFILE_CHANGE";
                case 9:
                    return "SERVER_UNREACHABLE";
                case 10:
                    return "CLIENT_DISCONNECTED";
                case 11:
                    return "PERSON_GONE";
                case 12:
                    return "CLIENT_HANGUP";
                case 13:
                    return "REMOTE_HANGUP";
                case 14:
                    return "FAIL_LIMIT_REACHED";
                case 15:
                    return "REMOTE_DISCONNECT";
                case 17:
                    return "FAIL_LOCATOR";
                case 18:
                    return "CONNECTION_TIMEOUT";
                case 22:
                    return "DOZE_ENABLED";
                case 29:
                    return "FAIL_DEVICE_NOT_AUTHORIZED";
                case 30:
                    return "FAIL_USER_NOT_AUTHORIZED";
                case 31:
                    return "FAIL_USER_AUTHORIZATION_PENDING";
                case 32:
                    return "FAIL_DEVICE_AUTHORIZATION_PENDING";
                case 35:
                    return "AUTHORIZED_USE_ENABLED";
                case 36:
                    return "RECONNECTING";
                case 37:
                    return "SHOW_ER_GROUPS_RESULT_CODE";
                case 38:
                    return "FAIL_LOCATOR_MAX_USERS";
                case 100:
                    return "SUCCESS";
                case GENERIC_UNKNOWN:
                    return "GENERIC_UNKNOWN";
                default:
                    return "DEFAULT_UNKNOWN";
            }
        }
    }
}
