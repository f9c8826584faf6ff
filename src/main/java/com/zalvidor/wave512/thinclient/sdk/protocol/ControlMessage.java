package com.zalvidor.wave512.thinclient.sdk.protocol;

import java.io.IOException;

import okio.Buffer;

/**
 * A control message (WTCP message type 4). Its 8-byte sub-header holds, as four UInt16:
 * reserved bits and latency, the control sequence number, the versioned opType and opCode,
 * and the continuation bit with the transaction id.
 */
public class ControlMessage extends Message {

    public enum OpType {
        UNKNOWN(-1), RESERVED(0), REQUEST(1), RESPONSE(2), UNSOLICITED(3), ERROR(4);

        private final int value;

        OpType(int value) {
            this.value = value;
        }

        static OpType get(int value) {
            for (OpType opType : values()) {
                if (opType.value == value) {
                    return opType;
                }
            }
            return UNKNOWN;
        }
    }

    public enum OpCode {
        UNKNOWN(-1),
        PING(2),
        OPEN_SESSION(5),
        CLOSE_SESSION(6),
        SET_CREDENTIALS(7),
        SET_ACTIVE_CHANNELS(10),
        CONFIG_CHANGE(11),
        CHANNEL_ACTIVITY(12),
        PTT(13),
        MUTE_CHANNEL(14),
        GET_CHANNEL_PROPERTIES(15),
        SET_CHANNEL_PROPERTIES(16),
        SET_ENDPOINT_PROPERTIES(20),
        ENDPOINT_LOOKUP(21),
        GET_ENDPOINT_PROPERTIES(22),
        SET_ENDPOINT_PROP_FILTER(23),
        CLEAR_ENDPOINT_FILTER(24),
        SET_ENDPOINT_FILTER(25),
        SET_ACTIVE_PHONE_LINES(30),
        PHONE_LINE_STATUS(31),
        CALL_MAKE(32),
        CALL_OFFER(33),
        CALL_ANSWER(34),
        CALL_HANGUP(35),
        CALL_PROGRESS(37),
        PTT_ON(38),
        PTT_OFF(39),
        TXTMSG(52),
        MEDIAMSGPRIV(54),
        ALARM(55),
        APPEVENT(56);

        private final int value;

        OpCode(int value) {
            this.value = value;
        }

        static OpCode get(int value) {
            for (OpCode opCode : values()) {
                if (opCode.value == value) {
                    return opCode;
                }
            }
            return UNKNOWN;
        }
    }

    // bits 15-14 reserved, bits 13-0 latency in ms
    private int latency;
    private int controlSequenceNumber;
    // bits 15-13 opCode version - 1, bits 12-10 opType, bits 9-0 opCode
    private int versionedOpCode;
    // bit 15 continuation (more parts follow), bits 14-0 transaction id
    private int transactionId;

    public ControlMessage(OpType opType, OpCode opCode) {
        super(Type.CONTROL);
        this.versionedOpCode = ((opType.value & 0x7) << 10) | (opCode.value & 0x3FF);
    }

    ControlMessage(Buffer body) throws IOException {
        super(Type.CONTROL);
        body.require(8);
        latency = body.readShort() & 0xFFFF;
        controlSequenceNumber = body.readShort() & 0xFFFF;
        versionedOpCode = body.readShort() & 0xFFFF;
        transactionId = body.readShort() & 0xFFFF;
    }

    @Override
    public Type getType() {
        return Type.CONTROL;
    }

    @Override
    protected void writeSubHeader(Buffer subHeader) {
        subHeader.writeShort(latency);
        subHeader.writeShort(controlSequenceNumber);
        subHeader.writeShort(versionedOpCode);
        subHeader.writeShort(transactionId);
    }

    public OpCode getOpCode() {
        return OpCode.get(versionedOpCode & 0x3FF);
    }

    public OpType getOpType() {
        return OpType.get((versionedOpCode & 0x1C00) >> 10);
    }

    public int getTransactionId() {
        return transactionId & 0x7FFF;
    }

    /**
     * Sets the transaction id; the header holds its low 15 bits.
     */
    public void setTransactionId(long transactionId) {
        this.transactionId = (this.transactionId & 0x8000) | (int) (transactionId & 0x7FFF);
    }

    public void setControlSequenceNumber(long controlSequenceNumber) {
        this.controlSequenceNumber = (int) (controlSequenceNumber & 0xFFFF);
    }

    public int getLatency() {
        return latency & 0x3FFF;
    }

    public void setLatency(int latency) {
        this.latency = (this.latency & 0xC000) | (latency & 0x3FFF);
    }

    /**
     * @return true if more parts of this message follow
     */
    public boolean isMultiPart() {
        return (transactionId & 0x8000) != 0;
    }

    /**
     * Appends the payload of the next part of this multi-part message and takes over its continuation bit.
     *
     * @return false if {@code next} is not a part of this message
     */
    public boolean assemble(ControlMessage next) {
        if (!isMultiPart() || next.versionedOpCode != versionedOpCode || next.getTransactionId() != getTransactionId()) {
            return false;
        }
        writeByteArray(next.getPayloadBytes());
        transactionId = next.transactionId;
        return true;
    }

    @Override
    public String toString() {
        return "ControlMessage{opType=" + getOpType() + ", opCode=" + getOpCode() + "(" + (versionedOpCode & 0x3FF) + ")"
            + ", transactionId=" + getTransactionId() + (isMultiPart() ? ", multiPart" : "")
            + ", controlSequenceNumber=" + controlSequenceNumber + ", latency=" + getLatency() + ", " + headerAndPayloadToString() + "}";
    }
}
