/*
 * Checks emergency alarms sent from a Bluetooth push-to-talk device, and location sharing, between
 * two clients signed in to a local WAVE server. Setup first signs in bob's separately built
 * component and wires listeners that turn his emergencies, alarm messages, channel activity and
 * finished tones into lists. Only then does it load alice's plug-in through the host, whose load
 * replaces the shared plug-in component. The tests act through alice's component and assert on
 * bob's lists. Every effect arrives over the network or the main looper, so they either poll with
 * PluginHost.await or let time pass with settle.
 */
package com.galdetix.android.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import atakplugin.wave.PluginComponent;
import atakplugin.wave.PluginComponentImpl;
import atakplugin.wave.PluginContext;
import atakplugin.wave.PluginModule;

import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AlarmUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import wave.server.WaveServer;

/**
 * Emergency alarms and location sharing: alice's plug-in, started in the host stand-in, and bob, a second plug-in graph (its own
 * preferences), both signed in to the WAVE server stand-in on the channel Alpha.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAndLocationTest {

    /**
     * Id 101 is the value that appears in bob's recorded strings, as in "emergency 101 alice".
     */
    private static final ChannelId ALPHA = ChannelId.create(101);

    private WaveServer server;
    private PluginHost host;
    private PluginComponent bob;
    private PluginComponent alice;
    /** What bob's client reports: emergencies, their ends and the tones it played. */
    private final List<String> bobSees = new CopyOnWriteArrayList<>();
    /**
     * Every AlarmUnsolicited bob's router delivers, so its size counts the alarms that reached bob
     * from alice's client.
     */
    private final List<AlarmUnsolicited> bobAlarms = new CopyOnWriteArrayList<>();
    /**
     * Endpoint entries from each channel activity message bob receives; tests clear it before a
     * talk so that only entries from that talk are checked.
     */
    private final List<EndpointPropInfo> bobActivity = new CopyOnWriteArrayList<>();
    /**
     * Records each sound that bob's session controller reports as finished as "tone " plus
     * msg.arg1, which the test compares with a raw resource id.
     */
    private final WtcWeakReferenceHandler.WeakReferenceHandlerTarget bobSounds = msg -> {
        if (msg.what == WaveSessionController.Messages.SOUND_COMPLETED) {
            bobSees.add("tone " + msg.arg1);
        }
    };

    @Before
    public void signInBobThenStartAlicesPlugin() throws Exception {
        // Gives every media player a 100 ms duration and no preparation delay, so tones finish and
        // SOUND_COMPLETED reaches bob's handler.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        String url = "wtcp://localhost:" + server.getPort();
        host = new PluginHost(url, "alice", "alice-secret");
        // alice shares her location (the server allows it)
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putBoolean("waveLocationSharingEnabled", true).commit();
        // Granted before the plug-in loads, for the audio recording that alice's push-to-talk
        // uses.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // bob first: building a graph makes it the plug-in's component, which alice's start then replaces
        PluginContext.context = host.pluginContext;
        // Bob's context prefixes every shared preferences name with "bob_", so his graph keeps its
        // preferences apart from alice's while sharing her application.
        Context bobContext = new ContextWrapper(host.activity.getApplicationContext()) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return super.getSharedPreferences("bob_" + name, mode);
            }
        };
        // Built straight from the module rather than through host.load, so bob is a full client
        // with his own managers.
        bob = PluginComponentImpl.builder().pluginModule(new PluginModule(bobContext)).build();
        bob.get(EmergencyManager.class).addEmergencyListener(new EmergencyManager.EmergencyListener() {
            @Override
            public void onEmergency(ChannelId channelID, WSDKEndpoint endpoint, boolean startedByPTT) {
                bobSees.add("emergency " + channelID.value() + " " + endpoint.getUsername());
            }

            @Override
            public void onEmergencyExpired(ChannelId channelID, WSDKEndpoint endpoint) {
                bobSees.add("ended " + channelID.value() + " " + endpoint.getUsername());
            }
        });
        // The weak-reference handler passes the controller's messages on to bobSounds, which keeps
        // only SOUND_COMPLETED.
        bob.get(WaveSessionController.class).attach(new WtcWeakReferenceHandler(bobSounds, "bobSounds"));
        bob.get(MessageRouter.class).register(AlarmUnsolicited.class).subscribe(bobAlarms::add);
        bob.get(MessageRouter.class).register(ChannelActivityUnsolicited.class)
                .subscribe(activity -> bobActivity.addAll(activity.endpoints()));
        // Bob signs in by hand with the same server URL, and setup waits until three of his
        // channels are activated.
        bob.get(WaveSessionController.class).requestSignin("bob", "bob-secret", "1", url);
        assertTrue(PluginHost.await(() -> bob.channelManager().getActivatedChannels().size() == 3));

        // The wait below also requires Alpha's properties to allow transmitting, which the alarm
        // and talk steps rely on.
        host.load();
        alice = PluginContext.component;
        assertTrue(PluginHost.await(() -> alice.channelManager().getActivatedChannelsSorted().size() == 3
                && alice.channelManager().getChannel(ALPHA).getProperties().canTransmit()));
    }

    @After
    public void stop() throws Exception {
        // Stops alice's Bluetooth work, including a device connection from the alarm test, while
        // her component still exists.
        alice.get(WAVEBluetoothManager.class).stopAllWaveBluetoothRelatedFunction();
        host.close();
        // The host does not manage bob's component, so his sign-out is requested here, before the
        // server closes.
        bob.get(WaveSessionController.class).requestSignout();
        server.close();
    }

    @Test
    public void anEmergencyLineAlarmsAlphaItsPttCarriesTheFlagAndClearingEndsIt() throws Exception {
        EmergencyManager emergencyManager = alice.get(EmergencyManager.class);
        assertTrue(PluginHost.await(() -> ALPHA.equals(emergencyManager.getDefaultEmergencyChannel()))); // set when the channels are ready
        // The returned stream feeds bytes into the socket that alice's client reads from the
        // device.
        OutputStream device = connectBluetoothDevice("Blucomm PTT");

        // Writes the device's emergency line; bob should then hear the emergency-initiated tone
        // and record an emergency on 101 from alice.
        device.write("+PTTE=P\r\n".getBytes(StandardCharsets.US_ASCII));
        // Once the tone is recorded, the emergency entry is checked directly, without a further
        // wait.
        assertTrue(PluginHost.await(() -> bobSees.contains("tone " + R.raw.emergency_initiated)));
        assertTrue(bobSees.contains("emergency 101 alice"));
        assertTrue(emergencyManager.isInLocalEmergency(ALPHA));
        // the server's secondary acknowledgement stopped the retries: no second alarm after the 15 s retry time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        settle();
        // Exactly one alarm is expected; a second one would have come from a retry.
        assertEquals(1, bobAlarms.size());

        bobActivity.clear();
        // talkOnAlpha returns only after bob has seen alice speaking, so bobActivity now holds her
        // entries from this transmission.
        talkOnAlpha();
        // While alice is in an emergency, her transmission must carry the emergency-transmit flag
        // in bob's view.
        assertTrue(bobActivity.stream().anyMatch(e -> "alice".equals(e.endpointInfo().endpointId().value())
                && e.endpointInfo().endpointFlags().isEmergencyTx()));

        // After the clear, another talk on Alpha comes before the wait for bob's "ended 101 alice"
        // entry.
        emergencyManager.clearLocalEmergency();
        bobActivity.clear();
        talkOnAlpha();
        assertTrue(PluginHost.await(() -> bobSees.contains("ended 101 alice")));
        assertFalse(emergencyManager.isInLocalEmergency());

        // no active channel, so no default emergency channel: a press sends nothing
        alice.channelManager().activateChannels(new ArrayList<>());
        // Waits until every available channel is deactivated; after that the default emergency
        // channel must be INVALID_CHANNEL_ID.
        assertTrue(PluginHost.await(() -> alice.channelManager().getAvailableChannels().stream()
                .allMatch(Channel::isDeactivated)));
        assertEquals(ChannelManager.INVALID_CHANNEL_ID, emergencyManager.getDefaultEmergencyChannel());
        // Writes the same emergency line again; with no emergency channel it must neither start a
        // local emergency nor add an alarm, so the count stays at one.
        device.write("+PTTE=P\r\n".getBytes(StandardCharsets.US_ASCII));
        // Gives anything that was wrongly sent a second to arrive before the negative checks.
        settle();
        assertFalse(emergencyManager.isInLocalEmergency());
        assertEquals(1, bobAlarms.size());
    }

    @Test
    public void fixesBecomeAlicesLocationForBobUntilTheServerTurnsSharingOff() throws Exception {
        WSDKDataController bobData = bob.get(WSDKDataController.class);
        // Waits until alice's session has had its channels and endpoints ready before the fix is
        // simulated.
        assertTrue(PluginHost.await(() -> alice.get(WaveSessionController.class).wereChannelsAndEndpointsEverReady()));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.3293);
        fix.setLongitude(18.0686);
        fix.setTime(System.currentTimeMillis());
        // The fix goes through Robolectric's LocationManager shadow for the host activity and must
        // reach bob's data controller as alice's endpoint location.
        shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(PluginHost.await(() -> bobData.getEndpointByIdentifier("alice") != null
                && bobData.getEndpointByIdentifier("alice").getLocation() != null));
        // Compared within 1e-4 degrees, since the coordinates pass through alice's client, the
        // server and bob's client.
        assertEquals(59.3293, bobData.getEndpointByIdentifier("alice").getLocation().latitude(), 1e-4);
        assertEquals(18.0686, bobData.getEndpointByIdentifier("alice").getLocation().longitude(), 1e-4);

        // Switching the key off on the server must turn off alice's local sharing preference and
        // clear her location in bob's data, while bob still knows her as an endpoint.
        server.setConfiguration("custom.location_sharing.enabled", "N");
        assertTrue(PluginHost.await(() -> !alice.get(WSDKPreferences.class).getLocationSharingEnabled()
                && bobData.getEndpointByIdentifier("alice") != null
                && bobData.getEndpointByIdentifier("alice").getLocation() == null));
        assertNull(bobData.getEndpointByIdentifier("alice").getLocation());
    }

    /** Alice presses and releases push-to-talk on Alpha, once bob has seen her talk. */
    private void talkOnAlpha() throws InterruptedException {
        PTTManager pttManager = alice.get(PTTManager.class);
        // Alpha is made the opened channel first, so the UI press transmits on it.
        alice.channelManager().setOpenedChannel(alice.channelManager().getChannel(ALPHA));
        pttManager.onButtonPress(PTTManager.InputSource.UI);
        // Waits both for alice's TRANSMITTING state and for a speaking flag for alice in bob's
        // activity, so callers can inspect bobActivity as soon as this returns.
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.TRANSMITTING
                && bobActivity.stream().anyMatch(e -> "alice".equals(e.endpointInfo().endpointId().value())
                        && e.endpointInfo().endpointFlags().isSpeaking())));
        pttManager.onButtonRelease(PTTManager.InputSource.UI);
    }

    /** Lets the network and the main looper run for a second, for what should not come. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 20 ms real sleep plus 20 ms of main-looper time give about one second to
        // the network threads and about one second of posted main-thread work.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Connects a classic Bluetooth PTT device to alice's client; returns what the device sends. */
    private OutputStream connectBluetoothDevice(String name) throws Exception {
        WAVEBluetoothManager bluetoothManager = alice.get(WAVEBluetoothManager.class);
        // A fixed address on Robolectric's default adapter; the shadowed device then takes the
        // name the test passes.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // The manager connects through its WAVE wrapper for the platform device.
        bluetoothManager.connectDevice(bluetoothManager.getWAVEDevice(device));
        // The connection is made on another thread, so the test polls until the manager's
        // connectedThread field, read through PluginHost.field by name, is set.
        assertTrue(PluginHost.await(() -> PluginHost.field(bluetoothManager, "connectedThread") != null));
        // The shadow socket's input stream feeder supplies the bytes alice's client reads from
        // that socket, so writes to it act as data from the device.
        return shadowOf((BluetoothSocket) PluginHost.field(
                PluginHost.field(bluetoothManager, "connectedThread"), "socket"))
                .getInputStreamFeeder();
    }
}
