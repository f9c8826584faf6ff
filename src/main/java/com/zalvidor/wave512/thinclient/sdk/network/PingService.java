package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Basic ping service implementation.
 * If nothing is received for {@link #pingTimeout}, a ping request will be sent.
 * Every incoming message passed to {@link #interceptIncomingMessage(Message)} reschedules the ping.
 */
public class PingService implements Interceptor {

    // Default interval between pings unless it's overridden in constructor.
    private static final long DEFAULT_PING_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    /**
     * In ms: how long no incoming message may arrive before a ping request is sent. The default is
     * 15000.
     */
    private final long pingTimeout;

    @NonNull
    private final ConnectionManager connectionManager;

    @Nullable
    private ScheduledFuture scheduledPingFuture;

    /**
     * A single thread runs every scheduled ping, so lastTxPingId is only changed on that thread.
     */
    @NonNull
    private final ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Constructor with {@link ConnectionManager}.
     */
    public PingService(@NonNull ConnectionManager connectionManager) {
        this(connectionManager, DEFAULT_PING_TIMEOUT);
    }

    /**
     * Construct using custom ping timeout.
     *
     * @param connectionManager for sending messages
     * @param pingTimeout custom time interval to send pings
     */
    PingService(@NonNull ConnectionManager connectionManager, long pingTimeout) {
        this.connectionManager = connectionManager;
        this.pingTimeout = pingTimeout;

        // One future is cancelled per incoming message. Without this policy, cancelled tasks would
        // stay in the work queue until their delay expired.
        threadPoolExecutor.setRemoveOnCancelPolicy(true);
    }

    /**
     * Schedules ping at end of {@link #pingTimeout}.
     * Cancels previous ping if scheduled.
     */
    private void schedulePing() {
        if (scheduledPingFuture != null && !scheduledPingFuture.isCancelled()) {
            // A ping already being sent is not interrupted.
            scheduledPingFuture.cancel(false);
        }

        // A one-shot schedule. After a ping goes out, the next is armed only when something is
        // received, so a silent link gets a single ping per silence.
        scheduledPingFuture = threadPoolExecutor.schedule(tXPingRunnable, pingTimeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends ping request control message.
     * @param pingId to send
     */
    private void sendPingRequest(short pingId) {
        Message pingRequest = new ControlMessage(ControlMessage.OpType.REQUEST, ControlMessage.OpCode.PING);
        pingRequest.writeInt16(pingId);
        connectionManager.sendMessage(pingRequest);
    }

    /**
     * Sends ping response control message.
     * @param pingId to send
     */
    private void sendPingResponse(short pingId, int transactionId) {
        ControlMessage pingResponse = new ControlMessage(ControlMessage.OpType.RESPONSE, ControlMessage.OpCode.PING);
        // The response carries the request's transaction id. MessageMetadataInterceptor leaves a
        // RESPONSE's id unchanged.
        pingResponse.setTransactionId(transactionId);
        pingResponse.writeInt16(pingId);
        connectionManager.sendMessage(pingResponse);
    }

    /**
     * Runnable for sending delayed ping requests.
     */
    private final Runnable tXPingRunnable = new Runnable() {
        @Override
        public void run() {
            // A short, so the first ping id is 1 and 32767 wraps to -32768.
            lastTxPingId++;
            Log.d("Sending periodic ping request: " + lastTxPingId);
            sendPingRequest(lastTxPingId);
        }
    };

    @Override
    public boolean interceptOutgoingMessage(@NonNull Message message) {
        return false;
    }

    private short lastTxPingId = 0;

    @Override
    public boolean interceptIncomingMessage(@NonNull Message message) {
        // Reset delay on every incoming.
        schedulePing();

        if (message.getType() == Message.Type.CONTROL) {
            ControlMessage controlMessage = (ControlMessage)message;
            // Only ping REQUEST and RESPONSE return true. Every other message, including pings of
            // other op types, returns false.
            if (controlMessage.getOpCode() == ControlMessage.OpCode.PING) {
                ControlMessage.OpType opType = controlMessage.getOpType();
                if(opType == ControlMessage.OpType.REQUEST) {
                    short pingId = message.readInt16();
                    Log.d("Received ping request: " + pingId);
                    sendPingResponse(pingId, controlMessage.getTransactionId());
                    return true;
                } else if(opType == ControlMessage.OpType.RESPONSE) {
                    short pingId = message.readInt16();
                    Log.d("Received ping response: " + pingId);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void messageSent(@NonNull Message message) {
        // Do nothing here, pings are rescheduled on incoming messages.
    }
}
