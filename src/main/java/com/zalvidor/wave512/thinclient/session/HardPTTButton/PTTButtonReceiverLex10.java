package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

/**
 * PTTButtonReceiver implementation for the Lex10
 *
 */
public class PTTButtonReceiverLex10 extends PTTButtonReceiver{
    private static final String INTENT_PTT_DOWN = "android.intent.action.ACTION_PTT_BUTTON_DOWN";
        private static final String INTENT_PTT_UP = "android.intent.action.ACTION_PTT_BUTTON_UP";

    public PTTButtonReceiverLex10() {
        if(sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverLex10(PTTManager pttManager) {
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
         * ACTION_PTT_BUTTON_UP:
         * Broadcast Action: A user is releasing the PTT button
         *
         * ACTION_PTT_BUTTON_DOWN:
         * Broadcast Action: A user is pressing the PTT button
         */
        String action = intent.getAction();
        if (INTENT_PTT_DOWN.equals(action) || INTENT_PTT_UP.equals(action)) {
            if (sInterpreter == null) {
                return;
            }

            boolean release = !action.equals(INTENT_PTT_DOWN);

            KeyEvent keyEvent = new KeyEvent(0, 0,  release ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN,  223, 0);
            sInterpreter.onEvent(keyEvent, PTTManager.InputSource.HW_BUTTON);
        }
    }

}
