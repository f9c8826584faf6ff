// Stand-in for the host map application's AtakBroadcast: in-app broadcasts, delivered on the main thread to the receivers
// registered for the intent's action, with the host activity as their context.
package com.galdetix.android.ipc;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AtakBroadcast {

    /** An intent filter (by its actions). */
    public static class DocumentedIntentFilter extends IntentFilter {
    }

    private static AtakBroadcast instance;

    private final Map<BroadcastReceiver, DocumentedIntentFilter> receivers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AtakBroadcast getInstance() {
        if (instance == null) {
            instance = new AtakBroadcast();
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, DocumentedIntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, DocumentedIntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().hasAction(intent.getAction())) {
                    matching.add(entry.getKey());
                }
            }
        }
        handler.post(() -> {
            for (BroadcastReceiver receiver : matching) {
                receiver.onReceive(MapView.getMapView().getContext(), intent);
            }
        });
    }
}
