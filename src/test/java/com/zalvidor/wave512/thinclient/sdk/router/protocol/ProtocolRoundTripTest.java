/*
 * Checks that each router control message family survives encoding to bytes and decoding back
 * unchanged. One static ProtocolAdapter is filled once in register, with adapters for the
 * component value types and then one for each message under test. assertRoundTrip converts an
 * object to a ControlMessage, writes it into an okio Buffer, parses it back with Message.from and
 * converts it back to an object. It then compares the result with equals and requires the buffer
 * to be empty. The tests therefore depend on register having run, and on each message and value
 * type comparing equal by content.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import static org.junit.Assert.assertEquals;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each message family goes object -> ControlMessage -> bytes -> ControlMessage -> object through a ProtocolAdapter
 * registered as MessageRouterImpl.initProtocolAdapter registers it (that adapter is private to the router).
 */
public class ProtocolRoundTripTest {

    private static final ProtocolAdapter adapter = new ProtocolAdapter();
    private static final ChannelId CHANNEL = ChannelId.create(7);
    /**
     * PROPERTIES and ENDPOINT are reused inside several messages, so nested endpoint and property
     * encoding is checked in more than one message context.
     */
    private static final EndpointProperties PROPERTIES = EndpointProperties.builder()
            .displayName("Unit 12").userName("u12").callAlias("Alpha").build();
    private static final EndpointPropInfo ENDPOINT = EndpointPropInfo.builder()
            .endpointInfo(EndpointInfo.builder().endpointId(EndpointId.create("ep-12"))
                    .endpointFlags(EndpointFlags.from(0x800)).endpointName("Unit 12").build())
            .properties(PROPERTIES).build();

    @BeforeClass
    public static void register() {
        // A do-nothing logger keeps the SDK's log output out of the test run.
        Log.setLogger((level, tag, message, throwable) -> { });
        // Adapters used by higher level types (as in MessageRouterImpl.initProtocolAdapter)
        adapter.addAdapter(new AnchorInfoAdapter());
        adapter.addAdapter(new AnchorType.Adapter());
        adapter.addAdapter(new AudioType.Adapter());
        adapter.addAdapter(new ByteAdapter());
        adapter.addAdapter(new CallState.Adapter());
        adapter.addAdapter(new CallType.Adapter());
        adapter.addAdapter(new ChannelIdAdapter());
        adapter.addAdapter(new ChannelInfoAdapter());
        adapter.addAdapter(new ChannelProperties.Adapter());
        adapter.addAdapter(new EndpointFilterType.Adapter());
        adapter.addAdapter(new EndpointFlagsAdapter());
        adapter.addAdapter(new EndpointIdAdapter());
        adapter.addAdapter(new EndpointInfoAdapter());
        adapter.addAdapter(new EndpointPropInfoAdapter());
        adapter.addAdapter(new EndpointProperties.Adapter());
        adapter.addAdapter(new MediamsgMetadata.Adapter());
        adapter.addAdapter(new MimeType.Adapter());
        adapter.addAdapter(new ErrorCode.Adapter());
        adapter.addAdapter(new EventType.Adapter());
        adapter.addAdapter(new IntAdapter());
        adapter.addAdapter(new MessageType.Adapter());
        adapter.addAdapter(new ParticipantAdapter());
        adapter.addAdapter(new ProfileInfoAdapter());
        adapter.addAdapter(new RawData.Adapter());
        adapter.addAdapter(new ShortAdapter());
        adapter.addAdapter(new StringAdapter());
        adapter.addAdapter(new VersionString.Adapter());
        adapter.addAdapter(new ChannelIdErrorCodeAdapter());
        // the messages under test
        adapter.addAdapter(new OpenSessionRequestAdapter());
        adapter.addAdapter(new OpenSessionResponseAdapter());
        adapter.addAdapter(new SetCredentialsRequestAdapter());
        adapter.addAdapter(new SetCredentialsResponseAdapter());
        adapter.addAdapter(new ChannelActivityResponseAdapter());
        adapter.addAdapter(new PTTRequestAdapter());
        adapter.addAdapter(new PTTResponseAdapter());
        adapter.addAdapter(new MuteChannelRequestAdapter());
        adapter.addAdapter(new MuteChannelResponse.Adapter());
        adapter.addAdapter(new GetChannelPropertiesResponseAdapter());
        adapter.addAdapter(new GetEndpointPropertiesResponseAdapter());
        adapter.addAdapter(new SetEndpointFilterRequestAdapter());
        adapter.addAdapter(new CallMakeResponseAdapter());
        adapter.addAdapter(new CallOfferUnsolicitedAdapter());
        adapter.addAdapter(new TxtmsgRequestAdapter());
        adapter.addAdapter(new TxtmsgUnsolicitedAdapter());
        adapter.addAdapter(new MediamsgprivRequestAdapter());
        adapter.addAdapter(new MediamsgprivUnsolicitedAdapter());
        adapter.addAdapter(new AlarmUnsolicitedAdapter());
        adapter.addAdapter(new AppEventRequestAdapter());
        adapter.addAdapter(new AppEventUnsolicitedAdapter());
    }

