package com.zalvidor.wave512.thinclient.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.util.WtcUtilsPlatform;

/**
 * The WaveInputReceiver class receives broadcast key events and routes them to the listener as
 * Motorola R2 button presses and releases.
 */
public class WaveInputReceiver extends BroadcastReceiver {

    private WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks mListener;

    public WaveInputReceiver(
            WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks listener) {
        if (listener == null) {
            throw new IllegalArgumentException(
                    "Fail: Expected non-null listener. Who should be listening to these events?");
        }

        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Log.i("+onReceive(..., intent=" + WtcUtilsPlatform.toString(intent) + ")");

            BaseBundle extras = intent.getExtras();

            if (extras == null) {
                return;
            }

            // The key event is delivered as an extra of the broadcast intent.
            KeyEvent event = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);

            if (event == null) {
                return;
            }

            Log.i("Received keyEvent event:" + event);

            // Key down reports the button as pressed, key up as released.
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    mListener.onMotorolaButtonR2(true);
                    break;
                case KeyEvent.ACTION_UP:
                    mListener.onMotorolaButtonR2(false);
                    break;
                default:
            }
        } finally {
            Log.i("-onReceive(...)");
        }
    }
}
