/*
 * Holds the control part of a wire message as four 16-bit words (a latency word, a sequence
 * number, a versioned op code, and a transaction id with a continuation bit) and moves it to and
 * from an IWtcMemoryStream. Three nested classes each own one packed word and expose its bit
 * fields through masks and shifts, while the outer class owns the sequence number and delegates to
 * them. dumpHostToNetworkOrder and loadNetworkToHostOrder first let the superclass handle its
 * part, then handle the four words in one fixed order, so the two methods must stay in step. reset
 * recreates any sub-header that is null, so it can fill in a header whose parts were never
 * assigned.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.headers;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.OpTypes;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * The WtcpControlHeader class is a utility object that allows easy access to byte swapping within
 * the Control header.
 */
public class WtcpControlHeader extends IWtcpSubHeader {
    /** Defines the number of bits that contains the latency information. */
    public static final int LATENCY_NUMBER_BITS = 14;

    /** Defines the number of bits reserved by the latency bit field. */
    public static final int RESERVED_NUMBER_BITS = 2;

    /** Defines the size of the sequence number bit field. */
    public static final int SEQUENCE_NUMBER_BITS = 16;

    /** Defines the size of the control header. */
    public static final int SIZE = 8;

    /** Defines the maximum possible value of the transaction id. */
    public static final int TRANSACTION_ID_MAX = 0xFFFF;

    /** Defines the number of bits reserved by the transaction id. */
    public static final int TRANSACTION_ID_NUMBER_BITS = 16;

    /**
     * Packed word with reserved bits in positions 14-15 and latency in bits 0-13; it is the first
     * word written and read.
     */
    public WtcpLatencyHeader reservedAndLatencyBits;

    /**
     * Written as the second word, between the latency word and the op code word.
     */
    public int sequenceNumber;

    /**
     * Packed version, op type and op code; the only part the main constructor rejects when null.
     */
    public WtcpVersionedOpCode verOpCode;

    /**
     * Packed continuation flag in bit 15 and transaction id in bits 0-14; it is the last word
     * written and read.
     */
    public WtcpTransactionIdAndContinuationBit transactionIDAndContinuationBit;

    /**
     * Gets the next transaction id for a starting point.
     *
     * @param startPoint The starting point to get the next transaction is for.
     * @return The next transaction id for the starting point specified.
     */
    public static int getNextTransactionId(int startPoint) {
        // Wraps by remainder against TRANSACTION_ID_MAX, so 5 gives 6 while 0xFFFE gives 0, and a
        // result is never 0xFFFF.
        return (startPoint + 1) % TRANSACTION_ID_MAX;
    }

    /**
     * Builds a header whose packed words are all zero, with a sequence number of 0 set by the
     * three-part constructor.
     */
    public WtcpControlHeader() {
        this(new WtcpLatencyHeader(), new WtcpVersionedOpCode(), new WtcpTransactionIdAndContinuationBit());
    }

    /**
     * Packs op type and op code into a new versioned op code at CURRENT_OPCODE_VERSION, and the
     * continuation bit and transaction id into a new combined word, then delegates to the main
     * constructor.
     */
    public WtcpControlHeader(WtcpLatencyHeader aReserverdAndLatencyBits,
                             int aSequenceNumber,
                             int aOpType,
                             int anOpCode,
                             int aContinuationBit,
                             int aTransactionID) {
        this(aReserverdAndLatencyBits,
                aSequenceNumber,
                new WtcpVersionedOpCode(aOpType, anOpCode),
                new WtcpTransactionIdAndContinuationBit(aContinuationBit, aTransactionID));
    }


    public WtcpControlHeader(WtcpLatencyHeader aReservedAndLatencyBits,
                             int aSequenceNumber,
                             WtcpVersionedOpCode aVerOpCode,
                             WtcpTransactionIdAndContinuationBit aTransactionIDAndContinuationBit) {
        // Only the op code part is checked; the latency and transaction parts are stored as given,
        // even when null.
        if (aVerOpCode == null) {
            throw new IllegalArgumentException("verOpCode cannot be null");
        }

        reservedAndLatencyBits = aReservedAndLatencyBits;
        sequenceNumber = aSequenceNumber;
        verOpCode = aVerOpCode;
        transactionIDAndContinuationBit = aTransactionIDAndContinuationBit;
    }

    public WtcpControlHeader(WtcpLatencyHeader reservedAndLatencyBits,
                             WtcpVersionedOpCode verOpCode,
                             WtcpTransactionIdAndContinuationBit transactionIDAndContinuationBit) {
        this(reservedAndLatencyBits, 0, verOpCode, transactionIDAndContinuationBit);
    }

