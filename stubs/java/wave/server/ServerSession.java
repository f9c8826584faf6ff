// Stand-in for the WAVE server (see WaveServer.java): one client's session, its sign-in, channels and requests.
package wave.server;

import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpType;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AlarmRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AlarmUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointLookupRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PhoneLineStatusUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropFilterRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.PatternSyntaxException;

import okio.Okio;

/** Every request is handled under the server's lock, so sessions read and change each other's state directly. */
final class ServerSession implements MessageProcessor.MessageProcessorListener {
    private final WaveServer server;
    private final Socket socket;
    private final MessageProcessor processor;
    private WaveServer.User user;
    private WaveServer.Profile profile;
    private final Set<ChannelId> activeChannels = new LinkedHashSet<>();
    private final Set<ChannelId> mutedChannels = new LinkedHashSet<>();
    private final Set<String> activeLines = new LinkedHashSet<>();
    private final Set<Integer> filters = new LinkedHashSet<>();
    /** The channel whose floor this session holds, or null, and whether it talks with the emergency flag. */
    private ChannelId talkingOn;
    private boolean emergencyTalk;

    ServerSession(WaveServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.processor = new MessageProcessor.Factory().create(this);
        processor.startProcessing(Okio.source(socket), Okio.sink(socket));
    }

    WaveServer.User user() {
        return user;
    }

    boolean isActive(ChannelId channelId) {
        return user != null && activeChannels.contains(channelId);
    }

    @Override
    public void onMessageReceived(Message message) {
        synchronized (server) {
            if (message.getType() == Message.Type.MEDIA) {
                relay(message);
            } else if (message.getType() == Message.Type.CONTROL) {
                onControlMessage((ControlMessage) message);
            }
        }
    }

    private void onControlMessage(ControlMessage request) {
        if (request.getOpCode() == OpCode.PING) {
            if (request.getOpType() == OpType.REQUEST) {
                reply(request, message(OpType.RESPONSE, OpCode.PING, request.readInt16()));
            }
            return;
        }
        try {
            handle(request, server.protocolAdapter.fromMessage(request));
        } catch (RuntimeException e) {
            System.err.println("WaveServer: can't handle " + request + ": " + e);
        }
    }

