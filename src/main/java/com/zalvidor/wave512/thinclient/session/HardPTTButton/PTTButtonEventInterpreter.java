package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

/**
 * The PTTButtonEventInterpreter class is to forward an onButtonPress/Release action to the PTTButtonReceiver. The
 * onEvent method is included in the case where that the vendor PTTButtonReceiver is not structured in a way to make use
 * of the onReceive and onButtonPress/Release overridden methods.
 */
public class PTTButtonEventInterpreter {

    private final PTTButtonReceiver pttButtonReceiver;

    /**
     * When a PTT button event is detected, that event needs to be studied as to whether the event exhibits a button
     * press or a button release.
     *
     * @param aPTTButtonReceiver to receive the forwarded handling of a button press or a button release.
     * @throws IllegalArgumentException when the PTTButtonReceiver is null.
     */
    public PTTButtonEventInterpreter(PTTButtonReceiver aPTTButtonReceiver) {
        if (aPTTButtonReceiver == null) {
            throw new IllegalArgumentException("pttButtonReceiver cannot be null");
        }

        pttButtonReceiver = aPTTButtonReceiver;
    }

    /**
     * Forward an onButtonPress action to the PTTButtonReceiver driver.
     *
     * @param aInputSource represents the source of the invocation
     */
    private void onActionDown(PTTManager.InputSource aInputSource) {
        pttButtonReceiver.onButtonPress(aInputSource);
    }

    /**
     * Forward an onButtonRelease action to the PTTButtonReceiver driver.
     *
     * @param aInputSource represents the source of the invocation
     */
    private void onActionUp(PTTManager.InputSource aInputSource) {
        pttButtonReceiver.onButtonRelease(aInputSource);
    }

    /**
     * Forwards a key event as a button press or button release.
     *
     * @param aEvent Android key event; currently only being used to determine when the Android Key Event is
     *        a button press or button release action.
     * @param aInputSource represents the source of the invocation
     */
    void onEvent(KeyEvent aEvent, PTTManager.InputSource aInputSource) {
        if (aEvent != null) {
            Log.v("onEvent: keyCode=" + aEvent.getKeyCode());
            switch (aEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    onActionDown(aInputSource);
                    break;

                case KeyEvent.ACTION_UP:
                    onActionUp(aInputSource);
                    break;

                default:
                    break;
            }
        }
    }
}
