package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

/**
 * PTTButtonReceiver implementation for ZEBRA devices TC75 supporting ZEBRA special intent broadcasting.
 * <p/>
 *
 */
public class PTTButtonReceiverZebraTC75 extends PTTButtonReceiver{

    private static final String INTENT_PTT = "com.symbol.button.L2";

    /**
     * @return an Android IntentFilter describing the Intents filtered by this PTTButtonReceiver.
     */
    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(INTENT_PTT);
        filter.setPriority(999);

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * com.symbol.button.L2
         * Broadcast Action: A user is pressing the PTT button
         */
        if(INTENT_PTT.equals(intent.getAction())){
            if(sInterpreter == null) {
                return;
            }
                    KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                    sInterpreter.onEvent(keyEvent, PTTManager.InputSource.HW_BUTTON);

        }
    }

    public PTTButtonReceiverZebraTC75() {
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }
    public PTTButtonReceiverZebraTC75(PTTManager pttManager) {
        this();
        this.pttManager = pttManager;
    }
}
