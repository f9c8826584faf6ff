/*
 * Models the events a session produces. Each event carries an op type that classifies it as a
 * request, response, unsolicited event or error. The base class keeps the op type and a flag set
 * from the session event id. Its nested subclasses add payloads: endpoint lookups, endpoint filter
 * results, endpoint property updates, phone call progress and phone line state. toString starts
 * from the simple class name, and each subclass that overrides it appends its own fields in
 * braces.
 */
package com.zalvidor.wave512.thinclient.session;

import androidx.annotation.Nullable;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.client.WtcClientEndpoint;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCall;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLine;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;

public class WaveSessionEvent {

    /**
     * Adds no fields; the class itself marks a hang-up, and its phone call may be null.
     */
    public static class WaveSessionEventPhoneCallHangup extends WaveSessionEventPhoneCall {
        WaveSessionEventPhoneCallHangup(int opType, int sessionEventId,
                @Nullable WtcClientPhoneCall waveClientPhoneCall) {
            super(opType, sessionEventId, waveClientPhoneCall);
        }
    }

    /**
     * Carries the lookup result; without a toString override it prints only the class name.
     */
    static class WaveSessionEventEndpointLookup extends WaveSessionEvent {
        final WtcpEndpointInfoList mEndpoints;

        WaveSessionEventEndpointLookup(int opType, int sessionEventId,
                WtcpEndpointInfoList endpoints) {
            super(opType, sessionEventId);
            mEndpoints = endpoints;
        }
    }

    /**
     * The fields are public, so code outside the package reads them directly. toString gives, for
     * example, WaveSessionEventEndpointFilterClear{filterID=..., errorCode=...}.
     */
    public static class WaveSessionEventEndpointFilterClear extends WaveSessionEvent {
        public final WtcpErrorCode errorCode;
        public final WtcUInt16 filterID;

        public WaveSessionEventEndpointFilterClear(int opType, int sessionEventId, WtcUInt16 filterID, WtcpErrorCode errorCode) {
            super(opType, sessionEventId);
            this.errorCode = errorCode;
            this.filterID = filterID;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + "{filterID=" + filterID + ", errorCode=" + errorCode + "}";
        }
    }

    /**
     * Has the same shape as WaveSessionEventEndpointFilterSet; only the class tells the two apart.
     */
    static class WaveSessionEventEndpointFilterSetError extends WaveSessionEvent {
        final WtcpErrorCode mErrorCode;

        WaveSessionEventEndpointFilterSetError(int opType, int sessionEventId, WtcpErrorCode errorCode) {
            super(opType, sessionEventId);
            mErrorCode = errorCode;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + "{mErrorCode=" + mErrorCode + "}";
        }
    }

    static class WaveSessionEventEndpointFilterSet extends WaveSessionEvent {
        final WtcpErrorCode mErrorCode;

        WaveSessionEventEndpointFilterSet(int opType, int sessionEventId, WtcpErrorCode errorCode) {
            super(opType, sessionEventId);
            mErrorCode = errorCode;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + "{mErrorCode=" + mErrorCode + "}";
        }
    }

    /**
     * Pairs the endpoint with its properties. toString is not overridden, so neither field is
     * printed.
     */
    static class WaveSessionEventEndpointPropertiesUpdated extends WaveSessionEvent {
        final WtcClientEndpoint mEndpoint;
        final WtcpEndpointProperties mEndpointProperties;

        WaveSessionEventEndpointPropertiesUpdated(int opType, int sessionEventId,
                WtcClientEndpoint endpoint,
                WtcpEndpointProperties endpointProperties) {
            super(opType, sessionEventId);
            mEndpoint = endpoint;
            mEndpointProperties = endpointProperties;
        }
    }

    /**
     * mPhoneCall is nullable, and toString appends it after the class name, for example
     * WaveSessionEventPhoneCallOffer{mPhoneCall=null} when no call is attached.
     */
    static class WaveSessionEventPhoneCall extends WaveSessionEvent {

        @Nullable
        public final WtcClientPhoneCall mPhoneCall;

        WaveSessionEventPhoneCall(int opType, int sessionEventId,
                @Nullable WtcClientPhoneCall phoneCall) {
            super(opType, sessionEventId);
            mPhoneCall = phoneCall;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + "{mPhoneCall=" + mPhoneCall + "}";
        }
    }

    /**
     * Adds nothing beyond its class, like the offer and make events below.
     */
    static class WaveSessionEventPhoneCallProceeding extends WaveSessionEventPhoneCall {
        WaveSessionEventPhoneCallProceeding(int opType, int sessionEventId,
                WtcClientPhoneCall waveClientPhoneCall) {
            super(opType, sessionEventId, waveClientPhoneCall);
        }
    }

    static class WaveSessionEventPhoneCallOffer extends WaveSessionEventPhoneCall {
        WaveSessionEventPhoneCallOffer(int opType, int sessionEventId,
                WtcClientPhoneCall waveClientPhoneCall) {
            super(opType, sessionEventId, waveClientPhoneCall);
        }
    }

    public static class WaveSessionEventPhoneCallConnected extends WaveSessionEventPhoneCall {
        /**
         * Not final, so it can still be changed after construction.
         */
        public WtcpCallProgress mCallProgress;

