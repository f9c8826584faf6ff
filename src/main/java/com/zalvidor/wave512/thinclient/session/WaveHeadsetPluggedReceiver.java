package com.zalvidor.wave512.thinclient.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

/**
 * WaveHeadsetPluggedReceiver helps with the detection of when headsets are plugged and unplugged
 * from the device.
 * <p>
 * Each {@link Intent#ACTION_HEADSET_PLUG} broadcast is forwarded to the listener; the initial
 * sticky broadcast is reported as not user initiated.
 */
public class WaveHeadsetPluggedReceiver extends BroadcastReceiver {

    private final WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks listener;
    private boolean isHeadsetInserted;

    public WaveHeadsetPluggedReceiver(@NonNull WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks listener) {
        this.listener = listener;
    }

    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        return filter;
    }

    /**
     * Returns true if a headset is inserted, false otherwise.
     * <p>
     * IMPLEMENTATION NOTE: This value will respond according to when the broadcast intents occur.
     *
     * @return True if a headset is inserted, false otherwise.
     */
    public boolean isHeadsetInserted() {
        return isHeadsetInserted;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            isHeadsetInserted = (intent.getIntExtra("state", 0) == 1);

            Log.v(
                    "Received ACTION_HEADSET_PLUG broadcast, state: " + isHeadsetInserted +
                            ", sticky: " +
                            isInitialStickyBroadcast());

            if (isHeadsetInserted) {
                listener.onHeadsetInserted(!isInitialStickyBroadcast());
            } else {
                listener.onHeadsetRemoved(!isInitialStickyBroadcast());
            }
        }
    }
}
