/*
 * Tests the app layer through the full graph AppGraph builds. Each test gets a fresh graph and
 * plays the server. signIn delivers a SetCredentialsResponse, then answers the activation and mute
 * requests the client sends back, in that order, with OK for every channel. The tests cover three
 * things: each profile gets back its stored talk groups and mutes; channel activity fills in a
 * group's members and speakers; and a group text reaches the session controller's attached handler
 * as a WtcClientTextMessage.
 */
package com.zalvidor.wave512.thinclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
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
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.stack.WtcStack;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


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

    private AppGraph graph;
    private ChannelManager channelManager;
    private WSDKDataController dataController;
    /**
     * Collects the obj of every TEXT_MESSAGE_RECEIVED message the session controller sends to
     * sessionTarget. Other message kinds are ignored.
     */
    private final List<Object> sessionMessages = new ArrayList<>();
    private final WtcWeakReferenceHandler.WeakReferenceHandlerTarget sessionTarget = msg -> {
        if (msg.what == WaveSessionController.Messages.TEXT_MESSAGE_RECEIVED) {
            sessionMessages.add(msg.obj);
        }
    };

    @Before
    public void buildGraph() throws Exception {
        graph = new AppGraph(RuntimeEnvironment.getApplication());
        channelManager = graph.channelManager;
        dataController = graph.dataController;
        // Attaching the handler is what routes the session controller's text-message events into
        // sessionMessages.
        graph.sessionController.attach(new WtcWeakReferenceHandler(sessionTarget, "AppLayerTest"));
    }

    @Test
    public void channelsActivateFromTheStoredTalkGroupsOfTheProfileAndStoredMutesReturn() throws Exception {
        List<ChannelInfo> channels = new ArrayList<>();
        Set<ChannelId> firstSixteenByName = new HashSet<>();
        // Ids 1 to 20 get their names in reverse order: id 1 is "TG 20" and id 20 is "TG 01". The
        // zero padding makes name order match numeric order. Sorted by name, the first sixteen are
        // "TG 01" to "TG 16", which are ids 20 down to 5.
        for (int id = 1; id <= 20; id++) {
            channels.add(ChannelInfo.create(ChannelId.create(id), String.format("TG %02d", 21 - id)));
            if (id >= 5) {
                firstSixteenByName.add(ChannelId.create(id));
            }
        }
        // Nothing stored for either profile: the first 16 by name are activated, nothing is muted
        assertEquals(Collections.emptyList(), signIn("p1", channels));
        // Compared as sets, because the test checks which channels were activated, not their
        // order.
        assertEquals(firstSixteenByName, new HashSet<>(activated()));
        assertEquals(Collections.emptyList(), signIn("p2", channels));
        assertEquals(firstSixteenByName, new HashSet<>(activated()));

        // On "p2" the user keeps two talk groups and mutes one
        channelManager.activateChannels(new ArrayList<>(Arrays.asList(
                channelManager.getChannel(ChannelId.create(2)), channelManager.getChannel(ChannelId.create(7)))));
        // Answers the SetActiveChannelsRequest that the activateChannels call just sent.
        answerActivation();
        channelManager.toggleChannelMute(ChannelId.create(7));
        // Answers the MuteChannelRequest the toggle sent, so channel 7 counts as muted.
        answerMute();
        assertEquals(Arrays.asList(ChannelId.create(2), ChannelId.create(7)), activated());

        // Each profile gets its own talk groups back, and "p2" its muted one
        assertEquals(Collections.emptyList(), signIn("p1", channels));
        assertEquals(firstSixteenByName, new HashSet<>(activated()));
        // The mute request sent after p2's sign-in lists only channel 7. That list is what signIn
        // returns.
        assertEquals(Collections.singletonList(ChannelId.create(7)), signIn("p2", channels));
        assertEquals(Arrays.asList(ChannelId.create(2), ChannelId.create(7)), activated());
        assertTrue(channelManager.isChannelMuted(ChannelId.create(7)));
        assertFalse(channelManager.isChannelMuted(ChannelId.create(2)));
    }

    @Test
    public void channelActivityGivesTheGroupItsMembersAndSpeakers() throws Exception {
        signIn("p1", Collections.singletonList(ChannelInfo.create(ChannelId.create(3), "Ops")));
        // Two endpoints on channel 3, with only e2 flagged as speaking.
        graph.deliver(ChannelActivityUnsolicited.builder().channelId(ChannelId.create(3)).totalEndpoints((short) 2)
                .endpoints(Arrays.asList(endpoint("e1", "Ann", false), endpoint("e2", "Bob", true))).build());

        WSDKGroupModel group = dataController.getGroupByIdentifier(ChannelId.create(3));
        assertEquals("Ops", group.getName());
        assertEquals(2, group.getMemberCount());
        assertEquals(new HashSet<>(Arrays.asList("e1", "e2")), group.getEndpoints().keySet());
        assertTrue(dataController.isEndpointSpeakingOnGroup("e2", ChannelId.create(3)));
        assertFalse(dataController.isEndpointSpeakingOnGroup("e1", ChannelId.create(3)));
        assertEquals("Bob", dataController.getSpeakingEndpointsDisplayNamesForGroup(ChannelId.create(3)));

        // Bob stops talking
        graph.deliver(ChannelActivityUnsolicited.builder().channelId(ChannelId.create(3)).totalEndpoints((short) 2)
                .endpoints(Collections.singletonList(endpoint("e2", "Bob", false))).build());
        assertFalse(dataController.isEndpointSpeakingOnGroup("e2", ChannelId.create(3)));
        // With no one speaking, the display-name string is empty.
        assertEquals("", dataController.getSpeakingEndpointsDisplayNamesForGroup(ChannelId.create(3)));
    }

    @Test
    public void aGroupTextArrivesAsAWtcClientTextMessage() throws Exception {
        signIn("p1", Collections.singletonList(ChannelInfo.create(ChannelId.create(4), "Logistics")));
        graph.deliver(TxtmsgUnsolicited.builder().sourceEndpoint(EndpointId.create("e9")).sourceUserName("carol")
                .destinationChannel(ChannelId.create(4)).destinationEndpointId(EndpointId.create("0"))
                .message("on my way").serverTime(1_700_000_000)
                .sourceEndpointProperties(EndpointProperties.builder().displayName("Carol C").build()).build());

        // Exactly one text event reached the attached handler.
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
        // Lists the profile with its id used as both fields, the given channels, and empty values
        // for the remaining arguments.
        graph.deliver(SetCredentialsResponse.create((byte) 0,
                Collections.singletonList(ProfileInfo.create(profileId, profileId)), channels,
                Collections.emptyList(), Collections.emptyList(), Collections.emptyMap()));
        // Answers activation before mute, in the order the client sends them. Each lastSent finds
        // the newest request of its type, so the client must send a fresh request for each
        // sign-in.
        answerActivation();
        return answerMute();
    }

    private void answerActivation() throws Exception {
        List<ChannelId> requested = graph.lastSent(SetActiveChannelsRequest.class).channels();
        graph.answer(SetActiveChannelsResponse.create(allOk(requested)));
    }

    /**
     * Returns the channels the client asked to mute. This is an empty list when nothing is stored,
     * as on a first sign-in.
     */
    private List<ChannelId> answerMute() throws Exception {
        List<ChannelId> muted = graph.lastSent(MuteChannelRequest.class).channels();
        graph.answer(MuteChannelResponse.create(allOk(muted)));
        return muted;
    }

    /**
     * Maps every id to ErrorCode.OK. Empty input gives an empty map, and duplicate ids collapse
     * into one entry.
     */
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
        // Sorted by numeric value so list comparisons do not depend on the manager's order. For
        // example, 7 and 2 come out as [2, 7].
        Collections.sort(ids, (a, b) -> Integer.compare(a.value(), b.value()));
        return ids;
    }

    /**
     * Builds a visible endpoint whose display name is the given name and whose user name is its
     * lower case, so "Ann" gives "ann".
     */
    private static EndpointPropInfo endpoint(String id, String name, boolean speaking) {
        return EndpointPropInfo.builder()
                .endpointInfo(EndpointInfo.builder().endpointId(EndpointId.create(id)).endpointName(name)
                        .endpointFlags(EndpointFlags.builder().visible(true).speaking(speaking).build()).build())
                .properties(EndpointProperties.builder().displayName(name).userName(name.toLowerCase()).build())
                .build();
    }
}
