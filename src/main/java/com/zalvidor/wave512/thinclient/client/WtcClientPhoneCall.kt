package com.zalvidor.wave512.thinclient.client

import androidx.annotation.MainThread

import androidx.annotation.NonNull

import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer
import com.zalvidor.wave512.thinclient.protocol.types.WtcpUserType
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString

/*
 *  One phone call between this phone line and a remote endpoint or
 * another phone.
 */
class WtcClientPhoneCall {
    private val callManager: WtcClientPhoneCallManager
    private val syncState: Any = Object()

    val phoneLine: WtcClientPhoneLine  // The phone line for this call.
    private val callType: Byte  // callType The call type.
    val remoteName: String  // remoteName The remote phone's or endpoint's name.
    val callId: Int  // callId The call id.
    val remoteNumber: String  // remoteNumber The remote phone's number.
    val isOutgoingCall: Boolean  // True iff outgoing call.
    val fromUserType: String  // User type of the caller ("0" for outgoing calls).
    val endpoint: WSDKEndpoint  // For outgoing calls, the endpoint given in makeCall.  For incoming calls, built from the call offer.

    constructor(
        @NonNull callManager: WtcClientPhoneCallManager,
        @NonNull callMakeInfo: WtcClientPhoneCallManager.CallMakeWrapper,
        @NonNull callInfo: WtcpCallInfo
    ) {
        // The wrapper's phoneLine is nullable, so it is checked here to throw
        // IllegalArgumentException rather than fail at the !! below.
        if (callMakeInfo.phoneLine == null) {
            throw IllegalArgumentException("callMakeInfo.phoneLine cannot be null")
        }
        this.callManager = callManager
        this.phoneLine = callMakeInfo.phoneLine!!
        // Links the line back to this call; onCallHangup clears this link.
        this.phoneLine.setPhoneCall(this)
        this.callType = callMakeInfo.callType
        this.remoteName = callMakeInfo.remoteName
        // This constructor is for calls this side placed, so the flag is fixed at true.
        this.isOutgoingCall = true // We sent a make call message

        this.callId = callInfo.callId
        this.remoteNumber = callInfo.remoteNumber
        // Outgoing calls carry no caller user type from a call offer, so a fixed "0" is stored.
        this.fromUserType = "0"
        this.endpoint = callMakeInfo.endpoint
    }

    constructor(
        @NonNull clientPhoneCallManager: WtcClientPhoneCallManager,
        @NonNull clientPhoneLine: WtcClientPhoneLine,
        @NonNull callOffer: WtcpCallOffer
    ) {
        this.callManager = clientPhoneCallManager
        this.phoneLine = clientPhoneLine
        this.phoneLine.setPhoneCall(this)
        // A display name starting with "EP#" is typed 1 (endpoint), and any other name is typed 2.
        // For example, "EP#Lobby" gives 1 and "Lobby" gives 2.
        this.callType =
            if (callOffer.fromDisplayName.startsWith(CALL_TYPE_ENDPOINT_PREFIX)) 1.toByte() else 2.toByte()
        this.remoteName = callOffer.fromDisplayName
        this.fromUserType = WtcpUserType.getUserTypeForValue(callOffer.fromUserType)
        this.callId = callOffer.callId
        this.remoteNumber = callOffer.fromPhoneNumber
        this.isOutgoingCall = false // Received a call offer

        this.endpoint = WSDKEndpoint(callOffer.endpointInfoAndProperties)
    }

    var callTalkState: Int = 0 // current state of talk in this call.
        get() = synchronized(syncState) {
            field
        }
        set(newTalkState) {
            synchronized(syncState) {
                Log.i("setCallTalkState(" + CallTalkState.toString(newTalkState) + ")")
                field = newTalkState
            }
        }

    var callProgressState: Int = 0 // Current state of progress-of-call as sent from server.
        get() = synchronized(syncState) {
            field
        }
        set(newProgressState) {
            synchronized(syncState) {
                Log.i("setCallProgressState(" + WtcpConstants.WtcpCallProgressState.toString(newProgressState) + ")")
                field = newProgressState
            }
        }


    override fun equals(o: Any?): Boolean {
        // Equality depends only on callId, so two call objects with the same id are equal whatever
        // their line or state.
        return o != null && o is WtcClientPhoneCall && this.callId == o.callId
    }

    @MainThread
    fun hangup() {
        this.callManager.hangup(this)
    }

    // Progress state 3 means the call is connected.
    val isCallConnected: Boolean
        get() = synchronized(syncState) { this.callProgressState == 3 }


    fun onCallHangup() {
        Log.i("onCallHangup()")
        // The lock is reentrant, so the talk-state setter can take it again. Holding it keeps the
        // OFF state and the unlink together.
        synchronized(syncState) {
            /*
             * The call has been deleted from the phoneLine, so mark call as OFF and
             * break call and phone-line pointers.
             */this.callTalkState = CallTalkState.OFF
            this.phoneLine.setPhoneCall(null)
        }
    }

    @NonNull
    override fun toString(): String {
        return "{phoneLine=" + this.phoneLine +
                ", callId=" + this.callId +
                ", callType=" + WtcpConstants.WtcpCallType.toString(this.callType.toInt()) +
                ", remoteName=" + WtcString.quote(this.remoteName) +
                ", remoteNumber=" + WtcString.quote(this.remoteNumber) +
                ", isOutgoingCall=" + this.isOutgoingCall +
                ", callProgressState=" + WtcpConstants.WtcpCallProgressState.toString(this.callProgressState) +
                ", callTalkState=" + CallTalkState.toString(this.callTalkState) + "}"
    }

    object CallTalkState {
        const val OFF: Int = 0
        const val ONING: Int = 1
        const val ON: Int = 2

        const val OFFING: Int = 3

        @NonNull
        fun getName(talkState: Int): String {
            when (talkState) {
                OFF -> return "OFF"
                ONING -> return "ONING"
                ON -> return "ON"
                OFFING -> return "OFFING"
                else -> return "?"
            }
        }


        @NonNull
        @JvmOverloads
        fun toString(talkState: Int, radix: Char = 'd'): String {
            // A radix of 'd' prints the value in decimal. Any other character prints it in hex.
            return if (radix == 'd')
                "\"" + getName(talkState) + "\"(" + WtcString.formatNumber(talkState, 1) + ")"
            else
                "\"" + getName(talkState) + "\"(0x" + WtcString.toHexString(talkState, 2) + ")"
        }
    }

    companion object {
        @NonNull
        const val CALL_TYPE_ENDPOINT_PREFIX = "EP#"
    }
}
