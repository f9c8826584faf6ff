package com.zalvidor.wave512.thinclient.media;

/**
 * Final holder for encoding constants; nothing outside this class can read them.
 */
public final class MediaProcessorKt {

    /**
     * The initial size of the data buffer used when encoding.
     */
    private final static int INITIAL_ENCODE_BUFFER_LENGTH = 640;
}