        public WaveSessionEventPhoneCallConnected(int opType, int sessionEventId,
                WtcClientPhoneCall phoneCall, WtcpCallProgress callProgress) {
            super(opType, sessionEventId, phoneCall);
            mCallProgress = callProgress;
        }
    }

    static class WaveSessionEventPhoneCallMake extends WaveSessionEventPhoneCall {
        WaveSessionEventPhoneCallMake(int opType, int sessionEventId,
                WtcClientPhoneCall waveClientPhoneCall) {
            super(opType, sessionEventId, waveClientPhoneCall);
        }
    }

    /**
     * Always passes null to the base, so mPhoneCall is null for this event. The requested call
     * type, line, remote number, name and error are kept in its own fields, and the inherited
     * toString shows none of them.
     */
    static class WaveSessionEventPhoneCallMakeError extends WaveSessionEventPhoneCall {
        final byte mCallType;
        final WtcClientPhoneLine mPhoneLine;
        final String mRemoteNumber;
        final String mRemoteName;
        final WtcpErrorCode mErrorCode;

        WaveSessionEventPhoneCallMakeError(int opType, int sessionEventId, byte callType,
                WtcClientPhoneLine phoneLine,
                String remoteNumber, String remoteName, WtcpErrorCode errorCode) {
            super(opType, sessionEventId, null);
            mCallType = callType;
            mPhoneLine = phoneLine;
            mRemoteNumber = remoteNumber;
            mRemoteName = remoteName;
            mErrorCode = errorCode;
        }
    }

    /**
     * Base for phone line events; its toString appends the line after the class name.
     */
    protected static class WaveSessionEventPhoneLine extends WaveSessionEvent {
        public final WtcClientPhoneLine mPhoneLine;

        WaveSessionEventPhoneLine(int opType, int sessionEventId, WtcClientPhoneLine phoneLine) {
            super(opType, sessionEventId);
            mPhoneLine = phoneLine;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + "{phoneLine=" + mPhoneLine + "}";
        }
    }

    public static class WaveSessionEventPhoneLineActivated extends WaveSessionEventPhoneLine {
        WaveSessionEventPhoneLineActivated(int opType, int sessionEventId,
                WtcClientPhoneLine phoneLine) {
            super(opType, sessionEventId, phoneLine);
        }
    }

    static class WaveSessionEventPhoneLineActivating extends WaveSessionEventPhoneLine {
        final WtcpErrorCode mErrorCode;

        WaveSessionEventPhoneLineActivating(int opType, int sessionEventId,
                WtcClientPhoneLine phoneLine, WtcpErrorCode errorCode) {
            super(opType, sessionEventId, phoneLine);
            mErrorCode = errorCode;
        }

        @NonNull
        @Override
        public String toString() {
            // The base toString already appends the line, so the result carries it twice, for
            // example WaveSessionEventPhoneLineActivating{phoneLine=L}{phoneLine=L, mErrorCode=E}.
            return super.toString() + "{phoneLine=" + mPhoneLine + ", mErrorCode=" + mErrorCode +
                    "}";
        }
    }

    static class WaveSessionEventPhoneLineDeactivated extends WaveSessionEventPhoneLine {
        final WtcpErrorCode mErrorCode;

        WaveSessionEventPhoneLineDeactivated(int opType, int sessionEventId,
                WtcClientPhoneLine phoneLine, WtcpErrorCode errorCode) {
            super(opType, sessionEventId, phoneLine);
            mErrorCode = errorCode;
        }

        @NonNull
        @Override
        public String toString() {
            // Same layout as the activating event: the line is printed by the base and again here
            // with the error code.
            return super.toString() + "{phoneLine=" + mPhoneLine + ", mErrorCode=" + mErrorCode +
                    "}";
        }
    }

    /**
     * Op type codes are 1 request, 2 response, 3 unsolicited and 4 error; -1 and any other value
     * match none of the is methods.
     */
    public final int mOpType;
    /**
     * True when the event was built with a session event id of 0 or more.
     */
    boolean sessionEventSent;

    protected WaveSessionEvent(int opType, int sessionEventId) {
        mOpType = opType;
        // Only the sign of the id is kept: an id of 5 or 0 sets the flag, -1 clears it, and the id
        // itself is not stored.
        sessionEventSent = sessionEventId > -1;
    }

    /**
     * Returns whether this event is an error (op type 4).
     *
     * @return true for an error event
     */
    public boolean isError() {
        // Equivalent to mOpType == 4. The four is methods test different values, so at most one of
        // them returns true.
        return mOpType != -1 && mOpType == 4;
    }

    /**
     * Returns whether this event is a request (op type 1).
     *
     * @return true for a request event
     */
    public boolean isRequest() {
        return mOpType != -1 && mOpType == 1;
    }

    /**
     * Returns whether this event is a response (op type 2).
     *
     * @return true for a response event
     */
    public boolean isResponse() {
        return mOpType != -1 && mOpType == 2;
    }

    /**
     * Returns whether this event is unsolicited (op type 3).
     *
     * @return true for an unsolicited event
     */
    public boolean isUnsolicited() {
        return mOpType != -1 &&
                mOpType == 3;
    }

    @NonNull
    @Override
    public String toString() {
        // For a nested class getSimpleName returns only the inner name, such as
        // WaveSessionEventPhoneLineActivated, so subclasses print their own name without
        // overriding.
        return getClass().getSimpleName();
    }
}
