// Stand-in for the WAVE server (see WaveServer.java): one client's session, its sign-in, channels and requests.
package wave.server;

import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okio.Okio;

final class ServerSession implements MessageProcessor.MessageProcessorListener {
    private static final VersionString VERSION = VersionString.create("1.0.0.0");

    private final WaveServer server;
    private final Socket socket;
    private final MessageProcessor processor;
    private WaveServer.User user;
    private WaveServer.Profile profile;
    private final Set<ChannelId> activeChannels = new LinkedHashSet<>();
    private final Set<ChannelId> mutedChannels = new LinkedHashSet<>();

    ServerSession(WaveServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.processor = new MessageProcessor.Factory().create(this);
        processor.startProcessing(Okio.source(socket), Okio.sink(socket));
    }

    synchronized boolean isActive(ChannelId channelId) {
        return user != null && activeChannels.contains(channelId);
    }

    synchronized boolean isMuted(ChannelId channelId) {
        return mutedChannels.contains(channelId);
    }

    @Override
    public void onMessageReceived(Message message) {
        if (message.getType() != Message.Type.CONTROL) {
            return;
        }
        ControlMessage request = (ControlMessage) message;
        if (request.getOpCode() == ControlMessage.OpCode.PING) {
            if (request.getOpType() == ControlMessage.OpType.REQUEST) {
                ControlMessage pong = new ControlMessage(ControlMessage.OpType.RESPONSE, ControlMessage.OpCode.PING);
                pong.writeInt16(request.readInt16());
                pong.setTransactionId(request.getTransactionId());
                processor.sendMessage(pong);
            }
            return;
        }
        Object decoded;
        try {
            decoded = server.protocolAdapter.fromMessage(request);
        } catch (RuntimeException e) {
            System.err.println("WaveServer: can't read " + request + ": " + e);
            return;
        }
        handle(request, decoded);
    }

    private void handle(ControlMessage request, Object decoded) {
        if (decoded instanceof OpenSessionRequest) {
            reply(request, OpenSessionResponse.create(UUID.randomUUID().toString(), (int) (System.currentTimeMillis() / 1000), VERSION));
        } else if (decoded instanceof SetCredentialsRequest) {
            setCredentials(request, (SetCredentialsRequest) decoded);
        } else if (decoded instanceof SetActiveChannelsRequest) {
            setActiveChannels(request, ((SetActiveChannelsRequest) decoded).channels());
        } else if (decoded instanceof MuteChannelRequest) {
            reply(request, MuteChannelResponse.create(mute(((MuteChannelRequest) decoded).channels())));
        } else if (decoded instanceof GetChannelPropertiesRequest) {
            WaveServer.Channel channel = server.channels.get(((GetChannelPropertiesRequest) decoded).channel());
            if (channel != null) {
                reply(request, GetChannelPropertiesResponse.create(channel.id, channel.properties));
            }
        } else if (decoded instanceof CloseSessionRequest) {
            close();
        } else {
            System.err.println("WaveServer: no handler for " + decoded);
        }
    }

