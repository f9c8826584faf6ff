/*
 * Static handlers for session events that keep no state and take their target as an argument. The
 * three drop-down handlers log the event and refresh the receiver's header on the main thread. The
 * two widget handlers log the event and mark the intercom widget disconnected.
 */
package atakplugin.wave;

import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.wave.WaveDropDownReceiver;
import com.galdetix.android.wave.widget.WaveIntercomMapWidgetComponent;
import com.galdetix.coremap.log.Log;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;

/**
 * Session events of the WAVE drop-down and of the intercom widget: while not signed in, both show disconnected.
 */
public final class SessionCallbacks {

    private static final String TAG = "SessionCallbacks";

    private SessionCallbacks() {
    }

    public static void handleSigningIn(WaveDropDownReceiver receiver) {
        Log.d(TAG, "Got Signing In Callback");
        refreshHeader(receiver);
    }

    public static void handleSigningOut(WaveDropDownReceiver receiver) {
        Log.d(TAG, "Got Signing Out Callback");
        refreshHeader(receiver);
    }

    public static void handleSignedOut(WaveDropDownReceiver receiver, SignOutReason reason,
            String contactInfo, String hashedDeviceId) {
        // Logs the reason, contact info and hashed device id as given; a null value prints as
        // "null".
        Log.d(TAG, "Got Signed Out Callback: " + reason + ", " + contactInfo + ", " + hashedDeviceId);
        refreshHeader(receiver);
    }

    public static void onSigningIn(WaveIntercomMapWidgetComponent widgetComponent) {
        Log.d(TAG, "Got SIGNING_IN");
        // Signing in is not yet signed in, so the widget stays disconnected until a later
        // connection change.
        widgetComponent.onConnectionChanged(false);
    }

    public static void onSignedOut(WaveIntercomMapWidgetComponent widgetComponent, SignOutReason reason,
            String contactInfo, String hashedDeviceId) {
        Log.d(TAG, "Got SIGNED_OUT: " + reason);
        widgetComponent.onConnectionChanged(false);
    }

    /** The drop-down's header and WaveTool follow the session's state, set on the main thread. */
    private static void refreshHeader(WaveDropDownReceiver receiver) {
        // Each call makes a main-looper Handler, and the refresh runs after this method returns,
        // so callers on any thread get the header updated on the main thread.
        new Handler(Looper.getMainLooper()).post(receiver::refreshHeader);
    }
}
