package com.galdetix.android.wave.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.wave.WaveDropDownReceiver;

/**
 * The WAVE tool of the host's tool bar, created by the host with the plug-in Context (plugin.xml). A tap opens the
 * WAVE drop-down; its icon shows whether WAVE is signed in.
 */
public class WaveTool {

    private static WaveTool instance;

    private final Context context;
    private int icon = R.drawable.wave_disconnected;

    public WaveTool(final Context context) {
        this.context = context;
        instance = this;
    }

    public static WaveTool getInstance() {
        return instance;
    }

    public Drawable getIcon() {
        return context.getResources().getDrawable(icon);
    }

    public void onActivate() {
        AtakBroadcast.getInstance().sendBroadcast(
                new Intent(WaveDropDownReceiver.ACTION_SHOW_CHANNEL_LIST));
    }

    public void setConnected(final boolean connected) {
        icon = connected ? R.drawable.wave_connected : R.drawable.wave_disconnected;
    }
}
