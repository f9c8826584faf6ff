/*
 * Declares a codec that encodes short sample arrays into byte arrays and decodes them back, with a
 * gain setting and separately resettable encoder and decoder state.
 */
package com.zalvidor.wave512.thinclient.media;

public interface WtcMediaCodec {

    int encode(short[] data, byte[] result);
    int decode(byte[] data, short[] result);

    void resetDecoderState();
    void resetEncoderState();
    void setGain(int gain);

    int getNumberOfSamples(byte[] responseData);
}
