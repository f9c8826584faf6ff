/*
 * Exercises the plug-in's talk paths end to end under Robolectric. Setup starts a WaveServer,
 * loads the plug-in through PluginHost signed in as "alice", and signs a WavePeer in as "bob" on
 * channel ALPHA. Shadow listeners record every tone data source, tone player, PCM buffer and
 * spoken text into the shared fields, so the tests can check what was heard. Each test triggers a
 * press from the widget, a hardware broadcast, a Bluetooth device or the channel UI, then polls
 * with PluginHost.await until the PTT state, labels, preferences or the peer's received media
 * match. Private fields are fetched through PluginHost.field by their string names, so renaming
 * intercomView, labelWidget, toolView, connectedThread or socket breaks these tests.
 */
package com.galdetix.android.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import atakplugin.wave.IntercomWidget;
import atakplugin.wave.PluginContext;

import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.bluetooth.models.AbstractBTLEDevice;
import com.zalvidor.wave512.thinclient.bluetooth.models.OCWEarpieceBTLEDevice;
import com.zalvidor.wave512.thinclient.bluetooth.models.PTTZBTLEDevice;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.media.OpusMediaCodec;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import wave.server.WaveServer;

/**
 * The talk jobs, from the plug-in's start in the host stand-in, against the WAVE server stand-in, with Bob
 * signed in beside Alice (the plug-in's user) on channel Alpha, the widget's channel.
 */
@RunWith(RobolectricTestRunner.class)
public class WaveTalkJobsTest {

    /**
     * Setup writes its value (101) as the active channel before loading, so the widget targets
     * ALPHA. The mute-all check expects 101 among the three persisted ids.
     */
    private static final ChannelId ALPHA = ChannelId.create(101);
    /**
     * 16000 samples per second times 0.020 s gives 320 samples. The decode check expects one
     * received Opus frame to expand to exactly this many.
     */
    private static final int FRAME = 320; // 20 ms at 16 kHz

    /**
     * These lists are CopyOnWriteArrayList because the shadow callbacks that fill them can run off
     * the test thread while the test thread polls them through PluginHost.await.
     */
    private final List<DataSource> tones = new CopyOnWriteArrayList<>();
    private final List<ShadowMediaPlayer> tonePlayers = new CopyOnWriteArrayList<>();
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    private WaveServer server;
    private PluginHost host;
    private SharedPreferences preferences;
    private ChannelManager channelManager;
    private PTTManager pttManager;
    private WavePeer bob;

    @Before
    public void signInAliceAndBob() throws Exception {
        // Granted before the plug-in loads, so its audio capture is permitted when a press starts
        // transmitting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(PluginHost.MICROPHONE); // a 440 Hz tone
        // Every MediaPlayer data source is recorded so played(int) can look a tone up by its
        // resource URI. MediaInfo(100, 0) gives each tone a 100 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            tones.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // Kept in creation order, so index 0 is the first tone player, the one for the sign-in
        // tone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tonePlayers.add(shadow));
        // Each buffer written to an AudioTrack counts as one entry, which is how received talk
        // bursts are counted.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        ShadowBuild.setManufacturer("SONIM"); // the hard PTT button's receiver is chosen from Build at the start
        ShadowBuild.setModel("XP8800");

        // The address below is built from getPort after start rather than from a fixed port.
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        String address = "wtcp://localhost:" + server.getPort();
        host = new PluginHost(address, "alice", "alice-secret");
        preferences = PreferenceManager.getDefaultSharedPreferences(host.activity);
        // commit is synchronous, so startup reads TTS on and channel 101 as active. An apply could
        // still be pending when host.load runs.
        preferences.edit().putBoolean("waveTTS", true).putInt("1.wave512.active.channel", ALPHA.value()).commit();
        host.load();
        channelManager = PluginContext.mapComponent.getChannelManager();
        pttManager = PluginContext.mapComponent.getPttManager();
        // Waiting for a widget PTT target means sign-in and channel selection are complete, so
        // tests can press immediately and the peer joins an established channel.
        assertTrue(PluginHost.await(() -> channelManager.getPTTTarget(PTTManager.InputSource.WIDGET) != null));
        // The peer signs in as "bob" with id "1002" and listens on ALPHA. Its media list collects
        // what the plug-in transmits.
        bob = new WavePeer(address, "bob", "1002", ALPHA);
    }

