/*
 * Receives Kyocera PTT key broadcasts under three action names and passes each press or release to
 * the interpreter as a key 223 event. Only the down or up action of the wrapped KeyEvent is copied
 * into a fresh event; its original key code and timing are dropped. On models listed as
 * MDM-capable, the constructor also passes the MDM action, the device admin component and the
 * package name to an rG instance.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.view.KeyEvent;

import atakplugin.wave.rG;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.util.DeviceConstants;

/**
 * PTTButtonReceiver implementation for KYOCERA devices supporting KYOCERA special intent broadcasting.
 *
 */
public class PTTButtonReceiverKyocera extends PTTButtonReceiver {
    private static final String INTENT_PTT_TORQUE = "com.kyocera.android.intent.action.PHONE_PTT_KEY";
    private static final String INTENT_PTT_BRIGADIER = "com.kodiak.intent.action.PTT_BUTTON";
    private static final String INTENT_PTT_MDM = "com.kyocera.DMDM.android.intent.action.PTT_BUTTON";


    /**
     * This no-argument form builds or reuses the interpreter but leaves pttManager unset; the
     * factory uses the three-argument constructor.
     */
    public PTTButtonReceiverKyocera() {
        if(sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    /**
     * On models with MDM support, also passes the MDM PTT action to the policy manager.
     */
    public PTTButtonReceiverKyocera(final ComponentName deviceAdminComponent, final String componentPackageName, PTTManager pttManager) {
        this();
        this.pttManager = pttManager;
        if (supportsMdmPolicyManager()) {
            // A SecurityException or NoSuchMethodError from this setup is printed and ignored, so
            // construction still succeeds and the receiver works from the filtered intents alone.
            try {
                rG policyManager = new rG();
                policyManager.C(deviceAdminComponent, componentPackageName,INTENT_PTT_MDM);
            } catch (SecurityException | NoSuchMethodError ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Exact match of Build.MODEL against the MDM model list from DeviceConstants.
     */
    private boolean supportsMdmPolicyManager(){
        return DeviceConstants.getSupportedKyoceraMDMDevices().contains(Build.MODEL);
    }

    /**
     * @return an Android IntentFilter describing the Intents filtered by this PTTButtonReceiver.
     */
    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(INTENT_PTT_TORQUE);
        filter.addAction(INTENT_PTT_BRIGADIER);
        // The MDM action is in the filter on every Kyocera model, not only on MDM-capable ones.
        filter.addAction(INTENT_PTT_MDM);
        filter.setPriority(999);

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("onReceive() - "+intent);

        String action = intent.getAction();
        if ((action != null && INTENT_PTT_TORQUE.equals(action)) || INTENT_PTT_BRIGADIER.equals(action) || INTENT_PTT_MDM.equals(action)) {
            BaseBundle bundle = intent.getExtras();

            // Intents without extras, or without the KEY_EVENT extra, are ignored.
            if(sInterpreter != null && bundle != null){
                Object extra =  bundle.get("android.intent.extra.KEY_EVENT");
                if (extra != null) {
                    KeyEvent keyEvent = (KeyEvent)extra;
                    // Only the down or up action is kept; for example, an extra holding ACTION_UP
                    // for any key produces an ACTION_UP event for key 223.
                    KeyEvent ptt = new KeyEvent(0, 0, keyEvent.getAction(), 223, 0);
                    sInterpreter.onEvent(ptt, PTTManager.InputSource.HW_BUTTON);
                }
            }
        }
    }
}
