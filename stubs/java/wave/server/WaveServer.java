// Stand-in for the WAVE server, which can't be had here: a small working replacement that speaks WTCP over TLS
// with the SDK's own framing and codecs, for the users, profiles and channels of wave-server.properties beside it.
package wave.server;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl;
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

        User(String name, String password, String displayName, List<String> profiles) {
            this.name = name;
            this.password = password;
            this.displayName = displayName;
            this.profiles = profiles;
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
    final ProtocolAdapter protocolAdapter = routerProtocolAdapter();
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
        System.out.println("WAVE server stand-in listening on wtcp://localhost:" + server.getPort());
        server.serve();
    }

    public WaveServer(File folder, int port) throws Exception {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, "wave-server.properties"))) {
            data.load(in);
        }
        for (String name : list(data.getProperty("users"))) {
            users.put(name, new User(name, data.getProperty("user." + name + ".password"),
                    data.getProperty("user." + name + ".name", name), list(data.getProperty("user." + name + ".profiles"))));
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
        try {
            MessageRouterImpl router = new MessageRouterImpl(new ConnectionManagerImpl(new MessageProcessor.Factory(), null, null));
            Field field = MessageRouterImpl.class.getDeclaredField("protocolAdapter");
            field.setAccessible(true);
            return (ProtocolAdapter) field.get(router);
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

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (ServerSession session : sessions) {
            session.close();
        }
    }
}
