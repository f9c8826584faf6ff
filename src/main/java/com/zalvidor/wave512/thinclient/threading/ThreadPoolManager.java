package com.zalvidor.wave512.thinclient.threading;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

public final class ThreadPoolManager {

    private ThreadPoolManager() {
    }

    /**
     * Starts a new background thread with a looper.
     *
     * @param threadName the name of the thread
     * @return a handler that runs its messages on the new thread
     */
    @NonNull
    public static Handler createNewBackgroundHandler(@NonNull String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
