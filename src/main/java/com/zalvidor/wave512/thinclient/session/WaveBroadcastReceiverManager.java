/*
 * Registers and unregisters three Android broadcast hooks as one unit: a receiver for a device
 * button broadcast, a media button component, and a headset plug receiver.
 * setWaveBroadcastReceiverCallbacks() must run first, since it builds both receivers that start()
 * registers. A single flag guards start() and stop(), so repeated calls do nothing.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

public class WaveBroadcastReceiverManager {
    public static final int HEADSET_INSERTED = 76;
    public static final int HEADSET_REMOVED = 77;
    public static final String INTENT_ACTION_MOTOROLA_BUTTON_R2 = "com.zalvidor.button.R2";
    public static final String INTENT_CATEGORY_MOTOROLA_BUTTON = "com.zalvidor.button";
    private final AudioManager mAudioManager;
    private final Context mContext;
    private WaveHeadsetPluggedReceiver headsetPluggedReceiver;
    private WaveInputReceiver mInputReceiver;
    /**
     * True between start() and stop(), so both can be called repeatedly.
     */
    private boolean mIsRegistered;
    private final ComponentName mMediaButtonComponentName;
    private final IntentFilter mRequestFilter;

    public interface WaveBroadcastReceiverCallbacks {

        void onHeadsetInserted(boolean state);

        void onHeadsetRemoved(boolean state);

        void onMotorolaButtonR2(boolean state);
    }

    public WaveBroadcastReceiverManager(Context context, WavePlatformManager platformManager) {
        // platformManager is only checked for null; it is not stored.
        if (platformManager == null) {
            throw new IllegalArgumentException("platformManager cannot be null");

        }
        this.mContext = context;
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean mHasMotoPttButton = true;
        // The flag is true only when the model name starts with "LEX L10", and then a log line
        // records it.
        if (!Build.MODEL.startsWith("LEX L10")) {
            mHasMotoPttButton = false;
        }
        if (mHasMotoPttButton) {
            Log.i("audioManager - moto_ptt=on");
        }
        // Media button events are routed by component name to the headset receiver class, so that
        // class must be declared as a receiver in the app manifest to get them.
        this.mMediaButtonComponentName = new ComponentName(context.getPackageName(), WaveHeadsetPluggedReceiver.class
                .getName());
        this.mRequestFilter = new IntentFilter();
        // The receiver matches broadcasts with this action, and the category is added to the
        // filter as well.
        this.mRequestFilter.addCategory(INTENT_CATEGORY_MOTOROLA_BUTTON);
        this.mRequestFilter.addAction(INTENT_ACTION_MOTOROLA_BUTTON_R2);
    }

    public boolean isHeadsetInserted() {
        // Throws NullPointerException if callbacks were never set, since the receiver is created
        // there.
        return this.headsetPluggedReceiver.isHeadsetInserted();
    }

    public void setWaveBroadcastReceiverCallbacks(WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks
                                                          broadcastReceiverCallbacks) {
        // start() and stop() act on whatever instances these fields hold at the time, so set
        // callbacks before start().
        this.mInputReceiver = new WaveInputReceiver(broadcastReceiverCallbacks);
        this.headsetPluggedReceiver = new WaveHeadsetPluggedReceiver(broadcastReceiverCallbacks);
    }

    public void start() {
        if (!this.mIsRegistered) {
            // The flag is set only after all three registrations return.
            this.mContext.registerReceiver(this.mInputReceiver, this.mRequestFilter);
            this.mAudioManager.registerMediaButtonEventReceiver(this.mMediaButtonComponentName);
            this.mContext.registerReceiver(this.headsetPluggedReceiver, this.headsetPluggedReceiver.getFilter());
            this.mIsRegistered = true;
        }

    }

    public void stop() {
        if (this.mIsRegistered) {
            // Cleared first, so a later stop() returns early.
            this.mIsRegistered = false;
            this.mAudioManager.unregisterMediaButtonEventReceiver(this.mMediaButtonComponentName);

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is logged and the second receiver is still unregistered.
            try {
                this.mContext.unregisterReceiver(this.mInputReceiver);
            } catch (IllegalArgumentException e) {
                Log.w("Unregistering InputReceiver multiple times");
            }

            try {
                this.mContext.unregisterReceiver(this.headsetPluggedReceiver);
            } catch (IllegalArgumentException e) {
                Log.w("Unregistering HeadsetPluggedReceiver multiple times");
            }
        }

    }
}
