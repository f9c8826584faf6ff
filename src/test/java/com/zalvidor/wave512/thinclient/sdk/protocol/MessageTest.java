/*
 * Round-trips WTCP control messages through the wire format, running under Robolectric. One test
 * writes two raw frames, the first with its continuation bit set, and expects WtcpMessageSource to
 * join them into one message. Another checks that reading beyond a payload throws. The last builds
 * a frame with the legacy header classes and reads it with Message.from, then writes a
 * ControlMessage and reads it back with the legacy classes, so both encoders must agree on the
 * layout.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSource;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.OpTypes;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.WtcMemoryStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;

/** WTCP framing of control messages: multi-part assembly, the end of a payload, the legacy header layout. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** One control frame: CHANNEL_ACTIVITY UNSOLICITED, transaction id 5, continuation bit as given. */
    private static void writePart(Buffer out, boolean more, int payload) {
        // The second short is the length of what follows: four shorts of control header, 8 bytes,
        // plus the 2-byte payload.
        out.writeShort(0x3000).writeShort(8 + 2);
        // The top bit of the last short is the continuation flag, OR-ed with the transaction id 5.
        out.writeShort(0).writeShort(0).writeShort(0x0C0C).writeShort((more ? 0x8000 : 0) | 5);
        out.writeShort(payload);
    }

    @Test
    public void sourceAssemblesTheFramesOfAMultiPartMessage() throws Exception {
        Buffer wire = new Buffer();
        writePart(wire, true, 0x1111);
        writePart(wire, false, 0x2222);

        ControlMessage message = (ControlMessage) new WtcpMessageSource(wire).readMessage();

        assertSame(ControlMessage.OpCode.CHANNEL_ACTIVITY, message.getOpCode());
        assertSame(ControlMessage.OpType.UNSOLICITED, message.getOpType());
        assertEquals(5, message.getTransactionId());
        // After assembly the message no longer reports itself as multi-part, and the two payloads
        // read back in frame order.
        assertFalse(message.isMultiPart());
        assertEquals(0x1111, message.readUInt16());
        assertEquals(0x2222, message.readUInt16());
    }

    @Test
    public void readingPastTheEndOfThePayloadThrowsIllegalState() throws Exception {
        ControlMessage sent = new ControlMessage(ControlMessage.OpType.REQUEST, ControlMessage.OpCode.PING);
        // The payload is exactly one int16, so the second read below finds nothing left.
        sent.writeInt16((short) 1);
        Buffer wire = new Buffer();
        sent.writeTo(wire);

        Message read = Message.from(wire);
        assertEquals(1, read.readInt16());
        try {
            read.readInt8();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void legacyHeadersAndMessageFrameAControlMessageAlike() throws Exception {
        // legacy encoding -> Message
        WtcMemoryStream legacy = new WtcMemoryStream();
        // Latency 12, opcode 34, RESPONSE, transaction id 0x4321; read back below as OPEN_SESSION
        // with the same latency and id.
        new WtcpControlHeader(new WtcpControlHeader.WtcpLatencyHeader(12), 34, OpTypes.OpType.RESPONSE, 5, 0, 0x4321)
                .dumpHostToNetworkOrder(legacy);
        legacy.writeString("session");
        legacy.writeInt32(-7);
        // Dumped after the body, with its payload length taken as the stream's length less
        // WtcpHeader.SIZE.
        new WtcpHeader(4, 9, legacy.getLength() - WtcpHeader.SIZE).dumpHostToNetworkOrder(legacy);

        // Only the first getLength() bytes of the stream's buffer are copied onto the wire.
        ControlMessage read = (ControlMessage) Message.from(new Buffer().write(legacy.getBuffer(), 0, legacy.getLength()));
        assertSame(ControlMessage.OpCode.OPEN_SESSION, read.getOpCode());
        assertSame(ControlMessage.OpType.RESPONSE, read.getOpType());
        assertEquals(0x4321, read.getTransactionId());
        assertEquals(12, read.getLatency());
        assertEquals("session", read.readString());
        assertEquals(-7, read.readInt32());

        // Message -> legacy decoding
        ControlMessage sent = new ControlMessage(ControlMessage.OpType.ERROR, ControlMessage.OpCode.TXTMSG);
        // Values wider than the legacy fields come back with their high bits dropped: 0x405 reads
        // as sequence number 5, 0x12345 as 0x2345, and 0x18765 as transaction id 0x0765.
        sent.setSequenceNumber(0x405);
        sent.setControlSequenceNumber(0x12345);
        sent.setTransactionId(0x18765);
        sent.writeString("text");
        Buffer wire = new Buffer();
        sent.writeTo(wire);
        byte[] frame = wire.readByteArray();
        WtcMemoryStream stream = new WtcMemoryStream();
        stream.write(frame, 0, frame.length);

        // Read in wire order, outer header first and then the control header, leaving the stream
        // at the payload.
        WtcpHeader header = new WtcpHeader(stream);
        WtcpControlHeader control = new WtcpControlHeader(stream);
        assertEquals(4, header.getMessageType());
        assertEquals(5, header.getSequenceNumber());
        assertEquals(frame.length - WtcpHeader.SIZE, header.getPayloadLength());
        assertEquals(0x2345, control.sequenceNumber);
        assertEquals(OpTypes.OpType.ERROR, control.getOpType());
        // TXTMSG appears as opcode 52 in the legacy header.
        assertEquals(52, control.getOpCode());
        assertEquals(0x0765, control.transactionIDAndContinuationBit.getTransactionId());
        assertEquals("text", stream.readString());
    }
}
