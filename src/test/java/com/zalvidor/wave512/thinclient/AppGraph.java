/*
 * Builds the app layer's whole object graph over an in-memory Connection, so a test can act as the
 * server. Whatever the client sends passes through Connection.sendMessage and is kept in its sent
 * or media list. lastSent searches those lists from the newest message back and remembers the raw
 * message it matched in lastMessage. answer(Object) then copies that message's transaction id onto
 * the reply, so a call to lastSent must come first. Both answer and deliver go through receive,
 * which hands the bytes to the listener the client installed and then drains the main looper.
 */
package com.zalvidor.wave512.thinclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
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
import com.zalvidor.wave512.thinclient.ptt.Microphone;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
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
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;
import com.zalvidor.wave512.thinclient.stack.WtcStack;
import com.zalvidor.wave512.thinclient.util.HandlerExecutorService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import okio.Buffer;

/**
 * The app layer's graph as the plug-in builds it, over a connection on which the test plays the server: it reads what
 * the client sent and answers it, or delivers messages of its own.
 */
public final class AppGraph {

    /**
     * Field initializers run before the constructor body, so the connection exists when the router
     * on the next line is built over it.
     */
    public final Connection connection = new Connection();
    public final MessageRouterImpl router = new MessageRouterImpl(connection);
    public final WSDKPreferences preferences;
    public final SessionManager sessionManager;
    public final WavePlatformManager platformManager;
    public final MediaProcessorImpl mediaProcessor;
    public final PTTManager pttManager;
    public final EmergencyButtonPressManager emergencyButtonPressManager = new EmergencyButtonPressManager();
    public final WSDKDataController dataController;
    public final EmergencyManager emergencyManager;
    public final WAVEBluetoothManager bluetoothManager;
    public final WaveSessionController sessionController;
    public final ChannelManager channelManager;
    /**
     * The router's own ProtocolAdapter. Taking it from the router means the test encodes replies
     * and decodes sent messages exactly as the router does.
     */
    private final ProtocolAdapter adapter;
    /**
     * lastSent sets this when it finds a match, and answer(Object) reads it. It stays null until a
     * lastSent call succeeds, so answer(Object) needs that call first.
     */
    private ControlMessage lastMessage;

