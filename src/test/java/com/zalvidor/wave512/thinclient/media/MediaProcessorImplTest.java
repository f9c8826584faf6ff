/*
 * Feeds three tone packets straight into the router and checks what a shadow AudioTrack plays. The
 * second packet arrives while the player is muted. Each expected frame comes from decoding the
 * same packet with a separate reference codec and laying the samples out as the speaker receives
 * them. Playback happens asynchronously, so the test polls for two frames and then confirms that
 * no third one appeared.
 */
package com.zalvidor.wave512.thinclient.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galdetix.android.wave.PluginHost;
import com.zalvidor.wave512.thinclient.AppGraph;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** Media frames from the router are decoded and played on the speaker, except while the player is muted. */
@RunWith(RobolectricTestRunner.class)
public class MediaProcessorImplTest {

    private static final int FRAME = 320; // 20 ms at 16 kHz

    @Test
    public void receivedFramesAreDecodedAndPlayedAndDroppedWhileMuted() throws Exception {
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Records every buffer that is written to any shadow AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        AudioPlayer player = new AudioPlayer();
        MessageRouterImpl router = new MessageRouterImpl(new AppGraph.Connection());
        // Not kept: frames reach the processor only through the router it was given.
        new MediaProcessorImpl(new OpusMediaCodec(), player, router);

        OpusMediaCodec farEnd = new OpusMediaCodec();
        // The reference decoder keeps its own state, apart from the processor's codec.
        WtcMediaCodec reference = new OpusMediaCodec();
        byte[][] expected = new byte[3][];
        for (int n = 0; n < 3; n++) {
            byte[] packet = PluginHost.tone(farEnd, n);
            expected[n] = decoded(reference, packet);
            // Only frame 1 is delivered while muted, because the player is unmuted after every
            // delivery.
            if (n == 1) {
                player.mute();
            }
            router.onMessageReceived(media(packet));
            player.unMute();
        }

        // Polls for up to 200 × 10 ms, which is 2 s, until two frames have played.
        for (int i = 0; i < 200 && played.size() < 2; i++) {
            Thread.sleep(10);
        }
        // The extra wait gives an unexpected third frame time to arrive before the size is
        // checked.
        Thread.sleep(50);
        assertEquals(2, played.size());
        assertArrayEquals(expected[0], played.get(0));
        assertArrayEquals(expected[2], played.get(1));
    }

    /** What the speaker gets: the decoded samples as bytes in the platform's order. */
    private static byte[] decoded(WtcMediaCodec codec, byte[] packet) {
        short[] samples = new short[FRAME];
        codec.decode(packet, samples);
        // 320 samples at 2 bytes each give 640 bytes, in native byte order.
        ByteBuffer bytes = ByteBuffer.allocate(FRAME * 2).order(ByteOrder.nativeOrder());
        bytes.asShortBuffer().put(samples);
        return bytes.array();
    }

    private static Message media(byte[] payload) {
        MediaMessage message = new MediaMessage();
        message.writeByteArray(payload);
        return message;
    }
}
