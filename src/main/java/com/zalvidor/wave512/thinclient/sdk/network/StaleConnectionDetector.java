package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;

import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one timer for the oldest in-flight request. If it goes unanswered for responseTimeout ms,
 * all tracking is dropped and connectionStale is called on disconnectExecutor.
 */
public class StaleConnectionDetector extends LatencyTrackingInterceptor {
    /**
     * Executor used for calling {@link StaleConnectionListener#connectionStale()} in case received responses are too late arriving. Will be cancelled if a response is received within timeout interval.
     */
    @NonNull
    private final ScheduledExecutorService disconnectExecutor;

    /**
     * Amount of time to wait for the server to respond to a control message before assuming connection is dead
     */
    private final long responseTimeout;

    @NonNull
    private final Runnable disconnectRunnable = new Runnable() {
        @Override public void run() {
            Log.w("Response not received in " + responseTimeout + "ms");
            // Requests already in flight are forgotten, so their late responses are logged as
            // unknown and no longer move the timer.
            synchronized (inFlightRequests) {
                inFlightRequests.clear();
            }
            staleConnectionListener.connectionStale();
        }
    };

    @Nullable
    private ScheduledFuture scheduledDisconnectFuture;

    @NonNull
    private final StaleConnectionListener staleConnectionListener;

    /**
     * Constructor
     *
     * @param staleConnectionListener
     *     to receive callbacks about stale connection
     * @param responseTimeout
     *     timeout for an outstanding request before it is declared stale
     * @param disconnectExecutor
     *     to call {@link #staleConnectionListener} when connection is determine to be stale
     */
    public StaleConnectionDetector(@NonNull StaleConnectionListener staleConnectionListener,
        long responseTimeout, @NonNull ScheduledExecutorService disconnectExecutor) {
        this.staleConnectionListener = staleConnectionListener;
        this.responseTimeout = responseTimeout;
        this.disconnectExecutor = disconnectExecutor;
    }

    private void cancelScheduledDisconnect() {
        synchronized (this) {
            if (scheduledDisconnectFuture != null && !scheduledDisconnectFuture.isCancelled()) {
                scheduledDisconnectFuture.cancel(false);
            }
        }
    }

    /**
     * Schedule a new call to check the connection, previous scheduled call will be cancelled. Pass in sendTime + responseTimeout to schedule the runnable responseTimeout ms after the request was sent
     *
     * @param runTime
     *     (ms) to schedule the call to check the connection
     */
    private void scheduleDisconnect(long runTime) {
        cancelScheduledDisconnect();
        Log.v("Scheduling new reconnect in " + (runTime - System.currentTimeMillis()) + "ms");
        synchronized (this) {
            // The delay is measured from now. For a request sent at 1000 with a 5000 timeout,
            // scheduled at 1200, the delay is 4800. A target already in the past gives a
            // non-positive delay, which runs the task immediately.
            scheduledDisconnectFuture =
                disconnectExecutor.schedule(disconnectRunnable, runTime - System.currentTimeMillis(),
                    TimeUnit.MILLISECONDS);
        }
    }

    @Override void determiningRequestLatency(@NonNull ControlMessage request,
        long requestTimeStamp) {
        Log.v("Transaction sent: " + request.getTransactionId());
        synchronized (inFlightRequests) {
            // Only one message was in-flight, set timer
            if (inFlightRequests.size() == 1) {
                scheduleDisconnect(requestTimeStamp + responseTimeout);
            }
        }
    }

    @Override public void onConnectionStateChanged(@NonNull ConnectionManager.State previousState,
        @NonNull ConnectionManager.State newState, @NonNull ConnectionManager.Reason reason) {
        // The parent clears the in-flight and early-response tracking first. The timer is then
        // cancelled so it cannot fire for a dead connection.
        super.onConnectionStateChanged(previousState, newState, reason);
        if (newState != ConnectionManager.State.CONNECTED) {
            Log.v("Cancelling stale connection timer, connection state: " + newState);
            cancelScheduledDisconnect();
        }
    }

    @Override void requestLatencyDetermined(@NonNull ControlMessage response,
        long requestTimeStamp, long responseTimeStamp) {
        // 0 means nothing is left in flight. This relies on real send timestamps never being 0.
        long nextScheduledRunTime = 0;
        synchronized (inFlightRequests) {
            // First entry is the oldest in-flight request; schedule the disconnect timer
            // at (its timestamp + responseTimeout)
            Iterator<Long> iterator = inFlightRequests.values().iterator();
            if (iterator.hasNext()) {
                nextScheduledRunTime = iterator.next();
            }
        }
        if (nextScheduledRunTime == 0) {
            Log.v("Transaction response received: " + response.getTransactionId() + ", " + (responseTimeStamp -
                requestTimeStamp) + "ms round-trip. Nothing else waiting, cancelling runnable");
            cancelScheduledDisconnect();
        } else {
            Log.v("Transaction response received: " + response.getTransactionId() + ", " + (responseTimeStamp -
                requestTimeStamp) + "ms round-trip");
            // The timer moves to the oldest remaining request. For example, one sent at 2000 with
            // a 5000 timeout fires at 7000, even if the response just handled was newer.
            scheduleDisconnect(nextScheduledRunTime + responseTimeout);
        }
    }
}
