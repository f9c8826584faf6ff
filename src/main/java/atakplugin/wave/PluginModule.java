/*
 * Builds the whole object graph by hand, in dependency order: preferences, the TLS and network
 * layer with its interceptors, the router and session manager, analytics, audio and push-to-talk,
 * the data controller and client, then the session controller, channel manager and notifications.
 * Pairs that need each other are built one at a time and linked afterwards through setters, such
 * as client and stack or data controller and channel manager. Listener registrations that nothing
 * else makes are added at the end, and provideGraph returns the flat list from which
 * PluginComponent serves objects by type. Each call builds new objects and makes new
 * registrations.
 */
package atakplugin.wave;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothHelper;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.EndpointManager;
import com.zalvidor.wave512.thinclient.client.MediaMessageTracker;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.MediaProcessor;
import com.zalvidor.wave512.thinclient.media.MediaProcessorImpl;
import com.zalvidor.wave512.thinclient.media.OpusMediaCodec;
import com.zalvidor.wave512.thinclient.media.TTS;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.media.WtcMediaCodec;
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager;
import com.zalvidor.wave512.thinclient.ptt.Microphone;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl;
import com.zalvidor.wave512.thinclient.sdk.network.Connector;
import com.zalvidor.wave512.thinclient.sdk.network.LatencyTrackingInterceptor;
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor;
import com.zalvidor.wave512.thinclient.sdk.network.PingService;
import com.zalvidor.wave512.thinclient.sdk.network.StaleConnectionDetector;
import com.zalvidor.wave512.thinclient.sdk.network.ssl.WaveSSLSocketFactory;
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoSImpl;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.HardPTTButton.PTTButtonReceiverFactory;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;
import com.zalvidor.wave512.thinclient.stack.WtcStack;
import com.zalvidor.wave512.thinclient.threading.ThreadPoolManager;
import com.zalvidor.wave512.thinclient.util.HandlerExecutorService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

/**
 * Builds the plug-in's object graph: the SDK's connection and session, the app layer over them, and the
 * registrations between them, in an order without cycles. Run it on the main thread: many of these make a Handler.
 */
public class PluginModule {

    /** The host (map) activity's Context; the plug-in's own is {@link PluginContext#context}. */
    private final Context context;

    public PluginModule(Context context) {
        this.context = context;
    }