    /**
     * Builds a message from sent, encodes it, decodes it and rebuilds the object, then checks the
     * rebuilt object against sent.
     */
    private static void assertRoundTrip(Object sent) throws IOException {
        Buffer wire = new Buffer();
        // toMessage picks the adapter for sent's type, and writeTo appends the encoded bytes to
        // the buffer.
        adapter.toMessage(sent).writeTo(wire);
        // Message.from reads one message from the buffer. The cast expects every family here to
        // decode as a control message.
        ControlMessage received = (ControlMessage) Message.from(wire);
        assertEquals(sent, adapter.fromMessage(received));
        // An empty buffer proves the reader consumed exactly what was written. This catches a
        // length or count that disagrees with the body.
        assertEquals(0, wire.size());
    }

    /**
     * Returns a one-entry HashMap for the string-to-string descriptor and property fields.
     */
    private static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void sessions() throws IOException {
        // audioScale and sessionTimeout are byte fields. 120 is within a signed byte's range of
        // -128 to 127, so it keeps its value.
        assertRoundTrip(OpenSessionRequest.builder().audioType(AudioType.OPUS_NB_VOICE).audioScale((byte) 2)
                .sessionTimeout((byte) 120).platformString("Android").deviceId("device-1").build());
        // The version is carried as dotted text inside a VersionString.
        assertRoundTrip(OpenSessionResponse.create("session-1", 1700000000, VersionString.create("7.4.0.12")));
    }

    @Test
    public void credentials() throws IOException {
        assertRoundTrip(SetCredentialsRequest.builder().username("u12").password("secret")
                .license("{00000000-0000-0000-0000-000000000000}").profile("Patrol").build());
        // Each list and the map has exactly one element, so element framing is covered for
        // profiles, channels, strings and key-value pairs in one message.
        assertRoundTrip(SetCredentialsResponse.create((byte) 0, Collections.singletonList(ProfileInfo.create("p1", "Patrol")),
                Collections.singletonList(ChannelInfo.create(CHANNEL, "Ops")), Collections.singletonList("100"),
                Collections.singletonList("TXT"), map("k", "v")));
    }

    @Test
    public void channels() throws IOException {
        // The generated AutoValue constructor is called directly, which works because this test is
        // in the same package as the response type.
        assertRoundTrip(new AutoValue_ChannelActivityResponse(CHANNEL, (short) 0, (short) 3,
                Collections.singletonList(ENDPOINT)));
    }

    @Test
    public void ptt() throws IOException {
        assertRoundTrip(PTTRequest.builder().channels(Collections.singletonList(CHANNEL)).isEmergency(true).build());
        assertRoundTrip(PTTResponse.create(Collections.singletonMap(CHANNEL, ErrorCode.OK)));
    }

    @Test
    public void mute() throws IOException {
        // The muteAll factory gives a request with no explicit channel list, so the round trip
        // must preserve that form too.
        assertRoundTrip(MuteChannelRequest.muteAll());
        assertRoundTrip(MuteChannelResponse.create(Collections.singletonMap(CHANNEL, ErrorCode.OK)));
    }

    @Test
    public void properties() throws IOException {
        assertRoundTrip(GetChannelPropertiesResponse.create(CHANNEL, ChannelProperties.builder().channelId(CHANNEL)
                .name("Ops").canTransmit(true).frequencies(Collections.singletonList(Frequency.create("f1", "Tac 1")))
                .build()));
        // The inner channel id, SPC, differs from the outer CHANNEL, so the two ids must be
        // encoded independently. The optional properties are left unset, so unset fields must also
        // come back equal.
        assertRoundTrip(GetChannelPropertiesResponse.create(CHANNEL, ChannelProperties.builder().channelId(ChannelId.SPC())
                .name("Ops").build()));
        assertRoundTrip(GetEndpointPropertiesResponse.builder().endpointId(EndpointId.create("ep-12"))
                .filterIds(Arrays.asList(1, 4)).properties(PROPERTIES).build());
    }

