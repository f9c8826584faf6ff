/*
 * Turns push-to-talk, emergency, channel-selection and channel-activity events into sounds,
 * vibration and spoken channel names on the main thread. The constructor registers for emergency
 * and PTT state callbacks. Channel activity arrives through the router subscriptions made in
 * setMessageRouter, and selection announcements start when a 104 message is handled. Repeating
 * tones are self-rescheduling runnables posted to one main-looper handler, and each checks its
 * condition again before playing, so a loop ends by itself when the state moves on.
 * setChannelManager must be called before any channel activity or 104 message is handled, since
 * both read the lateinit channelManager.
 */
package com.zalvidor.wave512.thinclient.notification

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.media.TTS
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.sdk.util.Optional
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler

class AudioNotificationManager(
    @param:NonNull private val emergencyManager: EmergencyManager,
    @param:NonNull private val sessionController: WaveSessionController,
    @param:NonNull private val pttManager: PTTManager,
    @param:NonNull private val platformManager: WavePlatformManager,
    @param:NonNull private val preferences: WSDKPreferences,
    @param:NonNull private val tts: TTS
) : PTTManager.PTTStateListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget {
    /**
     * Main-looper handler that runs both the repeating notification runnables and the delayed
     * channel-name speech; message what 1 carries the Channel whose name is spoken.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(@NonNull msg: Message) {
            when(msg.what) {
                1 -> performChannelSelectedTTS(msg.obj as Channel)
            }
        }
    }

    private lateinit var channelManager: ChannelManager
    /**
     * Gates the channel-selected tone and speech in onSelectedChannelChanged; it starts true and
     * is set true again after each handled selection.
     */
    private var shouldPlayChannelSelected: Boolean = true
    /**
     * Current subscription to the selected channel; it is replaced each time message 104 is
     * handled, so only one is live.
     */
    private var selectedChannelDisposable: Disposable? = null

    /**
     * Runs on each interval while in PTT error
     */
    private val errorNotificationRunnable: Runnable = Runnable { this.loopPTTErrorNotification() }

    /**
     * Runs on each interval while in PTT trying
     */
    private val tryingNotificationRunnable: Runnable = Runnable {
        // Plays only while the button is still pressed; once the state changes, for example to
        // FLOOR_GRANTED, the runnable stops rescheduling itself.
        if (pttManager.getPttState() == PTTManager.PTTState.PRESSED) {
            platformManager.soundPlayPttTryingAndVibrate()
            loopTryingNotification()
        }
    }

    /**
     * Runs on each interval during a local emergency
     */
    private val localEmergencyRunnable: Runnable = Runnable {
        // Stops repeating once the local emergency ends, so no explicit cancel is needed when it
        // expires.
        if (emergencyManager.isInLocalEmergency()) {
            platformManager.soundPlayEmergencyPeriodic()
            loopEmergencyNotification()
        }
    }

    /**
     * Emergency and PTT callbacks are wired here at construction; channel-related input waits for
     * the two setters below.
     */
    init {
        addEmergencyListener(emergencyManager)
        pttManager.addPttStateListener(this)
    }

    /**
     * Handles emergency start, stop
     */
    private fun addEmergencyListener(emergencyManager: EmergencyManager) {
        emergencyManager.addEmergencyListener(object : EmergencyManager.EmergencyListener {
            override fun onEmergency(
                @NonNull channelID: ChannelId,
                @NonNull endpoint: WSDKEndpoint,
                emergencyFromSelf: Boolean
            ) {
                // The initiated tone plays for any endpoint's emergency, but only an emergency
                // raised by this device starts the periodic loop.
                platformManager.soundPlayEmergencyInitiated()

                if (endpoint.isSelf()) {
                    loopEmergencyNotification()
                }
            }

            override fun onEmergencyExpired(
                @NonNull channelID: ChannelId,
                @NonNull endpoint: WSDKEndpoint
            ) {
                // Only the end of this device's own emergency plays the cleared tone; the periodic
                // loop stops on its own once isInLocalEmergency turns false.
                if (endpoint.isSelf()) {
                    platformManager.soundPlayEmergencyCleared()
                }
            }
        })
    }

    private fun loopEmergencyNotification() {
        // Removing first keeps at most one pending copy, so repeated starts do not stack into
        // faster tones.
        handler.removeCallbacks(localEmergencyRunnable)
        handler.postDelayed(localEmergencyRunnable, AudioNotificationManagerKt.LOCAL_EMERGENCY_INTERVAL)
    }

    /**
     * Plays the error tone at once, then every 1000 ms while the PTT state stays ERROR; e.g. an
     * error lasting 2.5 s gives tones at 0, 1000 and 2000 ms.
     */
    private fun loopPTTErrorNotification() {
        handler.removeCallbacks(errorNotificationRunnable)
        if (pttManager.getPttState() == PTTManager.PTTState.ERROR) {
            platformManager.soundPlayPttErrorAndVibrate()
            handler.postDelayed(errorNotificationRunnable, 1000)
        }
    }

    /**
     * Unlike the error loop this does not play at once: the first trying tone sounds 1200 ms after
     * PRESSED, then every 1200 ms while still pressed; e.g. a floor grant at 2000 ms yields just
     * one trying tone.
     */
    private fun loopTryingNotification() {
        handler.removeCallbacks(tryingNotificationRunnable)
        handler.postDelayed(tryingNotificationRunnable, 1200)
    }

    @MainThread
    private fun onChannelActivity(channelID: ChannelId, endpoints: List<EndpointPropInfo>) {
        val phoneCallManager = sessionController.getClient().getPhoneCallManager()

        // Each qualifying endpoint plays its own intro, so two endpoints speaking at once in one
        // report give two intros.
        for (endpointPropInfo in endpoints) {
            val isTransmitting: Boolean =
                endpointPropInfo.endpointInfo().endpointFlags().isSpeaking()

            // self / muted channel / notification while ptt / notification while on call or without a call manager
            if ((!isTransmitting)
                || endpointPropInfo.endpointInfo().endpointFlags()
                    .isVisible() == false || (endpointPropInfo.endpointInfo()
                    .endpointFlags().isSelf() == true) || pttManager.isPTTing() || (phoneCallManager == null || phoneCallManager.getIsCallInProgressOrConnected()) || channelManager.isChannelMuted(
                    channelID
                )
            ) {
                // The skip also applies when no phone call manager exists, so with
                // phoneCallManager null no intro plays at all.
                continue
            }

            // Emergency transmissions get their own intro tone in place of the group one.
            if (endpointPropInfo.endpointInfo().endpointFlags().isEmergencyTx()) {
                platformManager.soundPlayEmergencyPttRxIntro()
            } else {
                platformManager.soundPlayGroupPttRxIntro()
            }
        }
    }

    private fun onSelectedChannelChanged(channel: Optional<Channel>) {
        // Cancelling the pending speech message and stopping current speech means only the latest
        // selection is announced; e.g. picking A then B within CHANNEL_SELECTED_TTS_DELAY speaks
        // only B.
        handler.removeMessages(1)
        tts.stopSpeaking()

        if (shouldPlayChannelSelected && channel.isPresent()) {

            platformManager.soundPlayChannelSelectedAndVibrate()
            // The name is spoken after the delay, so it follows the selection tone rather than
            // overlapping its start.
            handler.sendMessageDelayed(
                Message.obtain(handler, 1, channel.get()),
                AudioNotificationManagerKt.CHANNEL_SELECTED_TTS_DELAY
            )
        }
    }

    private fun performChannelSelectedTTS(channel: Channel) {
        // Speech volume comes from the channelSelectedTTSGain preference.
        tts.speak(channel.name(), preferences.channelSelectedTTSGain, null)
    }

    override fun handleMessage(@NonNull msg: Message) {
        // Handles session message codes: 121 plays the private-call-connected tone, and 123 plays
        // the hang-up tone unless a local emergency is active.
        when (msg.what) {
            121 -> platformManager.soundPlayPrivateCallConnectedAndVibrate()
            123 -> if (!emergencyManager.isInLocalEmergency()) {
                platformManager.soundPlayCallHangupAndVibrate()
            }

            104 -> {
                // Dropping the previous subscription keeps repeated 104 messages from announcing
                // the same selection twice.
                if (selectedChannelDisposable != null && !selectedChannelDisposable!!.isDisposed) {
                    selectedChannelDisposable!!.dispose()
                }

                // filter plus take(1) delivers only the first present selected channel after this
                // message and then completes, so later selection changes are not announced until
                // another 104 arrives.
                selectedChannelDisposable = channelManager.getAndObserveSelectedChannel().filter { it.isPresent() }.take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Optional<Channel>> {
                        override fun accept(@NonNull optClientChannel: Optional<Channel>) {
                            if (optClientChannel.isPresent()) {
                                onSelectedChannelChanged(optClientChannel)
                                shouldPlayChannelSelected = true
                            } else {
                                shouldPlayChannelSelected = false
                            }
                        }
                    })
            }
        }
    }

    override fun onPttStateChanged(
        @NonNull state: PTTManager.PTTState,
        target: PTTTarget?
    ) {
        when (state) {
            PTTManager.PTTState.PRESSED -> loopTryingNotification()
            // readyToTransmit is called only when the success tone finishes playing, so
            // transmission waits for the tone.
            PTTManager.PTTState.FLOOR_GRANTED -> platformManager.soundPlayPttSuccessAndVibrate(
                MediaPlayer.OnCompletionListener { pttManager.readyToTransmit() })

            PTTManager.PTTState.ERROR -> loopPTTErrorNotification()
            else -> {}
        }
    }

    fun setChannelManager(@NonNull channelManager: ChannelManager) {
        this.channelManager = channelManager
    }

    @SuppressLint("CheckResult")
    fun setMessageRouter(@NonNull messageRouter: MessageRouter) {
        // Both unsolicited activity reports and responses are observed on the main thread,
        // matching the @MainThread requirement of onChannelActivity.
        messageRouter.register<ChannelActivityUnsolicited>(ChannelActivityUnsolicited::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ChannelActivityUnsolicited> {
                override fun accept(@NonNull unsolicited: ChannelActivityUnsolicited) {
                    onChannelActivity(unsolicited.channelId(), unsolicited.endpoints())
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                }
            })

        messageRouter.register<ChannelActivityResponse>(ChannelActivityResponse::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ChannelActivityResponse> {
                override fun accept(@NonNull response: ChannelActivityResponse) {
                    onChannelActivity(response.channelId(), response.endpoints())
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                }
            })
    }
}
