/*
 * Manages private one-to-one calls and ties them to push-to-talk. An outbound call starts in
 * startPTT, which sends a call-make request and parks it in pendingCallMakeRequests under its
 * transaction id. When onCallMake arrives, the request becomes a WtcClientPhoneCall in phoneCalls,
 * keyed by call id; inbound offers are tracked and answered at once. Protocol callbacks come in on
 * worker threads and are posted to the main-looper handler, so call state and the listener are
 * handled on the main thread. A single-thread scheduler runs one shared inactivity timer that
 * posts back to main and hangs up the connected call after a quiet period. An off-hook cellular
 * call or a local emergency blocks or ends calls.
 */
package com.zalvidor.wave512.thinclient.client;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;


import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallAnswer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallHangup;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.ptt.PTTInitiator;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTTarget;
import com.zalvidor.wave512.thinclient.ptt.PTTTargetSource;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.stack.WtcStack;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Silences the lint hint that suggests SparseArray for the Integer-keyed maps declared below.
 */
@SuppressLint("UseSparseArrays")
public class WtcClientPhoneCallManager implements PTTInitiator,
        WaveConnectionCallback, EmergencyManager.EmergencyListener, PTTTargetSource {
    /**
     * Equals 15000 ms and is compared with the uptimeMillis gap since the last media transfer that
     * MediaMessageTracker reports.
     */
    private static final long PRIVATE_CALL_INACTIVITY_TIMEOUT =
            TimeUnit.SECONDS.toMillis(15);

    /**
     * Maps call id to call. Loops that may hang up calls first copy this map under its lock,
     * because hangup(WtcClientPhoneCall) removes entries and would break a live iteration.
     */
    private final Map<Integer, WtcClientPhoneCall> phoneCalls = Collections.synchronizedMap(
            new HashMap<>());

    /**
     * Maps a call-make transaction id to its request details until onCallMake removes the entry.
     * This plain map is read and written from main-thread paths.
     */
    private final Map<Integer, CallMakeWrapper> pendingCallMakeRequests = new HashMap<>();
    /**
     * Holds transaction ids of talk-off requests sent by stopPTT, so onCallPushToTalkOff can tell
     * the user's own release from a floor loss it did not ask for.
     */
    private final Set<Integer> buttonReleaseTransactions = Collections.synchronizedSet(
            new HashSet<>());
    /**
     * This thread only waits out delays; the inactivity work itself is posted to mainHandler.
     */
    private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    @NonNull
    private final WtcClientPhoneLineManager phoneLineManager;
    @NonNull
    private final WtcClientListener listener;
    @NonNull
    private final WtcStack stack;
    @NonNull
    private final PTTManager pttManager;
    @NonNull
    private final MediaMessageTracker mediaMessageTracker;
    @NonNull
    private final WaveDataConnectionManager dataConnectionManager;
    @NonNull
    private final Handler mainHandler;

    /**
     * Holds the pending inactivity check, or null if none is scheduled. cancelInactivityTimeout
     * and rescheduleInactivityTimeout replace or cancel it while holding the lock on
     * scheduledExecutor.
     */
    @Nullable
    private ScheduledFuture<?> timeoutFuture;

    /*package*/ WtcClientPhoneCallManager(@NonNull WtcClientPhoneLineManager phoneLineManager,
            @NonNull WtcClientListener listener,
            @NonNull WtcStack stack,
            @NonNull PTTManager pttManager,
            @NonNull MediaMessageTracker mediaMessageTracker,
            @NonNull WaveDataConnectionManager dataConnectionManager) {
        this.phoneLineManager = phoneLineManager;
        this.listener = listener;
        this.stack = stack;
        this.pttManager = pttManager;
        this.mediaMessageTracker = mediaMessageTracker;
        this.dataConnectionManager = dataConnectionManager;
        // Bound to the main looper; every worker-thread callback and every timer expiry is posted
        // through it.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @AnyThread
    private void assertMainThread() {
        // Only logs when called off the main thread. Throwing and catching the exception records
        // the caller's stack trace, and execution then continues normally.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                throw new RuntimeException("Must be on main thread");
            } catch (RuntimeException e) {
                Log.e(e);
            }
        }
    }

    /**
     * Sends a call-make request and returns true only when the stack returns a transaction id
     * other than -1. The emergency check runs first, so nothing is sent or parked during a local
     * emergency.
     */
    @MainThread
    private boolean call(@NonNull WtcClientPhoneLine phoneLine,
            byte callType,
            @NonNull String remoteNumber,
            @Nullable String remoteName,
            @NonNull WSDKEndpoint endpoint) {
        // Don't make an outbound call if we are in local emergency
        EmergencyManager emergencyManager = phoneLineManager.getEmergencyManager();
        if (emergencyManager != null && emergencyManager.isInLocalEmergency()) {
            return false;
        }

        assertMainThread();
        Log.i("call(phoneLine=" + phoneLine + ", callType="
                + WtcpConstants.WtcpCallType.toString(callType) + ", remoteNumber="
                + remoteNumber + ", remoteName=" + remoteName + ")");

        // A return value of -1 means the request was not sent, so nothing is parked and the method
        // returns false.
        int transactionId = stack.sendCallMake(callType, phoneLine.getNumber(), remoteNumber);
        if (transactionId != -1) {
            CallMakeWrapper wrapper = new CallMakeWrapper(phoneLine, callType, remoteNumber,
                    remoteName, endpoint);
            // Keyed by transaction id so onCallMake can match the response back to the caller's
            // line, name and endpoint.
            pendingCallMakeRequests.put(transactionId, wrapper);
        }

        return transactionId != -1;
    }

    /**
     * Example: media 6 s ago gives a new delay of 15000 - 6000 = 9000 ms. Media 20 s ago with PTT
     * released hangs up the call. Media 20 s ago with PTT held gives 15000 - min(20000, 15000) =
     * 0, so the check runs again at once; Math.min keeps the delay from going negative.
     */
    @MainThread
    private void callInactivityTimeout() {
        assertMainThread();

        // Calculate time since last media traffic. If it is less than the inactivity timeout,
        // reschedule timeout for remaining difference. Also don't kill the call if we are actively
        // talking (PTT is pressed)
        long timeSinceLastMedia =
                SystemClock.uptimeMillis() - mediaMessageTracker.getLastMediaMessageTransferTime();
        if (timeSinceLastMedia > PRIVATE_CALL_INACTIVITY_TIMEOUT
                && pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED) {
            Log.w("Call timeout");
            // Call session timeout. No data or PTT for timeout period. Disconnecting call
            if (getConnectedPhoneCall() != null) {
                // Hanging up also cancels the timer through onCallHangup(int).
                hangup(getConnectedPhoneCall());
            }
            timeoutFuture = null;
        } else {
            rescheduleInactivityTimeout(PRIVATE_CALL_INACTIVITY_TIMEOUT
                    - Math.min(timeSinceLastMedia, PRIVATE_CALL_INACTIVITY_TIMEOUT));
        }
    }

    /**
     * cancel(false) lets an expiry that is already running finish. The future is not cleared, so
     * cancelling it again later does nothing.
     */
    @AnyThread
    private void cancelInactivityTimeout() {
        synchronized (scheduledExecutor) {
            if (timeoutFuture != null) {
                timeoutFuture.cancel(false);
            }
        }
    }

    @MainThread
    @Nullable
    private WtcClientPhoneCall getPhoneCall(int callId) {
        assertMainThread();
        return phoneCalls.get(callId);
    }

    /**
     * Returns the first connected call in HashMap iteration order. That order is unspecified, so
     * if several calls are connected, which one comes back is not fixed.
     */
    @Nullable
    @MainThread
    public WtcClientPhoneCall getConnectedPhoneCall() {
        assertMainThread();

        Map<Integer, WtcClientPhoneCall> safePhoneCalls;
        synchronized (phoneCalls) {
            safePhoneCalls = new HashMap<>(phoneCalls);
        }

        for (WtcClientPhoneCall phoneCall : safePhoneCalls.values()) {
            if (phoneCall.isCallConnected()) {
                return phoneCall;
            }
        }
        return null;
    }

    /**
     * Matches any tracked call with this number, connected or not, as well as any parked request.
     * The live map is iterated under its lock because nothing is removed during this loop.
     */
    @MainThread
    private boolean isCallConnectedOrInitiating(@NonNull String remoteNumber) {
        assertMainThread();

        // See if there's a pending call make request for this number
        for (CallMakeWrapper wrapper : pendingCallMakeRequests.values()) {
            if (wrapper.remoteNumber.equals(remoteNumber)) {
                return true;
            }
        }

        // See if a phone call is connected
        synchronized (phoneCalls) {
            for (WtcClientPhoneCall phoneCall : phoneCalls.values()) {
                if (phoneCall.getRemoteNumber().equals(remoteNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like getConnectedPhoneCall(), but the call's remote number must also equal remoteNumber.
     */
    @MainThread
    @Nullable
    private WtcClientPhoneCall getConnectedPhoneCall(@NonNull String remoteNumber) {
        assertMainThread();

        Map<Integer, WtcClientPhoneCall> safePhoneCalls;
        synchronized (phoneCalls) {
            safePhoneCalls = new HashMap<>(phoneCalls);
        }

        for (WtcClientPhoneCall phoneCall : safePhoneCalls.values()) {
            if (phoneCall.getRemoteNumber().equals(remoteNumber) && phoneCall.isCallConnected()) {
                return phoneCall;
            }
        }
        return null;
    }

    /**
     * Parked requests for the endpoint's number are removed through the iterator, so the map can
     * shrink while it is being walked. Each removal is reported with op type 1, transaction -1 and
     * a null call, since no call object exists yet. Tracked calls with that number are then hung
     * up from a snapshot.
     */
    @MainThread
    public void hangup(@NonNull WSDKEndpoint endpoint) {
        assertMainThread();

        Log.i("hangup(" + endpoint + ")");

        // Drop any pending call make requests for this endpoint
        Iterator<CallMakeWrapper> iterator = pendingCallMakeRequests.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().remoteNumber.equals(endpoint.getPhoneNumber())) {
                iterator.remove();
                listener.onCallHangup(1, -1, null);
            }
        }

        Map<Integer, WtcClientPhoneCall> safePhoneCalls;
        synchronized (phoneCalls) {
            safePhoneCalls = new HashMap<>(phoneCalls);
        }

        for (WtcClientPhoneCall phoneCall : safePhoneCalls.values()) {
            if (phoneCall.getRemoteNumber().equals(endpoint.getPhoneNumber())) {
                hangup(phoneCall);
            }
        }
    }

    /**
     * Order matters here: the call is marked hung up, the hangup is sent, local tracking is
     * dropped (which releases the floor and cancels the timer), and only then is the listener
     * told, with the send's transaction id, which may be -1.
     */
    @MainThread
    public void hangup(WtcClientPhoneCall phoneCall) {
        assertMainThread();

        Log.i("hangup(" + phoneCall + ")");
        int callId = phoneCall.getCallId();
        phoneCall.onCallHangup();
        int transactionId = stack.sendCallHangup(callId);
        onCallHangup(callId);
        listener.onCallHangup(1, transactionId, phoneCall);
    }

    /**
     * Used on connection loss. Parked requests are cleared without any listener callback, then
     * every tracked call is hung up from a snapshot.
     */
    @MainThread
    private void hangup() {
        assertMainThread();

        Log.i("hangup()");

        pendingCallMakeRequests.clear();

        Map<Integer, WtcClientPhoneCall> safePhoneCalls;
        synchronized (phoneCalls) {
            safePhoneCalls = new HashMap<>(phoneCalls);
        }

        for (WtcClientPhoneCall phoneCall : safePhoneCalls.values()) {
            hangup(phoneCall);
        }
    }

    @AnyThread
    private void rescheduleInactivityTimeout() {
        rescheduleInactivityTimeout(PRIVATE_CALL_INACTIVITY_TIMEOUT);
    }

    /**
     * Cancels any earlier future first, so only one inactivity check is ever pending. The
     * scheduled task only posts callInactivityTimeout to the main thread.
     */
    @AnyThread
    private void rescheduleInactivityTimeout(long delay) {
        synchronized (scheduledExecutor) {
            if (timeoutFuture != null) {
                timeoutFuture.cancel(false);
            }
            Log.i("Scheduling call inactivity in " + delay + "ms");
            timeoutFuture = scheduledExecutor.schedule(
                    () -> mainHandler.post(this::callInactivityTimeout), delay,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sets talk state to 0 when releasing or when the send fails (-1), and to 1 while a talk-on
     * request is outstanding; onCallPushToTalkOn later moves it to 2 or back to 0. Returns the
     * stack's transaction id.
     */
    @MainThread
    private int pushToTalk(WtcClientPhoneCall phoneCall, boolean onNotOff) {
        assertMainThread();

        Log.i("+pushToTalk(phoneCall=" + phoneCall + ", on=" + onNotOff + ")");
        int transactionId = stack.sendCallPushToTalk(phoneCall.getCallId(), onNotOff);

        if (transactionId == -1 || !onNotOff) {
            phoneCall.setCallTalkState(0);
        } else {
            phoneCall.setCallTalkState(1);
        }
        return transactionId;
    }

    /**
     * Posted to main so the call lookup and any hangup run on the main thread.
     */
    @WorkerThread
    void onCallAnswer(WtcpCallAnswer callAnswer) {
        mainHandler.post(() -> {
            boolean success = callAnswer.errorCode.isOK();
            if (success) {
                Log.i("onCallAnswer(" + callAnswer + ")");
            } else {
                Log.w("onCallAnswer(" + callAnswer + ")");
            }

            WtcClientPhoneCall phoneCall = getPhoneCall(callAnswer.callId);
            // A successful answer is undone when a cellular call is off hook, because the phone
            // call cannot coexist with it.
            if (phoneCall != null && success && dataConnectionManager.isCellularOffHook()) {
                // A cell call is off hook, so don't keep the answered call
                hangup(phoneCall);
            }
        });
    }

    /**
     * Responses to this client's own hangup requests are ignored, since hangup(WtcClientPhoneCall)
     * already cleaned up locally. Only unsolicited hangups for a known call id are processed.
     */
    @WorkerThread
    protected void onCallHangup(WtcpControlHeader controlHeader, WtcpCallHangup hangup) {
        mainHandler.post(() -> {
            boolean success = hangup.errorCode.isOK();
            if (success) {
                Log.i("onCallHangup(" + hangup + ")");
            } else {
                Log.w("onCallHangup(" + hangup + ")");
            }

            WtcClientPhoneCall phoneCall = getPhoneCall(hangup.callId);

            boolean hasCallId = phoneCall != null;
            if (!controlHeader.isUnsolicited() || !hasCallId) {
                return;
            }

            // This is an unsolicited hangup notification
            phoneCall.onCallHangup();
            onCallHangup(hangup.callId);
            listener.onCallHangup(controlHeader.getOpType(),
                    controlHeader.transactionIDAndContinuationBit.getTransactionId(), phoneCall);
        });
    }

    /**
     * Also called right after a local hangup. The single shared timer is cancelled even when
     * callId is unknown, so ending any one call stops inactivity checks for all calls.
     */
    @MainThread
    private void onCallHangup(int callId) {
        assertMainThread();

        WtcClientPhoneCall phoneCall = phoneCalls.remove(callId);

        // If we don't have the phone call cached, nothing to do. Need the remote endpoint
        if (phoneCall != null) {
            // Notify PTT manager that we are NOT granted on this endpoint anymore
            pttManager.pttFloorDenied(phoneCall.getEndpoint());
        }

        cancelInactivityTimeout();
    }

    /**
     * Matches the response to its parked request by transaction id, so the request entry is
     * consumed whether the call was made or failed.
     */
    @WorkerThread
    protected void onCallMake(WtcpControlHeader controlHeader,
            @NonNull WtcpCallInfo callInfo) {
        mainHandler.post(() -> {
            boolean success = callInfo.errorCode.isOK();
            if (success) {
                Log.i("onCallMake(" + callInfo + ")");
            } else {
                Log.w("onCallMake(" + callInfo + ")");
            }

            int transactionId = controlHeader.transactionIDAndContinuationBit.getTransactionId();
            CallMakeWrapper wrapper = pendingCallMakeRequests.remove(transactionId);
            if (wrapper != null) {
                if (success) {
                    // Create the phone call and cache it for lookup later
                    WtcClientPhoneCall phoneCall = new WtcClientPhoneCall(this, wrapper, callInfo);
                    // The new call is stored before the listener runs, so getConnectedPhoneCall
                    // and getPhoneCall can find it from inside the callback.
                    phoneCalls.put(callInfo.callId, phoneCall);

                    // Starts a full 15 s inactivity window as soon as the call exists.
                    rescheduleInactivityTimeout();

                    listener.onCallMake(controlHeader.getOpType(),
                            controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                            phoneCall);
                } else {
                    // Let PTT manager know we had a floor denial for this endpoint
                    // Notify PTT manager that we are NOT granted on this endpoint anymore
                    pttManager.pttFloorDenied(wrapper.endpoint);
                    cancelInactivityTimeout();

                    listener.onCallMakeError(controlHeader.getOpType(),
                            controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                            wrapper.callType, wrapper.phoneLine, callInfo.remoteNumber,
                            wrapper.remoteName, callInfo.errorCode);
                }
            } else {
                // We have no idea who this response is for, we'll hang it up to be safe
                Log.e("Unknown CallMake response: " + callInfo + ". Hanging up ");
                sendCallHangup(callInfo.callId);
            }
        });
    }

    /**
     * The callee number picks the local line. Rejected offers are refused with a hangup and never
     * enter phoneCalls; accepted offers are tracked and answered automatically.
     */
    @WorkerThread
    void onCallOffer(WtcpControlHeader controlHeader, @NonNull WtcpCallOffer callOffer) {
        mainHandler.post(() -> {
            Log.i("onCallOffer(" + callOffer + ")");

            WtcClientPhoneLine phoneLine = phoneLineManager.getPhoneLine(callOffer.callee);

            if (phoneLine != null) {
                EmergencyManager emergencyManager = phoneLineManager.getEmergencyManager();

                // We should reject call if there is a cell call or a local emergency
                if (dataConnectionManager.isCellularOffHook()
                        || (emergencyManager != null && emergencyManager.isInLocalEmergency())) {
                    stack.sendCallHangup(callOffer.callId);
                    return;
                }

                // Create the phone call and cache it for lookup later
                WtcClientPhoneCall phoneCall = new WtcClientPhoneCall(this, phoneLine, callOffer);
                // Cached before sendCallAnswer so onCallAnswer can look the call up by id.
                phoneCalls.put(callOffer.callId, phoneCall);

                listener.onCallOffer(controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        phoneCall);
                stack.sendCallAnswer(phoneCall.getCallId());
            } else {
                Log.e("No phone line for number: " + callOffer.callee);
                sendCallHangup(callOffer.callId);
            }
        });
    }

    /**
     * The progress value is stored on the call, then acted on: 1 reports proceeding, 2 is only
     * stored, 3 treats the call as connected, and anything else is logged.
     */
    @WorkerThread
    protected void onCallProgress(WtcpControlHeader controlHeader, WtcpCallProgress callProgress) {
        mainHandler.post(() -> {
            Log.i("onCallProgress(" + callProgress + ")");

            WtcClientPhoneCall phoneCall = getPhoneCall(callProgress.callId);
            if (phoneCall != null) {
                phoneCall.setCallProgressState(callProgress.progress);

                switch (callProgress.progress) {
                    case 1: {
                        listener.onCallProceeding(controlHeader.getOpType(),
                                controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                                phoneCall);
                    }
                    break;

                    case 2:
                        break;

                    case 3: {
                        // If the cellular call is off hook, we need to do all we can to prevent a
                        // WSDK call from interfering.
                        if (dataConnectionManager.isCellularOffHook()) {
                            Log.w("Ignoring Connected call progress, cell call off hook. Hanging "
                                    + "up call");
                            hangup(phoneCall);
                            return;
                        }

                        // Restarts the inactivity window from the moment of connection.
                        rescheduleInactivityTimeout();

                        // Check to see if there's a private call pending, and this endpoint matches
                        // the owner of the call progress
                        boolean matchingCall = false;
                        // A null input source asks PTTManager for its current target without
                        // naming a source.
                        PTTTarget pttTarget = pttManager.getPTTTarget(null);
                        if (pttTarget instanceof WSDKEndpoint) {
                            WSDKEndpoint endpoint = (WSDKEndpoint) pttTarget;
                            matchingCall = phoneCall.getEndpoint().equals(endpoint);
                        }

                        // If the user is still holding PTT for this endpoint when the call
                        // connects, talk-on is sent now; this turns a press that started the call
                        // into speech.
                        if (pttManager.getPttState() == PTTManager.PTTState.PRESSED && matchingCall) {
                            pushToTalk(phoneCall, true);
                        } else {
                            Log.d("Call connected. local PTT state: " + pttManager.getPttState()
                                    + ", call: " + phoneCall + ", PTT target: "
                                    + pttManager.getPTTTarget(null));
                        }
                        listener.onCallConnected(controlHeader.getOpType(),
                                controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                                phoneCall, callProgress);
                    }
                    break;

                    default: {
                        Log.e("onCallProgress: UNKNOWN progress=" + callProgress.progress);
                    }
                    break;
                }
            } else {
                Log.w("onCallProgress for unknown call: " + callProgress.callId);
                // Safety code. We don't know what call this is for, best to hang it up
                sendCallHangup(callProgress.callId);
            }
        });
    }

    /**
     * Resets talk state. If stopPTT recorded this transaction, removing it consumes the marker;
     * otherwise the release is reported to PTTManager as a floor denial.
     */
    @WorkerThread
    protected void onCallPushToTalkOff(WtcpControlHeader controlHeader, WtcInt32 callId,
            WtcpErrorCode errorCode) {
        mainHandler.post(() -> {
            String message =
                    "onCallPushToTalkOff(callId=" + callId + ", errorCode=" + errorCode + ")";
            if (errorCode.isOK()) {
                Log.i(message);
            } else {
                Log.w(message);
            }

            WtcClientPhoneCall phoneCall = getPhoneCall(callId.value);
            if (phoneCall != null) {
                phoneCall.setCallTalkState(0);

                if (!buttonReleaseTransactions.remove(
                        controlHeader.transactionIDAndContinuationBit.getTransactionId())) {
                    pttManager.pttFloorDenied(phoneCall.getEndpoint());
                }
            }
        });
    }

    /**
     * A successful response grants the floor and sets talk state to 2. A failure sets talk state
     * to 0 and denies the floor, so PTTManager's view follows the server's answer.
     */
    @WorkerThread
    protected void onCallPushToTalkOn(WtcInt32 callId, WtcpErrorCode errorCode) {
        mainHandler.post(() -> {
            String message =
                    "onCallPushToTalkOn(callId=" + callId + ", errorCode=" + errorCode + ")";
            if (errorCode.isOK()) {
                Log.i(message);
            } else {
                Log.w(message);
            }

            WtcClientPhoneCall phoneCall = getPhoneCall(callId.value);
            if (phoneCall != null) {
                phoneCall.setCallTalkState(errorCode.isOK() ? 2 : 0);

                if (errorCode.isOK()) {
                    // Notify PTT manager we have a floor granted for this endpoint
                    pttManager.pttFloorGranted(phoneCall.getEndpoint());
                } else {
                    // Notify PTT manager that we are NOT granted on this endpoint anymore
                    pttManager.pttFloorDenied(phoneCall.getEndpoint());
                }
            }
        });
    }

    /**
     * Only state 0 hangs up every call and clears parked requests; all other states are ignored.
     */
    @Override
    @AnyThread
    public void onConnectionCallback(int connectionState) {
        mainHandler.post(() -> {
            // Connection lost, hang up all calls
            if (connectionState == 0) {
                hangup();
            }
        });
    }


    /**
     * Ends the connected call when the emergency is raised by this device itself.
     */
    @Override
    public void onEmergency(@NonNull ChannelId channelId,
            @NonNull WSDKEndpoint remoteSubscriber, boolean cancellable) {
        WtcClientPhoneCall activeCall = getConnectedPhoneCall();
        if (remoteSubscriber.isSelf() && activeCall != null && getIsCallInProgressOrConnected()) {
            hangup(activeCall);
        }
    }

    /**
     * Nothing to undo when an emergency expires; a call ended by onEmergency stays ended.
     */
    @Override
    public void onEmergencyExpired(@NonNull ChannelId channelId,
            @NonNull WSDKEndpoint remoteSubscriber) {
    }

    /**
     * Returns false for non-endpoint targets or when a cellular call is off hook. With nothing
     * tracked for the number, it tries to place a call and returns that result. A connected call
     * gets talk-on now. A call still in setup returns true and relies on onCallProgress to send
     * talk-on once connected.
     */
    @Override
    @MainThread
    public boolean startPTT(@Nullable PTTTarget pttTarget) {
        assertMainThread();

        // Check to see if we have a private call going at all.
        if (pttTarget instanceof WSDKEndpoint) {
            if (dataConnectionManager.isCellularOffHook()) {
                Log.w("Can't start private call. Cell call off hook");
                return false;
            }

            WSDKEndpoint endpoint = (WSDKEndpoint) pttTarget;
            WtcClientPhoneCall existingCall = getConnectedPhoneCall(endpoint.getPhoneNumber());

            // If we don't have a call offer or established call for this endpoint, initiate one
            if (!isCallConnectedOrInitiating(endpoint.getPhoneNumber())) {
                // Outbound calls always use the first phone line, index 0, which must exist and be
                // activated.
                if (phoneLineManager.getPhoneLineCount() == 0) {
                    Log.w("Can't start private call. No phone lines available");
                    return false;
                }

                WtcClientPhoneLine phoneLine = phoneLineManager.getPhoneLine(0);
                if (phoneLine == null) {
                    Log.w("Can't start private call. Can't access first phone line");
                    return false;
                }

                if (!phoneLine.getIsActivated()) {
                    Log.w("Can't start private call. Phone line not activated");
                    return false;
                }

                if (endpoint.getPhoneNumber() == null || endpoint.getPhoneNumber().length() == 0) {
                    Log.w("Can't start private call. Endpoint has no phone number: " + endpoint);
                    return false;
                }

                // Call type 2 is the type used for every call this method places.
                return call(phoneLine, (byte) 2, endpoint.getPhoneNumber(),
                        endpoint.getDisplayName(), endpoint);
            }

            // If we're connected, make sure we actually send the PTT request
            if (existingCall != null) {
                return pushToTalk(existingCall, true) != -1;
            } else {
                return true;
            }
        } else {
            Log.e("PTTManager: no endpoint " + pttTarget);
            Log.e("PTTManager: defaulting to false " + pttTarget);
            return false;
        }
    }

    /**
     * Only a connected call for the endpoint's number can be released; anything else returns false
     * without sending.
     */
    @Override
    @MainThread
    public boolean stopPTT(@Nullable PTTTarget pttTarget) {
        assertMainThread();

        if (pttTarget instanceof WSDKEndpoint) {
            String target = ((WSDKEndpoint) pttTarget).getPhoneNumber();
            WtcClientPhoneCall existingCall = getConnectedPhoneCall(target);

            if (existingCall != null) {
                int txnId = pushToTalk(existingCall, false);
                if (txnId != -1) {
                    // Recorded so the matching onCallPushToTalkOff response is not reported as a
                    // floor denial.
                    buttonReleaseTransactions.add(txnId);
                }
                Log.d("Adding transaction id " + txnId + " for target " + pttTarget
                        + " button release request");
                return txnId != -1;
            } else {
                return false;
            }
        } else {
            // Target is not the endpoint we are managing, ignore
            return false;
        }
    }

    /**
     * Fixed priority that PTTManager uses to weigh this target source against others.
     */
    @Override
    public int getSourcePriority() {
        return 2;
    }

    @MainThread
    private void sendCallHangup(int callId) {
        assertMainThread();

        if (phoneLineManager.getPhoneLine(0) != null) {
            stack.sendCallHangup(callId);
        }
    }

    /**
     * True while any call is tracked or any call-make request is parked.
     */
    @AnyThread
    public boolean getIsCallInProgressOrConnected() {
        return phoneCalls.size() > 0 || pendingCallMakeRequests.size() > 0;
    }

    /**
     * A parked request's endpoint wins; with several parked requests, HashMap order picks one.
     * Otherwise it returns the connected call's endpoint, or null. The source argument is ignored.
     */
    @Nullable
    @Override
    public PTTTarget getPTTTarget(PTTManager.InputSource source) {
        assertMainThread();

        if (pendingCallMakeRequests.size() > 0) {
            // If we have a private call request, its endpoint is the target for any eventual PTT
            return pendingCallMakeRequests.values().iterator().next().endpoint;
        }

        WtcClientPhoneCall phoneCall = getConnectedPhoneCall();
        return phoneCall != null ? phoneCall.getEndpoint() : null;
    }

    /**
     * <p> Container class for tracking a call make/private call
     */
    public static class CallMakeWrapper {
        /**
         * Carries what onCallMake needs to build the call on success or report the error on
         * failure; hangup(WSDKEndpoint) and isCallConnectedOrInitiating match on remoteNumber.
         */
        public final WtcClientPhoneLine phoneLine;
        final byte callType;
        @NonNull
        public final String remoteNumber;
        final String remoteName;
        final WSDKEndpoint endpoint;

        public CallMakeWrapper(@NonNull WtcClientPhoneLine phoneLine,
                byte callType,
                @NonNull String remoteNumber,
                String remoteName,
                @NonNull WSDKEndpoint endpoint) {
            this.phoneLine = phoneLine;
            this.callType = callType;
            this.remoteNumber = remoteNumber;
            this.remoteName = remoteName;
            this.endpoint = endpoint;
        }
    }
}