    private void setCredentials(ControlMessage request, SetCredentialsRequest credentials) {
        WaveServer.User candidate = server.users.get(credentials.username());
        if (candidate == null || !candidate.password.equals(credentials.password())) {
            reply(request, SetCredentialsError.create(ErrorCode.INVALID_USERNAME_OR_PASSWORD, null, null, null));
            return;
        }
        List<ProfileInfo> profiles = new ArrayList<>();
        for (String id : candidate.profiles) {
            profiles.add(ProfileInfo.create(id, server.profiles.get(id).name));
        }
        Map<String, String> configuration = new LinkedHashMap<>();
        if (credentials.profile().isEmpty()) {
            reply(request, SetCredentialsResponse.create((byte) -1, profiles, new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), configuration));
            return;
        }
        int selected = candidate.profiles.indexOf(credentials.profile());
        if (selected < 0) {
            reply(request, SetCredentialsError.create(ErrorCode.INVALID_PROFILE_ID, profiles, null, null));
            return;
        }
        List<ChannelInfo> channels = new ArrayList<>();
        synchronized (this) {
            user = candidate;
            profile = server.profiles.get(credentials.profile());
            for (int value : profile.channels) {
                WaveServer.Channel channel = server.channels.get(ChannelId.create(value));
                if (channel.members.contains(user.name)) {
                    channels.add(ChannelInfo.create(channel.id, channel.properties.name()));
                }
            }
        }
        reply(request, SetCredentialsResponse.create((byte) selected, profiles, channels, new ArrayList<>(),
                new ArrayList<>(), configuration));
        send(ChannelActivityUnsolicited.builder()
                .channelId(ChannelId.SPC())
                .totalEndpoints((short) 1)
                .endpoints(Collections.singletonList(endpoint(this, true)))
                .build());
    }

    private void setActiveChannels(ControlMessage request, List<ChannelId> requested) {
        Map<ChannelId, ErrorCode> codes = new LinkedHashMap<>();
        Set<ChannelId> changed = new LinkedHashSet<>();
        synchronized (this) {
            Set<ChannelId> granted = new LinkedHashSet<>();
            for (ChannelId channelId : requested) {
                WaveServer.Channel channel = server.channels.get(channelId);
                if (channel == null || user == null || !profile.channels.contains(channelId.value())) {
                    codes.put(channelId, ErrorCode.INVALID_CHANNEL_ID);
                } else if (!channel.members.contains(user.name)) {
                    codes.put(channelId, ErrorCode.CHANNEL_ACCESS_DENIED);
                } else {
                    codes.put(channelId, ErrorCode.OK);
                    granted.add(channelId);
                }
            }
            for (ChannelId channelId : activeChannels) {
                if (!granted.contains(channelId)) {
                    changed.add(channelId);
                }
            }
            for (ChannelId channelId : granted) {
                if (!activeChannels.contains(channelId)) {
                    changed.add(channelId);
                }
            }
            activeChannels.clear();
            activeChannels.addAll(granted);
        }
        reply(request, SetActiveChannelsResponse.create(codes));
        for (ChannelId channelId : changed) {
            sendChannelActivity(channelId);
        }
    }

    private synchronized Map<ChannelId, ErrorCode> mute(List<ChannelId> channels) {
        Map<ChannelId, ErrorCode> codes = new LinkedHashMap<>();
        if (channels.isEmpty()) {
            for (ChannelId channelId : mutedChannels) {
                codes.put(channelId, ErrorCode.OK);
            }
            mutedChannels.clear();
        } else if (channels.size() == 1 && channels.get(0).value() == -1) {
            for (ChannelId channelId : activeChannels) {
                codes.put(channelId, ErrorCode.OK);
            }
            mutedChannels.addAll(activeChannels);
        } else {
            for (ChannelId channelId : channels) {
                boolean active = activeChannels.contains(channelId);
                codes.put(channelId, active ? ErrorCode.OK : ErrorCode.CHANNEL_NOT_ACTIVE);
                if (active) {
                    mutedChannels.add(channelId);
                }
            }
        }
        return codes;
    }

    /** Tells every signed-in member that has the channel active who is on it. */
    void sendChannelActivity(ChannelId channelId) {
        List<ServerSession> listeners = server.listeners(channelId);
        for (ServerSession listener : listeners) {
            List<EndpointPropInfo> endpoints = new ArrayList<>();
            for (ServerSession member : listeners) {
                endpoints.add(endpoint(member, member == listener));
            }
            listener.send(ChannelActivityUnsolicited.builder()
                    .channelId(channelId)
                    .totalEndpoints((short) endpoints.size())
                    .endpoints(endpoints)
                    .build());
        }
    }

    private static EndpointPropInfo endpoint(ServerSession session, boolean self) {
        WaveServer.User member;
        synchronized (session) {
            member = session.user;
        }
        return EndpointPropInfo.builder()
                .endpointInfo(EndpointInfo.builder()
                        .endpointId(EndpointId.create(member.name))
                        .endpointFlags(EndpointFlags.builder().self(self).build())
                        .endpointName(member.displayName)
                        .build())
                .properties(EndpointProperties.builder()
                        .endpointId(member.name)
                        .userName(member.name)
                        .displayName(member.displayName)
                        .build())
                .build();
    }

    private void reply(ControlMessage request, Object response) {
        ControlMessage message = (ControlMessage) server.protocolAdapter.toMessage(response);
        message.setTransactionId(request.getTransactionId());
        processor.sendMessage(message);
    }

    void send(Object unsolicited) {
        processor.sendMessage(server.protocolAdapter.toMessage(unsolicited));
    }

    void close() {
        List<ChannelId> left;
        synchronized (this) {
            left = new ArrayList<>(activeChannels);
            user = null;
            activeChannels.clear();
        }
        server.sessions.remove(this);
        for (ChannelId channelId : left) {
            sendChannelActivity(channelId);
        }
        processor.stopProcessing(MessageProcessor.StopReason.DISCONNECT_CALLED);
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void onMessageSent(Message message) {
    }

    @Override
    public void onProcessingStopped(MessageProcessor.StopReason reason, Exception exception) {
        if (reason == MessageProcessor.StopReason.CONNECTION_EXCEPTION) {
            close();
        }
    }
}
