package com.zalvidor.wave512.thinclient.sdk.network;

import okio.Source;
import okio.Okio;
import okio.Sink;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSink;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSource;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Message Processor implementation.
 * Contains threads and queues for all the processing:
 * <ul>
 * <li>MessageProcessor Thread used for message listening on {@link #rxQueue} and notifying the {@link #listener}</li>
 * <li>Rx Thread used for listening and reading messages from {@link Source} and adding them to {@link #rxQueue}</li>
 * <li>Tx Thread used for getting messages from {@link #txQueue} and sending them using {@link WtcpMessageSink}</li>
 * </ul>
 */
public class MessageProcessorImpl implements MessageProcessor {

    /**
     * Both queues are unbounded, so offer and put do not fail or block for lack of capacity.
     */
    private final LinkedBlockingQueue<Message> txQueue = new LinkedBlockingQueue<>();
    /**
     * Holds Object because it carries received Messages and the ProcessingStoppedReason that ends
     * the MessageProcessor thread.
     */
    private final LinkedBlockingQueue<Object> rxQueue = new LinkedBlockingQueue<>();

    /**
     * The stop markers are matched by identity in the Tx thread, so each needs its own instance
     * even though their contents are equal. They are never written to the socket.
     */
    private static final Message STOP_MARKER_DISCONNECT_CALLED =
        new ControlMessage(ControlMessage.OpType.UNKNOWN, ControlMessage.OpCode.UNKNOWN);

    private static final Message STOP_MARKER_CONNECTION_EXCEPTION =
        new ControlMessage(ControlMessage.OpType.UNKNOWN, ControlMessage.OpCode.UNKNOWN);

    @NonNull
    private MessageProcessorListener listener;

    @Nullable
    private Thread messageProcessorThread;

    @Nullable
    private Thread rxThread;

    @Nullable
    private Thread txThread;

    /**
     * Class for reporting what reason for {@link #stopProcessing(StopReason)} call.
     */
    private static class ProcessingStoppedReason {
        @NonNull
        private final StopReason reason;

        @Nullable
        private final Exception exception;

        private ProcessingStoppedReason(@NonNull StopReason reason,
                                        @Nullable Exception exception) {
            this.reason = reason;
            this.exception = exception;
        }
    }

    /**
     * Constructor with a {@link MessageProcessorListener}.
     *
     * @param listener The listener for the results of the message processor.
     */
    MessageProcessorImpl(@NonNull MessageProcessorListener listener) {
        this.listener = listener;
    }

    /**
     * Helper method to stop message processing.
     *
     * @param exception exception that caused processing stop, or null if there was none.
     * @return <code>true</code> if cleanup has been executed and listener notification was sent,
     * false if the processing stopped was already performed.
     */
    private synchronized boolean cleanUp(@Nullable Exception exception,
                                         @NonNull StopReason stopReason) {
        // Both threads are non-null only between startProcessing and the first cleanUp. This makes
        // cleanUp run at most once per start, and later calls return false.
        if (txThread != null && rxThread != null) { // All threads are valid, not cleaned up yet
            Log.d("Cleaning up MessageProcessor, exception: " + (exception == null ? "null" : exception.getMessage()) +
                    ", reason: " + stopReason);

            txThread.interrupt();
            txThread = null;

            // The stop reason is queued behind any messages already received, so the listener gets
            // them first. onProcessingStopped is then delivered on the MessageProcessor thread,
            // which is not interrupted and exits only on taking this.
            rxQueue.offer(new ProcessingStoppedReason(stopReason, exception));
            // A read blocked in the source may not notice the interrupt. The MessageProcessor
            // thread closes the input stream on taking the stop reason, which ends such a read.
            rxThread.interrupt(); // Nothing should be read from it at this point.
            rxThread = null;

            return true;
        }

        return false;
    }

    /**
     * Constructs the message processor thread.
     * <p>
     * Messages received from {@link WtcpMessageSource} are propagated through {@link #rxQueue}
     * and all the processing will happen there.
     *
     * @param inputStream incoming socket connection input stream
     * @return {@link Thread}
     */
    @NonNull
    private Thread getMessageProcessorThread(final Closeable inputStream) {
        return new Thread("MessageProcessor") {
            @Override
            public void run() {
                // Catching InterruptedException clears the interrupt flag. This loop therefore
                // ends only when a ProcessingStoppedReason is taken.
                while (!isInterrupted()) {
                    try {
                        Object queuePayload = rxQueue.take();
                        if (queuePayload instanceof Message) {
                            listener.onMessageReceived(((Message) queuePayload));
                        } else if (queuePayload instanceof ProcessingStoppedReason) {
                            // The input is closed before the listener is told, matching the
                            // MessageProcessorListener contract.
                            IOUtils.closeQuietly(inputStream);
                            ProcessingStoppedReason stopReason = ((ProcessingStoppedReason) queuePayload);
                            listener.onProcessingStopped(stopReason.reason, stopReason.exception);
                            return;
                        }

                    } catch (InterruptedException e) {
                        // Ignore and try again.
                    }
                }
            }
        };
    }

    /**
     * Helper method for Rx Thread creation.
     *
     * @param messageSource used to read messages.
     * @return {@link Thread}
     */
    @NonNull
    private Thread getRxThread(@NonNull final WtcpMessageSource messageSource) {
        return new Thread("RxThread") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Message message = messageSource.readMessage();
                        rxQueue.put(message);
                    }
                } catch (IOException | InterruptedException e) {
                    // Stopping everything on the first I/O error we get.
                    if (!isInterrupted()) {
                        cleanUp(e, StopReason.CONNECTION_EXCEPTION);
                    }
                } finally {
                    // The source is closed on every exit path of the read loop.
                    messageSource.close();
                }
            }
        };
    }

    /**
     * Helper method for Tx Thread creation.
     * Serializes all tx messages through {@link #txQueue}.
     *
     * @return {@link Thread}
     */
    @NonNull
    private Thread getTxThread(@NonNull final WtcpMessageSink messageSink) {

        return new Thread("TxThread") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Message message = txQueue.take();
                        // The markers are compared by reference, so an ordinary message with the
                        // same content is still written.
                        if (STOP_MARKER_DISCONNECT_CALLED == message) {
                            Log.d("Message processing stopped (STOP_MARKER_DISCONNECT_CALLED)");
                            // cleanUp interrupts this very thread. The return that follows ends it
                            // before the interrupt matters, and the finally block closes the sink.
                            cleanUp(null, StopReason.DISCONNECT_CALLED);
                            return; // No more processing
                        } else if (STOP_MARKER_CONNECTION_EXCEPTION == message) {
                            Log.d("Message processing stopped (STOP_MARKER_CONNECTION_EXCEPTION)");
                            cleanUp(null, StopReason.CONNECTION_EXCEPTION);
                            break; // No more processing
                        }

                        // Any other message --> write as usual.
                        messageSink.write(message);
                        // Reported only after the write returned without an IOException, on this
                        // thread.
                        listener.onMessageSent(message);
                    }
                } catch (IOException e) {
                    Log.e(e, "Failed to write to socket");
                    cleanUp(e, StopReason.CONNECTION_EXCEPTION);
                } catch (InterruptedException e) {
                    // Interrupted by cleanUp(), stop processing.
                } finally {
                    messageSink.close();
                }
            }
        };
    }

    @Override
    public synchronized boolean sendMessage(@NonNull Message message) {
        // txThread is null before the first start and after cleanUp. Stop markers are also
        // rejected then, so a second stop request is only logged.
        if (txThread == null) { // No Tx thread --> not ready to send.
            Log.w("sendMessage() request while not ready to send: " + message);
            return false;
        }


        if (!txQueue.offer(message)) {
            // NOTE :: There is not chance this will ever happen.
            Log.wtf("Can't add messages to the txQueue.");

            cleanUp(null, StopReason.CONNECTION_EXCEPTION);
            return false;
        }

        return true;
    }

    @Override
    public synchronized void startProcessing(
            @NonNull Source socketInputStream,
            @NonNull Sink socketOutputStream) {
        txQueue.clear(); // left unsent by the last connection, e.g. its stop marker, which would stop this one
        rxQueue.clear(); // left unread by the last connection, e.g. its stop reason, which would stop this one
        this.messageProcessorThread = getMessageProcessorThread(socketInputStream);
        this.rxThread = getRxThread(new WtcpMessageSource(Okio.buffer(socketInputStream)));
        this.txThread = getTxThread(new WtcpMessageSink(Okio.buffer(socketOutputStream)));

        // This method holds the monitor, so a thread that fails immediately cannot enter cleanUp
        // until all three fields are set.
        this.messageProcessorThread.start();
        this.rxThread.start();
        this.txThread.start();
    }

    @Override
    public void stopProcessing(@NonNull StopReason stopReason) {
        // When called on the message processor thread (e.g. from a listener callback), clean up
        // directly; otherwise queue a stop marker for the Tx thread.
        if (Thread.currentThread().equals(messageProcessorThread)) {
            Log.d("stopProcessing called during message processing. Clearing message queue");
            synchronized (this) {
                // Pending received messages are dropped. This can also drop a stop reason queued
                // by an earlier cleanUp, which is why one is re-offered below when cleanUp returns
                // false. Otherwise this thread would wait forever.
                rxQueue.clear();

                switch (stopReason) {
                    case CONNECTION_EXCEPTION:
                        StopReason stopReasonClose = StopReason.CONNECTION_EXCEPTION;
                        if (!cleanUp(null, stopReasonClose)) {
                            rxQueue.offer(new ProcessingStoppedReason(stopReasonClose, null));
                        }
                        break;
                    case DISCONNECT_CALLED:
                        StopReason stopReasonDisconnect = StopReason.DISCONNECT_CALLED;
                        if (!cleanUp(null, stopReasonDisconnect)) {
                            rxQueue.offer(new ProcessingStoppedReason(stopReasonDisconnect, null));
                        }
                        break;
                }
            }

        } else {
            // From any other thread the stop goes through txQueue, so messages queued before it
            // are still written. If processing is not running, sendMessage rejects the marker and
            // nothing happens.
            switch (stopReason) {
                case CONNECTION_EXCEPTION:
                    sendMessage(STOP_MARKER_CONNECTION_EXCEPTION);
                    break;
                case DISCONNECT_CALLED:
                    sendMessage(STOP_MARKER_DISCONNECT_CALLED);
                    break;
            }
        }
    }
}
