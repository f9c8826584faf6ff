package com.galdetix.android.wave;

import static org.junit.Assert.assertTrue;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl;
import com.zalvidor.wave512.thinclient.sdk.network.Connector;
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;
import com.zalvidor.wave512.thinclient.sdk.router.WtcpMessageConverter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

/**
 * A second signed-in WAVE user beside the plug-in: the SDK's own connection, router and session, on profile 1 with the
 * given channels and its phone line active. It keeps what the server sends it; the test sends its requests by hand,
 * or takes a channel's floor and talks.
 */
final class WavePeer {

    final ConnectionManagerImpl connection = new ConnectionManagerImpl(new MessageProcessor.Factory(),
            new Connector.Factory((SSLSocketFactory) SSLSocketFactory.getDefault(), OkHttpClient::new),
            Executors.newSingleThreadExecutor());
    final MessageRouterImpl router = new MessageRouterImpl(connection);
    final SessionManager session = new SessionManager(connection, router, "peer-device", "test");
    /**
     * Subscribers add to these while the test reads them, so copy-on-write lists are used.
     */
    final List<Object> received = new CopyOnWriteArrayList<>();
    final List<MediaMessage> media = new CopyOnWriteArrayList<>();

    /**
     * Signs in at the server (wtcp://host:port) as the user (password: its name + "-secret") with its phone line
     * (alias) and the channels active.
     */
    WavePeer(String server, String username, String line, ChannelId... channels) throws Exception {
        // as WtcStack installs it: the legacy converter passes every frame on to the router
        WtcpMessageConverter converter = new WtcpMessageConverter(message -> { });
        // All listeners are set before signIn, so no reply from sign-in on is missed.
        converter.setMessageListener(router);
        connection.setMessageListener(converter);
        // Every message of any type is kept; an error only ends this subscription.
        router.register(Object.class).subscribe(received::add, e -> { });
        router.register(MediaMessage.class).subscribe(media::add);
        // Always profile "1", with the password built from the user name.
        session.signIn(username, username + "-secret", "1", server);
        // Requests go out only once signed in.
        assertTrue(PluginHost.await(() -> session.getState() == SessionManager.State.SIGNED_IN));
        // Blocks for up to 20 s on the server's answer. With no channels given, the list sent is
        // empty.
        router.sendRequest(SetActiveChannelsRequest.create(Arrays.asList(channels)), SetActiveChannelsResponse.class,
                null).timeout(20, TimeUnit.SECONDS).blockingGet();
        send(ControlMessage.OpCode.SET_ACTIVE_PHONE_LINES, Arrays.asList(line));
    }

    /** A request of these fields: Integer as int32, Byte as int8, String, or a List of String. */
    void send(ControlMessage.OpCode opCode, Object... fields) {
        ControlMessage message = new ControlMessage(ControlMessage.OpType.REQUEST, opCode);
        for (Object field : fields) {
            // Fields are written in argument order. A plain int argument boxes to Integer; a byte
            // must be cast to Byte to go as int8. Any other type is cast to List and throws if it
            // is not one.
            if (field instanceof Integer) {
                message.writeInt32((Integer) field);
            } else if (field instanceof Byte) {
                message.writeInt8((Byte) field);
            } else if (field instanceof String) {
                message.writeString((String) field);
            } else {
                List<?> strings = (List<?>) field;
                // A list is its count as int16, then each string.
                message.writeInt16((short) strings.size());
                for (Object string : strings) {
                    message.writeString((String) string);
                }
            }
        }
        connection.sendMessage(message);
    }

    /** Asks for the floor of the channels (none: releases it); the server's code for each. */
    Map<ChannelId, ErrorCode> talk(ChannelId... channels) {
        // With no channels the request's list is empty, which releases the floor. The map holds
        // one code per channel asked for.
        return router.sendRequest(PTTRequest.builder().channels(Arrays.asList(channels)).isEmergency(false).build(),
                PTTResponse.class, null).timeout(20, TimeUnit.SECONDS).blockingGet()
                .getResponse().channelsAndAssociatedCodes();
    }

    /** Sends an Opus frame on the channel whose floor this user holds. */
    void talk(byte[] opus) {
        // The whole array is sent as one frame.
        router.sendMediaMessage(opus, opus.length);
    }

    /** The first message of that type the server sent this user, waiting for it (main looper running) up to 20 s. */
    <T> T await(Class<T> type) throws InterruptedException {
        // The wait's result is not checked here; the assertion below names the missing type.
        PluginHost.await(() -> first(type) != null);
        T message = first(type);
        assertTrue("no " + type.getSimpleName(), message != null);
        return message;
    }

    <T> T first(Class<T> type) {
        // Messages are searched in arrival order, so the earliest match wins.
        for (Object message : received) {
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        return null;
    }

    void close() {
        session.signOut();
    }
}