    /**
     * Leaves setup to the superclass constructor, which receives the stream; nothing here assigns
     * the four fields.
     */
    public WtcpControlHeader(IWtcMemoryStream aStream) {
        super(aStream);
    }

    /**
     * Dumps the current state of this protocol header to a stream.
     *
     * @param aStream The stream to dump this object to.
     */
    public void dumpHostToNetworkOrder(IWtcMemoryStream aStream) {
        // The superclass writes its part before the four words below.
        super.dumpHostToNetworkOrder(aStream);

        // This order must match loadNetworkToHostOrder: latency word, sequence number, op code
        // word, transaction word.
        reservedAndLatencyBits.dumpHostToNetworkOrder(aStream);
        aStream.writeUInt16(sequenceNumber);
        verOpCode.dumpHostToNetworkOrder(aStream);
        transactionIDAndContinuationBit.dumpHostToNetworkOrder(aStream);
    }

    /**
     * This method is used to get the opCode in the verOpCode bit fields.
     *
     * @return The opCode embedded in the verOpCode bit fields.
     */
    public int getOpCode() {
        return verOpCode.getOpCode();
    }

    /**
     * This method is used to get the WtcpOpType in the verOpCode bit fields.
     *
     * @return The OpType embedded in the verOpCode bit fields.
     */
    public int getOpType() {
        // Returns whatever OpTypes.getOpType maps the raw three-bit field to; the four checks
        // below compare against that result.
        return verOpCode.getOpType();
    }

    @Override
    public int getMessageType() {
        return 4;
    }

    @Override
    public int getOffset() {
        return WtcpHeader.SIZE;
    }

    @Override
    public int getSequenceNumberBits() {
        return SEQUENCE_NUMBER_BITS;
    }

    @Override
    public int getSize() {
        return SIZE;
    }

    /**
     * Compares the mapped op type with a fixed value; isRequest, isResponse and isUnsolicited do
     * the same with 1, 2 and 3, so at most one of the four checks is true.
     */
    public boolean isError() {
        return getOpType() == 4;
    }

    public boolean isRequest() {
        return getOpType() == 1;
    }

    public boolean isResponse() {
        return getOpType() == 2;
    }

    public boolean isUnsolicited() {
        return getOpType() == 3;
    }

    /**
     * Loads this protocol header from a stream.
     *
     * @param aStream The stream to load this object from.
     * @return true if this header was properly loaded, false otherwise.
     */
    public boolean loadNetworkToHostOrder(IWtcMemoryStream aStream) {
        // If the superclass part fails to load, no word is read and all four fields keep their
        // previous values.
        if (!super.loadNetworkToHostOrder(aStream)) {
            return false;
        }

        // Each sub-header replaces its whole packed word, so no bits set before the load survive
        // it.
        reservedAndLatencyBits.loadNetworkToHostOrder(aStream);
        sequenceNumber = aStream.readUInt16();
        verOpCode.loadNetworkToHostOrder(aStream);
        transactionIDAndContinuationBit.loadNetworkToHostOrder(aStream);
        return true;
    }

    /**
     * Clears the sequence number and each packed word to 0, creating any sub-header that is null;
     * afterwards getOpCode, getLatency and getTransactionId return 0 and getVersion returns 1.
     */
    public void reset() {
        sequenceNumber = 0;

        if (reservedAndLatencyBits == null) {
            reservedAndLatencyBits = new WtcpLatencyHeader();
        } else {
            reservedAndLatencyBits.reset();
        }

        if (verOpCode == null) {
            verOpCode = new WtcpVersionedOpCode();
        } else {
            verOpCode.reset();
        }

        if (transactionIDAndContinuationBit == null) {
            transactionIDAndContinuationBit = new WtcpTransactionIdAndContinuationBit();
        } else {
            transactionIDAndContinuationBit.reset();
        }
    }

    /**
     * Builds a brace-wrapped summary with keys l, s, o and t for the latency word, sequence
     * number, op code word and transaction word.
     */
    public String toString(char aRadix) {
        char radix = Character.toLowerCase(aRadix);
        StringBuffer result = new StringBuffer();

        result.append('{');
        // Only 'd' or 'D' selects this branch; any other character takes the branch with 0x
        // labels.
        if (radix == 'd') {
            result.append("l=").append(reservedAndLatencyBits.toString(radix));
            result.append(",s=").append(WtcString.formatNumber(sequenceNumber, 5));
            result.append(",o=").append(verOpCode.toString(radix));
            result.append(",t=").append(transactionIDAndContinuationBit.toString(radix));
        } else {
            result.append("l=0x").append(reservedAndLatencyBits.toString(radix));
            result.append(",s=0x").append(WtcString.toHexString(sequenceNumber, 2));
            result.append(",o=").append(verOpCode.toString(radix));
            result.append(",t=0x").append(transactionIDAndContinuationBit.toString(radix));
        }

        result.append('}');
        return result.toString();
    }

