/*
 * Builds and inspects one message held in a memory stream: a 4-byte header area, then a control
 * sub-header for Control messages, then payload bytes appended by type. The WtcpHeader object
 * keeps the header fields in host order and writes them into the stream only when
 * dumpHeaderHostToNetworkOrder is called. setSubHeader writes a sub-header and updates the
 * header's message type and payload length. getSubHeader parses the control sub-header again from
 * the stream on each call, and toString uses it to print header, sub-header and payload.
 * getSubHeader synchronizes on the stream object.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcScalar;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.IWtcpSubHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.WtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public class WtcpMessage {
    private final WtcpHeader header;
    public IWtcMemoryStream stream;
    private final WtcpControlHeader subHeaderControl;

    /**
     * makeStream runs after the first stream is created and before reset, so a subclass that
     * overrides makeStream can supply its own stream, and reset then sizes that final stream to 4.
     */
    protected WtcpMessage() {
        this.header = new WtcpHeader();
        this.subHeaderControl = new WtcpControlHeader();
        this.stream = new WtcMemoryStream();
        makeStream();
        reset();
    }

    public void dumpHeaderHostToNetworkOrder() {
        this.header.dumpHostToNetworkOrder(getStream());
    }

    /**
     * Checks the write position, not the length, because reset already makes the length 4 before
     * any header bytes are written.
     */
    public boolean getHasHeader() {
        return getStream().getPosition() >= 4;
    }

    public boolean getHasSubHeader() {
        return getSubHeader() != null;
    }

    public WtcpHeader getHeader() {
        return this.header;
    }

    public byte getMessageType() {
        return this.header.getMessageType();
    }

    protected IWtcMemoryStream getStream() {
        return this.stream;
    }

    /**
     * Only Control messages return a sub-header. The result is also null when the stream is
     * shorter than the sub-header's payload offset. The same subHeaderControl object is filled
     * again from the stream and returned on every call, so earlier references see the new values.
     */
    public IWtcpSubHeader getSubHeader() {
        synchronized (getStream()) {
            WtcpControlHeader result = null;
            if (getMessageType() == WtcpConstants.WtcpMessageType.Control) {
                result = this.subHeaderControl;
            }
            if (result == null) {
                return null;
            }
            if (getStream().getLength() < result.getPayloadOffset()) {
                return null;
            }
            result.loadNetworkToHostOrder(getStream());
            return result;
        }
    }

    protected void makeStream() {
        this.stream = new WtcMemoryStream();
    }

    /**
     * A null array is ignored, but a null element still throws in the single-object overload.
     */
    public void payloadAppend(Object[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                payloadAppend(array[i]);
            }
        }
    }

    /**
     * Cuts the stream to zero length and then grows it to 4 so that only the header area remains;
     * returns 4.
     */
    public int reset() {
        getStream().setPosition(0);
        getStream().setLength(0);
        getStream().setLength(4);
        return getStream().getLength();
    }

    /**
     * Copies the fields into the existing header object instead of keeping the caller's object. It
     * also empties the stream, so any sub-header or payload already written is dropped and the
     * length is 0, not 4.
     */
    public void setHeader(WtcpHeader value) {
        if (value == null) {
            throw new IllegalArgumentException("value cannot be null");
        }
        getStream().setLength(0);
        this.header.copyFrom(value);
    }

    /**
     * The sub-header is written at the stream's current position and must end exactly at its
     * payload offset; otherwise the method throws, so the caller has to place the stream first.
     */
    public void setSubHeader(IWtcpSubHeader value) {
        if (value == null) {
            throw new IllegalArgumentException("value cannot be null");
        }
        value.dumpHostToNetworkOrder(getStream());
        if (getStream().getPosition() != value.getPayloadOffset()) {
            throw new RuntimeException("buffer.getPosition() != value.getOffsetPayload()");
        }
        this.header.setMessageType(value.getMessageType());
        // The payload length counts every byte after the 4-byte header area, sub-header included.
        this.header.setPayloadLength(getStream().getLength() - 4);
    }

    @Override
    public String toString() {
        return toString('a');
    }

    /**
     * 'a' prints bytes 32 through 126 as characters, doubles the backslash, and writes any other
     * byte as a backslash followed by its signed decimal value, so 0xFF appears as \-1. 'd' prints
     * each byte through formatNumber, and any other letter prints hex.
     */
    public String toString(char format) {
        format = Character.toLowerCase(format);
        byte[] buffer = getStream().getBuffer();
        int length = getStream().getLength();
        WtcpHeader header = this.header;
        int offset = header.getSize();
        StringBuffer sb = new StringBuffer();
        sb.append("{h");
        if (header == null) {
            sb.append("=NULL");
        } else {
            sb.append('(');
            sb.append(offset);
            sb.append(")=");
            sb.append(header.toString(format));
            // getSubHeader reads from the stream, so the position is saved here and restored after
            // the sub-header is printed.
            int save = getStream().getPosition();
            if (header.getMessageType() == WtcpConstants.WtcpMessageType.Control) {
                WtcpControlHeader control = (WtcpControlHeader) getSubHeader();
                sb.append(",c");
                if (control == null) {
                    sb.append("=NULL");
                } else {
                    int controlSize = control.getSize();
                    sb.append('(');
                    sb.append(controlSize);
                    sb.append(")=");
                    sb.append(control.toString(format));
                    offset += controlSize;
                }
            }
            getStream().setPosition(save);
            // Example: with a header size of 4, a control size of 8 and a stream length of 20, the
            // payload is 8 bytes starting at offset 12.
            length -= offset;
            sb.append(",p");
            if (length == 0) {
                sb.append("=NULL");
            } else {
                sb.append('(');
                sb.append(length);
                sb.append(")=");
                if (format == 'a' || format == 'd') {
                    for (int i = offset; i < length + offset; i++) {
                        if (format == 'a') {
                            // Java bytes are signed, so values 0x80 to 0xFF are negative here and
                            // go to the escape branch.
                            int byteValue = buffer[i];
                            if (32 > byteValue || byteValue >= 127) {
                                sb.append('\\');
                                sb.append(byteValue);
                            } else if (byteValue == 92) {
                                sb.append("\\\\");
                            } else {
                                sb.append(WtcString.getString(buffer, i, 1));
                            }
                        } else if (format == 'd') {
                            if (i != offset) {
                                sb.append(' ');
                            }
                            sb.append(' ');
                            sb.append(WtcString.formatNumber(buffer[i], 3));
                        }
                    }
                } else {
                    sb.append(WtcString.toHexString(buffer, offset, length, true));
                }
            }
        }
        return sb.append('}').toString();
    }

    /**
     * Picks the write method from the runtime type, in this order: IWtcpSendable first, then
     * streams, strings, scalars by signedness and width, anchor info and channel ids. Null and
     * unknown types throw.
     */
    public void payloadAppend(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("payloadAppend: null values are not allowed; try using a \"EMPTY\" property");
        } else if (obj instanceof IWtcpSendable) {
            ((IWtcpSendable) obj).dumpHostToNetworkOrder(getStream());
        } else if (obj instanceof IWtcMemoryStream) {
            // Copies the bytes of the source stream from its current position up to its length.
            IWtcMemoryStream stream = (IWtcMemoryStream) obj;
            byte[] buffer = stream.getBuffer();
            int position = stream.getPosition();
            int length = stream.getLength() - position;
            getStream().write(buffer, position, length);
        } else if (obj instanceof String) {
            getStream().writeString((String) obj);
        } else if (obj instanceof WtcScalar) {
            if (obj instanceof WtcInt8) {
                getStream().writeInt8(((WtcInt8) obj).value);
            } else if (obj instanceof WtcUInt8) {
                getStream().writeUInt8(((WtcUInt8) obj).value);
            } else if (obj instanceof WtcInt16) {
                getStream().writeInt16(((WtcInt16) obj).value);
            } else if (obj instanceof WtcUInt16) {
                getStream().writeUInt16(((WtcUInt16) obj).value);
            } else if (obj instanceof WtcInt32) {
                getStream().writeInt32(((WtcInt32) obj).value);
            } else if (obj instanceof WtcUInt32) {
                getStream().writeUInt32(((WtcUInt32) obj).value);
            } else {
                throw new IllegalArgumentException("unhandled WtcScalar type");
            }
        } else if (obj instanceof WtcpAnchorInfo) {
            // Writes the anchor fields in this order: value as Int32, type as Int8, then before
            // and after as Int16.
            WtcpAnchorInfo anchorInfo = (WtcpAnchorInfo) obj;
            getStream().writeInt32(anchorInfo.anchorValue.value);
            getStream().writeInt8(anchorInfo.anchorType.value);
            getStream().writeInt16(anchorInfo.before.value);
            getStream().writeInt16(anchorInfo.after.value);
        } else if (obj instanceof ChannelId) {
            getStream().writeUInt32(((ChannelId) obj).value());
        } else {
            throw new IllegalArgumentException("unhandled type");
        }
    }
}
