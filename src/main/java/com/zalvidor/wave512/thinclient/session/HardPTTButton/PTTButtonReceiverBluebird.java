package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

/**
 * The PTTButtonReceiverBluebird class is to listen for a broadcast message and forward the button press or button
 * release action through the PTTButtonReceiver.
 */
public class PTTButtonReceiverBluebird extends PTTButtonReceiver {

    private static final String INTENT_PTT_DOWN = "kr.co.bluebird.android.barcodeservice.KEY_PTT_PRESS";

    private static final String INTENT_PTT_UP = "kr.co.bluebird.android.barcodeservice.KEY_PTT_RELEASE";

    public PTTButtonReceiverBluebird() {
        super();
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverBluebird(PTTManager aPTTManager) {
        this();
        pttManager = aPTTManager;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        String action = aIntent.getAction();
        if (INTENT_PTT_DOWN.equals(action) || INTENT_PTT_UP.equals(action)) {
            if (null != sInterpreter) {
                // synthesize a KeyEvent from the HW button broadcast to pass to the interpreter
                int keyCode = 223; // KEYCODE_SLEEP
                int keyAction = (action.equals(INTENT_PTT_DOWN)) ? 0 : 1;
                KeyEvent keyEvent = new KeyEvent(0, 0, keyAction, keyCode, 0);
                sInterpreter.onEvent(keyEvent, PTTManager.InputSource.HW_BUTTON);
            }
        }
    }

    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_PTT_DOWN);
        filter.addAction(INTENT_PTT_UP);
        filter.setPriority(999);
        return filter;
    }

}
