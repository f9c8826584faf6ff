// Stand-in for the host map application's DropDownMapComponent: a map component whose receivers are registered with
// AtakBroadcast and unregistered when it is destroyed.
package com.galdetix.android.dropdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public abstract class DropDownMapComponent {

    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    public void onCreate(Context context, Intent intent, MapView view) {
    }

    public void onDestroy(Context context, MapView view) {
        onDestroyImpl(context, view);
    }

    protected void onDestroyImpl(Context context, MapView view) {
        for (BroadcastReceiver receiver : receivers) {
            AtakBroadcast.getInstance().unregisterReceiver(receiver);
        }
        receivers.clear();
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onStart(Context context, MapView view) {
    }

    public void onStop(Context context, MapView view) {
    }

    public void onPause(Context context, MapView view) {
    }

    public void onResume(Context context, MapView view) {
    }

    protected void registerReceiver(Context context, BroadcastReceiver receiver,
            AtakBroadcast.DocumentedIntentFilter filter) {
        receivers.add(receiver);
        AtakBroadcast.getInstance().registerReceiver(receiver, filter);
    }

    protected void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        receivers.remove(receiver);
        AtakBroadcast.getInstance().unregisterReceiver(receiver);
    }
}
