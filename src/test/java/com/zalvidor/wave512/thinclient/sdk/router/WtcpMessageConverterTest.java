/*
 * Checks that WtcpMessageConverter maps a legacy call-make frame to a typed ControlMessage, and
 * maps a typed message back. First, `convert` turns a WtcpMessage into a message that a
 * ProtocolAdapter decodes into a CallMakeRequest. In the other direction, a typed message given to
 * `onMessageReceived` comes out on the legacy listener with the same payload and also reaches the
 * typed listener.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessage;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageFactory;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The legacy stack's messages and the typed protocol messages are the same frames, in both directions. */
public class WtcpMessageConverterTest {

    @Test
    public void legacyCallMakeBecomesTheTypedRequestAndBack() {
        // Every SDK log call goes to a lambda that discards it.
        Log.setLogger((level, tag, message, throwable) -> { });
        ProtocolAdapter protocol = new ProtocolAdapter();
        protocol.addAdapter(new CallMakeRequestAdapter());
        // The request holds a CallType field, so its adapter is registered next to the request's
        // own adapter.
        protocol.addAdapter(new CallType.Adapter());
        List<WtcpMessage> legacyReceived = new ArrayList<>();
        List<Message> received = new ArrayList<>();
        // The constructor argument receives what goes to the legacy side, and setMessageListener
        // receives what goes to the typed side; each list records one side.
        WtcpMessageConverter converter = new WtcpMessageConverter(legacyReceived::add);
        converter.setMessageListener(received::add);

        // as WtcStack.sendCallMake builds it: call type, own line, remote number
        WtcpMessage legacy = new WtcpMessageFactory().get(32);
        // The appends follow the field order that the typed request is read back in below: type,
        // source, destination.
        legacy.payloadAppend(new WtcInt8(2)); // E164_NUMBER
        legacy.payloadAppend("1001");
        legacy.payloadAppend("+4670123456");
        // The cast holds because this frame converts to a control message, as the op code and op
        // type checks that follow confirm.
        ControlMessage converted = (ControlMessage) converter.convert(legacy);

        assertEquals(ControlMessage.OpCode.CALL_MAKE, converted.getOpCode());
        assertEquals(ControlMessage.OpType.REQUEST, converted.getOpType());
        // No cast is needed here, because the assignment to CallMakeRequest gives fromMessage its
        // result type.
        CallMakeRequest request = protocol.fromMessage(converted);
        assertEquals(CallType.E164_NUMBER, request.type());
        assertEquals("1001", request.source());
        assertEquals("+4670123456", request.destination());

        // and back: the typed request reaches the legacy listener as a WtcpMessage, and the typed listener unchanged
        converter.onMessageReceived(protocol.toMessage(request));
        // The reverse conversion is checked only through the first frame the legacy listener
        // recorded.
        WtcpMessage back = legacyReceived.get(0);
        // For a control frame the sub-header is a WtcpControlHeader, which carries the op code and
        // the request flag.
        WtcpControlHeader header = (WtcpControlHeader) back.getSubHeader();
        assertEquals(32, header.getOpCode());
        assertTrue(header.isRequest());
        // The stream reads the payload in order, so these reads must match the order of the
        // appends above.
        assertEquals(2, back.stream.readInt8()); // E164_NUMBER
        assertEquals("1001", back.stream.readString());
        assertEquals("+4670123456", back.stream.readString());
        // Comparing whole requests, not single fields, shows that the typed listener got a message
        // that decodes to an equal request.
        assertEquals(request, protocol.fromMessage((ControlMessage) received.get(0)));
    }
}
