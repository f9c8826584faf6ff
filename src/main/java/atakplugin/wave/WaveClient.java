package atakplugin.wave;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdetix.android.wave.WaveMapComponent;
import com.galdetix.coremap.log.Log;
import com.galdetix.net.b;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

/**
 * Signs in to the WAVE server of the preferences (waveServer, with the profile waveProfileId) with the WAVE
 * credentials, and signs out. Called on the main thread.
 */
public class WaveClient extends BaseSessionManagerListener {

    private static final String TAG = "WaveClient";
    private static final String PREF_SERVER = "waveServer";

    private final SharedPreferences preferences;
    private final WaveSessionController sessionController = PluginContext.component.get(WaveSessionController.class);
    private final SessionManager sessionManager = PluginContext.component.sessionManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Sign in again once the session being closed has signed out. */
    private boolean signInWhenSignedOut;

    public WaveClient(SharedPreferences preferences) {
        this.preferences = preferences;
        sessionManager.addListener(this);
    }

    /**
     * Signs in, unless a session is open or opening already; with {@code force}, that one is closed and a new one
     * opened. Returns false when the server or the credentials are not set.
     */
    public boolean connect(boolean force) {
        if (TextUtils.isEmpty(preferences.getString(PREF_SERVER, "")) || WaveCredentials.getCredentials() == null) {
            Log.w(TAG, "connect: the WAVE server or credentials are not set");
            return false;
        }
        final SessionManager.State state = sessionManager.getState();
        if (state == SessionManager.State.SIGNED_OUT) {
            signIn();
        } else if (state == SessionManager.State.SIGNING_OUT) {
            signInWhenSignedOut = true;
        } else if (force) {
            signInWhenSignedOut = true;
            sessionController.requestSignout();
        }
        return true;
    }

    private void signIn() {
        signInWhenSignedOut = false;
        final b.Credentials credentials = WaveCredentials.getCredentials();
        if (credentials != null) {
            sessionController.requestSignin(credentials.username, credentials.password,
                    preferences.getString(WaveMapComponent.PREF_PROFILE_ID, ""), preferences.getString(PREF_SERVER, ""));
        }
    }

    public void disconnect() {
        signInWhenSignedOut = false;
        if (!sessionController.isDisconnected()) {
            sessionController.requestSignout();
        }
    }

    public boolean isConnected() {
        return sessionController.isConnected();
    }

    public void dispose() {
        sessionManager.removeListener(this);
        disconnect();
    }

    /** WaveMapComponent publishes the VoIP address right after connect, before the session is open: again here. */
    @Override
    public void onSignedIn(SetCredentialsResponse response) {
        handler.post(PluginContext.mapComponent::updateVoipPreference);
    }

    @Override
    public void onSignedOut(SignOutReason reason, String contactInfo, String hashedDeviceId) {
        handler.post(() -> {
            if (signInWhenSignedOut) {
                signIn();
            }
        });
    }
}
