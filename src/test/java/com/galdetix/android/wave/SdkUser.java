package com.galdetix.android.wave;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl;
import com.zalvidor.wave512.thinclient.sdk.network.Connector;
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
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
 * A second signed-in WAVE user, a plain SDK client (connection, router, session manager) without the plug-in: it
 * activates channels, takes and releases a channel's floor, sends Opus frames and keeps those it receives.
 */
final class SdkUser {

    final SessionManager sessionManager;
    final MessageRouterImpl router;
    /** The media frames (their Opus payload) the server relayed to this user. */
    final List<byte[]> received = new CopyOnWriteArrayList<>();

    SdkUser(String server, String username, String password) throws InterruptedException {
        ConnectionManagerImpl connectionManager = new ConnectionManagerImpl(new MessageProcessor.Factory(),
                new Connector.Factory((SSLSocketFactory) SSLSocketFactory.getDefault(), OkHttpClient::new),
                Executors.newSingleThreadExecutor());
        router = new MessageRouterImpl(connectionManager);
        WtcpMessageConverter converter = new WtcpMessageConverter(message -> { });
        converter.setMessageListener(router);
        connectionManager.setMessageListener(converter);
        router.register(MediaMessage.class).subscribe(media -> received.add(media.getPayload()));
        sessionManager = new SessionManager(connectionManager, router, "device-" + username, "test");
        sessionManager.signIn(username, password, "", server);
        for (int i = 0; i < 1000 && sessionManager.getState() != SessionManager.State.SIGNED_IN; i++) {
            Thread.sleep(20);
        }
    }

    Map<ChannelId, ErrorCode> activate(ChannelId... channels) {
        return router.sendRequest(SetActiveChannelsRequest.create(Arrays.asList(channels)),
                SetActiveChannelsResponse.class, null).timeout(20, TimeUnit.SECONDS).blockingGet()
                .getResponse().channelsAndAssociatedCodes();
    }

    /** Asks for the floor of the channels (none: releases it). */
    Map<ChannelId, ErrorCode> talk(ChannelId... channels) {
        return router.sendRequest(PTTRequest.builder().channels(Arrays.asList(channels)).isEmergency(false).build(),
                PTTResponse.class, null).timeout(20, TimeUnit.SECONDS).blockingGet()
                .getResponse().channelsAndAssociatedCodes();
    }

    void send(byte[] opus) {
        router.sendMediaMessage(opus, opus.length);
    }

    void signOut() {
        sessionManager.signOut();
    }
}
