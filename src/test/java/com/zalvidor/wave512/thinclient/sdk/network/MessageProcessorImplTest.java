/*
 * Drives one message processor through two connections in a row, using an okio Pipe as each
 * socket's input and a sink as its output. On the first connection, a sink that blocks inside
 * write holds the writer thread on the CLOSE_SESSION message, so the stop request queues behind
 * it. Closing the pipe then makes the reader end that connection first. The second connection
 * writes to a plain Buffer, and the test checks that OPEN_SESSION is reported sent and that no
 * stop is reported. Listener callbacks go into a concurrent list and a blocking queue, which the
 * test polls with timeouts.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdetix.android.wave.PluginHost;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Pipe;

import org.junit.Test;

public class MessageProcessorImplTest {

    /**
     * Sign-out queues a stop marker behind the message being written; the server closing the socket first stops the
     * connection and leaves the marker queued. The next connection is not stopped by it.
     */
    @Test
    public void aStopMarkerLeftByTheLastConnectionDoesNotStopTheNext() throws Exception {
        Log.setLogger((level, tag, message, throwable) -> { });
        LinkedBlockingQueue<MessageProcessor.StopReason> stops = new LinkedBlockingQueue<>();
        List<Message> sent = new CopyOnWriteArrayList<>();
        MessageProcessor processor = new MessageProcessor.Factory().create(
                new MessageProcessor.MessageProcessorListener() {
                    @Override
                    public void onMessageReceived(Message message) {
                    }

                    @Override
                    public void onMessageSent(Message message) {
                        sent.add(message);
                    }

                    @Override
                    public void onProcessingStopped(MessageProcessor.StopReason reason, Exception exception) {
                        stops.add(reason);
                    }
                });
        CountDownLatch writing = new CountDownLatch(1);
        Pipe first = new Pipe(1024);
        processor.startProcessing(first.source(), new ForwardingSink(new Buffer()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Signals that the writer has reached the network write, then waits on a fresh
                // latch that nothing counts down, so only an interrupt ends the write, surfacing
                // as an InterruptedIOException.
                writing.countDown();
                try { // the network is slow
                    new CountDownLatch(1).await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        });
        processor.sendMessage(new ControlMessage(ControlMessage.OpType.REQUEST, ControlMessage.OpCode.CLOSE_SESSION));
        // From here on CLOSE_SESSION is stuck mid-write, so whatever stopProcessing queues lands
        // behind it.
        assertTrue(writing.await(5, TimeUnit.SECONDS));
        // Fetched before stopping so it can be joined later, to be sure it has left the blocked
        // write.
        Thread writer = (Thread) PluginHost.field(processor, "txThread");
        processor.stopProcessing(MessageProcessor.StopReason.DISCONNECT_CALLED);
        first.sink().close(); // the server closes the socket
        // The end of input is reported as CONNECTION_EXCEPTION, not as the DISCONNECT_CALLED
        // requested above.
        assertEquals(MessageProcessor.StopReason.CONNECTION_EXCEPTION, stops.poll(5, TimeUnit.SECONDS));
        writer.join(5_000); // it gave up writing

        Buffer second = new Buffer();
        processor.startProcessing(new Pipe(1024).source(), second);
        Message openSession = new ControlMessage(ControlMessage.OpType.REQUEST, ControlMessage.OpCode.OPEN_SESSION);
        assertTrue(processor.sendMessage(openSession));
        // Waits at most 250 × 20 ms, five seconds, for the sent callback.
        for (int i = 0; i < 250 && sent.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Only OPEN_SESSION: CLOSE_SESSION never finished its write, so it was never reported
        // sent.
        assertEquals(List.of(openSession), sent);
        // A null poll means no stop came for the second connection, and no second report came for
        // the first connection's DISCONNECT_CALLED request.
        assertEquals(null, stops.poll());
        processor.stopProcessing(MessageProcessor.StopReason.DISCONNECT_CALLED);
    }
}
