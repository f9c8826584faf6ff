/*
 * Decides when the app holds audio focus and where sound is routed, reacting to sign-in changes,
 * Bluetooth SCO broadcasts, channel mute and speaker updates, private-call messages and local PTT
 * state. Each of these updates a flag or asks channelManager, then calls updateAudioStatus, which
 * recomputes audioActive and, only when it changes, queues a start or stop message for
 * backgroundHandler to request or abandon focus. Mode, SCO and speakerphone changes are also
 * posted to backgroundHandler, so they run in order on the looper passed to the constructor.
 * setChannelManager must run before any update reaches updateAudioStatus, because channelManager
 * is lateinit.
 */
package com.zalvidor.wave512.thinclient.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.HandlerUtils

/**
 * Handles audio behaviour for the application.
 *
 */
class WAVEAudioManager internal constructor(
    private val audioManager: AudioManager,
    private val mediaCodec: WtcMediaCodec,
    private val preferences: WSDKPreferences,
    sessionManager: SessionManager,
    context: Context,
    looper: Looper,
) : WtcWeakReferenceHandler.WeakReferenceHandlerTarget, PTTManager.PTTStateListener, ChannelManager.OnMuteListener,
    ChannelManager.OnChannelSpeakerListener {

    /**
     * Built once and reused, so abandonAudioFocus releases the same request that requestAudioFocus
     * made; null below API 26, where the stream-based calls are used instead.
     */
    private val audioFocusRequest: AudioFocusRequest? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest.Builder(
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE,
            )
                .setAudioAttributes(AudioPlayer.audioAttributes)
                .build()
        } else {
            null
        }

    /**
     * Last computed focus state; updateAudioStatus compares against it so repeated identical
     * updates send no new focus message.
     */
    private var audioActive = false

    /**
     * Returns the session controller.
     */
    lateinit var sessionController: WaveSessionController

    val audioPlayer = AudioPlayer()

    /**
     * Runs on the looper given to the constructor, so every focus, mode and routing change happens
     * on that one thread in queue order.
     */
    private val backgroundHandler: Handler = Handler(looper, Handler.Callback { msg ->
        when (msg.what) {
            MSG_START_AUDIO -> {
                requestAudioFocus()
            }

            MSG_STOP_AUDIO -> {
                abandonAudioFocus()
            }
        }

        return@Callback true
    })

    ///////////////////////////////
    //        Private calls      //
    ///////////////////////////////

    private var privateCallConnected = false

    ///////////////////////////////
    //        Channels           //
    ///////////////////////////////

    private lateinit var  channelManager: ChannelManager

    ////////////////////////////////
    //        PTT (Local)         //
    ////////////////////////////////
    private var localPTTActive = false

    ///////////////////////////////
    //       Bluetooth SCO       //
    ///////////////////////////////

    internal var scoConnected = false
        /**
         * Written only by the SCO broadcast receiver below.
         */
        private set

    ///////////////////////////////
    //         Constructor       //
    ///////////////////////////////

    init {
        // Sign-in switches to communication mode and sign-out back to normal mode.
        sessionManager.addListener(object : SessionManager.SessionManagerListener {
            override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
                backgroundHandler.post {
                    Log.d("Signed in. Setting mode to MODE_IN_COMMUNICATION")
                    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                }
                // Its post lands behind the mode change above on the same handler, so the mode is
                // set before speakerphone routing is applied.
                updateSpeakerphoneRouting()
            }

            override fun onSignedOut(
                signOutReason: SignOutReason,
                contactInfo: String?,
                hashedDeviceId: String?,
            ) {
                backgroundHandler.post {
                    Log.d("Signed out. Setting mode to MODE_NORMAL")
                    audioManager.mode = AudioManager.MODE_NORMAL
                }
            }
        })

        // The SCO state broadcast is sticky, so the current state arrives right after registering,
        // with isInitialStickyBroadcast true.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // An intent without the extra is treated as disconnected.
                val state = intent.getIntExtra(
                    AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED,
                )
                val lastValue = scoConnected
                // Only CONNECTED counts; CONNECTING and ERROR both leave scoConnected false.
                scoConnected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED
                Log.d("Bluetooth SCO state changed to " + asScoConnectionStateString(state))
                if (scoConnected) {
                    backgroundHandler.post {
                        Log.d("SCO is connected. Setting mode to MODE_IN_COMMUNICATION and calling setBluetoothScoOn(true)")
                        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

                        // Below API 30, or on the initial sticky broadcast, the SCO request is refreshed
                        if (Build.VERSION.SDK_INT < 30 || isInitialStickyBroadcast) {
                            Log.d("SCO is connected. Refreshing SCO request")
                            audioManager.startBluetoothSco()
                        }
                        audioManager.isBluetoothScoOn = true
                    }
                }
                // Routing is recomputed only when the flag flips; CONNECTING followed by ERROR
                // keeps it false and changes nothing.
                if (lastValue != scoConnected) {
                    updateSpeakerphoneRouting()
                }
            }
        }, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
    }

    /**
     * Counterpart of requestAudioFocus, run only from MSG_STOP_AUDIO on backgroundHandler.
     */
    private fun abandonAudioFocus() {
        Log.d("Abandoning audio focus")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager.abandonAudioFocusRequest(it)
            }
        } else {
            audioManager.abandonAudioFocus(null)
        }
    }

    /**
     * Used for logging; a value outside the four known states, such as 7, yields "UNKNOWN (7)".
     */
    internal fun asScoConnectionStateString(state: Int): String {
        return when (state) {
            AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> "SCO_AUDIO_STATE_DISCONNECTED"
            AudioManager.SCO_AUDIO_STATE_CONNECTED -> "SCO_AUDIO_STATE_CONNECTED"
            AudioManager.SCO_AUDIO_STATE_CONNECTING -> "SCO_AUDIO_STATE_CONNECTING"
            AudioManager.SCO_AUDIO_STATE_ERROR -> "SCO_AUDIO_STATE_ERROR"
            else -> "UNKNOWN ($state)"
        }
    }

    /**
     * From API 23 any USB headset, wired headphones or wired headset among the outputs counts;
     * Bluetooth outputs do not.
     */
    private fun isWiredHeadsetConnected(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            devices.any {
                it.type == AudioDeviceInfo.TYPE_USB_HEADSET
                        || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager.isWiredHeadsetOn
        }
    }

    /**
     * Asks for transient exclusive focus; below API 26 it uses the player's stream type with no
     * focus listener.
     */
    private fun requestAudioFocus() {
        Log.d("Requesting audio focus")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager.requestAudioFocus(it)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(
                null,
                audioPlayer.streamType,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE,
            )
        }
    }

    /**
     * A connected private call forces audio active; otherwise it is active when any channel has an
     * unmuted speaker or local PTT is pressed.
     */
    private fun updateAudioStatus() {
        Log.d(
            "updateAudioStatus: privateCallConnected: $privateCallConnected, " +
                    "channelSpeaking:${channelManager.hasUnmutedSpeakers()}, " +
                    "localPTTActive: $localPTTActive"
        )

        val wasActive = audioActive

        audioActive = if (!privateCallConnected) {
            channelManager.hasUnmutedSpeakers() || localPTTActive
        } else true

        // Pending start and stop messages are cleared first so only the newest state is queued;
        // for example, stop then start before the handler runs leaves just MSG_START_AUDIO, and
        // focus stays held.
        if (wasActive != audioActive) {
            backgroundHandler.removeMessages(MSG_START_AUDIO)
            backgroundHandler.removeMessages(MSG_STOP_AUDIO)
            backgroundHandler.sendEmptyMessage(if (audioActive) MSG_START_AUDIO else MSG_STOP_AUDIO)
        }
    }

    ///////////////////////////////
    //    Public Entry points    //
    ///////////////////////////////

    fun bluetoothAudioDeviceConnected() {
        // Mode is set to normal at once, and SCO is started 500 ms later on the same handler.
        backgroundHandler.post {
            Log.d("Bluetooth device connected. Setting mode to MODE_NORMAL")
            audioManager.mode = AudioManager.MODE_NORMAL
        }

        backgroundHandler.postDelayed({
            Log.d("Bluetooth device connected. Starting SCO")
            audioManager.startBluetoothSco()
        }, 500)
    }

    fun bluetoothAudioDeviceDisconnected() {
        backgroundHandler.post {
            Log.d("Bluetooth device disconnected. Stopping SCO")
            // SCO routing is turned off before the SCO link is stopped.
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
    }

    ///////////////////////////////
    //  Implementation of the    //
    //  WeakReferenceHandlerTarget interface
    //////////////////////////////

    override fun handleMessage(msg: Message) {
        // Codes 121 and 123 set the private-call flag and recompute focus; 101 only resets the
        // decoder and leaves audio status unchanged.
        when (msg.what) {
            // private call connected
            121 -> {
                privateCallConnected = true
                updateAudioStatus()
            }

            // private call disconnected
            123 -> {
                privateCallConnected = false
                updateAudioStatus()
            }

            101 -> mediaCodec.resetDecoderState()
        }
    }

    /**
     * The lists are only logged; the recompute asks channelManager for unmuted speakers directly.
     */
    override fun onChannelMuteStateUpdate(
        mutedChannels: List<ChannelId>,
        unmutedChannels: List<ChannelId>,
    ) {
        Log.d("onChannelMuteStateUpdate: muted:${mutedChannels.size}, unmuted:${unmutedChannels.size}")
        updateAudioStatus()
    }

    /**
     * The set is only logged; whether audio is needed is read again from channelManager.
     */
    override fun onChannelSpeakersUpdate(channelsWithSpeakers: Set<ChannelId>) {
        Log.d("onChannelSpeakersUpdate: ${channelsWithSpeakers.size} | $channelsWithSpeakers")
        updateAudioStatus()
    }
    ////////////////////////////////
    //      PTTStateListener      //
    ////////////////////////////////

    override fun onPttStateChanged(state: PTTManager.PTTState, target: PTTTarget?) {
        // The flag is written and status recomputed on the UI thread; every state except
        // NOT_PRESSED counts as active.
        HandlerUtils.runOnUiThread {
            localPTTActive = state != PTTManager.PTTState.NOT_PRESSED
            updateAudioStatus()
        }
    }

    /**
     * Stores the manager and subscribes this object to both mute and speaker updates, which call
     * updateAudioStatus.
     */
    fun setChannelManager(channelManager: ChannelManager) {
        this.channelManager = channelManager
        channelManager.addMuteListener(this)
        channelManager.addChannelSpeakersListener(this)
    }

    /**
     * Speakerphone is on only with no SCO link, audioRouting preference 0 and no wired or USB
     * headset; for example, plugging in a headset with preference 0 turns it off. The value is
     * computed on the calling thread and applied on backgroundHandler.
     */
    fun updateSpeakerphoneRouting() {
        val speakerphoneOn =
            !scoConnected && preferences.audioRouting == 0 && !isWiredHeadsetConnected()
        backgroundHandler.post {
            Log.d("Turning speakerphone " + (if (speakerphoneOn) "on" else "off"))
            audioManager.isSpeakerphoneOn = speakerphoneOn
        }
    }

    ///////////////////////////////
    //       Constants           //
    ///////////////////////////////

    companion object {
        /**
         * What codes for backgroundHandler's own callback, separate from the codes handled in
         * handleMessage.
         */
        private const val MSG_START_AUDIO = 1
        private const val MSG_STOP_AUDIO = 2
    }
}
