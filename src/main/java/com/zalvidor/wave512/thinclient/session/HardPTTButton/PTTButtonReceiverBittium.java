package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

/**
 * The PTTButtonReceiverBittium class is to listen for a broadcast message and forward the button press or button
 * release action through the PTTButtonReceiver.
 */
public class PTTButtonReceiverBittium extends PTTButtonReceiver {

    private static final String INTENT_PTT_DOWN_BITTIUM = "com.elektrobit.pttbutton.PTTBUTTON_DOWN";

    private static final String INTENT_PTT_UP_BITTIUM = "com.elektrobit.pttbutton.PTTBUTTON_UP";

    public PTTButtonReceiverBittium() {
        super();
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverBittium(PTTManager aPTTManager) {
        this();
        pttManager = aPTTManager;
    }

    /**
     * Default implementation of onReceive which handles the incoming broadcast message from the device and delegates
     * the call to set the interpreter as to the button press or button release event.
     *
     * @param aContext provides access to resolver, content providers, making broadcasts and package/components
     * @param aIntent used to specify which broadcast receiver to run
     */
    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        String action = aIntent.getAction();
        if (INTENT_PTT_DOWN_BITTIUM.equals(action) || INTENT_PTT_UP_BITTIUM.equals(action)) {
            if (null != sInterpreter) {
                // synthesize a KeyEvent from the HW button broadcast to pass to the interpreter
                int keyCode = 223; // KEYCODE_SLEEP
                int keyAction = INTENT_PTT_DOWN_BITTIUM.equals(action) ? 0 : 1;
                KeyEvent keyEvent = new KeyEvent(0, 0, keyAction, keyCode, 0);
                sInterpreter.onEvent(keyEvent, PTTManager.InputSource.HW_BUTTON);
            }
        }
    }

    /**
     * Returns the default IntentFilter specifically for the Bittium device.
     *
     * @return the default Bittium IntentFilter
     */
    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PTTButtonReceiverBittium.INTENT_PTT_DOWN_BITTIUM);
        filter.addAction(PTTButtonReceiverBittium.INTENT_PTT_UP_BITTIUM);
        filter.setPriority(999);
        return filter;
    }

}