    private void handle(ControlMessage request, Object decoded) {
        if (decoded instanceof OpenSessionRequest) {
            reply(request, OpenSessionResponse.create(UUID.randomUUID().toString(), now(), server.version));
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
        } else if (decoded instanceof PTTRequest) {
            ptt(request, (PTTRequest) decoded);
        } else if (decoded instanceof SetActivePhoneLinesRequest) {
            setActivePhoneLines(request, ((SetActivePhoneLinesRequest) decoded).phoneLines());
        } else if (decoded instanceof CallMakeRequest) {
            callMake(request, (CallMakeRequest) decoded);
        } else if (decoded instanceof CallAnswerRequest) {
            callAnswer(request, ((CallAnswerRequest) decoded).callId());
        } else if (decoded instanceof CallHangupRequest) {
            callHangup(request, ((CallHangupRequest) decoded).callId());
        } else if (decoded instanceof PTTOnRequest) {
            callPtt(request, ((PTTOnRequest) decoded).callId(), true);
        } else if (decoded instanceof PTTOffRequest) {
            callPtt(request, ((PTTOffRequest) decoded).callId(), false);
        } else if (decoded instanceof SetEndpointFilterRequest) {
            setEndpointFilter(request, (SetEndpointFilterRequest) decoded);
        } else if (decoded instanceof ClearEndpointFilterRequest) {
            int filterId = ((ClearEndpointFilterRequest) decoded).filterId();
            reply(request, filters.remove(filterId) ? ClearEndpointFilterResponse.create(filterId, ErrorCode.OK)
                    : message(OpType.ERROR, OpCode.CLEAR_ENDPOINT_FILTER, (short) filterId, ErrorCode.INVALID_FILTER_ID));
        } else if (decoded instanceof EndpointLookupRequest) {
            lookup(request, (EndpointLookupRequest) decoded);
        } else if (decoded instanceof GetEndpointPropertiesRequest) {
            getEndpointProperties(request, (GetEndpointPropertiesRequest) decoded);
        } else if (decoded instanceof SetEndpointPropertiesRequest) {
            setEndpointProperties(request, (SetEndpointPropertiesRequest) decoded);
        } else if (decoded instanceof SetEndpointPropFilterRequest) {
            boolean known = ((SetEndpointPropFilterRequest) decoded).filterType() != EndpointPropFilterType.UNKNOWN;
            reply(request, message(known ? OpType.RESPONSE : OpType.ERROR, OpCode.SET_ENDPOINT_PROP_FILTER,
                    known ? ErrorCode.OK : ErrorCode.INVALID_EPPROPFILTER_TYPE));
        } else if (decoded instanceof TxtmsgRequest) {
            text(request, (TxtmsgRequest) decoded);
        } else if (decoded instanceof MediamsgprivRequest) {
            privateMessage(request, (MediamsgprivRequest) decoded);
        } else if (decoded instanceof AlarmRequest) {
            alarm(request, (AlarmRequest) decoded);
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
        List<String> lines = candidate.alias != null ? Collections.singletonList(candidate.alias) : new ArrayList<>();
        Map<String, String> configuration = new LinkedHashMap<>(server.configuration);
        if (credentials.profile().isEmpty()) {
            reply(request, SetCredentialsResponse.create((byte) -1, profiles, new ArrayList<>(), lines,
                    new ArrayList<>(), configuration));
            return;
        }
        int selected = candidate.profiles.indexOf(credentials.profile());
        if (selected < 0) {
            reply(request, SetCredentialsError.create(ErrorCode.INVALID_PROFILE_ID, profiles, null, null));
            return;
        }
        List<ChannelInfo> channels = new ArrayList<>();
        user = candidate;
        user.properties.remove("D");
        profile = server.profiles.get(credentials.profile());
        for (int value : profile.channels) {
            WaveServer.Channel channel = server.channels.get(ChannelId.create(value));
            if (channel.members.contains(user.name)) {
                channels.add(ChannelInfo.create(channel.id, channel.properties.name()));
            }
        }
        reply(request, SetCredentialsResponse.create((byte) selected, profiles, channels, lines,
                new ArrayList<>(), configuration));
        send(ChannelActivityUnsolicited.builder()
                .channelId(ChannelId.SPC())
                .totalEndpoints((short) 1)
                .endpoints(Collections.singletonList(endpoint(user, user.name,
                        EndpointFlags.builder().visible(true).self(true).build(), properties(user))))
                .build());
        publish(user);
    }

    private void setActiveChannels(ControlMessage request, List<ChannelId> requested) {
        Map<ChannelId, ErrorCode> codes = new LinkedHashMap<>();
        Set<ChannelId> changed = new LinkedHashSet<>();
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
        if (talkingOn != null && !granted.contains(talkingOn)) {
            talkingOn = null;
        }
        reply(request, SetActiveChannelsResponse.create(codes));
        for (ChannelId channelId : changed) {
            if (granted.contains(channelId)) { // a newly active channel's properties (name, transmit, receive)
                send(GetChannelPropertiesUnsolicited.create(channelId, server.channels.get(channelId).properties));
            }
        }
        for (ChannelId channelId : changed) {
            sendChannelActivity(channelId, granted.contains(channelId) ? null : user);
        }
    }

    private Map<ChannelId, ErrorCode> mute(List<ChannelId> channels) {
        Map<ChannelId, ErrorCode> codes = new LinkedHashMap<>();
        mutedChannels.clear(); // the request lists every channel to mute ([-1]: all active ones), the rest are unmuted
        for (ChannelId channelId : channels.size() == 1 && channels.get(0).value() == -1
                ? new ArrayList<>(activeChannels) : channels) {
            boolean active = activeChannels.contains(channelId);
            codes.put(channelId, active ? ErrorCode.OK : ErrorCode.CHANNEL_NOT_ACTIVE);
            if (active) {
                mutedChannels.add(channelId);
            }
        }
        return codes;
    }

    /** The floor: one talker per channel; an empty channel list releases it. */
    private void ptt(ControlMessage request, PTTRequest ptt) {
        Map<ChannelId, ErrorCode> codes = new LinkedHashMap<>();
        ChannelId released = talkingOn;
        ChannelId granted = null;
        for (ChannelId channelId : ptt.channels()) {
            ServerSession holder = talker(channelId);
            if (!isActive(channelId)) {
                codes.put(channelId, ErrorCode.CHANNEL_NOT_ACTIVE);
            } else if (!server.channels.get(channelId).properties.canTransmit() || (holder != null && holder != this)) {
                codes.put(channelId, ErrorCode.CHANNEL_ACCESS_DENIED); // can't transmit, or another member talks
            } else {
                codes.put(channelId, ErrorCode.OK);
                granted = channelId;
            }
        }
        talkingOn = granted;
        emergencyTalk = granted != null && ptt.isEmergency();
        reply(request, PTTResponse.create(codes));
        if (released != null && !released.equals(granted)) {
            trace(user.name + " stops talking on " + server.channels.get(released).properties.name());
            sendChannelActivity(released, null);
        }
        if (granted != null && !granted.equals(released)) {
            trace(user.name + " talks on " + server.channels.get(granted).properties.name()
                    + (emergencyTalk ? " (emergency)" : ""));
            sendChannelActivity(granted, null);
        }
    }

    private void trace(String line) {
        if (server.trace != null) {
            server.trace.println(line);
        }
    }

    private ServerSession talker(ChannelId channelId) {
        for (ServerSession session : server.sessions) {
            if (channelId.equals(session.talkingOn)) {
                return session;
            }
        }
        return null;
    }

    /** A media frame goes from the talker to its channel's other unmuted listeners, or to its private call's peer. */
    private void relay(Message media) {
        if (talkingOn != null) {
            for (ServerSession listener : server.listeners(talkingOn)) {
                if (listener != this && !listener.mutedChannels.contains(talkingOn)) {
                    listener.processor.sendMessage(media);
                }
            }
            return;
        }
        WaveServer.Call call = call();
        if (call != null && call.talker == this) {
            call.other(this).processor.sendMessage(media);
        }
    }

    /**
     * Tells every signed-in member that has the channel active who is on it and who talks; left: a user whose
     * session just left the channel, listed once more as gone.
     */
    void sendChannelActivity(ChannelId channelId, WaveServer.User left) {
        List<ServerSession> listeners = server.listeners(channelId);
        for (ServerSession listener : listeners) {
            List<EndpointPropInfo> endpoints = new ArrayList<>();
            for (ServerSession member : listeners) {
                boolean speaking = channelId.equals(member.talkingOn);
                Map<String, String> properties = properties(member.user);
                properties.put("speaking", speaking ? "1" : "0");
                endpoints.add(endpoint(member.user, member.user.name, EndpointFlags.builder().visible(true)
                        .self(member == listener).speaking(speaking).emergencyTx(speaking && member.emergencyTalk)
                        .build(), properties));
            }
            if (left != null) {
                endpoints.add(endpoint(left, left.name, EndpointFlags.builder().gone(true).build(), properties(left)));
            }
            listener.send(ChannelActivityUnsolicited.builder()
                    .channelId(channelId)
                    .totalEndpoints((short) listeners.size())
                    .endpoints(endpoints)
                    .build());
        }
    }

    private void setActivePhoneLines(ControlMessage request, List<String> lines) {
        activeLines.clear();
        ErrorCode result = ErrorCode.OK;
        for (String line : lines) {
            if (user != null && line.equals(user.alias)) {
                activeLines.add(line);
            } else {
                result = ErrorCode.INVALID_PHONE_LINE;
            }
        }
        reply(request, SetActivePhoneLinesResponse.create(result));
        for (String line : lines) {
            send(PhoneLineStatusUnsolicited.create(line,
                    activeLines.contains(line) ? ErrorCode.OK : ErrorCode.INVALID_PHONE_LINE));
        }
    }

    /** The private call this session takes part in, or null. */
    private WaveServer.Call call() {
        for (WaveServer.Call call : server.calls.values()) {
            if (call.caller == this || call.callee == this) {
                return call;
            }
        }
        return null;
    }

    /** Offers the call to the session whose active phone line is the destination. */
    private void callMake(ControlMessage request, CallMakeRequest make) {
        ServerSession callee = null;
        for (ServerSession session : server.sessions) {
            if (session != this && session.activeLines.contains(make.destination())) {
                callee = session;
            }
        }
        ErrorCode code = !activeLines.contains(make.source()) ? ErrorCode.INVALID_PHONE_LINE
                : callee == null ? ErrorCode.PHONE_LINE_UNAVAILABLE
                : call() != null || callee.call() != null ? ErrorCode.IN_A_CALL : ErrorCode.OK;
        if (code != ErrorCode.OK) {
            reply(request, message(OpType.ERROR, OpCode.CALL_MAKE, 0, make.destination(), code));
            return;
        }
        WaveServer.Call call = new WaveServer.Call(++server.lastCallId, this, callee);
        server.calls.put(call.id, call);
        reply(request, CallMakeResponse.builder().callId(call.id).destination(make.destination())
                .error(ErrorCode.OK).build());
        callee.send(CallOfferUnsolicited.builder()
                .callId(call.id)
                .callerId(make.source())
                .callType(make.type())
                .callerInfo(user.displayName)
                .callee(make.destination())
                .endpointInfoAndProperties(endpoint(user))
                .build());
    }

    private void callAnswer(ControlMessage request, int callId) {
        WaveServer.Call call = server.calls.get(callId);
        if (call == null || call.callee != this || call.connected) {
            reply(request, message(OpType.ERROR, OpCode.CALL_ANSWER, callId, ErrorCode.INVALID_CALLID));
            return;
        }
        call.connected = true;
        reply(request, CallAnswerResponse.create(callId, ErrorCode.OK));
        for (ServerSession participant : Arrays.asList(call.caller, call.callee)) {
            participant.send(CallProgressUnsolicited.builder()
                    .callId(callId)
                    .callState(CallState.CONNECTED)
                    .endpointInfoAndProperties(endpoint(call.other(participant).user))
                    .build());
        }
    }

    private void callHangup(ControlMessage request, int callId) {
        WaveServer.Call call = server.calls.get(callId);
        if (call == null || (call.caller != this && call.callee != this)) {
            reply(request, message(OpType.ERROR, OpCode.CALL_HANGUP, callId, ErrorCode.INVALID_CALLID));
            return;
        }
        reply(request, CallHangupResponse.builder().callId(callId).error(ErrorCode.OK).build());
        endCall(call);
    }

    private void endCall(WaveServer.Call call) {
        server.calls.remove(call.id);
        call.other(this).send(CallHangupUnsolicited.builder().callId(call.id).error(ErrorCode.OK).build());
    }

    /** The floor of a connected private call: one of its two participants talks at a time. */
    private void callPtt(ControlMessage request, int callId, boolean on) {
        WaveServer.Call call = server.calls.get(callId);
        ErrorCode code = call == null || (call.caller != this && call.callee != this) ? ErrorCode.INVALID_CALLID
                : !call.connected ? ErrorCode.CALL_PTT_NOT_ACTIVE
                : on && call.talker != null && call.talker != this ? ErrorCode.CALL_PTT_BUSY : ErrorCode.OK;
        if (code == ErrorCode.OK && (on || call.talker == this)) {
            call.talker = on ? this : null;
        }
        reply(request, message(code == ErrorCode.OK ? OpType.RESPONSE : OpType.ERROR, on ? OpCode.PTT_ON : OpCode.PTT_OFF,
                callId, code));
    }

    /** Address book (every user, by name), a channel's members on it, or the users (SPC) matching the filter. */
    private void setEndpointFilter(ControlMessage request, SetEndpointFilterRequest filter) {
        List<EndpointPropInfo> endpoints = new ArrayList<>();
        List<String> names = Arrays.asList(filter.endpointPropertyFilters().split(";"));
        try {
            if (filter.filterType() == EndpointFilterType.STANDARD_CHANNEL) {
                for (ServerSession member : server.listeners(filter.channel())) {
                    if (matches(properties(member.user), filter.endpointPropertyNamesAndValuesFilter())) {
                        endpoints.add(endpoint(member.user, member.user.name, EndpointFlags.builder().visible(true)
                                .self(member == this).speaking(filter.channel().equals(member.talkingOn)).build(),
                                select(properties(member.user), names)));
                    }
                }
            } else if (filter.filterType() == EndpointFilterType.ADDRESS_BOOK || filter.filterType() == EndpointFilterType.SPC) {
                for (WaveServer.User member : usersByName()) {
                    if (matches(properties(member), filter.endpointPropertyNamesAndValuesFilter())) {
                        // address book entries are users, not endpoints: their endpoint id is that of the address book
                        String id = filter.filterType() == EndpointFilterType.SPC ? member.name
                                : EndpointId.ENDPOINT_ID_ADDRESS_BOOK.value();
                        endpoints.add(endpoint(member, id, presence(member), select(properties(member), names)));
                    }
                }
            } else {
                reply(request, message(OpType.ERROR, OpCode.SET_ENDPOINT_FILTER, (short) filter.filterId(),
                        ErrorCode.INVALID_FILTER_TYPE));
                return;
            }
        } catch (PatternSyntaxException e) {
            reply(request, message(OpType.ERROR, OpCode.SET_ENDPOINT_FILTER, (short) filter.filterId(),
                    ErrorCode.FILTER_REGEX_ERROR));
            return;
        }
        AnchorInfo anchor = filter.anchorInfo();
        int position = Math.min(Math.max(anchor.anchorValue(), 0), endpoints.size());
        List<EndpointPropInfo> page = endpoints.subList(Math.max(0, position - anchor.before()),
                Math.min(endpoints.size(), position + anchor.after() + 1));
        filters.add(filter.filterId());
        reply(request, SetEndpointFilterResponse.create(filter.filterId(), new ArrayList<>(page), position,
                endpoints.size(), ErrorCode.OK));
    }

    /** Each filter entry: the property is set and matches the value, a regular expression, or "*" for any. */
    private static boolean matches(Map<String, String> properties, Map<String, String> filter) {
        for (Map.Entry<String, String> entry : filter.entrySet()) {
            String value = properties.get(entry.getKey());
            if (value == null || value.isEmpty() || !("*".equals(entry.getValue()) || value.matches(entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    private void lookup(ControlMessage request, EndpointLookupRequest lookup) {
        WaveServer.Channel channel = server.channels.get(lookup.channel());
        if (lookup.channel().isValid() && channel == null) {
            reply(request, message(OpType.ERROR, OpCode.ENDPOINT_LOOKUP, lookup.channel(), ErrorCode.INVALID_CHANNEL_ID));
            return;
        }
        int include = bits(lookup.includeFlags());
        int exclude = bits(lookup.excludeFlags());
        List<EndpointInfo> found = new ArrayList<>();
        for (WaveServer.User member : usersByName()) {
            int flags = bits(presence(member));
            if ((channel == null || channel.members.contains(member.name)) && (flags & include) == include
                    && (flags & exclude) == 0
                    && member.displayName.toLowerCase().startsWith(lookup.nameBeginsWith().toLowerCase())) {
                found.add(EndpointInfo.builder().endpointId(EndpointId.create(member.name))
                        .endpointFlags(presence(member)).endpointName(member.displayName).build());
            }
        }
        int size = (lookup.pageSize() & 0xFF) > 0 ? lookup.pageSize() & 0xFF : Math.max(1, found.size());
        int from = Math.min(found.size(), lookup.pageNumber() * size);
        reply(request, message(OpType.RESPONSE, OpCode.ENDPOINT_LOOKUP, lookup.channel(), lookup.pageNumber(),
                (short) ((found.size() + size - 1) / size), new ArrayList<>(found.subList(from, Math.min(found.size(), from + size)))));
    }

    private void getEndpointProperties(ControlMessage request, GetEndpointPropertiesRequest get) {
        WaveServer.User member = server.users.get(get.endpointId().value());
        if (member == null) {
            reply(request, message(OpType.ERROR, OpCode.GET_ENDPOINT_PROPERTIES, ErrorCode.INVALID_ENDPOINT_ID));
            return;
        }
        reply(request, GetEndpointPropertiesResponse.builder()
                .endpointId(get.endpointId())
                .filterIds(new ArrayList<>())
                .properties(endpointProperties(select(properties(member), get.propertyNames())))
                .build());
    }

    /** Takes the client's own properties (LOC, D, ...) and relays them to the other signed-in clients. */
    private void setEndpointProperties(ControlMessage request, SetEndpointPropertiesRequest set) {
        if (user == null || !user.name.equals(set.endpointId().value())) {
            reply(request, message(OpType.ERROR, OpCode.SET_ENDPOINT_PROPERTIES, ErrorCode.CANNOT_SET_OTHER_EP_PROP));
            return;
        }
        ControlMessage properties = message(OpType.UNKNOWN, OpCode.UNKNOWN, set.properties());
        user.properties.putAll(TypeAdapter.readMap(properties, String.class, String.class, server.types));
        reply(request, message(OpType.RESPONSE, OpCode.SET_ENDPOINT_PROPERTIES, ErrorCode.OK));
        publish(user);
        user.properties.values().removeIf(String::isEmpty); // an empty value (LOC of no location) removes the property
    }

    /** Sends the user's properties to every other signed-in client, as a GET_ENDPOINT_PROPERTIES unsolicited. */
    private void publish(WaveServer.User member) {
        for (ServerSession session : server.sessions) {
            if (session.user != null && session.user != member) {
                session.send(message(OpType.UNSOLICITED, OpCode.GET_ENDPOINT_PROPERTIES, EndpointId.create(member.name),
                        new ArrayList<Integer>(), endpointProperties(properties(member))));
            }
        }
    }

    /** A group text goes to the channel's other signed-in members. */
    private void text(ControlMessage request, TxtmsgRequest text) {
        short length = (short) text.message().length();
        if (!isActive(text.destinationChannel())) {
            reply(request, message(OpType.ERROR, OpCode.TXTMSG, length, ErrorCode.CHANNEL_NOT_ACTIVE));
            return;
        }
        reply(request, message(OpType.RESPONSE, OpCode.TXTMSG, length, ErrorCode.OK));
        for (ServerSession listener : server.listeners(text.destinationChannel())) {
            if (listener != this) {
                listener.send(TxtmsgUnsolicited.builder()
                        .sourceEndpoint(EndpointId.create(user.name))
                        .sourceUserName(user.name)
                        .destinationChannel(text.destinationChannel())
                        .destinationEndpointId(EndpointId.create(text.destination()))
                        .message(text.message())
                        .serverTime(now())
                        .sourceEndpointProperties(endpointProperties(properties(user)))
                        .build());
            }
        }
    }

    /** A private (multimedia) message goes to its participants' signed-in sessions, the sender's aside. */
    private void privateMessage(ControlMessage request, MediamsgprivRequest message) {
        List<Participant> participants = new ArrayList<>();
        for (String name : message.participants()) {
            WaveServer.User participant = server.users.get(name);
            if (participant == null) {
                reply(request, message(OpType.ERROR, OpCode.MEDIAMSGPRIV, ErrorCode.INVALID_ENDPOINT_ID));
                return;
            }
            participants.add(Participant.create(participant.name, participant.displayName,
                    participant.alias != null ? participant.alias : ""));
        }
        reply(request, MediamsgprivResponse.create(ErrorCode.OK));
        for (ServerSession session : server.sessions) {
            if (session != this && session.user != null && message.participants().contains(session.user.name)) {
                session.send(MediamsgprivUnsolicited.builder()
                        .conversationId(message.conversationId())
                        .conversationTopic(message.conversationLabel())
                        .sourceUserName(user.name)
                        .sourceDisplayName(user.displayName)
                        .participantList(participants)
                        .serverTime(now())
                        .metadata(message.metadata())
                        .sourceEndpointProperties(endpointProperties(properties(user)))
                        .mimeType(message.mimeType())
                        .data(message.data())
                        .build());
            }
        }
    }

    /**
     * An alarm goes to the channel's other members; the sender gets a reference id in the response and then, as the
     * server has taken the alarm, the secondary acknowledgement with that id (which stops the client's retries).
     */
    private void alarm(ControlMessage request, AlarmRequest alarm) {
        if (!isActive(alarm.channel())) {
            reply(request, message(OpType.ERROR, OpCode.ALARM, ErrorCode.CHANNEL_NOT_ACTIVE));
            return;
        }
        String refId = "alarm-" + (++server.lastAlarmId);
        reply(request, message(OpType.RESPONSE, OpCode.ALARM, refId));
        for (ServerSession listener : server.listeners(alarm.channel())) {
            listener.send(AlarmUnsolicited.create(alarm.channel(), alarm.eventType(),
                    listener == this ? MessageType.WAVE_ENGINE_2ND_ACK : alarm.messageType(), refId,
                    EndpointId.create(user.name), user.name, properties(user), alarm.descriptor()));
        }
    }

    /** The user's endpoint properties: those of the data file, those its clients set, and D (g while offline). */
    private Map<String, String> properties(WaveServer.User member) {
        Map<String, String> properties = new LinkedHashMap<>(member.properties);
        if (server.session(member) == null) {
            properties.put("D", "g");
        } else {
            properties.putIfAbsent("D", "r");
        }
        return properties;
    }

    /** Only the named properties; all of them when no name is given. */
    private static Map<String, String> select(Map<String, String> properties, Collection<String> names) {
        if (!names.isEmpty() && !names.equals(Collections.singletonList(""))) {
            properties.keySet().retainAll(names);
        }
        return properties;
    }

    private EndpointProperties endpointProperties(Map<String, String> properties) {
        return TypeAdapter.readType(message(OpType.UNKNOWN, OpCode.UNKNOWN, properties), EndpointProperties.class,
                server.types);
    }

    private EndpointFlags presence(WaveServer.User member) {
        boolean online = server.session(member) != null;
        return EndpointFlags.builder().visible(online).gone(!online).build();
    }

    private int bits(EndpointFlags flags) {
        return message(OpType.UNKNOWN, OpCode.UNKNOWN, flags).readInt32();
    }

    private EndpointPropInfo endpoint(WaveServer.User member) {
        return endpoint(member, member.name, presence(member), properties(member));
    }

    /** An endpoint as the client reads it: the name of its EndpointInfo is the user name. */
    private EndpointPropInfo endpoint(WaveServer.User member, String id, EndpointFlags flags,
            Map<String, String> properties) {
        return EndpointPropInfo.builder()
                .endpointInfo(EndpointInfo.builder()
                        .endpointId(EndpointId.create(id))
                        .endpointFlags(flags)
                        .endpointName(member.name)
                        .build())
                .properties(endpointProperties(properties))
                .build();
    }

    private List<WaveServer.User> usersByName() {
        List<WaveServer.User> users = new ArrayList<>(server.users.values());
        users.sort((a, b) -> a.displayName.compareToIgnoreCase(b.displayName));
        return users;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A control message written field by field, for the replies whose classes have no public factory. */
    private ControlMessage message(OpType opType, OpCode opCode, Object... fields) {
        ControlMessage message = new ControlMessage(opType, opCode);
        for (Object field : fields) {
            if (field instanceof List) {
                TypeAdapter.writeList(message, (List<?>) field, server.types);
            } else if (field instanceof Map) {
                TypeAdapter.writeMap(message, (Map<?, ?>) field, server.types);
            } else {
                TypeAdapter.writeType(message, field, server.types);
            }
        }
        return message;
    }

    private void reply(ControlMessage request, Object response) {
        ControlMessage message = response instanceof ControlMessage ? (ControlMessage) response
                : (ControlMessage) server.protocolAdapter.toMessage(response);
        message.setTransactionId(request.getTransactionId());
        processor.sendMessage(message);
    }

    void send(Object unsolicited) {
        processor.sendMessage(unsolicited instanceof ControlMessage ? (ControlMessage) unsolicited
                : server.protocolAdapter.toMessage(unsolicited));
    }

    /** Ends the session: its calls are hung up, its floor released, and the others see it gone. */
    void close() {
        synchronized (server) {
            if (!server.sessions.remove(this)) {
                return;
            }
            WaveServer.Call call = call();
            if (call != null) {
                endCall(call);
            }
            WaveServer.User left = user;
            List<ChannelId> channels = new ArrayList<>(activeChannels);
            user = null;
            activeChannels.clear();
            talkingOn = null;
            if (left != null) {
                for (ChannelId channelId : channels) {
                    sendChannelActivity(channelId, left);
                }
                publish(left);
            }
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
