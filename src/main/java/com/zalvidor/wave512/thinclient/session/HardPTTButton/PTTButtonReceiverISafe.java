/*
 * Turns iSafe broadcast intents for PTT press, PTT release and SOS into PTT key events and
 * emergency calls. PTT actions become synthetic down or up events with key code 223, which are
 * passed to the interpreter. Both SOS actions go straight to the EmergencyButtonPressManager given
 * at construction.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;

public class PTTButtonReceiverISafe extends PTTButtonReceiver implements EmergencyButtonPressManager.EmergencyButtonPressedListener {
    private static final String INTENT_PTT_DOWN = "android.intent.action.PTT.down";
    private static final String INTENT_PTT_UP = "android.intent.action.PTT.up";
    private static final String INTENT_EMERGENCY_DOWN = "android.intent.action.SOS.down";
    private static final String INTENT_EMERGENCY_DOWN_LONGPRESS = "android.intent.action.SOS_BUTTON";

    private EmergencyButtonPressManager emergencyButtonPressManager;

    /**
     * Private, so every instance comes through the public constructor and has both managers set;
     * the interpreter is built only when none exists yet.
     */
    private PTTButtonReceiverISafe() {
        if(sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverISafe(PTTManager pttManager, EmergencyButtonPressManager emergencyButtonPressManager) {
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

        filter.addAction(INTENT_PTT_UP);
        filter.addAction(INTENT_PTT_DOWN);
        filter.addAction(INTENT_EMERGENCY_DOWN);
        filter.addAction(INTENT_EMERGENCY_DOWN_LONGPRESS);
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
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case (INTENT_PTT_UP):
                case (INTENT_PTT_DOWN):
                    //Down indicator + ptt key (223)
                    if (sInterpreter == null) {
                        return;
                    }
                    // Only PTT.down and PTT.up reach this line, so anything other than PTT.down is
                    // a release: PTT.down gives ACTION_DOWN and PTT.up gives ACTION_UP.
                    boolean release = !action.equals(INTENT_PTT_DOWN);

                    KeyEvent keyEvent = new KeyEvent(0, 0, release ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN, 223, 0);
                    sInterpreter.onEvent(keyEvent, PTTManager.InputSource.HW_BUTTON);
                    break;
                // The short SOS press and the long-press action raise the emergency in the same
                // way; no release or duration check is made.
                case (INTENT_EMERGENCY_DOWN_LONGPRESS):
                case (INTENT_EMERGENCY_DOWN):
                    onEmergencyButtonPress();
                    break;
            }
        }
    }
}
