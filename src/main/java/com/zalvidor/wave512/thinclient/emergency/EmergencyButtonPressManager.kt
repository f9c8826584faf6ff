/*
 * Relays an emergency button press to registered listeners by posting each callback to the main
 * looper, so listeners run on the main thread whatever thread reports the press. Listeners live in
 * a synchronized set shared by the add, remove and notify paths.
 */
package com.zalvidor.wave512.thinclient.emergency

import android.os.Handler
import android.os.Looper

import androidx.annotation.NonNull

import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

import java.util.Collections

class EmergencyButtonPressManager {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Being a set, adding the same listener twice still yields one callback per press.
     */
    private val emergencyPressListeners: MutableSet<EmergencyButtonProcessedListener> = Collections.synchronizedSet(HashSet())

    fun addEmergencyPressListener(@NonNull listener: EmergencyButtonProcessedListener) {
        emergencyPressListeners.add(listener)
    }

    fun onEmergencyPressed(@NonNull source: PTTManager.InputSource) {
        Log.d("onEmergencyPressed(source=$source)")
        // Iterating a synchronizedSet needs its lock held by hand; posting keeps the hold short
        // because callbacks run later.
        synchronized(emergencyPressListeners) {
            emergencyPressListeners.forEach {
                // The input source is only logged, never passed on to listeners.
                handler.post { it.onEmergencyButtonPressed() }
            }
        }
    }

    fun removeEmergencyPressListener(@NonNull listener: EmergencyButtonProcessedListener) {
        emergencyPressListeners.remove(listener)
    }

    /**
     * Listener for the emergency button press.
     */
    fun interface EmergencyButtonPressedListener {
        /**
         * Callback for the emergency button press.
         */
        fun onEmergencyButtonPress()
    }

    fun interface EmergencyButtonProcessedListener {
        fun onEmergencyButtonPressed()
    }
}
