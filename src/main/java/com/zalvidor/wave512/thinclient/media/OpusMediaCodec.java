package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusBandwidth;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusPacketInfo;
import io.github.jaredmdobson.concentus.OpusSignal;

/**
 * The Opus codec of the session: narrowband voice (the session opens with AudioType.OPUS_NB_VOICE),
 * over the 16 kHz mono 16-bit PCM frames of {@link AudioRecorder} and {@link AudioPlayer}.
 * One instance is shared: the encoder runs on the recorder's thread, the decoder on the router's.
 */
public class OpusMediaCodec implements WtcMediaCodec {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;

    private final OpusEncoder encoder;
    private final OpusDecoder decoder;

    public OpusMediaCodec() {
        try {
            encoder = new OpusEncoder(SAMPLE_RATE, CHANNELS, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBandwidth(OpusBandwidth.OPUS_BANDWIDTH_NARROWBAND);
            encoder.setSignalType(OpusSignal.OPUS_SIGNAL_VOICE);
            decoder = new OpusDecoder(SAMPLE_RATE, CHANNELS);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes one frame (the whole of data: 2.5 to 60 ms of samples) into result.
     *
     * @return the number of bytes written to result, 0 on failure
     */
    @Override
    public int encode(short[] data, byte[] result) {
        synchronized (encoder) {
            try {
                return encoder.encode(data, 0, data.length, result, 0, result.length);
            } catch (OpusException e) {
                Log.e(e, "Opus encode of " + data.length + " samples failed");
                return 0;
            }
        }
    }

    /**
     * Decodes one packet (the whole of data) into result.
     *
     * @return the number of samples written to result, 0 on failure
     */
    @Override
    public int decode(byte[] data, short[] result) {
        synchronized (decoder) {
            try {
                return decoder.decode(data, 0, data.length, result, 0, result.length, false);
            } catch (OpusException e) {
                Log.e(e, "Opus decode of " + data.length + " bytes failed");
                return 0;
            }
        }
    }

    @Override
    public void resetDecoderState() {
        synchronized (decoder) {
            decoder.resetState();
        }
    }

    @Override
    public void resetEncoderState() {
        synchronized (encoder) {
            encoder.resetState();
        }
    }

    /**
     * Sets the gain applied to decoded audio, in Opus's unit (1/256 dB).
     */
    @Override
    public void setGain(int gain) {
        synchronized (decoder) {
            decoder.setGain(gain);
        }
    }

    /**
     * @return the number of samples a packet decodes to, 0 if it is not a valid Opus packet
     */
    @Override
    public int getNumberOfSamples(byte[] responseData) {
        return Math.max(0, OpusPacketInfo.getNumSamples(responseData, 0, responseData.length, SAMPLE_RATE));
    }
}