    /** The TLS socket factory the SDK connects with: WaveSSLSocketFactory over the platform's. */
    protected WaveSSLSocketFactory provideSocketFactory() {
        // Wraps the platform's default factory; the client below takes its trust manager from this
        // object.
        return new WaveSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    /** Every object of the graph, each one once. */
    List<Object> provideGraph() {
        // One preferences object, passed to most of the objects below.
        final WSDKPreferences preferences = new WSDKPreferences(context);

        // Network, router and session
        final WaveSSLSocketFactory socketFactory = provideSocketFactory();
        // The HTTP client uses the same socket factory and trust manager as the socket
        // connections, so both paths share TLS settings.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(socketFactory, socketFactory.getTrustManager()).build();
        // The connector factory gets the one client through a supplier; the connection manager
        // runs on its own single-thread executor.
        final ConnectionManager connectionManager = new ConnectionManagerImpl(new MessageProcessor.Factory(),
                new Connector.Factory(socketFactory, () -> okHttpClient), Executors.newSingleThreadExecutor());
        // Before the ping service, which keeps ping responses from the interceptors after it
        final NetworkLatencyInjectorInterceptor latencyInjector = new NetworkLatencyInjectorInterceptor();
        // The stale-connection detector uses the connection timeout constant and its own scheduled
        // thread.
        final StaleConnectionDetector staleConnectionDetector = new StaleConnectionDetector(connectionManager,
                ConnectionManager.CONNECTION_TIMEOUT, Executors.newSingleThreadScheduledExecutor());
        // Each of the two is registered both as an interceptor and as a connection-state listener,
        // the latency injector first.
        for (LatencyTrackingInterceptor interceptor : Arrays.asList(latencyInjector, staleConnectionDetector)) {
            connectionManager.addInterceptor(interceptor);
            connectionManager.addConnectionStateListener(interceptor);
        }
        final PingService pingService = new PingService(connectionManager);
        // Added after the two latency interceptors; the ping service is only an interceptor and is
        // not a state listener.
        connectionManager.addInterceptor(pingService);
        // The router sends and receives through the connection manager.
        final MessageRouter router = new MessageRouterImpl(connectionManager);
        // The session identifies the device by ANDROID_ID and the OS as "Android " plus the
        // release, for example "Android 13".
        final SessionManager sessionManager = new SessionManager(connectionManager, router,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                "Android " + Build.VERSION.RELEASE);
        // Connection quality is measured from the latency injector; elapsedRealtime is a monotonic
        // clock, so changes to the wall clock do not skew durations.
        final AnalyticsManager analyticsManager = new AnalyticsManager(preferences, sessionManager,
                new ConnectionQoSImpl(latencyInjector), SystemClock::elapsedRealtime);

        // Audio and push-to-talk
        final WtcMediaCodec codec = new OpusMediaCodec();
        // The audio manager runs on its own named background looper, off the main thread.
        final WAVEAudioManager waveAudioManager = new WAVEAudioManager(
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE), codec, preferences, sessionManager,
                context, ThreadPoolManager.createNewBackgroundHandler("WAVEAudioManager").getLooper());
        // Gets both the host's Context and the plug-in's own one.
        final WavePlatformManager platformManager = new WavePlatformManager(context, PluginContext.context,
                preferences, codec, waveAudioManager);
        // Media goes through the codec, is played by the audio manager's player and is sent
        // through the router.
        final MediaProcessor mediaProcessor = new MediaProcessorImpl(codec, waveAudioManager.getAudioPlayer(), router);
        final PTTManager pttManager = new PTTManager(new Microphone(context), mediaProcessor, sessionManager);
        final EndpointManager endpointManager = new EndpointManager();
        final EmergencyButtonPressManager emergencyButtonPressManager = new EmergencyButtonPressManager();

        // Data and client
        final WSDKLocationManager locationManager = new WSDKLocationManager(context, preferences, router,
                sessionManager);
        final WaveDataConnectionManager dataConnectionManager = new WaveDataConnectionManager(context, preferences);
        final WSDKEndpointFilterManager filterManager = new WSDKEndpointFilterManager(sessionManager, router);
        final WSDKServerConfigurationInfoManager configurationInfoManager = new WSDKServerConfigurationInfoManager(
                preferences, analyticsManager, locationManager);
        // Built before the client exists; the client is set on it below.
        final WSDKDataController dataController = new WSDKDataController(filterManager, analyticsManager,
                dataConnectionManager, router, locationManager, sessionManager, platformManager);
        final WaveSessionManagerClientListener clientListener = new WaveSessionManagerClientListener();
        final MediaMessageTracker mediaMessageTracker = new MediaMessageTracker();
        // The client takes the data controller, session manager, router and PTT manager, but not
        // the stack, which needs the client first.
        final WtcClient client = new WtcClient(clientListener, dataController, preferences, sessionManager, router,
                mediaMessageTracker, dataConnectionManager, pttManager);
        // The stack is what passes the connection's messages to the router
        final WtcStack stack = new WtcStack(client, connectionManager, sessionManager, router, mediaMessageTracker);
        // These setters close the cycles: the stack, filter manager and data controller were built
        // before the client or needed it.
        client.setStack(stack);
        filterManager.setClient(client);
        dataController.setClient(client);
        // Emergency work runs on the main looper through a Handler-backed executor.
        final EmergencyManager emergencyManager = new EmergencyManager(dataController, client, preferences,
                new HandlerExecutorService(new Handler(Looper.getMainLooper())), configurationInfoManager,
                analyticsManager, sessionManager);

        // Session controller and channels
        final WaveBroadcastReceiverManager broadcastReceiverManager = new WaveBroadcastReceiverManager(context,
                platformManager);
        final WAVEBluetoothManager bluetoothManager = new WAVEBluetoothManager(pttManager,
                emergencyButtonPressManager, analyticsManager, preferences, platformManager, context, waveAudioManager);
        final WaveSessionController sessionController = new WaveSessionController(context, preferences,
                dataController, platformManager, locationManager, analyticsManager, filterManager,
                broadcastReceiverManager, bluetoothManager, dataConnectionManager, configurationInfoManager,
                clientListener, client, stack, sessionManager, connectionManager, pttManager, emergencyManager);
        // The channel manager runs on its own scheduled thread and depends on nearly every earlier
        // object, so it is built last.
        final ChannelManager channelManager = new ChannelManager(Executors.newSingleThreadScheduledExecutor(),
                preferences, mediaProcessor, router, sessionController, client, dataConnectionManager, sessionManager,
                pttManager, analyticsManager, emergencyManager);
        // The client and data controller were built before the channel manager, so they get it
        // here.
        client.setChannelManager(channelManager);
        dataController.setChannelManager(channelManager);
        // The platform manager hears when the channels are ready, and the channel manager hears
        // data-connection changes.
        channelManager.addChannelsReadyListener(platformManager);
        dataConnectionManager.addListener(channelManager);
        final AudioNotificationManager audioNotificationManager = new AudioNotificationManager(emergencyManager,
                sessionController, pttManager, platformManager, preferences, new TTS(context));
        // Linked by setters after construction rather than through the constructor.
        audioNotificationManager.setChannelManager(channelManager);
        audioNotificationManager.setMessageRouter(router);

        // What nothing else registers (WaveMapComponent.initServices makes the rest)
        pttManager.addPttStateListener(mediaProcessor);
        // Both the media processor and the data controller follow PTT state.
        pttManager.addPttStateListener(dataController);
        // The endpoint manager is always a PTT target source; PttController adds and removes the
        // channel manager as the other one.
        pttManager.addPttTargetSource(endpointManager);
        sessionManager.addListener(platformManager);
        // Built only to be served from the graph; nothing here uses it.
        final WAVEBluetoothHelper bluetoothHelper = new WAVEBluetoothHelper(preferences);
        // Registers the hardware PTT button receiver on the host's Context, feeding the PTT and
        // emergency-button managers.
        PTTButtonReceiverFactory.registerHardPTTReceiver(null, context, pttManager, emergencyButtonPressManager);
        // A press starts the emergency on the default emergency channel; without one, nothing is sent
        emergencyButtonPressManager.addEmergencyPressListener(() -> {
            if (!ChannelManager.INVALID_CHANNEL_ID.equals(emergencyManager.getDefaultEmergencyChannel())) {
                emergencyManager.startEmergency(emergencyManager.getDefaultEmergencyChannel());
            }
        });

        // The socket factory and OkHttp client are not in the list; they are reached only through
        // the connection manager.
        return Arrays.asList(preferences, connectionManager, latencyInjector, staleConnectionDetector, pingService,
                router, sessionManager, analyticsManager, codec, waveAudioManager, platformManager, mediaProcessor,
                pttManager, endpointManager, emergencyButtonPressManager, locationManager, dataConnectionManager,
                filterManager, configurationInfoManager, dataController, clientListener, mediaMessageTracker, client,
                stack, emergencyManager, broadcastReceiverManager, bluetoothManager, sessionController, channelManager,
                audioNotificationManager, bluetoothHelper);
    }
}
