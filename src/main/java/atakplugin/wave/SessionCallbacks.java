package atakplugin.wave;

import com.galdetix.android.wave.WaveDropDownReceiver;
import com.galdetix.android.wave.plugin.WaveTool;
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
        setToolConnected(false);
    }

    public static void handleSigningOut(WaveDropDownReceiver receiver) {
        Log.d(TAG, "Got Signing Out Callback");
        setToolConnected(false);
    }

    public static void handleSignedOut(WaveDropDownReceiver receiver, SignOutReason reason,
            String errorCode, String errorDescription) {
        Log.d(TAG, "Got Signed Out Callback: " + reason + ", " + errorCode + ", " + errorDescription);
        setToolConnected(false);
    }

    public static void onSigningIn(WaveIntercomMapWidgetComponent widgetComponent) {
        Log.d(TAG, "Got SIGNING_IN");
        widgetComponent.onConnectionChanged(false);
    }

    public static void onSignedOut(WaveIntercomMapWidgetComponent widgetComponent, SignOutReason reason,
            String uri, String sessionId) {
        Log.d(TAG, "Got SIGNED_OUT: " + reason);
        widgetComponent.onConnectionChanged(false);
    }

    private static void setToolConnected(boolean connected) {
        final WaveTool tool = WaveTool.getInstance();
        if (tool != null) {
            tool.setConnected(connected);
        }
    }
}
