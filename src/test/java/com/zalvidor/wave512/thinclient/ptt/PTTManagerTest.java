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
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galdetix.android.wave.PluginHost;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothHelper;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.MediaMessageTracker;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.MediaProcessorImpl;
import com.zalvidor.wave512.thinclient.media.OpusMediaCodec;
import com.zalvidor.wave512.thinclient.media.TTS;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.Interceptor;
import com.zalvidor.wave512.thinclient.sdk.network.MessageMetadataInterceptor;
import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoSImpl;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;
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
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.HardPTTButton.PTTButtonReceiverFactory;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;
import com.zalvidor.wave512.thinclient.stack.WtcStack;
import com.zalvidor.wave512.thinclient.util.HandlerExecutorService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import okio.Buffer;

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

    private final List<ControlMessage> sent = new CopyOnWriteArrayList<>();
    private final List<MediaMessage> media = new CopyOnWriteArrayList<>();
    private ConnectionManager.MessageListener connectionListener;
    private ProtocolAdapter adapter;
    private ControlMessage lastMessage;
    private Application context;
    private WSDKPreferences preferences;
    private PTTManager pttManager;
    private WAVEBluetoothManager bluetoothManager;
    private EmergencyButtonPressManager emergencyButtonPressManager;

    @Before
    public void buildGraphAndSignIn() throws Exception {
        Log.setLogger((level, tag, message, throwable) -> { });
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone: a 440 Hz tone, in real time
        ShadowAudioRecord.setSource(PluginHost.MICROPHONE);
        // the tones: 100 ms each
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));

        ConnectionManager connectionManager = new TestConnectionManager();
        MessageRouterImpl router = new MessageRouterImpl(connectionManager);
        Field routerAdapter = MessageRouterImpl.class.getDeclaredField("protocolAdapter");
        routerAdapter.setAccessible(true);
        adapter = (ProtocolAdapter) routerAdapter.get(router);

        preferences = new WSDKPreferences(context);
        SessionManager sessionManager = new SessionManager(connectionManager, router, "device", "test");
        AnalyticsManager analyticsManager = new AnalyticsManager(preferences, sessionManager,
                new ConnectionQoSImpl(new NetworkLatencyInjectorInterceptor()), SystemClock::elapsedRealtime);
        OpusMediaCodec codec = new OpusMediaCodec();
        WAVEAudioManager waveAudioManager = new WAVEAudioManager(
                (AudioManager) context.getSystemService(Application.AUDIO_SERVICE), codec, preferences, sessionManager,
                context, Looper.getMainLooper());
        WavePlatformManager platformManager = new WavePlatformManager(context, context, preferences, codec,
                waveAudioManager);
        MediaProcessorImpl mediaProcessor = new MediaProcessorImpl(codec, waveAudioManager.getAudioPlayer(), router);
        pttManager = new PTTManager(new Microphone(context), mediaProcessor, sessionManager);
        emergencyButtonPressManager = new EmergencyButtonPressManager();
        WSDKLocationManager locationManager = new WSDKLocationManager(context, preferences, router, sessionManager);
        WaveDataConnectionManager dataConnectionManager = new WaveDataConnectionManager(context, preferences);
        WSDKEndpointFilterManager filterManager = new WSDKEndpointFilterManager(sessionManager, router);
        WSDKServerConfigurationInfoManager configurationInfoManager = new WSDKServerConfigurationInfoManager(
                preferences, analyticsManager, locationManager);
        WSDKDataController dataController = new WSDKDataController(filterManager, analyticsManager,
                dataConnectionManager, router, locationManager, sessionManager, platformManager);
        WaveSessionManagerClientListener clientListener = new WaveSessionManagerClientListener();
        MediaMessageTracker mediaMessageTracker = new MediaMessageTracker();
        WtcClient client = new WtcClient(clientListener, dataController, preferences, sessionManager, router,
                mediaMessageTracker, dataConnectionManager, pttManager);
        WtcStack stack = new WtcStack(client, connectionManager, sessionManager, router, mediaMessageTracker);
        client.setStack(stack);
        filterManager.setClient(client);
        dataController.setClient(client);
        EmergencyManager emergencyManager = new EmergencyManager(dataController, client, preferences,
                new HandlerExecutorService(new Handler(Looper.getMainLooper())), configurationInfoManager,
                analyticsManager, sessionManager);
        bluetoothManager = new WAVEBluetoothManager(pttManager, emergencyButtonPressManager, analyticsManager,
                preferences, platformManager, context, waveAudioManager);
        WaveSessionController sessionController = new WaveSessionController(context, preferences, dataController,
                platformManager, locationManager, analyticsManager, filterManager,
                new WaveBroadcastReceiverManager(context, platformManager), bluetoothManager, dataConnectionManager,
                configurationInfoManager, clientListener, client, stack, sessionManager, connectionManager,
                pttManager, emergencyManager);
        ChannelManager channelManager = new ChannelManager(Executors.newSingleThreadScheduledExecutor(),
                preferences, mediaProcessor, router, sessionController, client, dataConnectionManager, sessionManager,
                pttManager, analyticsManager, emergencyManager);
        client.setChannelManager(channelManager);
        dataController.setChannelManager(channelManager);
        AudioNotificationManager audioNotificationManager = new AudioNotificationManager(emergencyManager,
                sessionController, pttManager, platformManager, preferences, new TTS(context));
        audioNotificationManager.setChannelManager(channelManager);
        audioNotificationManager.setMessageRouter(router);
        pttManager.addPttStateListener(mediaProcessor);

        // signed in on a profile with the one talk group "Ops", which the user selected
        deliver(SetCredentialsResponse.create((byte) 0, Collections.singletonList(ProfileInfo.create("p1", "p1")),
                Collections.singletonList(ChannelInfo.create(OPS, "Ops")), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyMap()));
        lastSent(SetActiveChannelsRequest.class);
        answer(SetActiveChannelsResponse.create(Collections.singletonMap(OPS, ErrorCode.OK)));
        answer(MuteChannelResponse.create(Collections.emptyMap()), MuteChannelRequest.class);
        deliver(GetChannelPropertiesUnsolicited.create(OPS,
                ChannelProperties.builder().channelId(OPS).name("Ops").canTransmit(true).build()));
        channelManager.setSelectedChannel(channelManager.getChannel(OPS));
    }

    @After
    public void releaseDevices() {
        pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void pressIsGrantedThenTransmitsTheMicrophoneAfterTheGrantToneAndReleaseEndsIt() throws Exception {
        pttManager.onButtonPress(PTTManager.InputSource.UI);
        assertEquals(Collections.singletonList(OPS), lastSent(PTTRequest.class).channels());
        assertEquals(PTTManager.PTTState.PRESSED, pttManager.getPttState());

        answer(PTTResponse.create(Collections.singletonMap(OPS, ErrorCode.OK)));
        assertEquals(PTTManager.PTTState.FLOOR_GRANTED, pttManager.getPttState());
        Thread.sleep(100); // the microphone runs, but nothing goes out before the grant tone has played
        assertTrue(media.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PTTManager.PTTState.TRANSMITTING, pttManager.getPttState());
        waitFor(() -> media.size() >= 3);
        short[] played = new short[FRAME];
        assertEquals(FRAME, new OpusMediaCodec().decode(media.get(2).getPayload(), played));

        pttManager.onButtonRelease(PTTManager.InputSource.UI);
        assertEquals(PTTManager.PTTState.NOT_PRESSED, pttManager.getPttState());
        assertEquals(Collections.emptyList(), lastSent(PTTRequest.class).channels());
    }

    @Test
    public void aHardButtonBroadcastOfTheDeviceMakerReachesPttManager() throws Exception {
        ShadowBuild.setManufacturer("SONIM");
        ShadowBuild.setModel("XP8800");
        PTTButtonReceiverFactory.registerHardPTTReceiver(null, context, pttManager, emergencyButtonPressManager);

        context.sendBroadcast(new Intent("com.sonim.intent.action.PTT_KEY_DOWN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PTTManager.PTTState.PRESSED, pttManager.getPttState());
        assertEquals(Collections.singletonList(OPS), lastSent(PTTRequest.class).channels());

        context.sendBroadcast(new Intent("com.sonim.intent.action.PTT_KEY_UP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PTTManager.PTTState.NOT_PRESSED, pttManager.getPttState());
        assertEquals(Collections.emptyList(), lastSent(PTTRequest.class).channels());
        PTTButtonReceiverFactory.unregisterHardPTTReceiver(context);
    }

    @Test
    public void aClassicBluetoothPttDevicesPressAndReleaseLinesReachPttManager() throws Exception {
        new WAVEBluetoothHelper(preferences); // what the device sends for press and release, by name
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Blucomm PTT");
        bluetoothManager.connectDevice(bluetoothManager.getWAVEDevice(device));
        waitFor(() -> PluginHost.field(bluetoothManager, "connectedThread") != null);
        OutputStream deviceSends = shadowOf((BluetoothSocket) PluginHost.field(
                PluginHost.field(bluetoothManager, "connectedThread"), "socket")).getInputStreamFeeder();

        deviceSends.write("+PTT=P\r\n".getBytes(StandardCharsets.US_ASCII));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return pttManager.getPttState() == PTTManager.PTTState.PRESSED;
        });
        assertEquals(Collections.singletonList(OPS), lastSent(PTTRequest.class).channels());

        deviceSends.write("+PTT=R\r\n".getBytes(StandardCharsets.US_ASCII));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED;
        });
        assertEquals(Collections.emptyList(), lastSent(PTTRequest.class).channels());
        bluetoothManager.stopAllWaveBluetoothRelatedFunction();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }


    /** The last message of that type the client sent. */
    private <T> T lastSent(Class<T> type) throws Exception {
        for (int i = sent.size() - 1; i >= 0; i--) {
            Object typed;
            try {
                typed = adapter.fromMessage(wire(sent.get(i)));
            } catch (IllegalArgumentException e) {
                continue; // a legacy message
            }
            if (type.isInstance(typed)) {
                lastMessage = sent.get(i);
                return type.cast(typed);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    private void answer(Object response, Class<?> request) throws Exception {
        lastSent(request);
        answer(response);
    }

    /** Answers the last message {@link #lastSent} found. */
    private void answer(Object response) throws Exception {
        ControlMessage message = (ControlMessage) adapter.toMessage(response);
        message.setTransactionId(lastMessage.getTransactionId());
        receive(message);
    }

    private void deliver(Object unsolicited) throws Exception {
        receive((ControlMessage) adapter.toMessage(unsolicited));
    }

    private void receive(ControlMessage message) throws Exception {
        connectionListener.onMessageReceived(wire(message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ControlMessage wire(ControlMessage message) throws Exception {
        Buffer buffer = new Buffer();
        message.writeTo(buffer);
        return (ControlMessage) Message.from(buffer);
    }

    /** Numbers and keeps what is sent; hands received messages to the listener WtcStack installs. */
    private class TestConnectionManager implements ConnectionManager {
        private final MessageMetadataInterceptor metadata = new MessageMetadataInterceptor();

        @Override public synchronized boolean sendMessage(Message message) {
            metadata.interceptOutgoingMessage(message);
            if (message instanceof ControlMessage) {
                sent.add((ControlMessage) message);
            } else if (message instanceof MediaMessage) {
                media.add((MediaMessage) message);
            }
            return true;
        }

        @Override public void setMessageListener(MessageListener messageListener) {
            connectionListener = messageListener;
        }

        @Override public void addInterceptor(Interceptor interceptor) { }
        @Override public void connect(String serverAddress) { }
        @Override public void disconnect() { }
        @Override public State getConnectionState() { return State.CONNECTED; }
        @Override public void addConnectionStateListener(ConnectionStateChangeListener listener) { }
        @Override public void removeConnectionStateListener(ConnectionStateChangeListener listener) { }
        @Override public void notifyNetworkAvailable(boolean networkAvailable) { }
        @Override public void reconnect() { }
        @Override public void connectionStale() { }
    }
}
