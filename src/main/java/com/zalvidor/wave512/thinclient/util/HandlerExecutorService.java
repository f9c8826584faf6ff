/*
 * Adapts an Android Handler to Executor and ScheduledFuture. execute posts a task at once, and
 * schedule posts it after a delay and returns a HandlerFuture. isHandlerThread lets callers tell
 * whether they already run on the handler's looper thread. All work runs on that one thread, so no
 * two tasks run at the same time.
 */
package com.zalvidor.wave512.thinclient.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.concurrent.Delayed;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks, now or after a delay, on the thread of a {@link Handler}.
 */
public class HandlerExecutorService implements Executor {

    @NonNull
    private final Handler handler;

    public HandlerExecutorService(@NonNull Handler handler) {
        this.handler = handler;
    }

    /** Whether the caller runs on the handler's thread. */
    public boolean isHandlerThread() {
        return Looper.myLooper() == handler.getLooper();
    }

    @Override
    public void execute(@NonNull Runnable command) {
        handler.post(command);
    }

    /** Runs {@code command} on the handler's thread after {@code delay}; cancelling the result unposts it. */
    @NonNull
    public ScheduledFuture<?> schedule(@NonNull Runnable command, long delay, @NonNull TimeUnit unit) {
        long delayMs = unit.toMillis(delay);
        // The due time is fixed on the uptime clock that postDelayed also uses, so getDelay counts
        // down to the real run time. For example, a 2-second delay at uptime 10000 gives
        // runAtUptimeMs 12000.
        HandlerFuture future = new HandlerFuture(command, SystemClock.uptimeMillis() + delayMs);
        handler.postDelayed(future, delayMs);
        return future;
    }

    private class HandlerFuture extends FutureTask<Void> implements ScheduledFuture<Void> {
        private final long runAtUptimeMs;

        HandlerFuture(@NonNull Runnable command, long runAtUptimeMs) {
            super(command, null);
            this.runAtUptimeMs = runAtUptimeMs;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Unposting first drops the pending message, so the looper never calls run for it.
            // super.cancel then sets the cancelled state that isCancelled and get report.
            handler.removeCallbacks(this);
            return super.cancel(mayInterruptIfRunning);
        }

        @Override
        public long getDelay(@NonNull TimeUnit unit) {
            // The result turns negative once the due time has passed, for example -50 ms when the
            // looper is running behind.
            return unit.convert(runAtUptimeMs - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(@NonNull Delayed other) {
            // Orders futures by time remaining, so the one due sooner compares as smaller.
            return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
        }
    }
}
