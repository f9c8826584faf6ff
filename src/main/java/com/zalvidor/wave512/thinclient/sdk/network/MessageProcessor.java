package com.zalvidor.wave512.thinclient.sdk.network;

import okio.Source;
import okio.Sink;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

/**
 * Message Processor is responsible for handling all actual protocol message transmission.
 * It will process incoming and outgoing messages in dedicated threads without locking calling threads.
 *
 * <p>To start message processing, use {@link #startProcessing(Source, Sink)}.
 * Use {@link #sendMessage(Message)} to queue new outgoing message.
 * All processed messages (outgoing and incoming) will be delivered to {@link MessageProcessorListener}.
 * Processing can be stopped using {@link #stopProcessing(StopReason)} (for instance, on disconnect).</p>
 */
public interface MessageProcessor {
    /**
     * Processing stop reason
     */
    enum StopReason {
        /**
         * CONNECTION_EXCEPTION covers read or write failures and stops requested with that reason.
         * DISCONNECT_CALLED is used only when a stop is requested with it.
         */
        CONNECTION_EXCEPTION, DISCONNECT_CALLED
    }

    /**
     * Queue message to be sent
     *
     * @param message
     *     to be sent
     * @return <code>true</code> if message was accepted for delivery, <code>false</code>
     * in case the processing is not started or stopped.
     */
    boolean sendMessage(@NonNull Message message);

    /**
     * Starts processing listening for incoming message and waiting for to be sent requests.
     *
     * @param socketInputStream
     *     incoming socket connection input stream
     * @param socketOutputStream
     *     outgoing socket connection output stream
     */
    void startProcessing(
        @NonNull Source socketInputStream,
        @NonNull Sink socketOutputStream
    );

    /**
     * Stop processing and shut down all streams.
     *
     * @param stopReason
     *     to be used.
     */
    void stopProcessing(@NonNull StopReason stopReason);

    /**
     * Message Processor listener
     */
    interface MessageProcessorListener {
        /**
         * Called when message has been parsed and it's ready to be processed.
         * The message will be delivered with all Byte Buffer data written and ready to be read.
         *
         * @param message
         *     received and parsed
         */
        void onMessageReceived(@NonNull Message message);

        /**
         * This method will be called when message has been send successfully.
         *
         * @param message
         *     sent message.
         */
        void onMessageSent(@NonNull Message message);

        /**
         * Called when the processor has not be able to receive or send data for some reason.
         *
         * <p>Message Processor will close the input stream before calling this method.
         * It might have send some messages in the queue, however it won't wait for them.</p>
         *
         * @param reason
         *     disconnection reason
         * @param exception
         *     exception that caused the disconnection or null if none.
         */
        void onProcessingStopped(@NonNull StopReason reason,
            @Nullable Exception exception);
    }

    /**
     * Message Processor Factory
     */
    class Factory {
        /**
         * Create default implementation message processor.
         *
         * @param listener
         *     message processor will notify
         * @return new {@link MessageProcessor}
         */
        @NonNull
        public MessageProcessor create(@NonNull MessageProcessorListener listener) {
            // Every call builds a separate processor with its own queues and threads, and nothing
            // runs until startProcessing. onMessageReceived and onProcessingStopped arrive on the
            // MessageProcessor thread. onMessageSent arrives on the Tx thread.
            return new MessageProcessorImpl(listener);
        }
    }
}
