package com.zalvidor.wave512.thinclient.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import java.lang.ref.WeakReference;

/**
 * Class: WtcWeakReferenceHandler This class was created to handle memory leak in the Handler class.
 * Handler class is normally tracked with references to an outer Activity and Fragment or any other outside
 * class when a stack is of running threads. This handler class uses a WeakReference to track the
 * outer class, so messages are dropped once the target has been garbage collected.
 */
public final class WtcWeakReferenceHandler extends Handler {
    private final WeakReference<WeakReferenceHandlerTarget> targetRef;
    private final String tag;

    public WtcWeakReferenceHandler(WeakReferenceHandlerTarget handlerTarget, @NonNull @Size(min = 1) String tag) {
        this(Looper.getMainLooper(), handlerTarget, tag);
    }

    public WtcWeakReferenceHandler(Looper aMainLooper, WeakReferenceHandlerTarget handlerTarget, @NonNull @Size(min = 1) String tag) {
        super(aMainLooper);
        targetRef = new WeakReference<>(handlerTarget);
        this.tag = tag;
    }

    public boolean equals(WtcWeakReferenceHandler aHandler) {
        return super.equals(aHandler) || tag.equals(aHandler.getTag());
    }

    public String getTag() {
        return tag;
    }

    /** Receives the messages forwarded by the handler. */
    public interface WeakReferenceHandlerTarget {
        void handleMessage(Message msg);
    }

    @Override
    public void handleMessage(Message msg) {
        WeakReferenceHandlerTarget handlerTarget = targetRef.get();
        if (handlerTarget != null) {
            handlerTarget.handleMessage(msg);
        }
    }
}