    /**
     * Wraps one 16-bit word whose top two bits are reserved and whose low 14 bits hold latency, so
     * 0xC005 reads as reserved 3 and latency 5.
     */
    public static class WtcpLatencyHeader {
        private int reservedAndLatencyBits = 0;
        /**
         * The two masks cover disjoint bits and together span the whole 16-bit word.
         */
        private int reservedMask = 0xC000;
        private int latencyMask = 0x3FFF;

        /**
         * Each setter leaves the other field's bits untouched, so setting latency before the
         * reserved bits gives the same word as the reverse order.
         */
        public WtcpLatencyHeader(int latency) {
            setLatency(latency);
            setReservedBits(0x0);
        }

        protected WtcpLatencyHeader() {
            reset();
        }

        public void dumpHostToNetworkOrder(IWtcMemoryStream dataStream) {
            dataStream.writeUInt16(this.reservedAndLatencyBits);
        }

        public int getLatency() {
            return (this.reservedAndLatencyBits & latencyMask);
        }

        public int getReservedBits() {
            // Masks the top two bits, then shifts by LATENCY_NUMBER_BITS, giving a value from 0 to
            // 3.
            return (reservedAndLatencyBits & reservedMask) >> LATENCY_NUMBER_BITS;
        }

        public void loadNetworkToHostOrder(IWtcMemoryStream dataStream) {
            this.reservedAndLatencyBits = dataStream.readUInt16();
        }

        public void reset() {
            this.reservedAndLatencyBits = 0;
        }

        public void setLatency(int latency) {
            // Keeps only the reserved bits, then ORs in the latency cut to 14 bits, so 0x4001
            // stores latency 1 and leaves the reserved bits as they were.
            reservedAndLatencyBits &= reservedMask;
            reservedAndLatencyBits |= (latency & latencyMask);
        }

        public void setReservedBits(int reservedBits) {
            if (reservedBits >= 0x00 || reservedBits <= 0x03) {
                // Shifting into bits 14-15 and masking keeps only the low two bits of the
                // argument, so 5 stores as 1.
                reservedBits <<= LATENCY_NUMBER_BITS;
                reservedBits = reservedBits & reservedMask;
                // Clears the old reserved bits while keeping the latency bits.
                reservedAndLatencyBits &= latencyMask;
                reservedAndLatencyBits |= reservedBits;
            }
        }

        public String toString() {
            return toString('x');
        }

        public String toString(char aRadix) {
            char radix = Character.toLowerCase(aRadix);
            StringBuffer result = new StringBuffer();

            result.append('{');

            result.append("ReservedBits=").append(getReservedBits())
                    .append(',');
            result.append("Latency=").append(WtcString.formatNumber(getLatency(), 5));

            result.append('}');
            return result.toString();
        }
    }

    /**
     * Wraps one 16-bit word with the continuation flag in bit 15 and the transaction id in bits
     * 0-14, so 0x8003 reads as continuation 1 and id 3.
     */
    public static class WtcpTransactionIdAndContinuationBit {
        /**
         * Has no initializer, so Java starts it at 0 before either constructor body runs.
         */
        private int contAndTransIDBits;
        private int continuationMask = 0x8000;
        private int transactionIDMask = 0x7FFF;

        /**
         * Each setter clears only its own bits, so the call order does not change the packed word.
         */
        public WtcpTransactionIdAndContinuationBit(int continuationBit, int transactionID) {
            setContinuationBit(continuationBit);
            setTransactionId(transactionID);
        }

        protected WtcpTransactionIdAndContinuationBit() {
            reset();
        }

        public void dumpHostToNetworkOrder(IWtcMemoryStream dataStream) {
            dataStream.writeUInt16(contAndTransIDBits);
        }

        public int getContinuationBit() {
            int retVal = (contAndTransIDBits & continuationMask);
            // Shifting bit 15 down gives 0 or 1.
            retVal = retVal >> 15;
            return retVal;
        }

        public int getTransactionId() {
            return (contAndTransIDBits & transactionIDMask);
        }

        public void loadNetworkToHostOrder(IWtcMemoryStream dataStream) {
            contAndTransIDBits = dataStream.readUInt16();
        }

        public void reset() {
            contAndTransIDBits = 0;
        }

        public void setContinuationBit(int continuationBit) {
            if (continuationBit >= 0 || continuationBit <= 1) {
                // Moving the flag to bit 15 and masking keeps only its low bit, so 2 stores as 0.
                continuationBit <<= 15;
                continuationBit = continuationBit & continuationMask;
                contAndTransIDBits &= ~continuationMask;
                contAndTransIDBits |= continuationBit;
            }
        }

