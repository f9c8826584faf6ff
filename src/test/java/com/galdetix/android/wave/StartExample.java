package com.galdetix.android.wave;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import atakplugin.wave.IntercomWidget;
import atakplugin.wave.PluginContext;

import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.media.OpusMediaCodec;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import wave.server.WaveServer;

/**
 * The README's start: the host's part, under Robolectric. The host (PluginHost) builds its activity and map view,
 * keeps the WAVE server setting and alice's WAVE credentials, and loads the plug-in through its start class; then
 * the WAVE tool is tapped and what the drop-down shows is printed. Then, with bob signed in beside alice (WavePeer), a
 * talk burst goes each way on the intercom widget's channel. The server is -Dwave.server (wtcp://localhost:port);
 * without it, the WAVE server stand-in is started here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class StartExample {

    /**
     * The audio-data listener writes here while await reads on the test thread.
     */
    private static final List<byte[]> played = new CopyOnWriteArrayList<>();

    @Test
    public void start() throws Exception {
        String server = System.getProperty("wave.server");
        // A server is started here only when the property is unset, and only that server is closed
        // at the end.
        WaveServer standIn = server == null ? new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start() : null;
        if (standIn != null) {
            server = "wtcp://localhost:" + standIn.getPort();
        }
        // the devices: a microphone that hears a 440 Hz tone, a speaker, and 100 ms tones
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(PluginHost.MICROPHONE);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        // Every media file reports 100 ms with no start delay, so tones finish without real files.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        PluginHost host = new PluginHost(server, "alice", "alice-secret").load();

        host.tool.onActivate();
        PluginHost.await(() -> {
            ViewGroup channels = host.mapView.findViewById(R.id.wave_channel_list_view);
            return channels != null && channels.getChildCount() > 0;
        });
        ImageView header = host.mapView.findViewById(R.id.wave_icon);
        // The header icon's resource shows whether the session connected. The await before it is
        // not asserted, so this line reports either outcome.
        boolean connected = shadowOf(header.getDrawable()).getCreatedFromResId() == R.drawable.wave_connected;
        System.out.println("WAVE drop-down, " + (connected ? "connected to " : "not connected to ") + server + ":");
        print(host.mapView);

        // a talk burst each way on Alpha, the intercom widget's channel, with bob signed in beside alice
        WavePeer bob = new WavePeer(server, "bob", "1002", ChannelId.create(101));
        ChannelManager channelManager = PluginContext.mapComponent.getChannelManager();
        PluginContext.widgetComponent.setActiveChannel(channelManager.getChannel(ChannelId.create(101)));
        PTTManager pttManager = PluginContext.mapComponent.getPttManager();
        IntercomWidget widget = (IntercomWidget) PluginHost.field(PluginContext.widgetComponent, "intercomView");
        // Pressing the widget starts alice's talk burst on its channel, set to Alpha on the line
        // above.
        widget.onPress(null);
        // 25 frames of 20 ms each are 500 ms of audio.
        PluginHost.await(() -> bob.media.size() >= 25);
        System.out.println("alice presses the intercom widget: " + pttManager.getPttState() + ", the widget shows \""
                + label() + "\"; bob has received " + bob.media.size() + " Opus frames");
        widget.onUnpress(null);
        // Alice must release the channel before bob's floor request can succeed.
        PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.NOT_PRESSED);

        // The floor request is repeated until Alpha answers OK.
        PluginHost.await(() -> bob.talk(ChannelId.create(101)).get(ChannelId.create(101)) == ErrorCode.OK);
        OpusMediaCodec codec = new OpusMediaCodec();
        // n runs from 0 to 24, so the 25 frames make one continuous 500 ms tone.
        for (int n = 0; n < 25; n++) {
            bob.talk(PluginHost.tone(codec, n));
        }
        PluginHost.await(() -> played.size() >= 25 && label().contains("speaking"));
        System.out.println("bob talks: alice's speaker has played " + played.size()
                + " decoded frames, the widget shows \"" + label() + "\"");
        bob.talk();
        bob.close();

        host.close();
        if (standIn != null) {
            standIn.close();
        }
    }

    /** The intercom widget's label. */
    private static String label() {
        // String.valueOf turns a null text into "null" rather than throwing. Newlines are replaced
        // so the label prints on one line.
        return String.valueOf(PluginHost.field(PluginHost.field(PluginContext.widgetComponent, "labelWidget"), "text"))
                .replace('\n', ' ');
    }

    /** The texts on screen, in order. */
    private static void print(View view) {
        // Only TextViews that are both shown and at least partly on screen are printed. Recursion
        // runs depth-first, which gives screen order for the rows.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
