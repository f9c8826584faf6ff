package com.zalvidor.wave512.thinclient.sdk.router.legacy.headers;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * The IWtcpHeader class contains the interface contract and common implementation for all
 * protocol headers.
 */
public abstract class IWtcpHeader {
    protected IWtcpHeader() {
        reset();
    }

    /**
     * Dumps the current state of this protocol header to a stream.
     *
     * @param stream The stream to dump this object to.
     */
    public void dumpHostToNetworkOrder(IWtcMemoryStream stream) {
        if (stream.getLength() < getPayloadOffset()) {
            stream.setLength(getPayloadOffset());
        }
        stream.setPosition(getOffset());
    }

    /**
     * Gets the offset where the protocol payload starts.
     *
     * @return the offset in the payload.
     */
    public int getPayloadOffset() {
        return getOffset() + getSize();
    }

    /**
     * Gets the maximum number that this sequence number can represent.
     *
     * @return The last number in the sequence.
     */
    public int getSequenceNumberMaximum() {
        return (1 << getSequenceNumberBits()) - 1;
    }

    /**
     * Loads this protocol header from a stream.
     *
     * @param aStream The stream to load this object from.
     * @return true if this header was properly loaded, false otherwise.
     */
    public boolean loadNetworkToHostOrder(IWtcMemoryStream aStream) {
        // Check to see if there are enough bytes in the stream to
        // see if we need to bail out.
        if (aStream.getLength() < getPayloadOffset()) {
            return false;
        }

        // Reset our offset to make sure that we are pointing at the
        // correct area.
        aStream.setPosition(getOffset());
        return true;
    }

    /**
     * Normalizes a sequence number. This will allow numbers to be automagically rolled over.
     *
     * @param aSequenceNumber The sequence number to normalize.
     * @return The normalized sequence number.
     */
    public int normalizeSequenceNumber(long aSequenceNumber) {
        return (int) (aSequenceNumber & getSequenceNumberMaximum());
    }

    /**
     * The reset method is used to reset this header object.
     */
    public abstract void reset();

    /**
     * Gets the offset into the stream that this header starts.
     *
     * @return The offset of this header.
     */
    public abstract int getOffset();

    /**
     * Gets the number of bits for the sequence number.
     *
     * @return The sequence number bit count.
     */
    public abstract int getSequenceNumberBits();

    /**
     * Gets the size of this protocol header.
     *
     * @return The size of this header.
     */
    public abstract int getSize();

    /**
     * Gets a string representation of this object.
     *
     * @return The string representation.
     */
    public String toString() {
        return toString('x');
    }

    /**
     * Gets a string representation of this object.
     *
     * @param aRadix The radix to print out.
     * @return The string representation.
     */
    public abstract String toString(char aRadix);

    protected IWtcpHeader(IWtcMemoryStream aStream) {
        // Make sure sub header fields exist before they are loaded.
        reset();
        loadNetworkToHostOrder(aStream);
    }
}