    public AppGraph(Context context) throws Exception {
        // Installs a logger that does nothing, so the graph's logging produces no output during
        // tests.
        Log.setLogger((level, tag, message, throwable) -> { });
        // Reads the router's private field by name. If the field is renamed, getDeclaredField
        // throws NoSuchFieldException and no graph can be built.
        Field routerAdapter = MessageRouterImpl.class.getDeclaredField("protocolAdapter");
        routerAdapter.setAccessible(true);
        adapter = (ProtocolAdapter) routerAdapter.get(router);

        preferences = new WSDKPreferences(context);
        // The session manager works over the same connection and router as the rest of the graph.
        sessionManager = new SessionManager(connection, router, "device", "test");
        AnalyticsManager analyticsManager = new AnalyticsManager(preferences, sessionManager,
                new ConnectionQoSImpl(new NetworkLatencyInjectorInterceptor()), SystemClock::elapsedRealtime);
        // One codec instance is shared by the audio manager, the platform manager and the media
        // processor.
        OpusMediaCodec codec = new OpusMediaCodec();
        // The audio manager is bound to the main looper, which receive drains after every incoming
        // message.
        WAVEAudioManager waveAudioManager = new WAVEAudioManager(
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE), codec, preferences, sessionManager,
                context, Looper.getMainLooper());
        platformManager = new WavePlatformManager(context, context, preferences, codec, waveAudioManager);
        // The media processor takes incoming frames from the router and plays them through the
        // audio manager's player.
        mediaProcessor = new MediaProcessorImpl(codec, waveAudioManager.getAudioPlayer(), router);
        pttManager = new PTTManager(new Microphone(context), mediaProcessor, sessionManager);
        WSDKLocationManager locationManager = new WSDKLocationManager(context, preferences, router, sessionManager);
        WaveDataConnectionManager dataConnectionManager = new WaveDataConnectionManager(context, preferences);
        WSDKEndpointFilterManager filterManager = new WSDKEndpointFilterManager(sessionManager, router);
        WSDKServerConfigurationInfoManager configurationInfoManager = new WSDKServerConfigurationInfoManager(
                preferences, analyticsManager, locationManager);
        dataController = new WSDKDataController(filterManager, analyticsManager, dataConnectionManager, router,
                locationManager, sessionManager, platformManager);
        WaveSessionManagerClientListener clientListener = new WaveSessionManagerClientListener();
        MediaMessageTracker mediaMessageTracker = new MediaMessageTracker();
        // The client needs dataController and pttManager before it can be built. It gets its
        // stack, and later its channel manager, through setters.
        WtcClient client = new WtcClient(clientListener, dataController, preferences, sessionManager, router,
                mediaMessageTracker, dataConnectionManager, pttManager);
        // The stack and the client refer to each other, so the stack is built with the client and
        // then handed back to it with setStack.
        WtcStack stack = new WtcStack(client, connection, sessionManager, router, mediaMessageTracker);
        client.setStack(stack);
        // filterManager and dataController were created before the client existed, so they receive
        // it here. A call on them that reaches the client before this point would find no client.
        filterManager.setClient(client);
        dataController.setClient(client);
        // The emergency manager's executor posts to a handler on the main looper, so its tasks run
        // only when the test drains that looper.
        emergencyManager = new EmergencyManager(dataController, client, preferences,
                new HandlerExecutorService(new Handler(Looper.getMainLooper())), configurationInfoManager,
                analyticsManager, sessionManager);
        bluetoothManager = new WAVEBluetoothManager(pttManager, emergencyButtonPressManager, analyticsManager,
                preferences, platformManager, context, waveAudioManager);
        sessionController = new WaveSessionController(context, preferences, dataController, platformManager,
                locationManager, analyticsManager, filterManager,
                new WaveBroadcastReceiverManager(context, platformManager), bluetoothManager, dataConnectionManager,
                configurationInfoManager, clientListener, client, stack, sessionManager, connection, pttManager,
                emergencyManager);
        // The channel manager schedules its work on its own single-thread executor. That work does
        // not run when receive drains the main looper.
        channelManager = new ChannelManager(Executors.newSingleThreadScheduledExecutor(), preferences,
                mediaProcessor, router, sessionController, client, dataConnectionManager, sessionManager, pttManager,
                analyticsManager, emergencyManager);
        // The channel manager needs the client and dataController, so it is built last and then
        // handed back to both. This closes the cycle.
        client.setChannelManager(channelManager);
        dataController.setChannelManager(channelManager);
    }

    /** The last message of that type the client sent. */
    public <T> T lastSent(Class<T> type) throws Exception {
        // Walks the sent list from its last entry back to index 0, so the first match found is the
        // most recent message of that type.
        for (int i = connection.sent.size() - 1; i >= 0; i--) {
            Object typed;
            try {
                // Runs the message through a write and read round trip before decoding it. The
                // typed object therefore reflects the bytes that would have gone out.
                typed = adapter.fromMessage(wire(connection.sent.get(i)));
            } catch (IllegalArgumentException e) {
                continue; // a legacy message the typed adapters don't read
            }
            // On a match, the raw message is stored as well, so a later answer(Object) can copy
            // its transaction id.
            if (type.isInstance(typed)) {
                lastMessage = connection.sent.get(i);
                return type.cast(typed);
            }
        }
        // If no sent message decodes to the type, this throws AssertionError and fails the test.
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    /** Answers the last message of the request's type the client sent. */
    public void answer(Object response, Class<?> request) throws Exception {
        // Called only to set lastMessage; its return value is dropped. For example, answer(reply,
        // MuteChannelRequest.class) pairs the reply with the newest MuteChannelRequest sent.
        lastSent(request);
        answer(response);
    }

    /** Answers the last message {@link #lastSent} found. */
    public void answer(Object response) throws Exception {
        // The adapter must turn the response object into a ControlMessage, or this cast throws.
        ControlMessage message = (ControlMessage) adapter.toMessage(response);
        // Giving the reply the request's transaction id is what lets the client match the reply to
        // its request.
        message.setTransactionId(lastMessage.getTransactionId());
        receive(message);
    }

    /**
     * Sends a server message that answers no request, so its transaction id is left as the adapter
     * made it.
     */
    public void deliver(Object unsolicited) throws Exception {
        receive((ControlMessage) adapter.toMessage(unsolicited));
    }

    /**
     * The listener is the one passed to setMessageListener. receive needs one to be installed
     * before it is called.
     */
    private void receive(ControlMessage message) throws Exception {
        connection.listener.onMessageReceived(wire(message));
        // Runs everything the handling posted to the main looper, so its effects are visible when
        // receive returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message as read off the wire. */
    private static ControlMessage wire(ControlMessage message) throws Exception {
        // Writes the message into an okio Buffer and parses it back with Message.from. The cast
        // assumes the bytes parse as a control message.
        Buffer buffer = new Buffer();
        message.writeTo(buffer);
        return (ControlMessage) Message.from(buffer);
    }

    /** A connection that numbers and keeps what is sent and hands received messages to its listener. */
    public static final class Connection implements ConnectionManager {
        /**
         * Copy-on-write lists let the test read the sent and media lists while other threads
         * append to them.
         */
        public final List<ControlMessage> sent = new CopyOnWriteArrayList<>();
        public final List<MediaMessage> media = new CopyOnWriteArrayList<>();
        /**
         * Every outgoing message passes through this interceptor before it is kept. What gets
         * recorded therefore carries whatever the interceptor put on it, including anything answer
         * later reads.
         */
        private final MessageMetadataInterceptor metadata = new MessageMetadataInterceptor();
        private MessageListener listener;

        /**
         * Synchronized, so each send is intercepted and recorded in one piece. It always reports
         * success. A message that is neither control nor media is intercepted but not kept.
         */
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
            listener = messageListener;
        }

        @Override public void addInterceptor(Interceptor interceptor) { }
        @Override public void connect(String serverAddress) { }
        @Override public void disconnect() { }
        /**
         * Always reports CONNECTED. Connect, disconnect, reconnect and the listener methods around
         * it do nothing.
         */
        @Override public State getConnectionState() { return State.CONNECTED; }
        @Override public void addConnectionStateListener(ConnectionStateChangeListener listener) { }
        @Override public void removeConnectionStateListener(ConnectionStateChangeListener listener) { }
        @Override public void notifyNetworkAvailable(boolean networkAvailable) { }
        @Override public void reconnect() { }
        @Override public void connectionStale() { }
    }
}
