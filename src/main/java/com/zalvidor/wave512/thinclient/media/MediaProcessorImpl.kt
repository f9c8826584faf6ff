/*
 * Connects the message router to the audio codec and player. Incoming media messages are decoded
 * into PCM samples and played, and captured samples are encoded and sent back through the router.
 * Push-to-talk state mutes playback while the floor is granted or audio is transmitting, and
 * resets the encoder when the button is released or an error occurs.
 */
package com.zalvidor.wave512.thinclient.media

import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter

internal class MediaProcessorImpl(
    private val mediaCodec: WtcMediaCodec,
    private val audioPlayer: AudioPlayer,
    private val router: MessageRouter,
) : MediaProcessor {

    /**
     * Zero means the count is not yet known. It is read from the first received packet and then
     * reused for every later packet.
     */
    private var decodedNumberOfSamples = 0

    /**
     * Replaced by a larger array when needed; it never shrinks.
     */
    private var encodeBuffer: ByteArray = ByteArray(BUFFER_SIZE)

    private var allChannelsReady = true

    init {
        // Subscribes during construction, and the ready flag starts true, so audio can play before
        // setAllChannelsReady is ever called.
        router.register(MediaMessage::class.java).subscribe {
            onAudioDataReceived(it.payload)
        }
    }

    private fun onAudioDataReceived(audioBuffer: ByteArray) {
        if (decodedNumberOfSamples == 0) {
            decodedNumberOfSamples = mediaCodec.getNumberOfSamples(audioBuffer)
        }
        // A new array is allocated for each packet before it goes to the player.
        ShortArray(decodedNumberOfSamples).let { rawAudioData ->
            mediaCodec.decode(audioBuffer, rawAudioData)

            if (allChannelsReady) {
                audioPlayer.onAudioData(rawAudioData)
            } else {
                Log.w("Audio received but all channels are not yet ready")
            }
        }
    }

    override fun onPttStateChanged(state: PTTManager.PTTState, target: PTTTarget?) {
        when (state) {
            PTTManager.PTTState.FLOOR_GRANTED, PTTManager.PTTState.TRANSMITTING -> {
                audioPlayer.mute()
            }
            else -> {
                audioPlayer.unMute()
            }
        }

        if (state == PTTManager.PTTState.NOT_PRESSED || state == PTTManager.PTTState.ERROR) {
            mediaCodec.resetEncoderState()
        }
    }

    override fun sendAudioData(rawAudioData: ShortArray, offset: Int, length: Int) {
        // Two bytes per sample: 320 samples fit the initial 640 bytes, while 480 samples would
        // replace the buffer with 960 bytes.
        if (rawAudioData.size * 2 > encodeBuffer.size) {
            encodeBuffer = ByteArray(rawAudioData.size * 2)
        }

        // When the range covers the whole array, it is encoded directly without copying.
        val len = if (offset == 0 && length == rawAudioData.size) {
            mediaCodec.encode(rawAudioData, encodeBuffer)
        } else {
            mediaCodec.encode(rawAudioData.copyOfRange(offset, offset + length), encodeBuffer)
        }

        // Only the first len bytes are sent; the buffer is reused on the next call.
        router.sendMediaMessage(encodeBuffer, len)
    }

    /**
     * Sets whether all channels are ready. Received audio is only played while they are.
     *
     * @param allChannelsReady whether all channels are ready
     */
    override fun setAllChannelsReady(allChannelsReady: Boolean) {
        this.allChannelsReady = allChannelsReady
    }

    companion object {
        // Initial size of the buffer that audio data is encoded into.
        private const val BUFFER_SIZE = 640
    }
}