        public void setTransactionId(int transactionId) {
            // Clears bits 0-14 and ORs in the id cut to 15 bits, so 0x8001 stores id 1 and leaves
            // the continuation bit unchanged.
            contAndTransIDBits &= ~transactionIDMask;
            contAndTransIDBits |= transactionId & transactionIDMask;
        }

        public String toString() {
            return toString('x');
        }

        /**
         * Prints both fields through WtcString.formatNumber; aRadix does not affect the text.
         */
        public String toString(char aRadix) {
            return new StringBuffer().append('{')
                    .append("continuationBit=")
                    .append(WtcString.formatNumber(getContinuationBit(), 1))
                    .append(',')
                    .append("transactionID=")
                    .append(WtcString.formatNumber(getTransactionId(), 1))
                    .append('}')
                    .toString();
        }
    }

    /**
     * Wraps one 16-bit word: bits 13-15 hold the version minus one, bits 10-12 the op type and
     * bits 0-9 the op code, so version 1, op type 2 and op code 5 pack as 0x0805.
     */
    public static class WtcpVersionedOpCode {
        public static final int CURRENT_OPCODE_VERSION = 1;
        public static final int CURRENT_VERSION = 1;

        private int versionTypeAndOpCodeBits = 0;
        private int versionMask = 0xE000;
        private int opTypeMask = 0x1C00;
        private int opCodeMask = 0x03FF;

        /**
         * Always packs CURRENT_OPCODE_VERSION; any other version needs the protected
         * three-argument constructor.
         */
        public WtcpVersionedOpCode(int opType, int opCode) {
            this(CURRENT_OPCODE_VERSION, opType, opCode);
        }

        protected WtcpVersionedOpCode(int version, int opType, int opCode) {
            setVersion(version);
            setOpType(opType);
            setOpCode(opCode);
        }

        protected WtcpVersionedOpCode() {
            reset();
        }

        public void dumpHostToNetworkOrder(IWtcMemoryStream dataStream) {
            dataStream.writeUInt16(versionTypeAndOpCodeBits);
        }

        public int getOpCode() {
            return (versionTypeAndOpCodeBits & opCodeMask);
        }

        /**
         * Extracts bits 10-12 as a value from 0 to 7 and returns what OpTypes.getOpType maps it
         * to.
         */
        public int getOpType() {
            return OpTypes.getOpType((versionTypeAndOpCodeBits & opTypeMask) >> 10);
        }

        public int getVersion() {
            // Stored values 0 to 7 become versions 1 to 8 by the added 1.
            int retval = (versionTypeAndOpCodeBits & versionMask) >> 13;
            return retval + 1;
        }

        public void loadNetworkToHostOrder(IWtcMemoryStream dataStream) {
            versionTypeAndOpCodeBits = dataStream.readUInt16();
        }

        public void reset() {
            versionTypeAndOpCodeBits = 0;
        }

        /**
         * Clears bits 0-9 and ORs in the code cut to 10 bits, so 0x401 stores as 1.
         */
        public void setOpCode(int anOpCode) {
            versionTypeAndOpCodeBits &= ~opCodeMask;
            versionTypeAndOpCodeBits |= (anOpCode & opCodeMask);
        }

        public void setOpType(int anOpType) {
            // Shifting into bits 10-12 and masking keeps only the low three bits of the type, so 9
            // stores as 1.
            anOpType = anOpType << 10;
            anOpType = anOpType & opTypeMask;
            versionTypeAndOpCodeBits &= ~opTypeMask;
            versionTypeAndOpCodeBits |= anOpType;
        }

        public void setVersion(int aVersion) {
            // Stores the version minus one, so version 1 stores 0; version 0 becomes -1, whose
            // shifted bits fill the mask and read back as version 8.
            aVersion -= 1;
            aVersion <<= 13;
            versionTypeAndOpCodeBits &= ~versionMask;
            versionTypeAndOpCodeBits |= aVersion & versionMask;
        }

        public String toString() {
            return toString('x');
        }

        /**
         * Version and op type text do not depend on the radix; only the op code text uses the
         * lowercased radix.
         */
        public String toString(char aRadix) {
            char radix = Character.toLowerCase(aRadix);
            return new StringBuffer().append('{')
                    .append("v=")
                    .append(WtcString.formatNumber(getVersion(), 1))
                    .append(',')
                    .append("t=")
                    .append(OpTypes.toString(getOpType()))
                    .append(',')
                    .append("c=")
                    .append(WtcpConstants.WtcpOpCode.toString(getOpCode(), radix))
                    .append('}')
                    .toString();
        }
    }
}
