/*
 * Encodes 50 frames of a sine tone at 500 Hz and at 1500 Hz, decoding each packet right away. It
 * drops the first 5 decoded frames and checks that the pitch found from zero crossings is within
 * 2% of the tone.
 */
package com.zalvidor.wave512.thinclient.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The session's Opus codec: what the microphone sends is what the speaker plays. */
public class OpusMediaCodecTest {

    private static final int RATE = 16000;
    private static final int FRAME = 320; // 20 ms, as AudioRecorder delivers
    private static final int FRAMES = 50;
    private static final int WARM_UP = 5;

    @Test
    public void encodedThenDecodedToneKeepsItsPitch() {
        for (double hz : new double[] {500, 1500}) {
            WtcMediaCodec codec = new OpusMediaCodec();
            // 45 kept frames × 320 samples = 14400 samples.
            short[] decoded = new short[(FRAMES - WARM_UP) * FRAME];
            // A buffer of one raw frame's byte size, 640 bytes, which encode writes into. Only its
            // first length bytes are sent.
            byte[] packet = new byte[FRAME * 2];
            for (int f = 0; f < FRAMES; f++) {
                short[] pcm = new short[FRAME];
                for (int i = 0; i < FRAME; i++) {
                    // The sample index f × FRAME + i runs across frame boundaries, so the sine has
                    // no phase jump between frames. Its amplitude is 8000.
                    pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * (f * FRAME + i) / RATE));
                }
                int length = codec.encode(pcm, packet);
                byte[] sent = java.util.Arrays.copyOf(packet, length);
                // The output array is sized from the packet's own sample count, which the next
                // line requires to be 320.
                short[] played = new short[codec.getNumberOfSamples(sent)];
                assertEquals(FRAME, codec.decode(sent, played));
                if (f >= WARM_UP) {
                    System.arraycopy(played, 0, decoded, (f - WARM_UP) * FRAME, FRAME);
                }
            }
            // The tolerance is 2% of the tone, so ±10 Hz at 500 Hz.
            assertEquals(hz, pitch(decoded), hz * 0.02);
        }
    }

    /** Frequency from the zero crossings: two a period. */
    private static double pitch(short[] samples) {
        int crossings = 0;
        for (int i = 1; i < samples.length; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        // Example: 14400 samples are 0.9 s at 16 kHz. A 500 Hz tone has 450 periods and so about
        // 900 crossings, and 900 / 2 × 16000 / 14400 = 500.
        return crossings / 2.0 * RATE / samples.length;
    }
}
