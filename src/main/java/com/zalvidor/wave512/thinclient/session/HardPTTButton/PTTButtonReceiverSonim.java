package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

/**
 * PTTButtonReceiver implementation for Sonim devices supporting Sonim special intent broadcasting.
 *
 */
public class PTTButtonReceiverSonim extends PTTButtonReceiver {
    private static final String INTENT_PTT_DOWN = "com.sonim.intent.action.PTT_KEY_DOWN";
    private static final String INTENT_PTT_UP = "com.sonim.intent.action.PTT_KEY_UP";


    public PTTButtonReceiverSonim() {
        if(sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverSonim(PTTManager pttManager) {
        this();
        this.pttManager = pttManager;
    }

    /**
     * @return an Android IntentFilter describing the Intents filtered by this PTTButtonReceiver.
     */
    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(INTENT_PTT_DOWN);
        filter.addAction(INTENT_PTT_UP);
        filter.setPriority(999);

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * PTT_KEY_UP:
         * Broadcast Action: A user is releasing the PTT button
         * PTT_KEY_DOWN: Broadcast Action: A user is pressing the PTT button
         */
        String action = intent.getAction();
        if (action != null) {
            if (INTENT_PTT_DOWN.equals(action) || INTENT_PTT_UP.equals(action)) {
                Log.i("Received Intent for action "+action);
                if (sInterpreter == null) {
                    return;
                }
                boolean release = !action.equals(INTENT_PTT_DOWN);

                KeyEvent keyEvent = new KeyEvent(0, 0,  release ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN,  223, 0);
                sInterpreter.onEvent(keyEvent, PTTManager.InputSource.HW_BUTTON);
            }
        }
    }
}
