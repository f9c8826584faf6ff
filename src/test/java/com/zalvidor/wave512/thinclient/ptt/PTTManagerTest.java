/*
 * Tests push-to-talk through the full graph. Setup grants the record permission, feeds the shadow
 * microphone, makes every tone last 100 ms, and wires the audio notifications and the media
 * processor into the graph. It then signs in on one talk group that may transmit and selects it.
 * One test presses in the UI, is granted the floor, and checks that media goes out only after the
 * grant tone and that release ends it. The other two tests drive the same press and release from a
 * hard-button broadcast and from text lines on a classic Bluetooth socket. Each test's PTTRequest
 * is read back with lastSent.
 */
package com.zalvidor.wave512.thinclient.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.galdetix.android.wave.PluginHost;
import com.zalvidor.wave512.thinclient.AppGraph;
import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothHelper;
import com.zalvidor.wave512.thinclient.media.OpusMediaCodec;
import com.zalvidor.wave512.thinclient.media.TTS;
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;
import com.zalvidor.wave512.thinclient.session.HardPTTButton.PTTButtonReceiverFactory;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Push-to-talk through the graph the plug-in builds, over a connection the test reads and answers as the server,
 * with the microphone, speaker, tones, buttons and Bluetooth of Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PTTManagerTest {

    private static final ChannelId OPS = ChannelId.create(3);
    private static final int FRAME = 320;

    private AppGraph graph;
    private Application context;
    private PTTManager pttManager;
    private List<MediaMessage> media;

    @Before
    public void buildGraphAndSignIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone: a 440 Hz tone, in real time
        ShadowAudioRecord.setSource(PluginHost.MICROPHONE);
        // the tones: 100 ms each
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));

        graph = new AppGraph(context);
        pttManager = graph.pttManager;
        media = graph.connection.media;
        // This object is not kept. It takes part in the test only through the graph objects it is
        // wired to here.
        AudioNotificationManager audioNotificationManager = new AudioNotificationManager(graph.emergencyManager,
                graph.sessionController, pttManager, graph.platformManager, graph.preferences, new TTS(context));
        audioNotificationManager.setChannelManager(graph.channelManager);
        audioNotificationManager.setMessageRouter(graph.router);
        // Lets the media processor follow the PTT state, which links the microphone to outgoing
        // media.
        pttManager.addPttStateListener(graph.mediaProcessor);

        // signed in on a profile with the one talk group "Ops", which the user selected
        graph.deliver(SetCredentialsResponse.create((byte) 0, Collections.singletonList(ProfileInfo.create("p1", "p1")),
                Collections.singletonList(ChannelInfo.create(OPS, "Ops")), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyMap()));
        // Called only so the next answer carries the activation request's transaction id.
        graph.lastSent(SetActiveChannelsRequest.class);
        graph.answer(SetActiveChannelsResponse.create(Collections.singletonMap(OPS, ErrorCode.OK)));
        // Nothing is stored as muted, so the mute request is answered with an empty map.
        graph.answer(MuteChannelResponse.create(Collections.emptyMap()), MuteChannelRequest.class);
        // Marks Ops as a channel that can transmit, which the press later relies on.
        graph.deliver(GetChannelPropertiesUnsolicited.create(OPS,
                ChannelProperties.builder().channelId(OPS).name("Ops").canTransmit(true).build()));
        // Presses target the selected channel, so every PTTRequest names OPS.
        graph.channelManager.setSelectedChannel(graph.channelManager.getChannel(OPS));
    }

    @After
    public void releaseDevices() {
        // A programmatic release ends any press a test leaves open. Clearing the source stops the
        // shadow microphone feed.
        pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void pressIsGrantedThenTransmitsTheMicrophoneAfterTheGrantToneAndReleaseEndsIt() throws Exception {
        pttManager.onButtonPress(PTTManager.InputSource.UI);
        assertEquals(Collections.singletonList(OPS), graph.lastSent(PTTRequest.class).channels());
        assertEquals(PTTManager.PTTState.PRESSED, pttManager.getPttState());

        // Granting the floor on OPS is what moves the state from PRESSED to FLOOR_GRANTED.
        graph.answer(PTTResponse.create(Collections.singletonMap(OPS, ErrorCode.OK)));
        assertEquals(PTTManager.PTTState.FLOOR_GRANTED, pttManager.getPttState());
        Thread.sleep(100); // the microphone runs, but nothing goes out before the grant tone has played
        assertTrue(media.isEmpty());

        // Advances the main looper by 200 ms, past the 100 ms set for each tone. The grant tone's
        // completion then runs and transmission starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PTTManager.PTTState.TRANSMITTING, pttManager.getPttState());
        waitFor(() -> media.size() >= 3);
        short[] played = new short[FRAME];
        // Decoding a sent frame with a fresh codec confirms that it holds a full 320-sample frame.
        assertEquals(FRAME, new OpusMediaCodec().decode(media.get(2).getPayload(), played));

        pttManager.onButtonRelease(PTTManager.InputSource.UI);
        assertEquals(PTTManager.PTTState.NOT_PRESSED, pttManager.getPttState());
        // Release sends a PTTRequest with no channels.
        assertEquals(Collections.emptyList(), graph.lastSent(PTTRequest.class).channels());
    }

    @Test
    public void aHardButtonBroadcastOfTheDeviceMakerReachesPttManager() throws Exception {
        // The maker and model the hard-button receiver is chosen by.
        ShadowBuild.setManufacturer("SONIM");
        ShadowBuild.setModel("XP8800");
        PTTButtonReceiverFactory.registerHardPTTReceiver(null, context, pttManager, graph.emergencyButtonPressManager);

        context.sendBroadcast(new Intent("com.sonim.intent.action.PTT_KEY_DOWN"));
        // Drains the main looper so the receiver handles the broadcast before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PTTManager.PTTState.PRESSED, pttManager.getPttState());
        assertEquals(Collections.singletonList(OPS), graph.lastSent(PTTRequest.class).channels());

        context.sendBroadcast(new Intent("com.sonim.intent.action.PTT_KEY_UP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PTTManager.PTTState.NOT_PRESSED, pttManager.getPttState());
        assertEquals(Collections.emptyList(), graph.lastSent(PTTRequest.class).channels());
        // Unregisters the receiver so it does not outlive the test.
        PTTButtonReceiverFactory.unregisterHardPTTReceiver(context);
    }

    @Test
    public void aClassicBluetoothPttDevicesPressAndReleaseLinesReachPttManager() throws Exception {
        new WAVEBluetoothHelper(graph.preferences); // what the device sends for press and release, by name
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Blucomm PTT");
        // The connection comes up asynchronously. The test waits until the manager's
        // connectedThread field is set before it reaches the socket.
        graph.bluetoothManager.connectDevice(graph.bluetoothManager.getWAVEDevice(device));
        waitFor(() -> PluginHost.field(graph.bluetoothManager, "connectedThread") != null);
        // Bytes written here appear on the socket's input stream as if the device had sent them.
        OutputStream deviceSends = shadowOf((BluetoothSocket) PluginHost.field(
                PluginHost.field(graph.bluetoothManager, "connectedThread"), "socket")).getInputStreamFeeder();

        // Press and release are sent as ASCII lines ending in CRLF.
        deviceSends.write("+PTT=P\r\n".getBytes(StandardCharsets.US_ASCII));
        // Drains the main looper on every poll, so anything the read posted there runs before the
        // state is checked.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return pttManager.getPttState() == PTTManager.PTTState.PRESSED;
        });
        assertEquals(Collections.singletonList(OPS), graph.lastSent(PTTRequest.class).channels());

        deviceSends.write("+PTT=R\r\n".getBytes(StandardCharsets.US_ASCII));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED;
        });
        assertEquals(Collections.emptyList(), graph.lastSent(PTTRequest.class).channels());
        // Stops the manager's Bluetooth work so the connection does not outlive the test.
        graph.bluetoothManager.stopAllWaveBluetoothRelatedFunction();
    }

    /**
     * Polls up to 300 times, 10 ms apart, for about 3 s. It then asserts the condition, so a
     * timeout fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
