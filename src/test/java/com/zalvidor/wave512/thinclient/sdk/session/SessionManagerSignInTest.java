/*
 * Signs in over TLS to a WaveServer started in-process, with the SDK objects wired as the app
 * wires them. The connection manager feeds frames to a WtcpMessageConverter, which passes them to
 * the MessageRouterImpl that the SessionManager sends through. Outcomes reach the test only
 * through the session listener, which puts each signed-in response or sign-out reason on a
 * blocking queue. The tests take these events in order and wait at most 20 seconds for each. The
 * expected profiles and channels are the ones the server serves from its default folder.
 */
package com.zalvidor.wave512.thinclient.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl;
import com.zalvidor.wave512.thinclient.sdk.network.Connector;
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;
import com.zalvidor.wave512.thinclient.sdk.router.WtcpMessageConverter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import wave.server.WaveServer;

/** Sign-in over TLS against the WAVE server stand-in, through the SDK's own connection, router and session classes. */
public class SessionManagerSignInTest {
    /**
     * A new server is started and closed around each test, so the tests share no server state.
     */
    private WaveServer server;
    /**
     * A thread-safe queue, because the listener may be called on a thread other than the test's.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        Log.setLogger((level, tag, message, throwable) -> { });
        // Port 0 is passed, and the actual port is read back through getPort when the sign-in URL
        // is built.
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, even a failed one, so no server is left listening.
        server.close();
    }

    private SessionManager newSessionManager() {
        // A single-thread executor is used, and the default SSLSocketFactory supplies the TLS
        // sockets.
        ConnectionManagerImpl connectionManager = new ConnectionManagerImpl(new MessageProcessor.Factory(),
                new Connector.Factory((SSLSocketFactory) SSLSocketFactory.getDefault(), OkHttpClient::new),
                Executors.newSingleThreadExecutor());
        MessageRouterImpl router = new MessageRouterImpl(connectionManager);
        // as WtcStack installs it: the legacy converter passes every frame on to the router
        WtcpMessageConverter converter = new WtcpMessageConverter(message -> { });
        converter.setMessageListener(router);
        // Completes the chain from connection manager to converter to router; without this line,
        // no frame reaches the session.
        connectionManager.setMessageListener(converter);
        SessionManager sessionManager = new SessionManager(connectionManager, router, "device-1", "test");
        sessionManager.addListener(new SessionManager.SessionManagerListener() {
            @Override
            public void onSignedIn(SetCredentialsResponse response) {
                events.add(response);
            }

            @Override
            public void onSignedOut(SignOutReason reason, String contactInfo, String hashedDeviceId) {
                events.add(reason);
            }
        });
        return sessionManager;
    }

    private Object nextEvent() throws InterruptedException {
        // poll returns null when it times out, so a missing event fails with this message instead
        // of a later null cast.
        Object event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no session event", event);
        return event;
    }

    private static List<String> channelNames(SetCredentialsResponse response) {
        List<String> names = new ArrayList<>();
        for (ChannelInfo channel : response.channels()) {
            names.add(channel.channelName());
        }
        return names;
    }

    @Test
    public void signsInWithTheFirstProfileThenSwitchesToTheSecond() throws Exception {
        SessionManager sessionManager = newSessionManager();
        // The URL uses the port the server actually bound.
        sessionManager.signIn("alice", "alice-secret", "", "wtcp://localhost:" + server.getPort());

        // The first event must be a sign-in response; if a sign-out reason arrives instead, this
        // cast throws.
        SetCredentialsResponse first = (SetCredentialsResponse) nextEvent();
        assertEquals(SessionManager.State.SIGNED_IN, sessionManager.getState());
        assertEquals("alice", sessionManager.getSelfEndpointID());
        List<String> profiles = new ArrayList<>();
        for (ProfileInfo profile : sessionManager.getProfiles()) {
            profiles.add(profile.profileId() + ":" + profile.profileName());
        }
        // Each profile is formatted as id and name, in the order the SessionManager returns them.
        assertEquals(List.of("1:Field team", "2:Logistics"), profiles);
        assertEquals("1", first.getSelectedProfile().profileId());
        assertEquals(List.of("Alpha", "Bravo", "Command"), channelNames(first));

        // Switching profile produces a second onSignedIn call with a new response, which the next
        // event must be.
        sessionManager.switchProfile("2");

        SetCredentialsResponse second = (SetCredentialsResponse) nextEvent();
        assertEquals("2", second.getSelectedProfile().profileId());
        assertEquals(List.of("Supply"), channelNames(second));
        // An explicit sign-out reports SIGN_OUT_CALLED as the final event.
        sessionManager.signOut();
        assertEquals(SignOutReason.SIGN_OUT_CALLED, nextEvent());
    }

    @Test
    public void wrongPasswordSignsOutWithItsReason() throws Exception {
        SessionManager sessionManager = newSessionManager();
        sessionManager.signIn("alice", "wrong", "", "wtcp://localhost:" + server.getPort());

        // A wrong password is not reported as a sign-in at all; it arrives as a sign-out carrying
        // this reason.
        assertEquals(SignOutReason.INVALID_USERNAME_OR_PASSWORD, nextEvent());
        assertEquals(SessionManager.State.SIGNED_OUT, sessionManager.getState());
    }
}
