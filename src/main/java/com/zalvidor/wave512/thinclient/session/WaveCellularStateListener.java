/*
 * Relays phone call state changes to a WaveConnectionCallback as integer codes. start stores the
 * callback and registers this listener with the TelephonyManager for call-state events, and stop
 * clears the callback and unregisters. A private lock guards the callback and started flag in
 * start, stop and isStarted, so repeated starts register once. The isOnHook, isOffHook and
 * isRinging queries read the current state from TelephonyManager directly, whether or not the
 * listener is started.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

public class WaveCellularStateListener extends PhoneStateListener {
    /**
     * Set by start and cleared by stop. While it is null, events still arrive but are not
     * forwarded.
     */
    private WaveConnectionCallback mCallback;
    private boolean mIsStarted;
    private final Object mSyncLock;
    private final TelephonyManager mTelephonyManager;

    WaveCellularStateListener(Context context) {
        super();
        this.mSyncLock = new Object();
        this.mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Builds a label for logging. Only the default branch of onCallStateChanged calls it, for
     * codes outside the three known states.
     */
    private static String callStateToString(int state) {
        StringBuilder sb = new StringBuilder();
        sb.append("CALL_STATE_");
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                sb.append("_IDLE(").append(state).append(")");
            case TelephonyManager.CALL_STATE_OFFHOOK:
                sb.append("_OFFHOOK(").append(state).append(")");
            case TelephonyManager.CALL_STATE_RINGING:
                sb.append("_RINGING(").append(state).append(")");
                break;
        }
        sb.append("_UNKNOWN(").append(state).append(")");
        return sb.toString();
    }

    /**
     * Asks TelephonyManager on every call rather than using the last value delivered to
     * onCallStateChanged.
     */
    public boolean isOffHook() {
        return this.mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public boolean isOnHook() {
        return this.mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    public boolean isRinging() {
        return this.mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    public boolean isStarted() {
        synchronized (this.mSyncLock) {
            return this.mIsStarted;
        }
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        // Maps idle to 1, off-hook to 0 and ringing to 2. For example, answering an incoming call
        // delivers 0.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (this.mCallback != null) {
                    this.mCallback.onConnectionCallback(1);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (this.mCallback != null) {
                    this.mCallback.onConnectionCallback(0);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (this.mCallback != null) {
                    this.mCallback.onConnectionCallback(2);
                }
                break;
            default:
                Log.w("onCallStateChanged: Unhandled call state=" + callStateToString(state));
                break;
        }
    }

    public void start(WaveConnectionCallback callback) {
        Log.d("+start(...)");
        synchronized (this.mSyncLock) {
            // The callback is replaced on every call, so a second start only swaps the callback
            // and does not register again.
            this.mCallback = callback;
            if (!this.mIsStarted) {
                this.mTelephonyManager.listen(this, LISTEN_CALL_STATE);
                this.mIsStarted = true;
            }
        }

        Log.d("-start(...)");
    }

    public void stop() {
        Log.d("+stop()");
        synchronized (this.mSyncLock) {
            // Cleared before unregistering, so any event delivered after this point is not
            // forwarded.
            this.mCallback = null;
            if (this.mIsStarted) {
                this.mTelephonyManager.listen(this, LISTEN_NONE);
                this.mIsStarted = false;
            }
        }

        Log.d("-stop()");
    }
}
