/*
 * Exercises how the plug-in reacts to preference changes, its foreground notification and UI
 * messages for calls and texts, its icon badges and its analytics events, each test against a
 * newly started WaveServer. Setup starts the server and has PluginHost store the server URL and
 * alice's credentials, but it does not load the plug-in; each test calls load() itself, so it can
 * seed preferences before the plug-in first reads them. Effects that arrive from the network are
 * checked through PluginHost.await, which advances the main looper while other threads answer.
 * Teardown closes the host, which signs out, before the server.
 */
package com.galdetix.android.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.preference.PreferenceFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;

import atakplugin.wave.BadgeDrawable;
import atakplugin.wave.PluginComponent;
import atakplugin.wave.PluginContext;
import atakplugin.wave.WavePreferenceFragment;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.wave.plugin.R;
import com.galdetix.android.wave.view.badge.AtakLayerDrawableUtil;
import com.galdetix.android.widgets.s;
import com.galdetix.android.widgets.y;
import com.galdetix.app.preferences.ToolsPreferenceFragment;
import com.galdetix.net.b;
import com.microsoft.appcenter.analytics.Analytics;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.service.WaveService;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import wave.server.WaveServer;

/**
 * Preferences, notifications, badges and analytics: alice's plug-in started in the host stand-in against the WAVE server
 * stand-in; where another user is needed, bob signs in with the SDK's own connection, router and session.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndNotificationsTest {

    /**
     * Channel 101: the channel that bob's WavePeer joins and that the group call and group text in
     * the notification test go to.
     */
    private static final ChannelId ALPHA = ChannelId.create(101);

    /**
     * Replaced during the server-change test, so teardown closes whichever server is current.
     */
    private WaveServer server;
    private PluginHost host;
    private SharedPreferences preferences;
    /**
     * Taken from PluginContext.component only after load(), so it stays null in a test until
     * load() runs.
     */
    private PluginComponent alice;

    @Before
    public void startServer() throws Exception {
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        // Constructing the host writes waveServer and the credentials, but the plug-in is not
        // created until load().
        host = new PluginHost(url(server), "alice", "alice-secret");
        // The same default preferences that PluginHost wrote waveServer into; the tests drive the
        // plug-in's settings by committing edits here.
        preferences = PreferenceManager.getDefaultSharedPreferences(host.activity);
    }

    @After
    public void stop() throws Exception {
        // Closing the host runs the plug-in's pause, stop and destroy and drains the main looper,
        // so sign-out traffic reaches the server before it is closed.
        host.close();
        server.close();
    }

    private static String url(WaveServer server) {
        return "wtcp://localhost:" + server.getPort();
    }

    /** Loads alice's plug-in and waits until her channels are ready. */
    private void load() throws InterruptedException {
        host.load();
        // PluginContext.component is a static that loading sets, so it has to be read after
        // host.load().
        alice = PluginContext.component;
        // The test fails here if the channels are not ready within await's 20 s limit.
        assertTrue(PluginHost.await(this::channelsReady));
    }

    private boolean channelsReady() {
        // Ready means connected and every available channel activated; the non-empty check stops 0
        // == 0 from counting as ready before any channel list has arrived.
        return alice.get(WaveSessionController.class).isConnected()
                && alice.channelManager().getActivatedChannels().size() == alice.channelManager()
                        .getAvailableChannels().size() && !alice.channelManager().getAvailableChannels().isEmpty();
    }

    @Test
    public void changingTheServerSignsInThereWithTheStoredProfileAndTalkGroupsCleared() throws Exception {
        // The talk-group key carries the profile id as its prefix ("2." here), so the talk groups
        // belong to profile "2", which the plug-in uses at sign-in.
        preferences.edit().putString("waveProfileId", "2").putString("2.wave_active_talk_groups", "201").commit();
        load();
        assertEquals("2", alice.sessionManager().getSelectedProfile().profileId());

        // The second server starts before the first is closed, so the plug-in always has a server
        // to reach once waveServer changes.
        WaveServer other = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        server.close(); // the old server is gone: only a sign-in to the new one succeeds
        server = other;
        // The plug-in learns of the new server only through this preference change.
        preferences.edit().putString("waveServer", url(other)).commit();

        // Waits both for ready channels and for the selected profile to become "1", since the
        // channels alone could already be ready before the switch.
        assertTrue(PluginHost.await(() -> channelsReady()
                && "1".equals(alice.sessionManager().getSelectedProfile().profileId())));
        assertEquals(3, alice.channelManager().getActivatedChannels().size());
        // Profile "2"'s talk-group key has been removed from the preferences.
        assertFalse(preferences.contains("2.wave_active_talk_groups"));
    }

    @Test
    public void connectionWidgetAndAddressSettings() throws Exception {
        load();
        // The widget is found through the map view's rootLayoutWidget extra; once the plug-in is
        // loaded it is expected to be visible.
        s widget = ((y) host.mapView.getComponentExtra("rootLayoutWidget")).g(3).getChildren().get(0);
        assertTrue(widget.isVisible());
        // The SIP address is published asynchronously after sign-in, as the user name alice.
        assertTrue(PluginHost.await(() -> "alice".equals(preferences.getString("saSipAddress", null))));

        // the intercom widget
        preferences.edit().putBoolean("waveShowIntercomWidget", false).commit();
        // Checked with no await, so the hiding must already have happened by the time commit()
        // returns.
        assertFalse(widget.isVisible());
        preferences.edit().putBoolean("waveShowIntercomWidget", true).commit();
        assertTrue(widget.isVisible());

        // the published SIP address
        preferences.edit().putBoolean("wavePublishAddress", false).commit();
        // Turning publishing off removes both the address key and its assignment key.
        assertFalse(preferences.contains("saSipAddress") || preferences.contains("saSipAddressAssignment"));
        preferences.edit().putBoolean("wavePublishAddress", true).commit();
        assertEquals("alice", preferences.getString("saSipAddress", null));

        // the connection, with the drop-down open
        host.tool.onActivate();
        assertTrue(PluginHost.await(() -> PluginContext.mapComponent.getDropDownReceiver().isVisible()));
        preferences.edit().putBoolean("waveConnectionEnabled", false).commit();
        // Turning the connection off makes the session sign out; the drop-down and the widget are
        // hidden as well.
        assertTrue(PluginHost.await(() -> alice.sessionManager().getState() == SessionManager.State.SIGNED_OUT));
        assertFalse(PluginContext.mapComponent.getDropDownReceiver().isVisible());
        assertFalse(widget.isVisible());
        preferences.edit().putBoolean("waveConnectionEnabled", true).commit();
        // Turning it back on reconnects with the stored credentials, and the widget shows again.
        assertTrue(PluginHost.await(() -> alice.get(WaveSessionController.class).isConnected()));
        assertTrue(widget.isVisible());
    }

    @Test
    public void takServerCredentialsOfTheChosenHostSignInInstead() throws Exception {
        load();
        // Credentials saved under the type COT_SERVICE, keyed by host name.
        b.saveCredentials("COT_SERVICE", "tak.example", "bob", "bob-secret");
        // The host is chosen before the option is switched on, so the sign-in the option triggers
        // uses bob's entry.
        preferences.edit().putString("waveUseTakServerCreds_host", "tak.example").commit();
        preferences.edit().putBoolean("waveUseTakServerCreds", true).commit();

        // Done only when connected and the self endpoint is bob, showing that the credentials
        // chosen by host replaced alice's.
        assertTrue(PluginHost.await(() -> alice.get(WaveSessionController.class).isConnected()
                && "bob".equals(alice.sessionManager().getSelfEndpointID())));

        // while the option is on, another host signs in with that host's credentials
        b.saveCredentials("COT_SERVICE", "tak2.example", "carol", "carol-secret");
        shadowOf(Looper.getMainLooper()).idle(); // saved before the host is chosen
        // Changing only the host while the option stays on is enough to sign in again as carol.
        preferences.edit().putString("waveUseTakServerCreds_host", "tak2.example").commit();
        assertTrue(PluginHost.await(() -> alice.get(WaveSessionController.class).isConnected()
                && "carol".equals(alice.sessionManager().getSelfEndpointID())));
    }

    @Test
    public void theToolsEntryOpensTheWavePreferencesAndTheVolumeHintHandsTheKeysToWave() throws Exception {
        // A non-default profile, so the test can later confirm that opening the screen did not
        // reset it.
        preferences.edit().putString("waveProfileId", "2").commit();
        load();
        // The preference screen registered under the map component's key is expected to be the
        // plug-in's own fragment.
        PreferenceFragment fragment = ToolsPreferenceFragment.getFragment(WaveMapComponent.PREF_WAVE_PREFERENCE);
        assertTrue(fragment instanceof WavePreferenceFragment);
        // commitNow attaches the fragment at once, so findPreference can find its entries on the
        // next lines.
        host.activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.findPreference("waveServer"));
        assertNotNull(fragment.findPreference("waveConnectionEnabled"));
        // opening the screen changes nothing: still signed in, with the credentials and the profile
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SessionManager.State.SIGNED_IN, alice.sessionManager().getState());
        // The WAVE credentials are still present after the screen has been shown.
        assertNotNull(b.getCredentials("WAVE", "WAVE"));
        assertEquals("2", preferences.getString("waveProfileId", null));

        // the first opening of the drop-down: the hint, then the question
        host.tool.onActivate();
        // The first activation shows the volume-key hint; its message text tells it apart from the
        // next dialog.
        assertTrue(PluginHost.await(() -> dialogShowing() && latestMessage().contains("volume hard keys")));
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming the hint leads to a second dialog asking whether the volume keys should
        // control WAVE.
        assertTrue(PluginHost.await(() -> dialogShowing() && latestMessage().contains("volume keys to control")));
        click(DialogInterface.BUTTON_POSITIVE);
        // The default passed here is true, so the check passes only if confirming wrote false to
        // volumemapswitcher.
        assertFalse(preferences.getBoolean("volumemapswitcher", true));
    }

    private static boolean dialogShowing() {
        // Before any dialog exists the latest one is null, and a dismissed dialog remains the
        // latest, hence both checks.
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    private static String latestMessage() {
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        // A dialog with no message yields an empty string, so contains() inside the awaits does
        // not hit null.
        return message != null ? message.toString() : "";
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click lets the next dialog or the preference write happen before the
        // caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOngoingNotificationAndTheCallAndTextNotificationsReachTheUi() throws Exception {
        preferences.edit().putBoolean("waveDebugLogging", true).commit();
        // A copy-on-write list, so the streams inside await go over a snapshot while the handler
        // appends to it.
        List<Object> notifications = new CopyOnWriteArrayList<>();
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget ui = msg -> {
            // Only messages with what 1001 are kept; their obj holds the notification data the
            // assertions below look at.
            if (msg.what == 1001) {
                notifications.add(msg.obj);
            }
        };
        load();
        // Attached after load(), because the session controller comes from alice's component,
        // which exists only once the plug-in is loaded.
        alice.get(WaveSessionController.class).attach(new WtcWeakReferenceHandler(ui, "ui"));

        // signed in: the foreground service shows the ongoing notification
        assertTrue(PluginHost.await(() -> shadowOf(host.activity.getApplication()).peekNextStartedService() != null));
        // The recorded intent is taken, and the service is then built and started by hand from it.
        Intent started = shadowOf(host.activity.getApplication()).getNextStartedService();
        assertEquals(WaveService.class.getName(), started.getComponent().getClassName());
        // startCommand puts the service into the foreground, which makes its foreground
        // notification available to read.
        WaveService service = Robolectric.buildService(WaveService.class, started).create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(WaveSessionController.Notifications.ONGOING, shadowOf(service).getLastForegroundNotificationId());
        // The flags are a bit mask, so FLAG_ONGOING_EVENT is tested with & rather than equality.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        WavePeer bob = new WavePeer(url(server), "bob", "1002", ALPHA);
        // a group call: bob talks on Alpha
        bob.talk(ALPHA);
        // The group call notification has to list bob among the speaking endpoints with his
        // speaking flag set.
        assertTrue(PluginHost.await(() -> notifications.stream().anyMatch(n ->
                n instanceof WSDKNotificationData.WSDKGroupCallNotificationData
                        && ((WSDKNotificationData.WSDKGroupCallNotificationData) n).getSpeakingEndpoints().stream()
                                .anyMatch(e -> "bob".equals(e.endpointInfo().endpointId().value())
                                        && e.endpointInfo().endpointFlags().isSpeaking()))));
        // a group text
        bob.router.sendRequest(TxtmsgRequest.builder().destinationChannel(ALPHA).message("Status?").build(),
                null, null).subscribe((response, error) -> { });
        assertTrue(PluginHost.await(() -> notifications.stream().anyMatch(n ->
                n instanceof WSDKNotificationData.WSDKGroupTextNotificationData
                        && "Status?".equals(((WSDKNotificationData.WSDKGroupTextNotificationData) n).getText()))));
        // a private call from bob, which alice's client answers
        bob.send(ControlMessage.OpCode.CALL_MAKE, (byte) 2, "1002", "1001");
        // The private call notification carries bob's number, 1002.
        assertTrue(PluginHost.await(() -> notifications.stream().anyMatch(n ->
                n instanceof WSDKNotificationData.WSDKPrivateCallNotificationData
                        && "1002".equals(((WSDKNotificationData.WSDKPrivateCallNotificationData) n).getPhoneNumber()))));
        // bob disconnects before teardown closes the server.
        bob.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRegisteredActionsBadgeStringIsTheCountOnTheIconsBadgeLayer() throws Exception {
        load();
        AtakLayerDrawableUtil badges = AtakLayerDrawableUtil.getInstance(host.pluginContext);
        // The action is registered before the broadcast, so its badge_string is picked up.
        badges.registerAction("com.galdetix.android.wave.UNSEEN");
        AtakBroadcast.getInstance().sendBroadcast(
                new Intent("com.galdetix.android.wave.UNSEEN").putExtra("badge_string", "3"));
        shadowOf(Looper.getMainLooper()).idle();
        // The badge string "3" comes back as the number 3.
        assertEquals(3, badges.getBadgeValue("com.galdetix.android.wave.UNSEEN"));

        LayerDrawable icon = new LayerDrawable(new Drawable[] {new ColorDrawable(Color.BLUE),
                new ColorDrawable(Color.TRANSPARENT)});
        // setBadge places its badge in the layer with id ic_badge; layer 1 starts out transparent.
        icon.setId(1, R.id.ic_badge);
        badges.setBadge(icon, badges.getBadgeValue("com.galdetix.android.wave.UNSEEN"));
        // That layer has been replaced by a BadgeDrawable.
        assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
        Bitmap drawn = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 64, 64);
        // Drawn into a 64 by 64 bitmap: (48, 4) lies in the top-right corner, where the badge
        // circle is, and (4, 60) lies in the bottom left, where only the blue icon shows.
        icon.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(48, 4)); // the badge circle, top right
        assertEquals(Color.BLUE, drawn.getPixel(4, 60)); // the icon beneath
        badges.unregister();
    }

    @Test
    @Config(shadows = SettingsAndNotificationsTest.ShadowAnalytics.class)
    public void analyticsEventsGoToAppCenter() throws Exception {
        // The events list is static and lasts beyond a single test, so it is emptied before this
        // test loads the plug-in.
        ShadowAnalytics.events.clear();
        load();
        // Sign-in produces a server-version event.
        assertTrue(PluginHost.await(() -> ShadowAnalytics.events.contains("Server {Server Versions=5.15.0.0}")));
        preferences.edit().putBoolean("waveConnectionEnabled", false).commit();
        // Turning the connection off ends the session and produces the durations events; the
        // latency share checked here is 0%.
        assertTrue(PluginHost.await(() -> ShadowAnalytics.events.contains(
                "Durations {High latency percentage of session=0%}")));
        assertTrue(ShadowAnalytics.events.stream().anyMatch(e -> e.startsWith("Durations {Session Duration=")));
    }

    /** App Center's analytics client, which is never started here: the events it is handed. */
    @Implements(Analytics.class)
    public static class ShadowAnalytics {
        /**
         * Static because the shadowed trackEvent is static, and copy-on-write because await reads
         * the list while events are added.
         */
        static final List<String> events = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void trackEvent(String name, Map<String, String> properties) {
            // Each event is recorded as its name, a space, and the map's toString, for example
            // "Server {Server Versions=...}", which is the form the assertions match.
            events.add(name + " " + properties);
        }
    }
}
