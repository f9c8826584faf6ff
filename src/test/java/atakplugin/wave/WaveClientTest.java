/*
 * Signs the plug-in's WAVE client in and out against a local WAVE server, with automatic
 * connection switched off in the preferences so that each test decides when to connect. Every test
 * must call load first: it starts the server, loads the plug-in through the host and records each
 * sign-out reason the session manager reports. Sign-in and sign-out finish asynchronously, so the
 * tests poll for these reasons and states rather than checking them right after a call.
 */
package atakplugin.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.galdetix.android.wave.PluginHost;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wave.server.WaveServer;

/**
 * WaveClient in the plug-in loaded by the host stand-in with automatic sign-in off, against the WAVE server stand-in:
 * the server of the preferences, the WAVE credentials of the host's store.
 */
@RunWith(RobolectricTestRunner.class)
public class WaveClientTest {

    private WaveServer server;
    private PluginHost host;
    private WaveClient client;
    private SessionManager sessionManager;
    /** What the session listeners are told when signed out. */
    private final List<SignOutReason> signOutReasons = new CopyOnWriteArrayList<>();

    private void load(String username, String password) throws Exception {
        // Port 0 lets the server pick a free port, and the host's server URL is built from
        // getPort().
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        host = new PluginHost("wtcp://localhost:" + server.getPort(), username, password);
        // Committed before host.load(), so isConnected() stays false until a test calls connect().
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putBoolean("waveConnectionEnabled", false).commit();
        host.load();
        client = PluginContext.mapComponent.getWaveClient();
        sessionManager = PluginContext.component.sessionManager();
        // The listener is added only after loading, so a sign-out reported during loading is not
        // recorded.
        sessionManager.addListener(new SessionManager.SessionManagerListener() {
            @Override
            public void onSignedOut(SignOutReason reason, String contactInfo, String hashedDeviceId) {
                signOutReasons.add(reason);
            }
        });
    }

    @After
    public void stop() throws Exception {
        host.close();
        server.close();
    }

    @Test
    public void connectSignsInWithTheStoredCredentialsAndDisconnectSignsOut() throws Exception {
        load("alice", "alice-secret");
        assertFalse(client.isConnected());

        // connect(false) also returns true for a wrong password (see the next test), so success is
        // known only from isConnected or a sign-out reason.
        assertTrue(client.connect(false));
        assertTrue(PluginHost.await(client::isConnected));
        assertEquals("alice", sessionManager.getSelfEndpointID());

        client.disconnect();
        // Waiting for SIGN_OUT_CALLED in the listener makes the isConnected check below run after
        // sign-out has been reported.
        assertTrue(PluginHost.await(() -> signOutReasons.contains(SignOutReason.SIGN_OUT_CALLED)));
        assertFalse(client.isConnected());
    }

    @Test
    public void aWrongPasswordSignsOutWithItsReason() throws Exception {
        load("alice", "wrong");

        assertTrue(client.connect(false));
        // A rejected password shows up only as INVALID_USERNAME_OR_PASSWORD in the listener, and
        // the session manager ends in SIGNED_OUT.
        assertTrue(PluginHost.await(() -> signOutReasons.contains(SignOutReason.INVALID_USERNAME_OR_PASSWORD)));
        assertEquals(SessionManager.State.SIGNED_OUT, sessionManager.getState());
    }

    @Test
    public void updatedWaveCredentialsReconnectWithTheNewOnes() throws Exception {
        load("alice", "alice-secret");
        client.connect(false);
        assertTrue(PluginHost.await(client::isConnected));

        // Only the host's store changes here, with no disconnect or connect call, so the client
        // must notice the new credentials and sign in as bob by itself.
        host.saveCredentials("bob", "bob-secret");
        assertTrue(PluginHost.await(() -> client.isConnected() && "bob".equals(sessionManager.getSelfEndpointID())));
    }
}