    @Test
    public void endpointsAndFilters() throws IOException {
        // This builder sets nearly every field, including nested anchor info with short casts for
        // before and after. That way, field order and nested types are all checked in one message.
        assertRoundTrip(SetEndpointFilterRequest.builder().filterId(4).filterType(EndpointFilterType.ADDRESS_BOOK)
                .channel(CHANNEL).endpointPropertyNamesAndValuesFilter(map("N", "*"))
                .endpointPropertyFilters("D;CallAlias;N;Type").endpointId(EndpointId.ENDPOINT_ID_ANY)
                .endpointChangeNotificationThreshold((byte) 0)
                .anchorInfo(AnchorInfo.builder().before((short) 0).after((short) 25).anchorValue(50)
                        .anchorType(AnchorType.ROW_INDEX).build())
                .build());
    }

    @Test
    public void calls() throws IOException {
        // A call response with a destination number, call id and error code. The offer below nests
        // a full endpoint with its properties.
        assertRoundTrip(CallMakeResponse.builder().destination("5551234").callId(9).error(ErrorCode.OK).build());
        assertRoundTrip(CallOfferUnsolicited.builder().callType(CallType.ENDPOINT).callerId("ep-12")
                .callerInfo("Unit 12").callee("ep-1").callId(9).endpointInfoAndProperties(ENDPOINT).build());
    }

    @Test
    public void text() throws IOException {
        assertRoundTrip(TxtmsgRequest.builder().destinationChannel(CHANNEL).message("hello").build());
        // EndpointId.SPC is the destination endpoint, alongside a destination channel and the
        // sender's properties.
        assertRoundTrip(TxtmsgUnsolicited.builder().sourceEndpoint(EndpointId.create("ep-12")).sourceUserName("u12")
                .destinationChannel(CHANNEL).destinationEndpointId(EndpointId.SPC).message("hello")
                .serverTime(1700000000).sourceEndpointProperties(PROPERTIES).build());
    }

    @Test
    public void mediaMessages() throws IOException {
        // The same metadata is used by the request and the unsolicited message, so both encode it
        // identically.
        MediamsgMetadata metadata = MediamsgMetadata.builder().userName("u12").displayName("Unit 12").callAlias("Alpha")
                .build();
        assertRoundTrip(MediamsgprivRequest.builder().conversationId("c1").conversationLabel("Ops")
                .participants(Arrays.asList("u12", "u13")).metadata(metadata).mimeType(MimeType.TEXT).data("hi").build());
        // The payload is a RawData of three bytes, one of them zero. For the round trip to pass,
        // RawData equality must compare the bytes.
        assertRoundTrip(MediamsgprivUnsolicited.builder().conversationId("c1").conversationTopic("Ops")
                .sourceUserName("u12").sourceDisplayName("Unit 12")
                .participantList(Collections.singletonList(Participant.create("u13", "Unit 13", "Bravo")))
                .serverTime(1700000000).metadata(metadata).sourceEndpointProperties(PROPERTIES)
                .mimeType(MimeType.JPEG).data(RawData.create(new byte[] {(byte) 0xFF, (byte) 0xD8, 0})).build());
    }

    @Test
    public void alarms() throws IOException {
        // Two separate string maps travel in one alarm, so each must keep its own entries.
        assertRoundTrip(AlarmUnsolicited.create(CHANNEL, EventType.EMERGENCY_ALARM, MessageType.INITIATED_BY_CLIENT,
                "ref-1", EndpointId.create("ep-12"), "Unit 12", map("N", "Unit 12"), map("FRQ", "f1")));
    }

    @Test
    public void appEvents() throws IOException {
        // The request and the unsolicited event use different MessageType values, so the enum
        // adapter is checked with more than one constant.
        assertRoundTrip(AppEventRequest.builder().channelId(CHANNEL).eventType(EventType.CONVENTIONAL_RADIO_SYSTEM_CONTROL)
                .messageType(MessageType.INITIATED_BY_CLIENT).descriptor(map("FRQ", "f1")).build());
        assertRoundTrip(AppEventUnsolicited.builder().channelId(CHANNEL)
                .eventType(EventType.CONVENTIONAL_RADIO_SYSTEM_CONTROL).messageType(MessageType.WAVE_ENGINE_2ND_ACK)
                .refId("ref-2").endpointId(EndpointId.create("ep-12")).name("Unit 12").sourceProperties(map("N", "Unit 12"))
                .descriptor(map("FRQ", "f1")).build());
    }
}
