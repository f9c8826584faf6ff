/*
 * Handles PTT and emergency broadcasts on the Motorola Solutions models that the factory does not
 * route to the Lex10 receiver. PTT down and up actions become key 223 down or up events for the
 * interpreter. The SOS action raises an emergency through the EmergencyButtonPressManager, but
 * only when its KEY_EVENT extra is a key-down.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;

/**
 * PTTButtonReceiver implementation for MSI devices supporting ZalviDor special intent broadcasting.
 *
 */
public class PTTButtonReceiverMSIDevice extends PTTButtonReceiver implements EmergencyButtonPressManager.EmergencyButtonPressedListener {
    private static final String INTENT_PTT_DOWN = "com.zalvidor.intent.action.ACTION_PTT_BUTTON_DOWN";
        private static final String INTENT_PTT_UP = "com.zalvidor.intent.action.ACTION_PTT_BUTTON_UP";
    private static final String INTENT_EMERGENCY = "com.kodiak.intent.action.KEYCODE_SOS";

    private EmergencyButtonPressManager emergencyButtonPressManager;

    /**
     * This no-argument form builds or reuses the interpreter but leaves both managers unset;
     * onEmergencyButtonPress relies on the two-argument constructor having set the emergency
     * manager.
     */
    public PTTButtonReceiverMSIDevice() {
        if(sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverMSIDevice(PTTManager pttManager, EmergencyButtonPressManager emergencyButtonPressManager) {
        this();
        this.pttManager = pttManager;
        this.emergencyButtonPressManager = emergencyButtonPressManager;
    }

    /**
     * @return an Android IntentFilter describing the Intents filtered by this PTTButtonReceiver.
     */
    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(INTENT_PTT_DOWN);
        filter.addAction(INTENT_PTT_UP);
        filter.addAction(INTENT_EMERGENCY);
        // Priority 999 puts this receiver ahead of lower-priority receivers for ordered broadcasts
        // of these actions.
        filter.setPriority(999);

        return filter;
    }

    @Override
    public void onEmergencyButtonPress() {
        emergencyButtonPressManager.onEmergencyPressed(PTTManager.InputSource.HW_BUTTON);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * ACTION_PTT_BUTTON_UP:
         * Broadcast Action: A user is releasing the PTT button
         *
         * ACTION_PTT_BUTTON_DOWN:
         * Broadcast Action: A user is pressing the PTT button
         */
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case (INTENT_PTT_UP):
                case (INTENT_PTT_DOWN):

                    if (sInterpreter == null) {
                        return;
                    }

                    // Only ACTION_PTT_BUTTON_DOWN counts as a press, so ACTION_PTT_BUTTON_UP gives
                    // ACTION_UP and ACTION_PTT_BUTTON_DOWN gives ACTION_DOWN.
                    boolean release = !action.equals(INTENT_PTT_DOWN);

                    KeyEvent keyEvent = new KeyEvent(0, 0, release ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN, 223, 0);
                    sInterpreter.onEvent(keyEvent, PTTManager.InputSource.HW_BUTTON);
                    break;
                case (INTENT_EMERGENCY):
                    // The SOS broadcast carries a KeyEvent extra; requiring ACTION_DOWN means a
                    // press followed by a release raises one emergency, not two.
                    if (intent.getExtras() != null) {
                        KeyEvent keyE = intent.getExtras().getParcelable("android.intent.extra.KEY_EVENT");
                        if (keyE != null && keyE.getAction() == KeyEvent.ACTION_DOWN) {
                            onEmergencyButtonPress();
                        }
                    }
                    break;
            }
        }
    }
}
