/*
 * Turns GPS fixes into the own endpoint's published location and into callbacks for registered
 * listeners. startLocationUpdates first drops any earlier registration and then registers this
 * object with the platform LocationManager on the main looper. Each fix then reaches
 * onLocationChanged, which converts it, sends it through the router as a
 * SetEndpointPropertiesRequest and passes it to every listener. removeOwnLocation stops updates,
 * publishes Location.NONE and notifies listeners with null. The updating flag marks a live
 * registration and is cleared by stopLocationUpdates, which also runs on CLIENT_DISCONNECTED once
 * setSessionController has attached the handler.
 */
package com.zalvidor.wave512.thinclient.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterExtKt;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.ProtocolKtxKt;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Shares the device location: while updates run, every device fix (requested every
 * {@link WSDKPreferences#getLocationSharingIntervalMs()}) is published as the LOC property of
 * the own endpoint and handed to the listeners. Updates stop when the client disconnects.
 */
public class WSDKLocationManager implements LocationListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget {

    /** Receives the own location; null when it was removed. */
    public interface LocationListenerOem {
        void onLocationChanged(@Nullable Location location);
    }

    /**
     * Null when the platform returns no location service; startLocationUpdates then only logs and
     * returns.
     */
    @Nullable
    private final LocationManager deviceLocationManager;
    @NonNull
    private final WSDKPreferences preferences;
    @NonNull
    private final MessageRouter router;
    @NonNull
    private final SessionManager sessionManager;
    /**
     * Copy-on-write, so a listener can be added while a fix is being delivered without breaking
     * that loop; a listener added twice is held once.
     */
    private final Set<LocationListenerOem> listeners = new CopyOnWriteArraySet<>();
    /**
     * Receives session messages for handleMessage once setSessionController attaches it.
     */
    private final WtcWeakReferenceHandler handler = new WtcWeakReferenceHandler(this, "WSDKLocationManager");
    /**
     * True only between a successful requestLocationUpdates and the next stop, so removeUpdates
     * runs only for a live registration.
     */
    private boolean updating;

    public WSDKLocationManager(@NonNull Context context, @NonNull WSDKPreferences preferences,
            @NonNull MessageRouter router, @NonNull SessionManager sessionManager) {
        this.deviceLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.preferences = preferences;
        this.router = router;
        this.sessionManager = sessionManager;
    }

    public void addListener(@NonNull LocationListenerOem listener) {
        listeners.add(listener);
    }

    /** Listens to the session, to stop the updates when the client disconnects. */
    public void setSessionController(@NonNull WaveSessionController sessionController) {
        sessionController.attach(handler);
    }

    /** Starts (or restarts, with the current interval) the device location updates. */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        if (deviceLocationManager == null) {
            Log.w("startLocationUpdates: no location service");
            return;
        }
        // Stopping first makes a second call replace the earlier registration with the current
        // interval instead of adding another.
        stopLocationUpdates();
        long intervalMs = preferences.getLocationSharingIntervalMs();
        Log.i("startLocationUpdates: intervalMs=" + intervalMs);
        // The platform throws SecurityException without location permission and
        // IllegalArgumentException for an unknown provider; either is only logged, and updates
        // stay off.
        try {
            // A minimum distance of 0 means fixes come by time alone, and the main looper makes
            // callbacks run on the main thread whatever thread calls this.
            deviceLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, 0f, this,
                    Looper.getMainLooper());
            // Set only after the request succeeds, so a thrown exception leaves the flag false.
            updating = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("startLocationUpdates: " + e);
        }
    }

    /** Stops the updates and clears the location published for the own endpoint. */
    public void removeOwnLocation() {
        Log.i("removeOwnLocation()");
        stopLocationUpdates();
        // Published even if updates were not running; listeners receive null as the removal
        // signal.
        publish(Location.NONE);
        for (LocationListenerOem listener : listeners) {
            listener.onLocationChanged(null);
        }
    }

    private void stopLocationUpdates() {
        if (updating && deviceLocationManager != null) {
            deviceLocationManager.removeUpdates(this);
        }
        // Cleared in every case, so the flag is reset even without a location service.
        updating = false;
    }

    private void publish(@NonNull Location location) {
        String selfEndpointId = sessionManager.getSelfEndpointID();
        // Until the session knows the own endpoint id, the location cannot be addressed and is
        // dropped, not kept for later; listeners still receive it.
        if (selfEndpointId == null) {
            return;
        }
        MessageRouterExtKt.sendMessage(router, SetEndpointPropertiesRequest.create(EndpointId.create(selfEndpointId),
                EndpointProperties.builder().location(location).build(), null));
    }

    @Override
    public void onLocationChanged(@NonNull android.location.Location fix) {
        // Published before listeners are called, on the looper the updates were requested with.
        Location location = ProtocolKtxKt.asProtocolLocation(fix);
        publish(location);
        for (LocationListenerOem listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    @Override
    public void handleMessage(Message msg) {
        // Only a disconnect is handled; updates are not restarted here when the client connects
        // again.
        if (msg.what == WaveSessionController.Messages.CLIENT_DISCONNECTED) {
            stopLocationUpdates();
        }
    }
}
