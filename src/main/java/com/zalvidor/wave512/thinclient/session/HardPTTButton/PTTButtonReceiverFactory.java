/*
 * Picks one hardware PTT broadcast receiver for the running device from Build.MANUFACTURER and
 * Build.MODEL, and registers or unregisters it with a Context. createPTTButtonReceiver maps the
 * manufacturer and model to a device-specific subclass. It returns null for unsupported models of
 * listed manufacturers and a generic receiver for any other manufacturer. registerHardPTTReceiver
 * builds a receiver only when none is held, then registers it with that receiver's own filter.
 * unregisterHardPTTReceiver reverses this and drops the held instance. Both static fields are
 * shared across calls, so register and unregister are meant to be called in pairs.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.util.DeviceConstants;

import java.util.Arrays;
import java.util.List;

/**
 * Creates the correct PTTButtonReceiver subclass for the current device.
 *
 */
public class PTTButtonReceiverFactory {
    /**
     * Holds the receiver between register and unregister; null before the first registration and
     * again after a successful unregister.
     */
    private static PTTButtonReceiver mPttButtonReceiver;
    /**
     * Set only after registerReceiver is called and cleared only after unregisterReceiver
     * succeeds, so unregister can return early when nothing is registered.
     */
    private static boolean isRegistered = false;

    /**
     * Matching is exact and case-sensitive on the manufacturer string, which is why some vendors
     * are listed under two spellings; for example "SONIM" and "Sonimtech" both reach the Sonim
     * model check, while "Sonim" falls through to the generic receiver.
     */
    static PTTButtonReceiver createPTTButtonReceiver(ComponentName deviceAdminComponent, String componentPackageName,
                                                     PTTManager pttManager, EmergencyButtonPressManager emergencyButtonPressManager){
        Log.i("createPTTButtonReceiver()");
        PTTButtonReceiver pttButtonReceiver = null;

        String manufacturer = Build.MANUFACTURER;

        switch (manufacturer) {
            case "SONIM":
            case "Sonimtech":
                if(DeviceConstants.getSupportedExternalButtonSonimDevices().contains(Build.MODEL)) {
                    pttButtonReceiver = new PTTButtonReceiverSonim(pttManager);
                    Log.d("Sonimtech: Model=" + Build.MODEL);
                } else {
                    Log.e("Unsupported Sonimtech: Model=" + Build.MODEL);
                }
                break;
            // Motorola Solutions always gets a receiver: listed models get the Lex10 variant, and
            // every other model gets the MSI device variant, which also handles the emergency
            // intent.
            case "Motorola Solutions":
                if(DeviceConstants.getSupportedExternalButtonMSIDevices().contains(Build.MODEL)) {
                    pttButtonReceiver = new PTTButtonReceiverLex10(pttManager);
                    Log.d("Motorola Solutions: Model=" + Build.MODEL);
                } else {
                    pttButtonReceiver = new PTTButtonReceiverMSIDevice(pttManager, emergencyButtonPressManager);
					Log.d("Motorola Solutions: Model=" + Build.MODEL);
                }
                break;
            case "Bluebird":
                if(DeviceConstants.getSupportedExternalButtonBluebirdDevices().contains(Build.MODEL)) {
                    pttButtonReceiver = new PTTButtonReceiverBluebird(pttManager);
                    Log.d("Bluebird Technologies: Model=" + Build.MODEL);
                } else {
                    Log.e("Unsupported Bluebird Technologies: Model=" + Build.MODEL);
                }
                break;
            case "Zebra Technologies":
                if(DeviceConstants.getSupportedExternalButtonZebraDevices().contains(Build.MODEL)) {
                    pttButtonReceiver = new PTTButtonReceiverZebraTC75(pttManager);
                    Log.d("Zebra Technologies: Model=" + Build.MODEL);
                } else {
                    Log.e("Unsupported Zebra Technologies: Model=" + Build.MODEL);
                }
                break;
            case "Bittium":
                if(DeviceConstants.getSupportedExternalButtonBittiumDevices().contains(Build.MODEL)) {
                    pttButtonReceiver = new PTTButtonReceiverBittium(pttManager);
                    Log.d("Bittium: Model=" + Build.MODEL);
                } else {
                    Log.e("Unsupported Bittium: Model=" + Build.MODEL);
                }
                break;
            // Only the Kyocera receiver is given the device admin component and package name,
            // which it needs for its MDM setup.
            case "kyocera":
            case "KYOCERA":
                if(DeviceConstants.getSupportedExternalButtonKyoceraDevices().contains(Build.MODEL)) {
                    pttButtonReceiver = new PTTButtonReceiverKyocera(deviceAdminComponent, componentPackageName, pttManager);
                    Log.d("Kyocera: Model=" + Build.MODEL);
                } else {
                    Log.e("Unsupported Kyocera: Model=" + Build.MODEL);
                }
                break;
            case "isafe":
                // The iSafe model list is written here instead of coming from DeviceConstants; any
                // other model leaves the result null.
                if(Arrays.asList("IS520_1", "IS520_2").contains(Build.MODEL)) {
                    pttButtonReceiver = new PTTButtonReceiverISafe(pttManager, emergencyButtonPressManager);
                    Log.d("iSafe: Model=" + Build.MODEL);
                } else {
                    Log.e("Unsupported iSafe: Model=" + Build.MODEL);
                }
                break;
            // Unlisted manufacturers get the generic receiver, so a null result always means an
            // unsupported model of a listed manufacturer.
            default:
                pttButtonReceiver = new PTTButtonReceiverGeneric(pttManager);
                Log.d("Generic: Model=" + Build.MODEL);
                break;
        }

        return pttButtonReceiver;
    }

    /**
     * Creates a PTTButtonReceiver and registers it with the system.
     * @param context application context
     */
    public static void registerHardPTTReceiver(ComponentName deviceAdminComponent, Context context, PTTManager pttManager, EmergencyButtonPressManager emergencyButtonPressManager) {
        Log.i("registerHardPTTReceivers()");
        // A held receiver is reused, so the managers passed on a later call are not used until
        // unregister clears the field.
        if(mPttButtonReceiver == null) {
            mPttButtonReceiver = createPTTButtonReceiver(deviceAdminComponent, context.getPackageName(), pttManager, emergencyButtonPressManager);
        }
        // When no receiver fits the device, nothing is registered and isRegistered keeps its
        // value.
        if (mPttButtonReceiver != null && context != null) {
            context.registerReceiver(mPttButtonReceiver, mPttButtonReceiver.getFilter());
            isRegistered = true;
            Log.i("    registered");
        }
    }


    /**
     * Unregisters PTTButtonReceiver from the system.
     * @param context application context
     */
    public static void unregisterHardPTTReceiver(Context context) {
        Log.i("unregisterHardPTTReceivers()");
        // Skips the system call when nothing was registered, because unregistering a receiver the
        // Context does not know throws IllegalArgumentException.
        if (!isRegistered)
            return;
        try {
            if (mPttButtonReceiver != null && context != null) {
                context.unregisterReceiver(mPttButtonReceiver);
                mPttButtonReceiver = null; // it holds the PTTManager it was made for
                isRegistered = false;
                Log.i("    unregistered");
            }
        } catch (IllegalArgumentException ex) {
            // If the system throws here, the exception is logged and swallowed, and both fields
            // keep their values, so isRegistered stays true.
            Log.e("Exception = " + ex);
        }
    }
}
