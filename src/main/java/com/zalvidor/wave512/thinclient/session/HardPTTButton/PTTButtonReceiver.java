package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

/**
 * The PTTButtonReceiver class is to provide helper code to manage PTT button events and setup the default
 * implementation of PTTButton events for the corresponding PTTManager.
 */
public class PTTButtonReceiver extends BroadcastReceiver {

    static public PTTManager pttManager = null;

    static public PTTButtonEventInterpreter sInterpreter;

    public PTTButtonReceiver() {
        super();
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiver(PTTManager aPTTManager) {
        this();
        pttManager = aPTTManager;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {}

    public IntentFilter getFilter() {
        return new IntentFilter();
    }

    /**
     * Forward the button press to the PTTManager
     *
     * @param aInputSource represents the source of the invocation.
     */
    public void onButtonPress(PTTManager.InputSource aInputSource) {
        if (null != pttManager) {
            pttManager.onButtonPress(aInputSource);
        }
    }

    /**
     * Forward the button release to the PTTManager
     *
     * @param aInputSource represents the source of the invocation
     */
    public void onButtonRelease(PTTManager.InputSource aInputSource) {
        if (null != pttManager) {
            pttManager.onButtonRelease(aInputSource);
        }
    }

}
