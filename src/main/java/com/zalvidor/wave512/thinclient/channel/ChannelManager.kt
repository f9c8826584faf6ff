package com.zalvidor.wave512.thinclient.channel

import android.annotation.SuppressLint
import android.os.Message
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import androidx.annotation.VisibleForTesting
import androidx.annotation.Nullable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.media.MediaProcessor
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster
import com.zalvidor.wave512.thinclient.ptt.PTTInitiator
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.ptt.PTTTargetSource
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType
import com.zalvidor.wave512.thinclient.sdk.router.sendMessage
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.util.Optional
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.listen
import com.zalvidor.wave512.thinclient.util.okIds
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmField

/**
 * Manages [Channel]s.  This is the interaction point with [Channel] state
 * from various parts of the application.
 */
@MainThread
open class ChannelManager(@NonNull
                     private val scheduledExecutor: ScheduledExecutorService,
                     @NonNull
                     internal val preferences: WSDKPreferences,
                     @NonNull
                     private val mediaProcessor: MediaProcessor,
                     @NonNull
                     private val router: MessageRouter,
                     @NonNull
                     sessionController: WaveSessionController,
                     @NonNull
                     private val client: WtcClient,
                     @NonNull
                     private val waveDataConnectionManager: WaveDataConnectionManager,
                     @NonNull
                     private val sessionManager: SessionManager,
                     @NonNull
                     internal val pttManager: PTTManager,
                     @NonNull
                     private val analyticsManager: AnalyticsManager,
                     @NonNull
                     private val emergencyManager: EmergencyManager
) : BaseSessionManagerListener(),
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
        PTTInitiator,
        PTTTargetSource,
        WaveConnectionCallback {

    enum class ChannelOperationType {
        OFF,
        ON
    }

    internal val availableChannels = mutableMapOf<ChannelId, Channel>()
    private val channelActivatedListeners = mutableSetOf<OnChannelActivationStateUpdatedListener>()
    private var channelActivationDisposable: Disposable? = null
    private val channelPropertiesUpdatedListener = mutableSetOf<OnChannelPropertiesUpdatedListener>()
    /**
     * Ids named in the latest activation request; each is removed when its response arrives.
     */
    private val channelsForActivation = mutableSetOf<ChannelId>()
    /**
     * Newly activated channels still waiting for their first channel activity; when this set
     * empties, ready listeners fire.
     */
    private val channelsForChannelActivity = mutableSetOf<ChannelId>()
    private val channelsReadyListeners = mutableSetOf<OnChannelsReadyListener>()
    private val channelSpeakerListeners = mutableSetOf<OnChannelSpeakerListener>()
    private val channelsWithSpeakers = mutableMapOf<ChannelId, MutableSet<EndpointId>>()
    private val frequencyUpdatedListeners: MutableList<OnFrequencyUpdatedListener> = ArrayList()
    private val handler = WtcWeakReferenceHandler(this, javaClass.name)
    private val muteListeners = mutableSetOf<OnMuteListener>()
    /**
     * Both subjects always hold a value, Optional(null) when nothing is opened or selected.
     */
    private val openedChannelSubject: BehaviorSubject<Optional<Channel>> =
        BehaviorSubject.createDefault(Optional(null))
    private val selectedChannelSubject: BehaviorSubject<Optional<Channel>> =
        BehaviorSubject.createDefault(Optional(null))
    /**
     * The channel this device is pushing to talk on, or null; it is compared with server PTT
     * results.
     */
    private var localPTTChannel: ChannelId? = null
    private var pttTimeoutFuture: ScheduledFuture<*>? = null
    // Information about the channel activation state (listeners)
    private var shouldNotifyChannelsActivatedListeners = false
    // Information about channel readiness state (listeners)
    private var shouldNotifyChannelReadyListeners = false
    /**
     * Set on the first ready notification and cleared only by signing out.
     */
    private var wereChannelsEverReady = false

    init {
        router.listen(RouterRegistration(this))
        sessionController.attach(handler)
        sessionManager.addListener(this)
        pttManager.addPttTargetSource(this)
        emergencyManager.setChannelManager(this)
    }

    /** Send a perform channel operation request for the [channelId] */
    @SuppressLint("CheckResult")
    private fun attemptChannelPTTOperation(
        channelId: ChannelId,
        operationType: ChannelOperationType
    ) {
        Log.i("doChannelOperationRequest($channelId, $operationType)")
        val channelToConfigured = mutableListOf<ChannelId>()

        // Only an activated channel takes part in the operation
        val activeTGChannel = getChannel(channelId)?.takeIf { it.isActivated }
        if (activeTGChannel != null) {
            if (operationType == ChannelOperationType.ON && activeTGChannel.properties.canTransmit()) {
                // ONING and OFFING mark a request in flight; onChannelOperationPushToTalk sets the
                // final ON or OFF. A channel that cannot transmit goes to OFFING even for ON.
                activeTGChannel.ptt = Channel.PTTState.ONING
                setChannelFrequency(channelId)
                channelToConfigured.add(activeTGChannel.channelId())
            } else {
                activeTGChannel.ptt = Channel.PTTState.OFFING
            }
        }

        val emergencyMode = emergencyManager.isInLocalEmergency()
        if (emergencyMode && operationType == ChannelOperationType.ON) {
            if (emergencyManager.isInLocalEmergency(channelId)) {
                analyticsManager.sendEmergencyPTT()
            } else {
                analyticsManager.sendEmergencyPTTOnNonEmergencyTG()
            }
        }

        // This is null when the request turns PTT off, or when the channel is not activated or
        // cannot transmit. It is set before the response arrives, so the reconciliation in
        // onChannelOperationPushToTalk compares against this request.
        localPTTChannel = channelToConfigured.getOrNull(0)
        // The list holds at most one channel; an empty list asks for no channel to transmit. The
        // emergency flag is sent for both ON and OFF.
        router.sendRequest(
            PTTRequest.builder()
                .channels(channelToConfigured)
                .isEmergency(emergencyMode)
                .build(),
            PTTResponse::class.java,
            Void::class.java
        )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { pttResponse ->
                pttResponse.response?.channelsAndAssociatedCodes()?.let { channelsAndAssociatedCodes ->
                    for (channel in availableChannels.values) {
                        // Only activated channels that can transmit are considered
                        if (!channel.isActivated || !channel.properties.canTransmit())
                            continue
                        onChannelOperationPushToTalk(
                            channel,
                            channelsAndAssociatedCodes,
                            isForced = false
                        )
                    }
                }
            },
            AttemptChannelPttErrorHandler
        )
    }

    /** Cancel the PTT timeout if necessary */
    private fun cancelPTTTimeout() {
        // cancel(false) lets a timeout that has already started run to the end. The executor
        // itself is used as the lock.
        synchronized(scheduledExecutor) {
            pttTimeoutFuture?.cancel(false)
        }
    }

    /**
     * Update a channel's properties.
     *
     * @param channelId ID of the channel
     * @param properties New [ChannelProperties]
     */
    internal fun channelPropertiesUpdated(channelId: ChannelId, properties: ChannelProperties) {
        // Updates for unknown channel ids are ignored and no listener is told.
        val channel = availableChannels[channelId]
        if (channel != null) {
            channel.properties = properties
            // Notify listeners
            notifyChannelPropertiesUpdatedListeners(channel)
        }
    }

    /**
     * Returns the activated channels that are also muted in the preferences.
     *
     * @return Intersection of the active and preferences muted channels.
     */
    private fun getActiveAndPreferencesMutedIntersection(): Set<ChannelId> {
        // The saved muted list may name channels that are no longer active. Only active ones are
        // sent; processChannelsMuted restores the mute state of the inactive ones.
        val activeChannels = availableChannels.filter { it.value.isActivated }
        val allActiveChannels = activeChannels.keys
        val preferencesMutedChannels = preferences.getMutedChannels()
        return allActiveChannels.intersect(preferencesMutedChannels)
    }

    /** Mute the channels with the specified [channelIds]. */
    @SuppressLint("CheckResult")
    private fun muteChannels(channelIds: Set<ChannelId>) {
        Log.i("muteChannels(channelIds=$channelIds)")
        val muteChannels = channelIds.toMutableList()
        val muteRequest = MuteChannelRequest.create(muteChannels)
        router.sendRequest(
            muteRequest,
            MuteChannelResponse::class.java,
            Void::class.java
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { responsePayload, _ ->
                if (responsePayload != null) {
                    responsePayload.response?.channelsAndAssociatedCodes()?.let { channelsAndAssociatedCodes ->
                        processChannelsMuted(channelsAndAssociatedCodes)
                    }

                    // While a phone call is in progress or the phone is ringing or off hook,
                    // all active channels are muted without saving that state.
                    val isFmRadioBusy: Boolean = ((client.getPhoneCallManager()?.getIsCallInProgressOrConnected() ==  true)
                                || waveDataConnectionManager.cellularStateListener.isRinging
                                || waveDataConnectionManager.cellularStateListener.isOffHook)

                    // This runs after the response has been applied and saved. A second request
                    // then mutes all active channels through muteChannelsWithoutSaving, which has
                    // no response handling, so the saved preferences keep the user's own mute
                    // choices.
                    if (isFmRadioBusy) {
                        muteChannelsWithoutSaving()
                    }
                }
            }
    }

    /** Mute all of the current active channels. */
    private fun muteChannelsWithoutSaving() {
        Log.i("muteChannelsWithoutSaving")
        val activeChannels = availableChannels.filter { it.value.isActivated }
        val allActiveChannels = activeChannels.keys
        val mutedChannels = allActiveChannels.toMutableList()
        val muteRequest = MuteChannelRequest.create(mutedChannels)
        // Fire-and-forget: no response is processed, so neither Channel.isMuted nor the saved
        // muted preferences change here.
        router.sendMessage(muteRequest)
    }

    /**
     * Notify the activation state listeners.
     *
     * @param activated List of newly activated channels
     * @param deactivated List of newly deactivated channels
     */
    private fun notifyChannelActivatedListeners(
        activated: List<Channel>,
        deactivated: List<Channel>
    ) {
        // Until the first ready notification after a reset, activation changes are applied but not
        // reported.
        if (shouldNotifyChannelsActivatedListeners) {
            for (listener in channelActivatedListeners) {
                listener.onChannelActivationStateUpdate(activated, deactivated)
            }
        }
    }

    /**
     * Notify listeners about [Channel] changes.
     *
     * @param channel [Channel] that had property changes
     */
    private fun notifyChannelPropertiesUpdatedListeners(channel: Channel) {
        for (listener in channelPropertiesUpdatedListener) {
            listener.onChannelPropertiesUpdated(channel)
        }
    }

    private fun notifyChannelReadyListeners() {
        if (shouldNotifyChannelReadyListeners) {
            wereChannelsEverReady = true
            shouldNotifyChannelReadyListeners = false
            // Activation listeners stay silent until the channels have first become ready after a
            // reset.
            shouldNotifyChannelsActivatedListeners = true
            for (listener in channelsReadyListeners) {
                listener.onChannelsReady()
            }
        }
    }

    /** Notify the channel speaker state listeners */
    private fun notifyChannelSpeakerListeners() {
        // Channels whose speaker set has emptied are left out, so the set holds only channels with
        // at least one speaker.
        val activeChannelsWithSpeaker = channelsWithSpeakers.filterValues { it.size > 0 }.keys
        for (listener in channelSpeakerListeners) {
            listener.onChannelSpeakersUpdate(activeChannelsWithSpeaker)
        }
    }

    /** Notify the mute state listeners which channels are muted and not muted */
    private fun notifyMuteStateListeners() {
        // Every available channel lands in exactly one of the two lists, inactive ones included.
        val mutedChannels = ArrayList<ChannelId>()
        val unmutedChannels = ArrayList<ChannelId>()
        for (channelEntry in availableChannels) {
            if (channelEntry.value.isMuted) {
                mutedChannels.add(channelEntry.key)
                continue
            }
            unmutedChannels.add(channelEntry.key)
        }
        for (muteListener in muteListeners) {
            muteListener.onChannelMuteStateUpdate(mutedChannels, unmutedChannels)
        }
    }

    /**
     * Applies the frequency named by an app event to its channel.
     */
    internal fun onAppEvent(appEvent: AppEventUnsolicited) {
        // The frequency id must match one of the channel's frequencies. An unknown id or unknown
        // channel is ignored.
        getChannel(appEvent.channelId())?.properties?.frequencies()?.firstOrNull {
            it.id() == appEvent.frequencyId()
        }?.let {
            setChannelFrequency(appEvent.channelId(), it)
        }
    }

    internal fun onChannelActivity(
        channelId: ChannelId,
        activeEndpoints: List<EndpointPropInfo>
    ) {
        Log.d("onChannelActivity($channelId, $activeEndpoints)")
        var anySpeakersChanged = false
        // The first activity of a newly activated channel sets up its frequency and encryption.
        if (channelsForChannelActivity.remove(channelId)) {
            getChannel(channelId)?.let {
                queryForFrequencies(it)
                setChannelEncryption(it)
            }
        }
        // All channels waiting for channel activity have reported
        if (channelsForChannelActivity.isEmpty()) {
            notifyChannelReadyListeners()
        }
        val activeChannel = availableChannels[channelId]
        activeChannel?.takeIf { it.isActivated && it.channelId() != INVALID_CHANNEL_ID }?.let {
            WSDKNotificationBroadcaster.getInstance().onChannelActivity(it,
                activeEndpoints)
        }
        // Record endpoints that are speaking
        activeEndpoints.filter { it.endpointInfo().endpointFlags().isSpeaking() }.forEach {
            // Speaker sets are created lazily, and are also created when an endpoint is being
            // removed. Empty sets stay in the map.
            channelsWithSpeakers[channelId] = channelsWithSpeakers[channelId] ?: mutableSetOf()
            // add() is true only for an endpoint that was not already speaking. The flag is set
            // once per call.
            channelsWithSpeakers[channelId]?.add(it.endpointInfo().endpointId())?.takeIf { wasNew ->
                !anySpeakersChanged && wasNew
            }?.run {
                anySpeakersChanged = true
            }
        }
        // Forget endpoints that are not speaking
        activeEndpoints.filter { !it.endpointInfo().endpointFlags().isSpeaking() }.forEach {
            channelsWithSpeakers[channelId] = channelsWithSpeakers[channelId] ?: mutableSetOf()
            if (channelsWithSpeakers[channelId]?.remove(it.endpointInfo().endpointId()) == true) {
                anySpeakersChanged = true
            }
        }
        if (anySpeakersChanged) {
            notifyChannelSpeakerListeners()
        }
    }

    /**
     * Apply the PTT result codes to the PTT state of the [channel].
     *
     * @param channel [Channel] to perform the push to talk operation
     * @param channelIdErrors Result codes per channel
     * @param isForced Whether the operation is forced or not
     */
    internal fun onChannelOperationPushToTalk(
        channel: Channel,
        channelIdErrors: Map<ChannelId, ErrorCode>,
        isForced: Boolean
    ) {
        val containsCode = channelIdErrors[channel.channelId()] != null
        val isCurrentActiveTransmitChannel = (localPTTChannel == channel.channelId())
        if (!isForced) {
            // Resynchronize when the server state differs from the local PTT state
            if (isCurrentActiveTransmitChannel && channelIdErrors[channel.channelId()] != ErrorCode.OK) {
                Log.w("Received channel PTT OFF event but local PTT state for " +
                        "channelId=${channel.channelId()} is ON")
                attemptChannelPTTOperation(channel.channelId(), ChannelOperationType.ON)
            } else if (!isCurrentActiveTransmitChannel && channelIdErrors[channel.channelId()] == ErrorCode.OK) {
                Log.w("Received channel PTT ON event but local PTT state for " +
                        "channelId=${channel.channelId()} is OFF")
                attemptChannelPTTOperation(channel.channelId(), ChannelOperationType.OFF)
            }
        }
        if (containsCode) {
            val errorCode = channelIdErrors[channel.channelId()]
            if (errorCode == ErrorCode.OK) {
                // The floor is granted only on the transition into ON, and only for the channel
                // this device is pushing on. A repeated OK for a channel that is already ON
                // reports nothing.
                val wasTalkingPriorState = channel.ptt == Channel.PTTState.ON
                channel.ptt = Channel.PTTState.ON
                if (!wasTalkingPriorState) {
                    cancelPTTTimeout()
                    if (localPTTChannel == channel.channelId()) {
                        // Posted to the handler, so the PTT manager is called after the current
                        // processing has finished, not from inside it.
                        this.handler.post{
                            this.pttManager.pttFloorGranted(channel)
                        }
                    }
                }
                // Floor granted is only reported on the transition to ON.
            } else {
                channel.ptt = Channel.PTTState.OFF
                Log.w("channelId=${channel.channelId()} was not a response to a button release event.")
                cancelPTTTimeout()
                this.handler.post{
                    this.pttManager.pttFloorDenied(channel)
                }
            }
        } else if (isForced || channel.ptt != Channel.PTTState.OFF) {
            channel.ptt = Channel.PTTState.OFF
            Log.w("channelId=${channel.channelId()} was not a response to a button release event.")
            cancelPTTTimeout()
            this.handler.post{
                this.pttManager.pttFloorDenied(channel)
            }
        }
    }

    /**
     * Handle config changes (CHANNEL_ADDED, CHANNEL_REMOVED)
     *
     * @param configChangeNotification Notification about a config change
     */
    internal fun onConfigChange(configChangeNotification: ConfigChangeUnsolicited) {
        configChangeNotification.changeType()?.run {
            when (this) {
                ConfigChangeType.CHANNEL_ADDED -> {
                    val channel = Channel(
                        ChannelProperties.builder().channelId(configChangeNotification.channelId()).build()
                    )
                    // CHANNEL_ADDED must carry a channel id; the !! throws if it is null.
                    availableChannels[configChangeNotification.channelId()!!] = channel
                    // The new channel joins those already activated or activating.
                    // activateChannels saves this list and sends a new activation request for all
                    // of them.
                    val activeChannelsIncludingNewChannel = availableChannels.filter {
                        it.value.isActivated || it.value.isActivating || it.value == channel
                    }
                    activateChannels(activeChannelsIncludingNewChannel.values.toMutableList())
                }
                ConfigChangeType.CHANNEL_REMOVED -> {
                    availableChannels.remove(configChangeNotification.channelId())
                    // The saved activated list is rewritten without the removed channel before
                    // setAvailableChannels reads it back.
                    val activeChannels = availableChannels.filter { it.value.isActivated }
                    preferences.setActivatedChannels(activeChannels.values.toList())
                    setAvailableChannels(availableChannels.values.toList(), false)
                    // Clear the opened and selected channel if it was the removed one.
                    openedChannelSubject.value?.takeIf {
                        it.isPresent && it.get().channelId() == configChangeNotification.channelId()
                    }?.run {
                        openedChannelSubject.onNext(Optional(null))
                    }
                    selectedChannelSubject.value?.takeIf {
                        it.isPresent && it.get().channelId() == configChangeNotification.channelId()
                    }?.run {
                        selectedChannelSubject.onNext(Optional(null))
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Process the [channelIdErrors] list as the mute channel status.  Notify mute state
     * listeners when done.
     *
     * @param channelIdErrors List of channel mute status
     */
    private fun processChannelsMuted(channelIdErrors: Map<ChannelId, ErrorCode>) {
        Log.i("processChannelsMuted($channelIdErrors)")
        val mutedChannels = channelIdErrors.okIds().map { ChannelId.create(it.toInt()) }.toMutableList()
        val preferencesMutedChannels = preferences.getMutedChannels()

        // Inactive channels keep their muted state from the preferences, active channels take
        // the state from the response.
        for (channelEntry in availableChannels) {
            // An active channel is muted only if the response returned OK for it. An inactive
            // channel keeps its muted flag from the preferences, so deactivating a channel does
            // not lose its saved mute state.
            channelEntry.value.isMuted =
                (!channelEntry.value.isActivated && preferencesMutedChannels.contains(channelEntry.key)) || (channelEntry.value.isActivated && channelEntry.key in mutedChannels)
            // Inactive channels that are muted in the preferences are added back before saving.
            // Otherwise the save below would drop them. Example: with active {1, 2}, a response OK
            // for {1} and preferences muting {1, 5}, the list saved is {1, 5}.
            if (channelEntry.value.isMuted && !mutedChannels.contains(channelEntry.key)) {
                mutedChannels.add(channelEntry.key)
            }
        }
        // Media is marked ready only once a mute response has been applied.
        mediaProcessor.setAllChannelsReady(true)
        // Save our muted preferences
        preferences.setMutedChannels(mutedChannels)
        notifyMuteStateListeners()
        Log.i("processChannelsMuted: mutedChannels=$mutedChannels")
    }

    /** Perform the push to talk off, user has been holding ptt for too long */
    private fun pttInactivityTimeout() {
        // This runs on the scheduled executor's thread. localPTTChannel is cleared first, so a
        // later stopPTT for the same channel returns false.
        localPTTChannel?.let {
            localPTTChannel = null
            attemptChannelPTTOperation(it, ChannelOperationType.OFF)
            getChannel(it)?.let { channel ->
                handler.post(PttInactivityTimeoutRunnable(channel, this))
            }
            pttTimeoutFuture = null
        }
    }

    /**
     * Reset the channel manager.  This clears all the available channels and notifies channel
     * state listeners.  This is called by SigningIn, SigningOut, RestoringSession and when
     * authorized use is declined.
     */
    private fun reset() {
        // The reset runs later from the main-thread queue, not inline. State read between this
        // call and the run still shows the old channels.
        AndroidSchedulers.mainThread().scheduleDirect {
            Log.i("reset")
            // Media is marked not ready until processChannelsMuted runs after the next activation.
            mediaProcessor.setAllChannelsReady(false)
            availableChannels.clear()
            notifyMuteStateListeners()
            channelsWithSpeakers.clear()
            channelsForChannelActivity.clear()
            channelsForActivation.clear()
            // This re-arms the single ready notification and silences activation listeners until
            // channels are ready again.
            shouldNotifyChannelReadyListeners = true
            shouldNotifyChannelsActivatedListeners = false
            notifyMuteStateListeners()
            notifyChannelSpeakerListeners()

            // Erase the selected and opened channels.
            openedChannelSubject.onNext(Optional(null))
            selectedChannelSubject.onNext(Optional(null))
        }
    }

    /**
     * Set the currently available channels.  During normal operation this is also called when
     * we receive a [Channel] configuration change notification.
     *
     * First, determine what channels for activation: from the newly available channels
     * we see if there are any activated channels in our preferences.  If there are, we use the
     * list of the available channels and only activate those channels.  If there aren't any
     * activated channels (such as first time use), we just activate all available channels.
     *
     * @param newlyAvailableChannels lst of available [Channel]
     * @param shouldNewChannelsBeEnabled Not used
     */
    internal fun setAvailableChannels(newlyAvailableChannels: List<Channel>, shouldNewChannelsBeEnabled: Boolean) {
        Log.i("setAvailableChannels(newlyAvailableChannels=$newlyAvailableChannels)")
        // This is a snapshot of the old map, taken before the loop below replaces its entries, so
        // each new Channel can take over the properties of the old one.
        val props = availableChannels.toMutableMap()
        // Update the channel state from old channels to the new channels
        for (channel in newlyAvailableChannels) {
            // Reuse or rebuild the known properties
            val newProps = props[channel.channelId()]?.properties?.let { props ->
                if (props.name() != channel.name() || props.channelId()?.value() == channel.channelId().value()) {
                    props.toBuilder().name(channel.name()).channelId(channel.channelId()).build()
                } else {
                    props
                }
            }
                ?: // Copy information from the new channel over
                ChannelProperties.builder()
                    .name(channel.name())
                    .channelId(channel.channelId())
                    .build()

            // Replace properties
            channel.properties = newProps

            // Update mapping
            availableChannels[channel.channelId()] = channel

            // Notify listeners
            notifyChannelPropertiesUpdatedListeners(channel)
        }
        Log.i("setAvailableChannels: availableChannels=$availableChannels")

        // A null value means nothing has ever been saved, so every channel is activated. An empty
        // saved list is not null and activates no channel.
        val preferenceChannels = preferences.getActivatedChannels()
        Log.i("setAvailableChannels: preferences.activatedChannels=$preferenceChannels")
        // If no activated channels are found, just activate all channels, but only upto 16 channels
        channelsForActivation.clear()
        if (preferenceChannels == null) {
            Log.i("first ever activation, activate all")
            // sorted() uses the ordering of Channel, so the same channels are picked every time.
            // Example: with 20 channels available, the first 16 in sort order are activated and 4
            // are left off.
            if (newlyAvailableChannels.size > CHANNELS_TO_ACTIVATE_MAX) {
                Log.i("list above activation size, sorting and trimming")
                val sortedForAmbiguity = newlyAvailableChannels.sorted()
                    .subList(0, CHANNELS_TO_ACTIVATE_MAX)
                channelsForActivation.addAll(sortedForAmbiguity.map { x -> x.channelId() })
            } else {
                channelsForActivation.addAll(newlyAvailableChannels.map { x -> x.channelId() })
            }
        } else {
            // If some activated channels are found in the preferences, activate only those channels
            // which are known to be available.
            Log.i("activate channels from preferences")
            // Saved channels that are not currently available are skipped, so the request never
            // names unknown ids.
            channelsForActivation.addAll(preferenceChannels.filter { x ->
                availableChannels[x.channelId()] != null
            }.map { x -> x.channelId() })
        }

        Log.i("channelsForActivation=$channelsForActivation")
        // Only channels that are fully DEACTIVATED wait for their first channel activity. Channels
        // that are already active or activating are not tracked again.
        channelsForActivation.forEach {
            if (availableChannels[it]?.state == Channel.ActivationState.DEACTIVATED) {
                // Wait for the first channel activity of channels that are being activated.
                channelsForChannelActivity.add(availableChannels[it]!!.channelId())
            }
        }
        // States are marked before the request is sent, so readers see ACTIVATING or DEACTIVATING
        // while the response is pending.
        setChannelsToActivating()

        Log.w("Authorized Use Not Supported For Wavetak Plugin currently. Ignoring checks.")

        Log.i("send channel activation request: $channelsForActivation")
        channelActivationDisposable = router.sendRequest(
            SetActiveChannelsRequest.create(channelsForActivation.toList()),
            SetActiveChannelsResponse::class.java,
            Void::class.java
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { restProse, _ ->
                restProse?.response?.channelsAndAssociatedCodes()?.let { channelsAndAssociatedCodes ->
                    onChannelsActivated(channelsAndAssociatedCodes)
                }
            }
    }

    /**
     * Send the encryption setting of the [channel] for this endpoint.
     *
     * @param channel [Channel] for which to apply encryption settings
     */
    private fun setChannelEncryption(channel: Channel) {
        channel.properties.encryption()?.let {
            this.sessionManager.getSelfEndpointID()?.let { endpointId ->
                router.sendMessage(
                    SetEndpointPropertiesRequest.create(
                        EndpointId.create(endpointId),
                        EndpointProperties.builder().encryptionValue(it.secureValue()).build(),
                        channel.channelId()
                    )
                )
            }
        }
    }

    /**
     * Mark the channels in channelsForActivation as activating and all other channels as
     * deactivating, unless they are already in that state.
     */
    private fun setChannelsToActivating() {
        availableChannels.forEach {
            if (channelsForActivation.contains(it.value.channelId())) {
                if (!it.value.isActivated) {
                    it.value.state = Channel.ActivationState.ACTIVATING
                }
            } else {
                if (!it.value.isDeactivated) {
                    it.value.state = Channel.ActivationState.DEACTIVATING
                }
            }
        }
    }

    /**
     * Activate the specified list of [channels].  The channels will be set activated and
     * those that are not activated are deactivated.
     *
     * @param channels to activate
     */
    fun activateChannels(@NonNull channels: MutableList<Channel>) {
        // Disposing the pending activation request drops its response, so a stale result cannot
        // overwrite the state computed from the new request.
        channelActivationDisposable?.dispose()
        // The list is saved first because setAvailableChannels reads the activated channels back
        // from the preferences.
        preferences.setActivatedChannels(channels)
        setAvailableChannels(availableChannels.values.toList(), false)
    }

    /**
     * Add an [OnChannelPropertiesUpdatedListener] to the current channel manager. If the listener
     * was already added, this will return false.
     *
     * @param listener [OnChannelPropertiesUpdatedListener] to add
     * @return the same as if we're calling add on a `MutableSet`
     */
    fun addChannelPropertiesUpdatedListener(@NonNull listener:
                                            OnChannelPropertiesUpdatedListener) : Boolean =
        channelPropertiesUpdatedListener.add(listener)

    /**
     * Add an [OnChannelSpeakerListener] to the current channel manager. If the listener was
     * already added, this will return false.
     *
     * @param listener [OnChannelSpeakerListener] to add
     * @return the same as if we're calling add on a `MutableSet`
     */
    fun addChannelSpeakersListener(@NonNull listener: OnChannelSpeakerListener) : Boolean =
        channelSpeakerListeners.add(listener)

    /**
     * Add an [OnChannelActivationStateUpdatedListener] to the current channel manager. If the listener was
     * already added, this will return false.
     *
     * @param listener [OnChannelActivationStateUpdatedListener] to add
     * @return the same as if we're calling add on a `MutableSet`
     */
    fun addChannelsActivatedListener(@NonNull listener:
                                     OnChannelActivationStateUpdatedListener) : Boolean =
        channelActivatedListeners.add(listener)

    /**
     * Add an [OnChannelsReadyListener] to the current channel manager. If the listener was
     * already added, this will return false.
     *
     * @param listener [OnChannelsReadyListener] to add
     * @return the same given the semantics of the [MutableSet.add] method.
     */
    fun addChannelsReadyListener(@NonNull listener: OnChannelsReadyListener) : Boolean =
        channelsReadyListeners.add(listener)

    /**
     * Add an [OnMuteListener] to the current channel manager. If the listener was already added,
     * this will return false.
     *
     * @param listener [OnMuteListener] to add
     * @return the same given the semantics of the [MutableSet.add] method
     */
    fun addMuteListener(@NonNull listener: OnMuteListener) : Boolean = this.muteListeners.add(listener)

    /**
     * Add an [OnFrequencyUpdatedListener] to the current channel manager.
     *
     * @param listener [OnFrequencyUpdatedListener] to add
     * @return boolean success
     */
    fun addOnFrequencyUpdatedListener(@NonNull listener: OnFrequencyUpdatedListener) : Boolean =
        frequencyUpdatedListeners.add(listener)

    /** Whether all activated channels are muted */
    fun areAllActiveChannelsMuted() : Boolean {
        return availableChannels.isEmpty() || availableChannels.all {
            !it.value.isActivated || it.value.isMuted
        }
    }

    /** Whether or not there are any channels available */
    fun areChannelsAvailable() : Boolean = availableChannels.isNotEmpty()

    /** Get a list of currently active channels */
    @NonNull
    fun getActivatedChannels() : List<Channel> = availableChannels.filterValues {
        // Channels holding INVALID_CHANNEL_ID are never reported as activated.
        it.isActivated && it.channelId() != INVALID_CHANNEL_ID
    }.values.toList()

    /** Get a sorted list of currently active channels */
    @NonNull
    fun getActivatedChannelsSorted() : List<Channel> = getActivatedChannels().sorted()

    /** Get the opened [Channel] as observable Optional */
    @NonNull
    fun getAndObserveOpenedChannel(): Observable<Optional<Channel>> = openedChannelSubject.hide()

    /** Get the selected [Channel] as observable Optional */
    @NonNull
    fun getAndObserveSelectedChannel(): Observable<Optional<Channel>> = selectedChannelSubject.hide()

    /** Get the current list of available [Channel]s */
    @NonNull
    fun getAvailableChannels(): List<Channel> = availableChannels.values.map { c -> c.copy() }

    /**
     * Get a [Channel] for the specified [channelId].
     *
     * @param channelId [ChannelId] to look-up
     * @return [Channel] or null, if not found
     */
    @Nullable
    fun getChannel(@NonNull channelId: ChannelId): Channel? = availableChannels[channelId]

    /**
     * Get the channel's currently configured [Frequency].
     *
     * @param channelId and [ChannelId] to search for
     * @return the Frequency that is configured for that Channel, or null if a persisted
     * ID is no longer present.
     */
    @Nullable
    fun getChannelFrequency(@NonNull channelId: ChannelId): Frequency? =
        this.getChannel(channelId)?.let { channel ->
            val selectedFreqID = preferences.getChannelFrequencyId(channelId)
            // This is null when no frequency is saved for the channel, or the saved id is not
            // among its frequencies.
            channel.properties.frequencies().firstOrNull { freq ->
                freq.id() == selectedFreqID
            }
        }

    /**
     * Returns the channel to PTT on: for widget input the selected channel if there is one,
     * otherwise the opened channel, otherwise the selected channel.
     */
    @Nullable
    override fun getPTTTarget(@Nullable source: PTTManager.InputSource?): PTTTarget? {
        // Widget input prefers the selected channel. Other input prefers the opened channel and
        // falls back to the selected one.
        if (source == PTTManager.InputSource.WIDGET) {
            // Both subjects start with Optional(null), so blockingFirst() returns the current
            // value at once and does not wait.
            val selected = this.getAndObserveSelectedChannel().blockingFirst()
            if (selected != null && selected.isPresent) {
                return this.getAndObserveSelectedChannel().blockingFirst()?.get()
            }
        }
        val opened = this.getAndObserveOpenedChannel().blockingFirst()
        return if (opened != null && opened.isPresent) {
            this.getAndObserveOpenedChannel().blockingFirst()?.get()
        } else {
            val selected = this.getAndObserveSelectedChannel().blockingFirst()
            if (selected != null && selected.isPresent) {
                this.getAndObserveSelectedChannel().blockingFirst()?.get()
            } else {
                null
            }
        }
    }

    /** Handles the session messages posted to the handler */
    override fun handleMessage(@NonNull msg: Message) {
        when(msg.what) {
            // These message codes restore the saved mute state for the active channels; the codes
            // below mute all active channels without saving.
            120, 123, 450 -> {
                Log.i("restore mute state from preferences")
                muteChannels(getActiveAndPreferencesMutedIntersection())
            }
            119, 122, 449, 451 -> {
                muteChannelsWithoutSaving()
            }
            400 -> {
                // For this message, arg1 decides: HEADSET_INSERTED restores the saved mute state,
                // and any other value mutes all active channels without saving.
                if (msg.arg1 == WaveBroadcastReceiverManager.HEADSET_INSERTED) {
                    Log.i("restore mute state from preferences")
                    muteChannels(getActiveAndPreferencesMutedIntersection())
                } else {
                    muteChannelsWithoutSaving()
                }
            }
        }
    }


    /**
     * return if any non-muted channels have active speakers.
     */
    fun hasUnmutedSpeakers() : Boolean = availableChannels.isNotEmpty() && availableChannels.any {
        it.value.isActivated && !it.value.isMuted && channelsWithSpeakers[it.key]?.isNotEmpty() == true
    }

    /** Query if the specified [channelId] is muted or not */
    fun isChannelMuted(@NonNull channelId: ChannelId) : Boolean {
        val channel = availableChannels[channelId]
        // An inactive channel reports unmuted even when its muted flag is set.
        return channel != null && channel.isActivated && channel.isMuted
    }

    /** Mute all active channels, or unmute them all if they are all muted */
    fun muteOrUnmuteAllActiveChannels() {
        // An empty set unmutes every active channel, because the request lists the complete muted
        // set. With no channels at all, areAllActiveChannelsMuted() is true and an empty request
        // is sent.
        muteChannels(if (areAllActiveChannelsMuted()) emptySet() else availableChannels.filter { it.value.isActivated }.keys)
    }

    /**
     * Observe the opened [Channel] without its current value
     *
     * @return the [Observable]
     */
    @NonNull
    fun observeOpenedChannel(): Observable<Optional<Channel>> = getAndObserveOpenedChannel().skip(1L)

    /**
     * Once the authorized use has been accepted, resend the channel activation request.
     */
    fun onAuthorizedUseAccepted() {
        Log.i("onAuthorizedUseAccepted: send channel activation request: " +
                "$channelsForActivation")
        // This resends the last computed channelsForActivation without changing channel states.
        // Errors go to AuthorizedUseErrorHandler, and the new disposable replaces the old one.
        channelActivationDisposable = router.sendRequest(
            SetActiveChannelsRequest.create(channelsForActivation.toList()),
            SetActiveChannelsResponse::class.java,
            Void::class.java
        )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ restProse ->
            restProse.response?.channelsAndAssociatedCodes()?.let { channelsAndAssociatedCodes ->
                onChannelsActivated(channelsAndAssociatedCodes)
            }
        }, AuthorizedUseErrorHandler)
    }

    fun onAuthorizedUseDeclined() {
        reset()
    }

    /**
     * Apply the result of a channel activation request: channels with an OK code are
     * activated, all others deactivated.  Notify channel activation state listeners that the
     * state has changed and restore the mute state.
     *
     * @param channelIdErrors Result of the activation call
     */
    @VisibleForTesting
    fun onChannelsActivated(@NonNull channelIdErrors: Map<ChannelId, ErrorCode>) {
        Log.d("onChannelsActivated($channelIdErrors)")
        // A single TRY_AGAIN code resends the whole request. Channel states are left untouched and
        // channelsForActivation is kept. activateChannels also overwrites the saved activated list
        // with these channels.
        if (channelIdErrors.values.contains(ErrorCode.TRY_AGAIN)) {
            Log.i("error=TRY_AGAIN: resending channelsForActivation=$channelsForActivation")
            activateChannels(availableChannels.values.filter {
                channelsForActivation.contains(it.channelId())
            }.toMutableList())

            return
        }
        val activatedChannels = mutableListOf<Channel>()
        val newlyActivatedChannels = mutableListOf<Channel>()
        val newlyDeactivatedChannels = mutableListOf<Channel>()
        for (channelEntry in availableChannels) {
            Log.i("entry BEFORE: ${channelEntry.value}")
            // A channel missing from the response map is treated like an error and deactivated.
            if (channelIdErrors[channelEntry.value.channelId()] == ErrorCode.OK) {
                if (!channelEntry.value.isActivated) {
                    newlyActivatedChannels.add(channelEntry.value)
                } else {
                    // A channel that was already active will not be reported as newly activated,
                    // so it stops waiting for channel activity. Otherwise the ready listeners
                    // could wait on it forever.
                    channelsForChannelActivity.remove(channelEntry.value.channelId())
                }
                channelEntry.value.state = Channel.ActivationState.ACTIVATED
                activatedChannels.add(channelEntry.value)
            } else {
                if (!channelEntry.value.isDeactivated) {
                    newlyDeactivatedChannels.add(channelEntry.value)
                }
                channelEntry.value.state = Channel.ActivationState.DEACTIVATED
            }
            channelsForActivation.remove(channelEntry.value.channelId())
            Log.i("entry AFTER: ${channelEntry.value}")
        }

        Log.i("onChannelsActivated: activatedChannels=$newlyActivatedChannels")
        Log.i("onChannelsActivated: deactivatedChannels=$newlyDeactivatedChannels")

        // Only channels that came back OK are saved. Requested channels that failed drop out of
        // the preferences.
        preferences.setActivatedChannels(activatedChannels)
        if (newlyActivatedChannels.size > 0 || newlyDeactivatedChannels.size > 0) {
            notifyChannelActivatedListeners(newlyActivatedChannels, newlyDeactivatedChannels)
        }

        // A missing phone call manager takes the else branch, so every active channel is muted
        // without saving.
        val phoneCallManager = client.getPhoneCallManager()
        if (phoneCallManager != null && !phoneCallManager.getIsCallInProgressOrConnected()) {
            muteChannels(getActiveAndPreferencesMutedIntersection())
        } else {
            Log.i("onChannelsActivated: In a internal call, muting all active channels")
            muteChannelsWithoutSaving()
        }
    }

    override fun onConnectionCallback(newState: Int) {
        when(newState)  {
            0 -> {
                // On state 0 a held PTT is released and the local PTT channel forgotten. All other
                // states are ignored.
                localPTTChannel?.let {
                    attemptChannelPTTOperation(it, ChannelOperationType.OFF)
                }
                localPTTChannel = null
            }
            else -> {}
        }
    }

    override fun onRestoringSession() {
        reset()
    }

    override fun onSigningIn() {
        reset()
    }

    override fun onSigningOut() {
        // Only signing out clears this flag; restoring a session or signing in keeps it.
        wereChannelsEverReady = false
        reset()
    }

    /** Ask for the frequency state of the [channel] if it has frequencies */
    fun queryForFrequencies(@NonNull channel: Channel) {
        // Channels without frequencies send nothing. The request carries an empty descriptor.
        if (channel.properties.frequencies().isNotEmpty()) {
            router.sendMessage(AppEventRequest.builder()
                .channelId(channel.channelId())
                .eventType(EventType.CONVENTIONAL_RADIO_SYSTEM_CONTROL)
                .messageType(MessageType.INITIATED_BY_CLIENT)
                .descriptor(mapOf())
                .build()
            )
        }
    }

    /**
     * Remove an [OnChannelPropertiesUpdatedListener] from the current channel manager.
     * If the listener does not exist, this will return false.
     *
     * @param listener [OnChannelPropertiesUpdatedListener] to remove
     * @return the same as if we're calling MutableSet.remove
     */
    fun removeChannelPropertiesUpdatedListener(@NonNull listener:
                                               OnChannelPropertiesUpdatedListener) : Boolean =
        channelPropertiesUpdatedListener.remove(listener)



    /**
     * Remove an [OnChannelSpeakerListener] from the current channel manager.  If the
     * listener does not exist, this will return false.
     *
     * @param listener [OnChannelSpeakerListener] to remove
     * @return the same as if we're calling MutableSet.remove
     */
    fun removeChannelSpeakersListener(@NonNull listener: OnChannelSpeakerListener) : Boolean =
        this.channelSpeakerListeners.remove(listener)


    /**
     * Remove an [OnChannelActivationStateUpdatedListener] from the current channel manager.
     * If the listener does not exist, this will return false.
     *
     * @param listener [OnChannelActivationStateUpdatedListener] to remove
     * @return the same as if we're calling MutableSet.remove
     */
    fun removeChannelsActivatedListener(@NonNull listener:
                                        OnChannelActivationStateUpdatedListener) : Boolean =
        channelActivatedListeners.remove(listener)

    /**
     * Remove an [OnChannelsReadyListener] from the current channel manager.
     * If the listener does not exist, this will return false.
     *
     * @param listener [OnChannelsReadyListener] to remove
     * @return the same as if we're calling MutableSet.remove
     */
    fun removeChannelsReadyListener(
        @NonNull listener: OnChannelsReadyListener
    ) : Boolean = this.channelsReadyListeners.remove(listener)

    /**
     * Remove an [OnMuteListener] from the current channel manager.  If the listener does not
     * exist, this will return false.
     *
     * @param listener [OnMuteListener] to remove
     * @return the same given the semantics of [MutableSet.remove]
     */
    fun removeMuteListener(@NonNull listener: OnMuteListener) : Boolean =
        this.muteListeners.remove(listener)

    /**
     * Remove an [OnFrequencyUpdatedListener] from the current channel manager.
     *
     * @param listener [OnFrequencyUpdatedListener] to remove
     * @return boolean success of operation
     */
    fun removeOnFrequencyUpdatedListener(@NonNull listener: OnFrequencyUpdatedListener)
        : Boolean = frequencyUpdatedListeners.remove(listener)

    /** Set the current channel [frequency] being used by the [channelId] */
    fun setChannelFrequency(@NonNull channelId: ChannelId,
                            @NonNull frequency: Frequency) {
        // Nothing is saved, sent or reported unless the channel is known and the own endpoint id
        // is available.
        this.getChannel(channelId)?.let { channel ->
            this.sessionManager.getSelfEndpointID()?.let { selfEndpoint ->
                preferences.setChannelFrequency(channelId, frequency)
                val endpointProperties = EndpointProperties.builder().frequencyId(frequency.id())
                // Keep the channel's encryption setting with the new frequency
                channel.properties.encryption()?.run { endpointProperties.encryptionValue(secureValue()) }
                router.sendMessage(SetEndpointPropertiesRequest.create(
                    EndpointId.create(selfEndpoint),
                    endpointProperties.build(),
                    channel.channelId(),
                ))

                // Listeners are told only after the frequency is saved and sent.
                frequencyUpdatedListeners.forEach { f ->
                    f.onFrequencyUpdated(channelId, frequency)
                }
            }
        }
    }

    /** Set the currently opened channel */
    fun setOpenedChannel(@Nullable channel: Channel?) {
        Log.d("Setting opened channel to $channel")
        openedChannelSubject.onNext(Optional(channel))
    }

    /** Set the currently selected channel */
    fun setSelectedChannel(@Nullable channel: Channel?) {
        Log.d("Setting selected channel to $channel")
        selectedChannelSubject.onNext(Optional(channel))
    }

    /**
     * Start push to talk on the [target] channel.
     *
     * @param target [Channel] to perform PTT operation
     */
    override fun startPTT(@Nullable target: PTTTarget?): Boolean {
        if (target !is Channel) {
            return false
        }

        // PTT is refused while the cellular line is off hook, before any request is sent or
        // timeout scheduled.
        if (this.waveDataConnectionManager.isCellularOffHook) {
            Log.w("Can't PTT on channel. Cell call off hook")
            return false
        }

        var success = false
        // PTT is only possible on a channel that can transmit
        val activeTgPtt = getChannel(target.channelId())?.takeIf { it.properties.canTransmit() }
        if (activeTgPtt != null) {
            attemptChannelPTTOperation(target.channelId(), ChannelOperationType.ON)
            // Pushing to talk on a muted channel unmutes it. The toggle sends the current muted
            // set minus this channel.
            if (activeTgPtt.isMuted) {
                toggleChannelMute(activeTgPtt.channelId())
            }
            // Any pending timeout is cancelled before the new one is scheduled, so at most one is
            // pending from here. Example: with PTT_INACTIVITY_TIMEOUT at 15000 ms, PTT held for 15
            // s is released automatically.
            cancelPTTTimeout()
            // Release the PTT if it is held for too long
            pttTimeoutFuture = scheduledExecutor.schedule(
                Runnable { pttInactivityTimeout() },
                PTT_INACTIVITY_TIMEOUT,
                TimeUnit.MILLISECONDS
            )

            // Result is requested asynchronously
            success = true
        }
        return success
    }

    /**
     * Stop push to talk on the [target] channel.
     *
     * @param target [Channel] to release push to talk operation
     */
    override fun stopPTT(@Nullable target: PTTTarget?): Boolean {
        var success = false
        // PTT stops only on the channel this device is currently pushing on. Any other target
        // returns false and sends nothing.
        if (target is Channel && localPTTChannel == target.channelId()) {
            attemptChannelPTTOperation(target.channelId(), ChannelOperationType.OFF)
            cancelPTTTimeout()
            // Result is requested asynchronously
            success = true
        }
        return success
    }


    /**
     * Toggle the specific channel muted
     *
     * @param id Id of the channel to toggle
     */
    fun toggleChannelMute(@NonNull id: ChannelId) {
        // The mute request carries the full set of channels that should end up muted, so this
        // keeps every other channel's current mute state and flips only the target. Example: with
        // channels 1, 2 and 3 and only 2 muted, toggling 3 sends {2, 3} and toggling 2 sends {}.
        val channelsToMute = availableChannels.filter { kv -> (kv.key != id && kv.value.isMuted) || (kv.key == id && !kv.value.isMuted) }
        muteChannels(channelsToMute.keys)
    }

    /** Send the stored frequency of the [channelId], if there is one */
    fun setChannelFrequency(@NonNull channelId: ChannelId) {
        this.getChannelFrequency(channelId)?.let {
            this.setChannelFrequency(channelId, it)
        }
    }

    override fun getSourcePriority(): Int = 0

    /** Listener for channel activation state updates */
    interface OnChannelActivationStateUpdatedListener {
        /**
         * Called when the activation status of one or more channels has changed.  `activated`
         * and `deactivated` are lists containing newly activated and deactivated channels,
         * respectively.
         *
         * @param activated List of activated channels
         * @param deactivated List of deactivated channels
         */
        fun onChannelActivationStateUpdate(
            @NonNull activated: List<Channel>,
            @NonNull deactivated: List<Channel>
        )
    }

    /**
     * Listener called once all channels waiting for activation have reported channel activity.
     */
    interface OnChannelsReadyListener {
        fun onChannelsReady()
    }

    /**
     * Listener for the channels that have speaking endpoints.
     */
    interface OnChannelSpeakerListener {
        /**
         * Called with the set of all channels that have at least one speaking endpoint.
         */
        fun onChannelSpeakersUpdate(@NonNull activeChannelsWithSpeakers: Set<ChannelId>)
    }

    /** Listener for channel properties updates */
    interface OnChannelPropertiesUpdatedListener {
        /**
         * Callback for when a channel's [ChannelProperties] updates.
         *
         * @param channel [Channel]
         */
        fun onChannelPropertiesUpdated(@NonNull channel: Channel)
    }

    /** Listener for when a channel's mute state updates */
    interface OnMuteListener {
        /**
         * Called with the muted and unmuted channels whenever the mute state changes.
         */
        fun onChannelMuteStateUpdate(
            @NonNull mutedChannels: List<ChannelId>,
            @NonNull unmutedChannels: List<ChannelId>
        )
    }

    /** Listener for frequency settings being updated */
    interface OnFrequencyUpdatedListener {
        /**
         * Called when the frequency of a channel has been set.
         *
         * @param channelId ID of the channel that the frequency updated on
         * @param frequency The newly applied frequency for the channel specified by `channelId`
         */
        fun onFrequencyUpdated(@NonNull channelId: ChannelId, @NonNull frequency: Frequency)
    }

    companion object {

        /**
         * The channel ID that never belongs to a usable channel.
         */
        @JvmField
        @NonNull
        val INVALID_CHANNEL_ID = ChannelId.create(-1)

        /** Time in milliseconds after which a held PTT is released */
        @JvmField
        val PTT_INACTIVITY_TIMEOUT = TimeUnit.SECONDS.toMillis(15L)

        /** Maximum number of channels activated when no activated channels are stored */
        const val CHANNELS_TO_ACTIVATE_MAX = 16
    }
}
