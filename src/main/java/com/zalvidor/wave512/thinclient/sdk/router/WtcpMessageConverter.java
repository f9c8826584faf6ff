/*
 * Bridges protocol Message objects and legacy WtcpMessage objects by writing one form into an
 * in-memory okio pipe and parsing the other form from its far end. On the outbound path, convert
 * stamps sequence numbers and a transaction id into a WtcpMessage's headers, writes it to one pipe
 * and reads a Message back. On the inbound path, onMessageReceived forwards media messages
 * unchanged. It writes any other message into the second pipe, parses it as a WtcpMessage, then
 * rewinds and re-reads the same bytes as a Message. The sequence counters and the transaction id
 * persist across calls.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import okio.Pipe;
import okio.Okio;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSink;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSource;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessage;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageFactory;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageInputStream;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageOutputStream;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Converts WTCP messages to legacy WTCP message types and vice versa
 */
public class WtcpMessageConverter implements ConnectionManager.MessageListener {
    /**
     * Buffer size of each pipe, also used as the mark limit on the inbound path. Because each pipe
     * is written and then read within the same call, a whole message has to fit in it.
     */
    private static final long MAX_MESSAGE_SIZE = 65535;
    private final WtcpMessageFactory messageFactory = new WtcpMessageFactory();

    /**
     * Both counters are pre-incremented before use, so the first stamped message gets 1, and the
     * header normalizes the value before storing it.
     */
    private long messageSequenceNumber;
    private long messageControlSequenceNumber;

    // pipe for Message to WTCP message conversion
    private final Pipe messageToWtcpMessagePipe = new Pipe(MAX_MESSAGE_SIZE);
    private final WtcpMessageSink messageToWtcpMessageSink = new WtcpMessageSink(Okio.buffer(messageToWtcpMessagePipe.sink())
    );
    private final WtcpMessageInputStream wtcpMessageInputStream = new WtcpMessageInputStream(
            new BufferedInputStream(Okio.buffer(messageToWtcpMessagePipe.source()).inputStream()));

    // pipe for WTCP message to Message conversion
    private final Pipe wtcpMessageToMessagePipe = new Pipe(MAX_MESSAGE_SIZE);
    private final WtcpMessageSource wtcpMessageToMessageSource = new WtcpMessageSource(
            Okio.buffer(wtcpMessageToMessagePipe.source()));
    private final WtcpMessageOutputStream wtcpMessageOutputStream = new WtcpMessageOutputStream(
            Okio.buffer(wtcpMessageToMessagePipe.sink()).outputStream());

    @Nullable
    private ConnectionManager.MessageListener messageListener;

    private final WtcpMessageListener listener;
    /**
     * Last transaction id handed out, from which getNextTransactionId derives the next one.
     */
    private int messageTransactionId = 0;

    public WtcpMessageConverter(final WtcpMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Fills in header fields in place just before the message is serialized into the pipe.
     */
    private synchronized void addTransactionIdSequenceNumber(final @NonNull WtcpMessage message) {
        WtcpHeader header = message.getHeader();

        // update sequence number
        header.setSequenceNumber(header.normalizeSequenceNumber(++messageSequenceNumber));
        // Payload length is the stream length minus the header size, clamped at zero. For example,
        // a 20-byte stream with a 12-byte header gives 8, and a stream shorter than its header
        // gives 0.
        header.setPayloadLength(Math.max(0, message.stream.getLength() - header.getSize()));

        // messages of type 4 carry a WtcpControlHeader sub-header
        if (message.getHeader().getMessageType() == 4) {
            // The transaction id advances for every type-4 message, even when it has no
            // sub-header.
            messageTransactionId = WtcpControlHeader.getNextTransactionId(messageTransactionId);

            WtcpControlHeader subheader = (WtcpControlHeader) message.getSubHeader();
            if (subheader != null) {
                subheader.reservedAndLatencyBits.setReservedBits(0);
                subheader.transactionIDAndContinuationBit.setTransactionId(messageTransactionId);
                subheader.transactionIDAndContinuationBit.setContinuationBit(0);

                // This counter is separate from the main sequence number and advances only when a
                // control sub-header is present.
                subheader.sequenceNumber = subheader.normalizeSequenceNumber(++messageControlSequenceNumber);
                // The sub-header is written into the stream before the main header is written
                // below.
                subheader.dumpHostToNetworkOrder(message.stream);
                message.setSubHeader(subheader);
            }
        }

        // The main header is serialized last, once its sequence number and payload length are
        // final.
        message.dumpHeaderHostToNetworkOrder();
    }

    /**
     * Converts WTCP message to a protocol {@link Message}
     *
     * @param message message to convert
     */
    public synchronized Message convert(final WtcpMessage message) {
        try {
            // The read consumes exactly the bytes that the write just put into the pipe, so the
            // stamping, writing and reading have to happen in this order within the same call.
            addTransactionIdSequenceNumber(message);
            wtcpMessageOutputStream.write(message);
            return wtcpMessageToMessageSource.readMessage();
        } catch (IOException e) {
            Log.e(e, "Failed to convert message: " + message);
            // I/O failures are rethrown unchecked, so callers receive a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onMessageReceived(final Message message) {
        try {
            // Media messages skip conversion and never reach the WtcpMessageListener.
            if (message.getType() == Message.Type.MEDIA) {
                if (messageListener != null) {
                    messageListener.onMessageReceived(message);
                }
            } else {

                messageToWtcpMessageSink.write(message);
                final WtcpMessage wtcpMessage = messageFactory.get();
                // The mark lets the reset below rewind to the start of this message, so that
                // Message.from can parse the same bytes that readMessage just consumed.
                wtcpMessageInputStream.mark((int) MAX_MESSAGE_SIZE);
                wtcpMessageInputStream.readMessage(wtcpMessage);
                wtcpMessageInputStream.reset();
                Message messageBlob = Message.from(Okio.buffer(
                        Okio.source(wtcpMessageInputStream)));
                // The optional listener receives the re-parsed Message before the required
                // listener receives the legacy form.
                if (messageListener != null) {
                    messageListener.onMessageReceived(messageBlob);
                }
                listener.onMessageReceived(wtcpMessage);
            }
        } catch (IOException e) {
            Log.e(e, "Failed to convert message: " + message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces any earlier listener. Until one is set, media messages are dropped and non-media
     * messages go only to the WtcpMessageListener.
     */
    public void setMessageListener(final @NonNull ConnectionManager.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Receives each non-media inbound message in legacy form.
     */
    public interface WtcpMessageListener {
        void onMessageReceived(final WtcpMessage message);
    }
}
