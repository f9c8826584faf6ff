package com.galdetix.android.wave;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdetix.android.wave.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import wave.server.WaveServer;

/**
 * The README's start: the host's part, under Robolectric. The host (PluginHost) builds its activity and map view,
 * keeps the WAVE server setting and alice's WAVE credentials, and loads the plug-in through its start class; then
 * the WAVE tool is tapped and what the drop-down shows is printed. The server is -Dwave.server (wtcp://localhost:port);
 * without it, the WAVE server stand-in is started here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("wave.server");
        WaveServer standIn = server == null ? new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start() : null;
        if (standIn != null) {
            server = "wtcp://localhost:" + standIn.getPort();
        }
        PluginHost host = new PluginHost(server, "alice", "alice-secret").load();

        host.tool.onActivate();
        PluginHost.await(() -> {
            ViewGroup channels = host.mapView.findViewById(R.id.wave_channel_list_view);
            return channels != null && channels.getChildCount() > 0;
        });
        ImageView header = host.mapView.findViewById(R.id.wave_icon);
        boolean connected = shadowOf(header.getDrawable()).getCreatedFromResId() == R.drawable.wave_connected;
        System.out.println("WAVE drop-down, " + (connected ? "connected to " : "not connected to ") + server + ":");
        print(host.mapView);

        host.close();
        if (standIn != null) {
            standIn.close();
        }
    }

    /** The texts on screen, in order. */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
