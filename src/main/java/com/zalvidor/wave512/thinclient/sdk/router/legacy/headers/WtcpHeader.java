package com.zalvidor.wave512.thinclient.sdk.router.legacy.headers;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * The WtcpHeader is a utility class that encapsulates the management of the base protocol header,
 * providing a way to get and set basic information about the message.
 */
public class WtcpHeader extends IWtcpHeader {
    public static final int CURRENT_VERSION = 2;

    public static final int MAX_LENGTH = 65535;

    public static final int MAX_PAYLOAD_LENGTH = 65531;

    public static final int SEQUENCE_NUMBER_BITS = 10;

    public static final int SIZE = 4;

    // This is the first 16 bits of the header that contain all of the
    // bit fields.
    private int ushort0;

    private int messageInfo;

    public WtcpHeader() {
        this(4);
    }

    public WtcpHeader(int aMessageType) {
        this(WtcpHeader.CURRENT_VERSION, aMessageType, 0, 0);
    }

    public WtcpHeader(int aMessageType, int aSequenceNumber, int aMessageInfo) {
        this(WtcpHeader.CURRENT_VERSION, aMessageType, aSequenceNumber, aMessageInfo);
    }

    public WtcpHeader(int aVersion, int aMessageType, int aSequenceNumber, int aMessageInfo) {
        setVersion(aVersion);
        setMessageType(aMessageType);
        setSequenceNumber(aSequenceNumber);
        messageInfo = aMessageInfo;
    }

    public WtcpHeader(IWtcMemoryStream aStream) {
        super(aStream);
    }

    public void copyFrom(WtcpHeader aHeader) {
        this.ushort0 = aHeader.ushort0;
        this.messageInfo = aHeader.messageInfo;
    }

    /**
     * Dumps the current state of this protocol header to a stream.
     *
     * @param aStream The stream to dump this object to.
     */
    @Override
    public void dumpHostToNetworkOrder(IWtcMemoryStream aStream) {
        super.dumpHostToNetworkOrder(aStream);

        aStream.writeUInt16(ushort0);
        aStream.writeUInt16(messageInfo);
    }

    /**
     * Gets the additional bytes that is contained in this protocol header.
     *
     * @return The message info bits of the header.
     */
    public int getMessageInfo() {
        return messageInfo;
    }

    /**
     * Gets the message type. This is the type of message in the payload.
     *
     * @return The message type.
     */
    public byte getMessageType() {
        return (byte) ((ushort0 & 0x1C00) >> 10);
    }

    /**
     * Gets the length of the payload.
     *
     * @return The payload length.
     */
    public int getPayloadLength() {
        byte messageType = (byte) getMessageType();

        if (messageType != 3 && messageType != 4) {
            return 0;
        }
        return messageInfo;
    }

    /**
     * The sequence number is used to keep track of packets during fragmenting. This number is also
     * directly tied to the fragmentation index number.
     *
     * @return The sequence number.
     */
    public int getSequenceNumber() {
        return (int) (ushort0 & 0x03FF);
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public int getSequenceNumberBits() {
        return SEQUENCE_NUMBER_BITS;
    }

    public int getSize() {
        return SIZE;
    }

    /**
     * The Version represents the version of a message being sent/received.
     *
     * @return The version of the message being sent/received.
     */
    public int getVersion() {
        byte version = (byte) (((ushort0 & 0xE000) >> 13) + 1);
        return version;
    }

    /**
     * Loads this protocol header from a stream.
     *
     * @param aStream The stream to load this object from.
     * @return true if this header was properly loaded, false otherwise.
     */
    public boolean loadNetworkToHostOrder(IWtcMemoryStream aStream) {
        if (!super.loadNetworkToHostOrder(aStream)) {
            return false;
        }

        ushort0 = aStream.readUInt16();
        messageInfo = aStream.readUInt16();
        return true;
    }

    public void reset() {
        messageInfo = 0;
        ushort0 = 0;
    }

    /**
     * Sets the message type.
     *
     * @see WtcpConstants.WtcpMessageType
     */
    public void setMessageType(int aMessageType) {
        ushort0 &= ~0x1C00;
        aMessageType <<= 10;
        aMessageType &= 0x1C00;
        ushort0 |= aMessageType;
    }

    /**
     * Sets the payload length.
     *
     * @param aPayloadLength The length of the payload.
     */
    public void setPayloadLength(int aPayloadLength) {
        messageInfo = aPayloadLength;
    }

    /**
     * Sets the sequence number. This number is what is used to make sure that fragments are
     * presented in order.
     *
     * @param aSequenceNumber The sequence number.
     */
    public void setSequenceNumber(int aSequenceNumber) {
        ushort0 &= ~0x03FF;
        aSequenceNumber &= 0x03FF;
        ushort0 |= aSequenceNumber;
    }

    /**
     * Sets the Version of the protocol being sent/received.
     *
     * @param aVersion The version of the protocol being sent/received.
     */
    public void setVersion(int aVersion) {
        aVersion -= 1;
        aVersion <<= 13;
        aVersion &= 0xE000;
        ushort0 &= ~0xE000;
        ushort0 |= aVersion;
    }

    @Override
    public String toString(char aRadix) {
        char radix = Character.toLowerCase(aRadix);

        StringBuilder result = new StringBuilder();
        result.append('{');
        result.append("v=");
        result.append(WtcString.formatNumber(getVersion(), 1));
        result.append(',');
        result.append("t=");
        result.append(WtcpConstants.WtcpMessageType.toString(getMessageType(), radix));
        if (radix == 'd') {
            result.append(",s=");
            result.append(WtcString.formatNumber(getSequenceNumber(), 4));
            result.append(",i=");
            result.append(WtcString.formatNumber(getMessageInfo(), 5));
        } else {
            result.append(",s=0x");
            result.append(WtcString.toHexString(getSequenceNumber(), 2));
            result.append(",i=0x");
            result.append(WtcString.toHexString(getMessageInfo(), 2));
        }
        result.append('}');

        return result.toString();
    }
}
