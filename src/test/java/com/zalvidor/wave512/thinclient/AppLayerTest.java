package com.zalvidor.wave512.thinclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.Channel;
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
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.ptt.Microphone;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.Interceptor;
import com.zalvidor.wave512.thinclient.sdk.network.MessageMetadataInterceptor;
import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoSImpl;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.stack.WtcStack;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;
import com.zalvidor.wave512.thinclient.util.HandlerExecutorService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app layer over a router the test feeds: the graph is built as the plug-in builds it, over a connection whose
 * sent messages the test reads and whose listener (the one WtcStack installs) the test calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLayerTest {

    private final List<ControlMessage> sent = new ArrayList<>();
    private ConnectionManager.MessageListener connectionListener;
    private ProtocolAdapter adapter;
    private WSDKPreferences preferences;
    private ChannelManager channelManager;
    private WSDKDataController dataController;
    private WaveSessionController sessionController;
    private final List<Object> sessionMessages = new ArrayList<>();
    private final WtcWeakReferenceHandler.WeakReferenceHandlerTarget sessionTarget = msg -> {
        if (msg.what == WaveSessionController.Messages.TEXT_MESSAGE_RECEIVED) {
            sessionMessages.add(msg.obj);
        }
    };

    @Before
    public void buildGraph() throws Exception {
        Log.setLogger((level, tag, message, throwable) -> { });
        Context context = RuntimeEnvironment.getApplication();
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
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE), codec, preferences, sessionManager,
                context, Looper.getMainLooper());
        WavePlatformManager platformManager = new WavePlatformManager(context, context, preferences, codec,
                waveAudioManager);
        MediaProcessorImpl mediaProcessor = new MediaProcessorImpl(codec, waveAudioManager.getAudioPlayer(), router);
        PTTManager pttManager = new PTTManager(new Microphone(context), mediaProcessor, sessionManager);
        WSDKLocationManager locationManager = new WSDKLocationManager(context, preferences, router, sessionManager);
        WaveDataConnectionManager dataConnectionManager = new WaveDataConnectionManager(context, preferences);
        WSDKEndpointFilterManager filterManager = new WSDKEndpointFilterManager(sessionManager, router);
        WSDKServerConfigurationInfoManager configurationInfoManager = new WSDKServerConfigurationInfoManager(
                preferences, analyticsManager, locationManager);
        dataController = new WSDKDataController(filterManager, analyticsManager, dataConnectionManager, router,
                locationManager, sessionManager, platformManager);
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
        sessionController = new WaveSessionController(context, preferences, dataController, platformManager,
                locationManager, analyticsManager, filterManager,
                new WaveBroadcastReceiverManager(context, platformManager),
                new WAVEBluetoothManager(pttManager, new EmergencyButtonPressManager(), analyticsManager, preferences,
                        platformManager, context, waveAudioManager),
                dataConnectionManager, configurationInfoManager, clientListener, client, stack, sessionManager,
                connectionManager, pttManager, emergencyManager);
        channelManager = new ChannelManager(Executors.newSingleThreadScheduledExecutor(), preferences,
                mediaProcessor, router, sessionController, client, dataConnectionManager, sessionManager, pttManager,
                analyticsManager, emergencyManager);
        client.setChannelManager(channelManager);
        dataController.setChannelManager(channelManager);
        sessionController.attach(new WtcWeakReferenceHandler(sessionTarget, "AppLayerTest"));
    }

    @Test
    public void channelsActivateFromTheStoredTalkGroupsOfTheProfileAndStoredMutesReturn() throws Exception {
        List<ChannelInfo> channels = new ArrayList<>();
        Set<ChannelId> firstSixteenByName = new HashSet<>();
        for (int id = 1; id <= 20; id++) {
            channels.add(ChannelInfo.create(ChannelId.create(id), String.format("TG %02d", 21 - id)));
            if (id >= 5) {
                firstSixteenByName.add(ChannelId.create(id));
            }
        }
        // Nothing stored for either profile: the first 16 by name are activated, nothing is muted
        assertEquals(Collections.emptyList(), signIn("p1", channels));
        assertEquals(firstSixteenByName, new HashSet<>(activated()));
        assertEquals(Collections.emptyList(), signIn("p2", channels));
        assertEquals(firstSixteenByName, new HashSet<>(activated()));

        // On "p2" the user keeps two talk groups and mutes one
        channelManager.activateChannels(new ArrayList<>(Arrays.asList(
                channelManager.getChannel(ChannelId.create(2)), channelManager.getChannel(ChannelId.create(7)))));
        answerActivation();
        channelManager.toggleChannelMute(ChannelId.create(7));
        answerMute();
        assertEquals(Arrays.asList(ChannelId.create(2), ChannelId.create(7)), activated());

        // Each profile gets its own talk groups back, and "p2" its muted one
        assertEquals(Collections.emptyList(), signIn("p1", channels));
        assertEquals(firstSixteenByName, new HashSet<>(activated()));
        assertEquals(Collections.singletonList(ChannelId.create(7)), signIn("p2", channels));
        assertEquals(Arrays.asList(ChannelId.create(2), ChannelId.create(7)), activated());
        assertTrue(channelManager.isChannelMuted(ChannelId.create(7)));
        assertFalse(channelManager.isChannelMuted(ChannelId.create(2)));
    }

    @Test
    public void channelActivityGivesTheGroupItsMembersAndSpeakers() throws Exception {
        signIn("p1", Collections.singletonList(ChannelInfo.create(ChannelId.create(3), "Ops")));
        deliver(ChannelActivityUnsolicited.builder().channelId(ChannelId.create(3)).totalEndpoints((short) 2)
                .endpoints(Arrays.asList(endpoint("e1", "Ann", false), endpoint("e2", "Bob", true))).build());

        WSDKGroupModel group = dataController.getGroupByIdentifier(ChannelId.create(3));
        assertEquals("Ops", group.getName());
        assertEquals(2, group.getMemberCount());
        assertEquals(new HashSet<>(Arrays.asList("e1", "e2")), group.getEndpoints().keySet());
        assertTrue(dataController.isEndpointSpeakingOnGroup("e2", ChannelId.create(3)));
        assertFalse(dataController.isEndpointSpeakingOnGroup("e1", ChannelId.create(3)));
        assertEquals("Bob", dataController.getSpeakingEndpointsDisplayNamesForGroup(ChannelId.create(3)));

        // Bob stops talking
        deliver(ChannelActivityUnsolicited.builder().channelId(ChannelId.create(3)).totalEndpoints((short) 2)
                .endpoints(Collections.singletonList(endpoint("e2", "Bob", false))).build());
        assertFalse(dataController.isEndpointSpeakingOnGroup("e2", ChannelId.create(3)));
        assertEquals("", dataController.getSpeakingEndpointsDisplayNamesForGroup(ChannelId.create(3)));
    }

    @Test
    public void aGroupTextArrivesAsAWtcClientTextMessage() throws Exception {
        signIn("p1", Collections.singletonList(ChannelInfo.create(ChannelId.create(4), "Logistics")));
        deliver(TxtmsgUnsolicited.builder().sourceEndpoint(EndpointId.create("e9")).sourceUserName("carol")
                .destinationChannel(ChannelId.create(4)).destinationEndpointId(EndpointId.create("0"))
                .message("on my way").serverTime(1_700_000_000)
                .sourceEndpointProperties(EndpointProperties.builder().displayName("Carol C").build()).build());

        assertEquals(1, sessionMessages.size());
        WtcClientTextMessage text = (WtcClientTextMessage) sessionMessages.get(0);
        assertEquals("e9", text.getEndpointId());
        assertEquals("Carol C", text.getDisplayName());
        assertEquals(ChannelId.create(4), text.getChannelID());
        assertEquals("Logistics", text.getChannelName());
        assertEquals("on my way", text.getText());
        assertFalse(text.isSelf());
    }

    /**
     * The server's SetCredentialsResponse for the profile, then its OK to every channel the client activates and
     * mutes; returns the channels the client muted.
     */
    private List<ChannelId> signIn(String profileId, List<ChannelInfo> channels) throws Exception {
        deliver(SetCredentialsResponse.create((byte) 0,
                Collections.singletonList(ProfileInfo.create(profileId, profileId)), channels,
                Collections.emptyList(), Collections.emptyList(), Collections.emptyMap()));
        answerActivation();
        return answerMute();
    }

    private void answerActivation() throws Exception {
        answer(SetActiveChannelsResponse.create(allOk(lastSent(SetActiveChannelsRequest.class).channels())));
    }

    private List<ChannelId> answerMute() throws Exception {
        List<ChannelId> muted = lastSent(MuteChannelRequest.class).channels();
        answer(MuteChannelResponse.create(allOk(muted)));
        return muted;
    }

    private static Map<ChannelId, ErrorCode> allOk(List<ChannelId> channelIds) {
        Map<ChannelId, ErrorCode> codes = new HashMap<>();
        for (ChannelId channelId : channelIds) {
            codes.put(channelId, ErrorCode.OK);
        }
        return codes;
    }

    private List<ChannelId> activated() {
        List<ChannelId> ids = new ArrayList<>();
        for (Channel channel : channelManager.getActivatedChannels()) {
            ids.add(channel.channelId());
        }
        Collections.sort(ids, (a, b) -> Integer.compare(a.value(), b.value()));
        return ids;
    }

    private static EndpointPropInfo endpoint(String id, String name, boolean speaking) {
        return EndpointPropInfo.builder()
                .endpointInfo(EndpointInfo.builder().endpointId(EndpointId.create(id)).endpointName(name)
                        .endpointFlags(EndpointFlags.builder().visible(true).speaking(speaking).build()).build())
                .properties(EndpointProperties.builder().displayName(name).userName(name.toLowerCase()).build())
                .build();
    }

    private ControlMessage lastMessage;

    /** The last message of that type the client sent. */
    private <T> T lastSent(Class<T> type) throws Exception {
        for (int i = sent.size() - 1; i >= 0; i--) {
            Object typed;
            try {
                typed = adapter.fromMessage(wire(sent.get(i)));
            } catch (IllegalArgumentException e) {
                continue; // a legacy message the typed adapters don't read
            }
            if (type.isInstance(typed)) {
                lastMessage = sent.get(i);
                return type.cast(typed);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent");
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

    /** The message as read off the wire. */
    private static ControlMessage wire(ControlMessage message) throws Exception {
        Buffer buffer = new Buffer();
        message.writeTo(buffer);
        return (ControlMessage) Message.from(buffer);
    }

    /** Numbers and keeps what is sent; hands received messages to the listener WtcStack installs. */
    private class TestConnectionManager implements ConnectionManager {
        private final MessageMetadataInterceptor metadata = new MessageMetadataInterceptor();

        @Override public boolean sendMessage(Message message) {
            metadata.interceptOutgoingMessage(message);
            if (message instanceof ControlMessage) {
                sent.add((ControlMessage) message);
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
