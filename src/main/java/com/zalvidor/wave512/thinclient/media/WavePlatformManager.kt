/*
 * Turns wave session events into local feedback: tones played through a WaveSoundPool, vibrations,
 * notifications, and mute and gain settings on the audio player and media codec. The session
 * listener callbacks mute the speaker while signing in or restoring a session, and once signed in
 * they refresh routing, unmute, clear queued audio and apply the stored codec gain.
 * setSessionController must run before any sound call or session message call, because it creates
 * the sound pool and attaches the weak-reference handler that delivers messages to handleMessage.
 * A time gate limits how often the incoming PTT intro tones play: it opens two seconds after
 * channels are ready and closes on disconnect messages. Notification id 101 goes through
 * WaveService as an ongoing notification, while other ids go straight to the NotificationManager.
 */
package com.zalvidor.wave512.thinclient.media

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import com.zalvidor.wave512.thinclient.R
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.notification.WaveNotification
import com.zalvidor.wave512.thinclient.sdk.Utils
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener
import com.zalvidor.wave512.thinclient.service.WaveService
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler

/**
 * Plays sounds, vibrates and shows notifications for events of the wave session.
 */
class WavePlatformManager(
    private val context: Context,
    private val pluginContext: Context,
    private val preferences: WSDKPreferences,
    private val mediaCodec: WtcMediaCodec,
    private val waveAudioManager: WAVEAudioManager
) : BaseSessionManagerListener(), WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    ChannelManager.OnChannelsReadyListener {

    private val notificationManager: NotificationManager =
        Utils.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val vibrator: Vibrator = Utils.requireNonNull(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    /**
     * Taken once from waveAudioManager, so the mute, unmute and queue-clear calls below all act on
     * this same player.
     */
    private val audioPlayer: AudioPlayer = waveAudioManager.audioPlayer
    /**
     * Passes this object as its target, so messages sent to this handler arrive in handleMessage;
     * none arrive until setSessionController attaches it to the controller.
     */
    private val handler = WtcWeakReferenceHandler(this, "WavePlatformManager")
    /**
     * Both lateinit fields are set only in setSessionController, so any sound call or
     * showNotification(Int, String?) made before it throws UninitializedPropertyAccessException.
     */
    private lateinit var soundPool: WaveSoundPool
    private lateinit var sessionController: WaveSessionController
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this manager, and the gate-reopening runnable runs on that thread.
     */
    private val canPlayPttRxIntroHandler = Handler()
    private val canPlayPttRxIntroRunnable = Runnable { canPlayPttRxIntro = true }
    /**
     * Gate for the group and emergency PTT intro tones. It starts false, so no intro plays until
     * the runnable has fired at least once, and each intro that plays closes it and schedules its
     * reopening.
     */
    private var canPlayPttRxIntro: Boolean = false

    /**
     * Skips vibration entirely while preferences reports a cellular call off hook; callers do the
     * per-event enable checks before calling.
     */
    private fun attemptVibrateIfNotInCellCall(milliseconds: Long) {
        if (!preferences.cellularOffHook) {
            // VibrationEffect exists only from API 26 (O), so older devices fall back to the
            // deprecated duration overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        milliseconds,
                        VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(milliseconds)
            }
        }
    }

    /**
     * Applies the same cellular-call check to a timed on/off pattern; repeat is the index in
     * pattern to loop from, and -1 plays the pattern once.
     */
    private fun attemptVibrateWithPattern(pattern: LongArray, repeat: Int) {
        if (!preferences.cellularOffHook) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
            } else {
                vibrator.vibrate(pattern, repeat)
            }
        }
    }

    private fun enableIncomingPTTSound(){
        // Removing first keeps only one reopen pending, so several channel-ready events in a row
        // restart the two-second wait instead of queueing several runnables.
        canPlayPttRxIntroHandler.removeCallbacks(canPlayPttRxIntroRunnable)
        canPlayPttRxIntroHandler.postDelayed(canPlayPttRxIntroRunnable, INTRO_RX_SOUND_DELAY_MILLIS.toLong())
    }

    private fun processDisconnectMessage() {
        // Closes the intro gate at once; it opens again only when a posted runnable later runs.
        canPlayPttRxIntro = false
    }

    private fun processProfileSelected() {
        // Drops any audio already queued in the player, so nothing buffered before sign-in
        // completed is played afterwards.
        audioPlayer.clearAudioQueue()
    }

    private fun setSpeakerIgnoreIncomingAudio(ignore: Boolean) {
        Log.d("Setting speaker to " + (if (ignore) "ignore" else "not ignore") + " audio")
        // Muting leaves the queue as it is; onSignedIn clears the queue separately.
        if (ignore) {
            audioPlayer.mute()
        } else {
            audioPlayer.unMute()
        }
    }

    fun cancelNotification(notificationId: Int) {
        // 101 marks the ongoing notification that showNotification hands to WaveService, so
        // cancelling it means stopping that service rather than calling the NotificationManager.
        if (notificationId == 101) {
            // it's an ongoing notification, so just stop the sticky service
            val intent = Intent(context, WaveService::class.java)
            context.stopService(intent)
        } else {
            // this is a regular notification, so cancel it from the notification manager
            notificationManager.cancel(notificationId)
        }
    }

    fun clearSpeakerAudioQueue() {
        audioPlayer.clearAudioQueue()
    }

    override fun handleMessage(msg: Message) {
        // Messages come from the session controller through the handler attached in
        // setSessionController. The what values 101 and 300 both close the intro gate, and every
        // other value is ignored.
        when (msg.what) {
            101, 300 ->
                processDisconnectMessage()
            else ->
                // unhandled
                {}
        }
    }

    /**
     * First opening of the intro gate: once channels are ready, incoming PTT intros become audible
     * two seconds later.
     */
    override fun onChannelsReady() {
        enableIncomingPTTSound()
    }

    /**
     * Restoring and signing in both mute the speaker; only onSignedIn unmutes it.
     */
    override fun onRestoringSession() {
        setSpeakerIgnoreIncomingAudio(true)
    }

    /**
     * Runs in this order: refresh speakerphone routing, unmute, clear the queue, then push the
     * stored opus gain to the codec. For example, signing in with opusGain 3 ends with
     * mediaCodec.setGain(3) and an empty, unmuted player.
     */
    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        setAudioRoutingConfig()
        setSpeakerIgnoreIncomingAudio(false)
        processProfileSelected()
        updateMediaCodecGain(preferences.opusGain)
    }

    override fun onSigningIn() {
        setSpeakerIgnoreIncomingAudio(true)
    }

    /**
     * Each preview plays one tone at the gain the caller passes, with no vibration, no
     * cellular-call check and no intro gate.
     */
    fun previewChannelSelectedSoungGain(gain: Float) {
        soundPool.playSound(R.raw.channel_selected, false, gain)
    }

    fun previewEmergencyCallSound(gain: Float) {
        soundPool.playSound(R.raw.emergency_call, false, gain)
    }

    fun previewEmergencyClearedSound(gain: Float) {
        soundPool.playSound(R.raw.emergency_ended, false, gain)
    }

    fun previewEmergencyDurationSound(gain: Float) {
        soundPool.playSound(R.raw.emergency_periodic, false, gain)
    }

    fun previewEmergencyInitiatedSound(gain: Float) {
        soundPool.playSound(R.raw.emergency_initiated, false, gain)
    }

    fun previewMessagesSound(gain: Float) {
        soundPool.playSound(R.raw.notify, false, gain)
    }

    fun previewPttGrant(gain: Float) {
        soundPool.playSound(R.raw.ptt_grant, false, gain)
    }

    fun previewSoundPlayGroupPttRxIntro(gain: Float) {
        soundPool.playSound(R.raw.ptt_incoming_audio_received, false, gain)
    }

    /**
     * Takes an Int gain and widens it to Float; despite the name, neither Int preview vibrates.
     */
    fun previewSoundPlayPrivateCallConnectedAndVibrate(gain: Int) {
        soundPool.playSound(R.raw.incoming_private_call_intro, false, gain.toFloat())
    }

    fun previewSoundPlayPttErrorAndVibrate(gain: Int) {
        soundPool.playSound(R.raw.ptt_error_tps, false, gain.toFloat())
    }

    /**
     * Also called from onSignedIn; WAVEAudioManager makes all the routing decisions.
     */
    fun setAudioRoutingConfig() {
        waveAudioManager.updateSpeakerphoneRouting()
    }

    /**
     * Stores the controller, builds the sound pool from the plugin context, and attaches the
     * handler so session messages start reaching handleMessage. Calling it again builds a new pool
     * and calls attach again.
     */
    fun setSessionController(sessionController: WaveSessionController) {
        this.sessionController = sessionController
        this.soundPool = WaveSoundPool(pluginContext, sessionController, preferences)
        sessionController.attach(handler)
    }

    /**
     * The id comes from the notification's requestCode. Id 101 is sent to WaveService in the
     * intent extra "notification" to be shown as non-dismissable, and any other id is posted
     * directly as a dismissable notification.
     */
    fun showNotification(notification: WaveNotification) {
        val notificationId = notification.requestCode
        if (notificationId == 101) {
            Log.i("showNotification: ongoing==true; Sending non-dismissable notification to WaveService: $notification")
            val intent = Intent(context, WaveService::class.java)
            intent.putExtra("notification", notification)
            context.startService(intent)
        } else {
            Log.i("showNotification: ongoing==false; Showing dismissable notification: $notification")
            notificationManager.notify(notificationId, notification.notification)
        }
    }

    fun soundPlayCallHangupAndVibrate() {
        Log.i("+soundPlayCallHangupAndVibrate(...)")
        // Uses the private call ring gain, an Int, converted to Float; nothing vibrates here.
        soundPool.playSound(R.raw.ptt_rx_outro_tps, false, preferences.privateCallRingGain.toFloat())
        Log.i("-soundPlayCallHangupAndVibrate(...)")
    }

    /**
     * Plays the tone, then vibrates through vibrateChannelSelected, which checks only the
     * channel-selected preference and not the cellular call state.
     */
    fun soundPlayChannelSelectedAndVibrate() {
        soundPool.playSound(R.raw.channel_selected, false, preferences.channelSelectedSoundGain)
        vibrateChannelSelected()
    }

    fun soundPlayEmergencyCleared() {
        soundPool.playSound(R.raw.emergency_ended, false, preferences.emergencyClearedSoundGain)
        if (preferences.emergencyClearedVibrateEnabled) {
            // The pattern {0, 500, 200, 500} starts at once, vibrates 500 ms, pauses 200 ms and
            // vibrates 500 ms, 1200 ms in all; -1 means it does not repeat.
            attemptVibrateWithPattern(VIBRATION_PATTERN_EMERGENCY_CLEARED, -1)
        }
    }

    fun soundPlayEmergencyInitiated() {
        soundPool.playSound(R.raw.emergency_initiated, false, preferences.emergencyInitiatedSoundGain)
        if (preferences.emergencyInitiatedVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_EMERGENCY_INITIATED.toLong())
        }
    }

    /**
     * Plays no tone: it only vibrates for 500 ms when the emergency duration vibration preference
     * is on.
     */
    fun soundPlayEmergencyInitiating() {
        if (preferences.emergencyDurationVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_EMERGENCY_DURATION.toLong())
        }
    }

    fun soundPlayEmergencyPeriodic() {
        soundPool.playSound(R.raw.emergency_periodic, false, preferences.emergencyDurationSoundGain)
        if (preferences.emergencyDurationVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_EMERGENCY_DURATION.toLong())
        }
    }

    /**
     * Does nothing while the gate is closed. For example, with the gate open at t=0, an intro at
     * t=100 plays and closes it, a second intro at t=1500 is silent, and the gate reopens at
     * t=2100.
     */
    fun soundPlayEmergencyPttRxIntro() {
        if (canPlayPttRxIntro) {
            soundPool.playSound(R.raw.emergency_call, false, preferences.emergencyCallSoundGain)
            if (preferences.emergencyCallVibrateEnabled) {
                attemptVibrateIfNotInCellCall(VIBRATION_DURATION_EMERGENCY_CALL.toLong())
            }
            canPlayPttRxIntro = false
            canPlayPttRxIntroHandler.postDelayed(canPlayPttRxIntroRunnable, INTRO_RX_SOUND_DELAY_MILLIS.toLong())
        }
    }

    fun soundPlayGroupMessageReceivedAndVibrate() {
        Log.i("+soundPlayGroupMessageReceivedAndVibrate(...)")
        soundPool.playSound(R.raw.notify, false, preferences.groupMessagesSoundGain)
        if (preferences.groupMessagesVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_GROUP_MESSAGES.toLong())
        }
        Log.i("-soundPlayGroupMessageReceivedAndVibrate(...)")
    }

    /**
     * Shares the gate with the emergency intro, so either intro closes it for both.
     */
    fun soundPlayGroupPttRxIntro() {
        if (canPlayPttRxIntro)
        {
            soundPool.playSound(R.raw.ptt_incoming_audio_received, false, preferences.groupCallIncomingGain)
            if (preferences.groupIncomingVibrateEnabled) {
                // VIBRATE_DURATION is an Int (250), so it needs toLong for the vibrate helper.
                attemptVibrateIfNotInCellCall(VIBRATE_DURATION.toLong())
            }
            canPlayPttRxIntro = false
            canPlayPttRxIntroHandler.postDelayed(canPlayPttRxIntroRunnable, INTRO_RX_SOUND_DELAY_MILLIS.toLong())
        }
    }

    /**
     * Uses the playSound overload without a gain argument, so the volume is left to WaveSoundPool
     * rather than taken from a preference.
     */
    fun soundPlayHeadphonesConnected() {
        Log.i("+soundPlayHeadphonesConnected()")
        soundPool.playSound(R.raw.headphones_connected, false)
        Log.i("-soundPlayHeadphonesConnected()")
    }

    fun soundPlayPrivateCallConnectedAndVibrate() {
        soundPool.playSound(R.raw.incoming_private_call_intro, false, preferences.privateCallRingGain.toFloat())
        if (preferences.privateCallVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATE_DURATION.toLong())
        }
    }

    fun soundPlayPrivateMessageReceivedAndVibrate() {
        Log.i("+soundPlayPrivateMessageReceivedAndVibrate(...)")
        soundPool.playSound(R.raw.notify, false, preferences.privateMessagesSoundGain)
        if (preferences.privateMessagesVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_PRIVATE_MESSAGES.toLong())
        }
        Log.i("-soundPlayPrivateMessageReceivedAndVibrate(...)")
    }

    fun soundPlayPttErrorAndVibrate() {
        Log.i("+soundPlayPttErrorAndVibrate()")
        soundPool.playSound(R.raw.ptt_error_tps, false, preferences.errorSoundGain)
        if (preferences.errorVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATE_DURATION.toLong())
        }
        Log.i("-soundPlayPttErrorAndVibrate()")
    }

    /**
     * The listener, which may be null, is passed to the sound pool along with the grant gain;
     * nothing vibrates despite the name.
     */
    fun soundPlayPttSuccessAndVibrate(listener: MediaPlayer.OnCompletionListener?) {
        Log.i("+soundPlayPttSuccessAndVibrate(...)")
        soundPool.playSound(R.raw.ptt_grant, false, preferences.grantSoundGain, listener)
        Log.i("-soundPlayPttSuccessAndVibrate(...)")
    }

    /**
     * Like the headphones tone, this uses the overload that takes no gain and no looping flag.
     */
    fun soundPlayPttTryingAndVibrate() {
        Log.i("+soundPlayPttTryingAndVibrate(...)")
        soundPool.playSound(R.raw.ptt_trying)
        Log.i("-soundPlayPttTryingAndVibrate(...)")
    }

    /**
     * onSignedIn calls this with preferences.opusGain, but any caller can set the codec gain
     * directly; the value passes through unchanged.
     */
    fun updateMediaCodecGain(gain: Int) {
        Log.d("Updating audio gain to $gain")
        mediaCodec.setGain(gain)
    }

    /**
     * Unlike the attemptVibrate helpers, this and the other public vibrate methods check only
     * their own preference flag, and they vibrate even while a cellular call is off hook.
     */
    fun vibrateChannelSelected() {
        if (preferences.channelSelectedVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_CHANNEL_SELECTED,
                        VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(VIBRATION_DURATION_CHANNEL_SELECTED)
            }
        }
    }

    fun vibrateEmergencyCall() {
        if (preferences.emergencyCallVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_EMERGENCY_CALL,
                        VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(VIBRATION_DURATION_EMERGENCY_CALL)
            }
        }
    }

    fun vibrateEmergencyCleared() {
        if (preferences.emergencyClearedVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_EMERGENCY_CLEARED,
                        VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(VIBRATION_DURATION_EMERGENCY_CLEARED)
            }
        }
    }

    fun vibrateEmergencyDuration() {
        if (preferences.emergencyDurationVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_EMERGENCY_DURATION,
                        VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(VIBRATION_DURATION_EMERGENCY_DURATION)
            }
        }
    }

    fun vibrateEmergencyInitiated() {
        if (preferences.emergencyInitiatedVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_EMERGENCY_INITIATED,
                        VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(VIBRATION_DURATION_EMERGENCY_INITIATED)
            }
        }
    }

    fun vibrateGroupMessages() {
        if (preferences.groupMessagesVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_GROUP_MESSAGES,
                        VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(VIBRATION_DURATION_GROUP_MESSAGES)
            }
        }
    }

    fun vibratePrivateMessages() {
        if (preferences.privateMessagesVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_PRIVATE_MESSAGES,
                        VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(VIBRATION_DURATION_PRIVATE_MESSAGES)
            }
        }
    }

    /**
     * Asks the session controller to show the given notification.
     */
    fun showNotification(notificationId: Int, dataJson: String?) {
        // Sends the id as the second argument, followed by 0 and the JSON, which may be null;
        // unlike showNotification(WaveNotification), it posts nothing locally.
        sessionController.sendMessage(
                711,
                notificationId,
                0, dataJson)
    }

    companion object {

        /**
         * All durations are in milliseconds. VIBRATE_DURATION and INTRO_RX_SOUND_DELAY_MILLIS are
         * Int and are converted with toLong where used, while the rest are already Long.
         */
        private val VIBRATE_DURATION = 250
        private val VIBRATION_DURATION_CHANNEL_SELECTED : Long = 50
        private val VIBRATION_DURATION_GROUP_MESSAGES = 250.toLong()
        private val VIBRATION_DURATION_PRIVATE_MESSAGES = 250.toLong()
        private val VIBRATION_DURATION_EMERGENCY_CALL = 500.toLong()
        /**
         * The longest one-shot vibration here, used for an initiated emergency: 2000 ms, four
         * times the 500 ms emergency call vibration.
         */
        private val VIBRATION_DURATION_EMERGENCY_INITIATED = 2000.toLong()
        private val VIBRATION_DURATION_EMERGENCY_DURATION = 500.toLong()
        private val VIBRATION_DURATION_EMERGENCY_CLEARED = 500.toLong()

        private val VIBRATION_PATTERN_STEP_DELAY : Long = 200.toLong()
        /**
         * The waveform alternates off and on times, so the leading 0 is the delay before the first
         * pulse and the step delay is the gap between the two pulses.
         */
        private val VIBRATION_PATTERN_EMERGENCY_CLEARED = longArrayOf(0, VIBRATION_DURATION_EMERGENCY_CLEARED, VIBRATION_PATTERN_STEP_DELAY, VIBRATION_DURATION_EMERGENCY_CLEARED)

        /**
         * The wait before the intro gate reopens, both after channels become ready and after each
         * intro that plays.
         */
        private val INTRO_RX_SOUND_DELAY_MILLIS = 2000

    }
}