    @After
    public void stop() throws Exception {
        // Releasing via PROGRAMMATIC_OVERRIDE first stops a failed test from leaving a press held.
        // Teardown then closes the peer, host and server in reverse order of creation. The shadow
        // microphone source is static, so it is cleared explicitly.
        pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE);
        bob.close();
        host.close();
        server.close();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void signInAnnouncesTheWidgetChannelWithTheToneAndItsNameWhileWaveTtsIsOn() throws Exception {
        // The channel's name is the text expected from speech. lastSpoken reads it from the most
        // recent TextToSpeech instance.
        assertTrue(PluginHost.await(() -> "Alpha".equals(lastSpoken())));
        assertTrue(played(com.zalvidor.wave512.thinclient.R.raw.channel_selected));
        // heard, with no gain set
        assertTrue(tonePlayers.get(0).getLeftVolume() > 0 && tonePlayers.get(0).getRightVolume() > 0);
        // Speech must also be audible, with a positive volume parameter.
        assertTrue(ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME) > 0);

        // With TTS turned off, a reconnect must still play the channel tone but speak nothing. The
        // spoken text and the recorded tones are cleared first, so the null check and the tone
        // check see only what happens after the reconnect.
        preferences.edit().putBoolean("waveTTS", false).commit();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        tones.clear();
        PluginContext.mapComponent.getWaveClient().connect(true);
        assertTrue(PluginHost.await(() -> played(com.zalvidor.wave512.thinclient.R.raw.channel_selected)));
        // The name would follow the tone after 500 ms, so advancing the main looper one second
        // gives it time to appear. A null result therefore means it was never spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the name would follow the tone in 500 ms
        assertEquals(null, lastSpoken());
    }

    @Test
    public void theWidgetsPushToTalkReachesBobAndBobsTalkBurstIsPlayedWithHisName() throws Exception {
        // The widget is read by field name from the widget component, and its press handlers are
        // called directly.
        IntercomWidget widget = (IntercomWidget) PluginHost.field(PluginContext.widgetComponent, "intercomView");
        widget.onPress(null);
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.TRANSMITTING));
        assertTrue(played(com.zalvidor.wave512.thinclient.R.raw.ptt_grant));
        assertEquals("Alpha\nSpeaking", label());
        assertEquals(R.drawable.wave_transmitting, widget.getIcon());
        // The test waits for three frames and decodes the third. decode returns the number of
        // samples produced, which must be one full 20 ms frame.
        assertTrue(PluginHost.await(() -> bob.media.size() >= 3));
        assertEquals(FRAME, new OpusMediaCodec().decode(bob.media.get(2).getPayload(), new short[FRAME]));
        widget.onUnpress(null);
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED));

        // the floor is bob's once alice's release has reached the server
        assertTrue(PluginHost.await(() -> bob.talk(ALPHA).get(ALPHA) == ErrorCode.OK));
        // One codec instance is passed for frames 0 to 4, and the plug-in must play at least five
        // buffers from them.
        OpusMediaCodec bobsCodec = new OpusMediaCodec();
        for (int n = 0; n < 5; n++) {
            bob.talk(PluginHost.tone(bobsCodec, n));
        }
        assertTrue(PluginHost.await(() -> played.size() >= 5));
        // When someone else talks, the label is the channel name, a newline, the talker's display
        // name and "speaking". When the local user transmits, the second line is "Speaking".
        assertTrue(PluginHost.await(() -> "Alpha\nBob Berg speaking".equals(label())));
        ListView list = openChannelList();
        // Row 0 of the channel list's adapter is ALPHA. text1 carries the channel name with the
        // "(intercom)" suffix, and text2 the user count and the current talker.
        View alpha = list.getAdapter().getView(0, null, list);
        assertEquals("Alpha (intercom)", ((TextView) alpha.findViewById(android.R.id.text1)).getText().toString());
        String info = ((TextView) alpha.findViewById(android.R.id.text2)).getText().toString();
        // The message argument shows the actual text if the check fails.
        assertTrue(info, info.startsWith("2 users") && info.endsWith("speaking: Bob Berg")); // alice and bob
        assertTrue(bob.talk().isEmpty());
    }

    @Test
    public void aPressWhileBobHoldsTheFloorIsDeniedWithTheErrorTone() throws Exception {
        // The peer takes the floor before any press, and the server grants it synchronously with
        // OK for ALPHA.
        assertEquals(ErrorCode.OK, bob.talk(ALPHA).get(ALPHA));
        IntercomWidget widget = (IntercomWidget) PluginHost.field(PluginContext.widgetComponent, "intercomView");
        widget.onPress(null);
        // A denied press ends in ERROR rather than TRANSMITTING. It plays the error tone and shows
        // the error icon, and after release the peer has received no media.
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.ERROR));
        assertTrue(PluginHost.await(() -> played(com.zalvidor.wave512.thinclient.R.raw.ptt_error_tps)));
        assertEquals(R.drawable.wave_error, widget.getIcon());
        widget.onUnpress(null);
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED));
        assertTrue(bob.media.isEmpty());
    }

    @Test
    public void muteStopsTheRelayOfOneOrAllChannelsIsKeptForTheProfileAndNeedsASession() throws Exception {
        ListView list = openChannelList();
        // The mute-all button is taken from the tool view as it is now, and this same view is
        // clicked later. The per-channel mute button is looked up afresh each time, because
        // opening details changes the tool view.
        View muteAll = toolView().findViewById(R.id.wave_toolbar_mute);
        // Clicking position 0 opens ALPHA's details, which adds the per-channel mute button.
        list.getOnItemClickListener().onItemClick(list, null, 0, 0); // Alpha's details
        assertTrue(PluginHost.await(() -> toolView().findViewById(R.id.wave_channel_toolbar_mute) != null));
        toolView().findViewById(R.id.wave_channel_toolbar_mute).performClick();
        assertTrue(PluginHost.await(() -> channelManager.isChannelMuted(ALPHA)));
        // Muted channel ids are persisted as a comma-separated list under a "1."-prefixed key, the
        // same prefix as the active channel key.
        assertEquals("101", preferences.getString("1.wave_muted_groups", null));
        assertEquals(ErrorCode.OK, bob.talk(ALPHA).get(ALPHA));
        OpusMediaCodec bobsCodec = new OpusMediaCodec();
        bob.talk(PluginHost.tone(bobsCodec, 0));
        // Silence cannot be awaited, so a fixed 300 ms wait precedes the check that nothing was
        // played while muted.
        Thread.sleep(300);
        assertTrue(played.isEmpty());

        toolView().findViewById(R.id.wave_channel_toolbar_mute).performClick();
        assertTrue(PluginHost.await(() -> !channelManager.isChannelMuted(ALPHA)));
        // Unmuting the last channel leaves an empty string under the key rather than removing it.
        // A removed key would read back as null here.
        assertEquals("", preferences.getString("1.wave_muted_groups", null));
        bob.talk(PluginHost.tone(bobsCodec, 1));
        assertTrue(PluginHost.await(() -> !played.isEmpty()));

        muteAll.performClick();
        assertTrue(PluginHost.await(() -> channelManager.areAllActiveChannelsMuted()));
        // Mute all writes every active channel's id, three in this setup.
        assertEquals("101,102,103", preferences.getString("1.wave_muted_groups", null));
        muteAll.performClick();
        assertTrue(PluginHost.await(() -> !channelManager.isChannelMuted(ALPHA)));

        // After the disconnect, a mute-all click produces a toast asking to connect, because mute
        // needs a session.
        PluginContext.mapComponent.getWaveClient().disconnect();
        assertTrue(PluginHost.await(() -> !PluginContext.mapComponent.getWaveClient().isConnected()));
        muteAll.performClick();
        assertEquals("Connect to server first...", ShadowToast.getTextOfLatestToast());
    }

    /** The tool view the plug-in put in the host's action bar. */
    private static View toolView() {
        // Read by field name from the host's action bar receiver singleton.
        return (View) PluginHost.field(ActionBarReceiver.getInstance(), "toolView");
    }

    @Test
    public void theDeviceMakersHardButtonAndAClassicBluetoothPttDeviceTalkTheSameWay() throws Exception {
        // These broadcasts reach the PTT receiver that was chosen at startup from the Build
        // manufacturer and model set in setup.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sonim.intent.action.PTT_KEY_DOWN"));
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.TRANSMITTING));
        assertTrue(PluginHost.await(() -> !bob.media.isEmpty()));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sonim.intent.action.PTT_KEY_UP"));
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED));

        bob.media.clear();
        WAVEBluetoothManager bluetoothManager = PluginContext.component.get(WAVEBluetoothManager.class);
        // The name is set on the shadow device before getWAVEDevice sees it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Blucomm PTT");
        bluetoothManager.connectDevice(bluetoothManager.getWAVEDevice(device));
        // The connection runs in the background, so the test waits for connectedThread. The input
        // feeder of its socket provides the bytes the plug-in reads as coming from the device.
        assertTrue(PluginHost.await(() -> PluginHost.field(bluetoothManager, "connectedThread") != null));
        OutputStream deviceSends = shadowOf((BluetoothSocket) PluginHost.field(
                PluginHost.field(bluetoothManager, "connectedThread"), "socket")).getInputStreamFeeder();
        // Each line ends with CRLF. This one presses, and the line written below releases.
        deviceSends.write("+PTT=P\r\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.TRANSMITTING));
        assertTrue(PluginHost.await(() -> !bob.media.isEmpty()));
        // The release line is split across two writes 200 ms apart. The reader must keep the
        // partial "+PTT=" until the rest of the line arrives.
        deviceSends.write("+PTT=".getBytes(StandardCharsets.US_ASCII)); // a line can come in two reads
        deviceSends.flush();
        Thread.sleep(200);
        deviceSends.write("R\r\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED));
        // The classic Bluetooth link is shut down before the Bluetooth LE part reuses the same
        // device.
        bluetoothManager.stopAllWaveBluetoothRelatedFunction();

        // a Bluetooth LE button's press and release, both notified before the main thread runs
        List<PTTManager.PTTState> states = new CopyOnWriteArrayList<>();
        // Every state change is recorded, so a PRESSED that is followed at once by the release is
        // still observed even though the final state is NOT_PRESSED.
        pttManager.addPttStateListener((state, target) -> states.add(state));
        for (AbstractBTLEDevice button : Arrays.asList(new OCWEarpieceBTLEDevice(device), new PTTZBTLEDevice(device))) {
            states.clear();
            BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
            // The characteristic has a random UUID, so only its value bytes (1 for press, 0 for
            // release) drive each device model.
            BluetoothGattCharacteristic buttons = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
            buttons.setValue(new byte[] {1});
            button.onCharacteristicChanged(gatt, buttons, pttManager);
            buttons.setValue(new byte[] {0});
            button.onCharacteristicChanged(gatt, buttons, pttManager);
            // Both notifications arrive before the main looper runs. Idling it then processes them
            // in order.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(states.contains(PTTManager.PTTState.PRESSED));
            assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED));
        }
    }

    /** The widget's label. */
    private String label() {
        // The text field of the widget component's label widget, both read by name.
        return (String) PluginHost.field(PluginHost.field(PluginContext.widgetComponent, "labelWidget"), "text");
    }

    private ListView openChannelList() throws InterruptedException {
        // Activating the tool opens the drop-down. The list view appears in the map view
        // asynchronously.
        host.tool.onActivate();
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_channel_list_view) != null));
        return host.mapView.findViewById(R.id.wave_channel_list_view);
    }

    /** Whether the tone (a raw resource) was played. */
    private boolean played(int tone) {
        return tones.contains(DataSource.toDataSource("android.resource://" + host.pluginContext.getPackageName()
                + "/" + tone));
    }

    /**
     * This is null before any TextToSpeech instance exists, or when the last instance has spoken
     * nothing since it was cleared.
     */
    private static String lastSpoken() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }
}
