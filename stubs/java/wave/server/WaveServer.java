// Stand-in for the WAVE server, which can't be had here: a small working replacement that speaks WTCP over TLS
// with the SDK's own framing and codecs, for the users, profiles and channels of wave-server.properties beside it.
package wave.server;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl;
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.SubErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Start: {@code java -cp <classpath> wave.server.WaveServer [port] [folder]}: listens on the loopback address, port
 * 4502 by default, with the certificate for localhost in folder/localhost.p12 (folder defaults to this one).
 * Clients trust it through the JVM's trust-store setting: -Djavax.net.ssl.trustStore=folder/localhost.p12
 * -Djavax.net.ssl.trustStorePassword=wavestub.
 */
public class WaveServer implements Closeable {
    public static final String KEYSTORE_PASSWORD = "wavestub";
    public static final File DEFAULT_FOLDER = new File("stubs/java/wave/server");

    static final class User {
        final String name;
        final String password;
        final String displayName;
        final List<String> profiles;
        /** The phone line of the user's private calls, also its CallAlias; null if it has none. */
        final String alias;
        /** The endpoint properties the user's clients set (LOC, D, ...) over those of the data file. */
        final Map<String, String> properties = new LinkedHashMap<>();

        User(String name, String password, String displayName, List<String> profiles, String alias, String type) {
            this.name = name;
            this.password = password;
            this.displayName = displayName;
            this.profiles = profiles;
            this.alias = alias;
            properties.put("UN", name);
            properties.put("N", displayName);
            if (alias != null) {
                properties.put("CallAlias", alias);
            }
            properties.put("Type", type);
        }
    }

    /** A private call between two signed-in users. */
    static final class Call {
        final int id;
        final ServerSession caller;
        final ServerSession callee;
        boolean connected;
        /** The participant that holds the call's floor, or null. */
        ServerSession talker;

        Call(int id, ServerSession caller, ServerSession callee) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
        }

        ServerSession other(ServerSession participant) {
            return participant == caller ? callee : caller;
        }
    }

    static final class Profile {
        final String id;
        final String name;
        final List<Integer> channels = new ArrayList<>();

        Profile(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Channel {
        final ChannelId id;
        final List<String> members;
        ChannelProperties properties;

        Channel(ChannelId id, List<String> members, ChannelProperties properties) {
            this.id = id;
            this.members = members;
            this.properties = properties;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Profile> profiles = new LinkedHashMap<>();
    final Map<ChannelId, Channel> channels = new LinkedHashMap<>();
    final List<ServerSession> sessions = new CopyOnWriteArrayList<>();
    final Map<Integer, Call> calls = new LinkedHashMap<>();
    /** The configurationInfo of every sign-in (the data file's config.* entries). */
    final Map<String, String> configuration = new LinkedHashMap<>();
    final VersionString version;
    final ProtocolAdapter protocolAdapter = routerProtocolAdapter();
    final TypeAdapterFactory types = field(protocolAdapter, ProtocolAdapter.class, "typeAdapters");
    int lastCallId;
    int lastAlarmId;
    /** Where the floor changes are printed (the console when started from main), or null. */
    PrintStream trace;
    private final SSLServerSocket serverSocket;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4502;
        File folder = args.length > 1 ? new File(args[1]) : DEFAULT_FOLDER;
        Log.setLogger((level, tag, message, throwable) -> {
            if (level >= android.util.Log.WARN) {
                System.err.println(message + (throwable != null ? ": " + throwable : ""));
            }
        });
        WaveServer server = new WaveServer(folder, port);
        server.trace = System.out;
        System.out.println("WAVE server stand-in listening on wtcp://localhost:" + server.getPort());
        server.serve();
    }

    public WaveServer(File folder, int port) throws Exception {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, "wave-server.properties"))) {
            data.load(in);
        }
        version = VersionString.create(data.getProperty("version"));
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("config.")) {
                configuration.put(key.substring("config.".length()), data.getProperty(key));
            }
        }
        for (String name : list(data.getProperty("users"))) {
            String key = "user." + name + ".";
            users.put(name, new User(name, data.getProperty(key + "password"), data.getProperty(key + "name", name),
                    list(data.getProperty(key + "profiles")), data.getProperty(key + "alias"),
                    data.getProperty(key + "type", "1")));
        }
        for (String id : list(data.getProperty("profiles"))) {
            Profile profile = new Profile(id, data.getProperty("profile." + id + ".name", id));
            for (String channel : list(data.getProperty("profile." + id + ".channels"))) {
                int value = Integer.parseInt(channel);
                profile.channels.add(value);
                String key = "channel." + value + ".";
                ChannelId channelId = ChannelId.create(value);
                channels.put(channelId, new Channel(channelId, list(data.getProperty(key + "members")),
                        ChannelProperties.builder()
                                .channelId(channelId)
                                .name(data.getProperty(key + "name", channel))
                                .canTransmit(Boolean.parseBoolean(data.getProperty(key + "transmit", "true")))
                                .canReceive(Boolean.parseBoolean(data.getProperty(key + "receive", "true")))
                                .build()));
            }
            profiles.put(id, profile);
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(folder, "localhost.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    private static List<String> list(String value) {
        return value == null || value.trim().isEmpty() ? new ArrayList<>() : Arrays.asList(value.trim().split("\\s*,\\s*"));
    }

    /** The adapters the SDK's router registers, so that both sides share one codec. */
    private static ProtocolAdapter routerProtocolAdapter() {
        return field(new MessageRouterImpl(new ConnectionManagerImpl(new MessageProcessor.Factory(), null, null)),
                MessageRouterImpl.class, "protocolAdapter");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Serves on a background thread. */
    public WaveServer start() {
        Thread thread = new Thread(this::serve, "WaveServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Accepts clients until closed. */
    public void serve() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sessions.add(new ServerSession(this, socket));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("WaveServer: accept failed: " + e);
                }
            }
        }
    }

    /** The signed-in sessions of a channel's members that have it active. */
    List<ServerSession> listeners(ChannelId channelId) {
        List<ServerSession> result = new ArrayList<>();
        for (ServerSession session : sessions) {
            if (session.isActive(channelId)) {
                result.add(session);
            }
        }
        return result;
    }

    /** The user's signed-in session, or null while the user is offline. */
    ServerSession session(User user) {
        for (ServerSession session : sessions) {
            if (session.user() == user) {
                return session;
            }
        }
        return null;
    }

    /**
     * Changes a configurationInfo entry (e.g. custom.location_sharing.enabled to N) and has every signed-in client
     * sign in again, to read it: the client takes the configuration only from its sign-in.
     */
    public synchronized void setConfiguration(String key, String value) {
        configuration.put(key, value);
        for (ServerSession session : sessions) {
            session.send(CloseSessionUnsolicited.create(ErrorCode.TRY_AGAIN, SubErrorCode.NONE));
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (ServerSession session : sessions) {
            session.close();
        }
    }
}
