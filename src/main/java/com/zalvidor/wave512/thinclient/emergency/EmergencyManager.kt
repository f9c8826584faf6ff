package com.zalvidor.wave512.thinclient.emergency

import android.annotation.SuppressLint
import android.os.SystemClock
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.util.HandlerExecutorService
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmField

@SuppressLint("UseSparseArrays")
class EmergencyManager(
    @param:NonNull private val dataController: WSDKDataController,
    @param:NonNull private val client: WtcClient,
    @param:NonNull private val preferences: WSDKPreferences,
    @param:NonNull private val executorService: HandlerExecutorService,
    @NonNull configurationInfoManager: WSDKServerConfigurationInfoManager,
    @param:NonNull private val analyticsManager: AnalyticsManager,
    @param:NonNull private val sessionManager: SessionManager
) : WSDKServerConfigurationInfoManager.OnEmergencyAlarmConfigurationListener,
    ChannelManager.OnChannelsReadyListener,
    ChannelManager.OnChannelActivationStateUpdatedListener {

    /**
     * Listener to notify the application about changes to remote or local Emergency states.
     */
    interface EmergencyListener {
        /**
         * Notification that an endpoint (remote or local) has started an Emergency.
         *
         * @param channelID ID of the channel that went into Emergency state.
         * @param endpoint  Endpoint that started the Emergency.
         * @param startedByPTT true if the emergency was detected from channel activity of an
         * Endpoint in an emergency state, otherwise false
         */
        fun onEmergency(
            @NonNull channelID: ChannelId,
            @NonNull endpoint: WSDKEndpoint,
            startedByPTT: Boolean
        )

        /**
         * Notification that an endpoint (remote or local) has exited Emergency state.
         *
         * @param channelID ID of the channel that contained the endpoint that exited Emergency.
         * @param endpoint  Endpoint that exited the Emergency state.
         */
        fun onEmergencyExpired(@NonNull channelID: ChannelId, @NonNull endpoint: WSDKEndpoint)
    }

    /**
     * Listener to notify the application about changes to the default emergency channel.
     */
    interface EmergencyChannelListener {
        /**
         * Will notify the application that the channel used for Emergencies by default has been
         * changed.
         *
         * This method will not be called if the initial default emergency channel is set.
         *
         * @param oldChannelId Former default emergency channel.
         * @param newChannelId Current activated-by-default emergency channel.
         */
        fun onDefaultEmergencyChannelChanged(
            @Nullable oldChannelId: ChannelId?,
            @NonNull newChannelId: ChannelId
        )
    }

    private var channelManager: ChannelManager? = null
    private var isEmergencyAlarmReceiveEnabled: Boolean = false
    private var isEmergencyAlarmSendEnabled: Boolean = false
    /**
     * List of remote endpoints in Emergency by Channel.
     */
    private val activeRemoteEmergencies = LinkedHashMap<ChannelId, MutableList<WSDKEndpoint>>()
    /**
     * List of timeout futures for remote Endpoints in Emergency.
     */
    // Mapping of the ChannelID -> Endpoint/TimeoutFuture
    private val remoteEmergencyExpirationFutures = LinkedHashMap<ChannelId, MutableMap<WSDKEndpoint, ScheduledFuture<*>>>()
    /**
     * Pending retry requests by channel, kept until the server acknowledges the emergency.
     */
    private val startLocalEmergencyRetryRequests = LinkedHashMap<ChannelId, ScheduledFuture<*>>()
    /**
     * Channels in which the current user is in the emergency state, with the start time.
     */
    private val localEmergencies = LinkedHashMap<ChannelId, Long>()
    private val localEmergencyIDs = mutableListOf<String>()

    private val listeners = Collections.synchronizedList(mutableListOf<EmergencyListener>())
    private val channelListeners = Collections.synchronizedList(mutableListOf<EmergencyChannelListener>())

    /**
     * Default Emergency Channel ID.
     */
    @NonNull
    private var defaultEmergencyChannel: ChannelId = EMERGENCY_NEVER_SET

    /**
     * The property initializers above run before this block, so the maps and lists exist before
     * the collaborators can call back into this instance.
     */
    init {
        configurationInfoManager.setListener(this)
        client.setEmergencyManager(this)
        dataController.setEmergencyManager(this)
    }

    /**
     * Clear local Emergency state (cancel alarm retries, clear state)
     */
    private fun clearLocalEmergencyState() {
        for (future in startLocalEmergencyRetryRequests.values) {
            future.cancel(false)
        }
        startLocalEmergencyRetryRequests.clear()

        // The map is copied before clearing, so the notifications below still see the old
        // channels. Listeners that query state from them will already find no local emergency.
        val previousReferences =
            if (localEmergencies.isNotEmpty()) localEmergencies.toMap() else null
        localEmergencies.clear()
        localEmergencyIDs.clear()
        if (previousReferences != null) {
            // With no self endpoint, neither analytics nor expiry notices are sent, although the
            // state is still cleared.
            val selfEndpoint = dataController.selfEndpoint
            if (selfEndpoint != null) {
                for ((key, value) in previousReferences) {
                    // Measures from the first request per channel. For example, a start at
                    // elapsedRealtime 10000 and a clear at 70000 report 60000 ms.
                    analyticsManager.sendEmergencyStateDuration(
                        SystemClock.elapsedRealtime() - value
                    )
                    notifyOnEmergencyExpired(key, selfEndpoint)
                }
            }
        }
    }

    /**
     * Convenience method tests for the Secondary Emergency acknowledgement
     * @param type Message type to be tested
     * @return True if that was the Secondary Emergency acknowledgement received and
     *         false otherwise.
     */
    private fun isSecondaryAcknowledgement(type: MessageType): Boolean {
        return (type == MessageType.RADIO_SYSTEM_2ND_ACK
                || type == MessageType.WAVE_CONSOLE_2ND_ACK
                || type == MessageType.WAVE_ENGINE_2ND_ACK
                || type == MessageType.OTHER_SYSTEM_2ND_ACK)
    }

    /**
     * On any change to the Endpoints participating in the Emergency alarms the
     * notification will be fired to all attached listeners.
     *
     * @param channelID The ChannelID of the channel in which the Emergency is initiated
     * @param endpoint The Endpoint who initiated the emergency state
     * @param startedByPTT true if the emergency was detected from emergency PTT channel activity
     */
    private fun notifyOnEmergency(channelID: ChannelId, endpoint: WSDKEndpoint, startedByPTT: Boolean) {
        // Listeners always run on the handler thread. Calls from other threads are reposted, so
        // for those callers the notification arrives later, not before this method returns.
        if (executorService.isHandlerThread) {
            // Iterating a synchronizedList needs this explicit lock.
            synchronized(listeners) {
                for (listener in listeners) {
                    listener.onEmergency(channelID, endpoint, startedByPTT)
                }
            }
        } else {
            executorService.execute { this.notifyOnEmergency(channelID, endpoint, startedByPTT) }
        }
    }

    /**
     * Notify listeners, assuring to call onEmergencyExpired on the handler thread.
     *
     * @param channelID The ChannelID of the channel in which the Emergency is initiated
     * @param endpoint The Endpoint who initiated the emergency state
     */
    private fun notifyOnEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
        if (executorService.isHandlerThread) {
            synchronized(listeners) {
                for (listener in listeners) {
                    listener.onEmergencyExpired(channelID, endpoint)
                }
            }
        } else {
            executorService.execute { this.notifyOnEmergencyExpired(channelID, endpoint) }
        }
    }

    /**
     * Emergency expiration handler and notifier
     *
     * @param id The channel ID for the channel which the emergency has expired.
     * @param endpoint The Endpoint who initiated the emergency state
     */
    private fun onEmergencyExpired(id: ChannelId, endpoint: WSDKEndpoint) {
        // Uses the same instance lock as the @Synchronized methods, because this runs from an
        // executor timer. Listeners are notified only after the lock is released.
        synchronized(this) {
            Log.d("Emergency expired in channel $id for endpoint: $endpoint")

            // A timer can fire after clear or channel activity has already removed the entry, so
            // each lookup tolerates a missing map or list.
            val uDIDsToTimers = remoteEmergencyExpirationFutures[id]
            if (uDIDsToTimers != null) {
                uDIDsToTimers.remove(endpoint)
                if (uDIDsToTimers.isEmpty()) {
                    remoteEmergencyExpirationFutures.remove(id)
                }
            }
            val endpoints = activeRemoteEmergencies[id]
            endpoints?.remove(endpoint)
            if (endpoints?.isEmpty() == true) {
                activeRemoteEmergencies.remove(id)
            }
        }
        notifyOnEmergencyExpired(id, endpoint)
    }

    /**
     * (Re)starts the expiration timer of an endpoint in emergency. This method always has to be
     * called while in the lock, since it modifies the remoteEmergencyExpirationFutures map.
     *
     * @param channelId Channel in which to add the new emergency entry
     * @param endpoint  Endpoint that is in emergency state in the passed channel
     */
    private fun refreshRemoteEmergencyExpiration(channelId: ChannelId, endpoint: WSDKEndpoint) {
        // Get list of timers by endpoint. If no map exists, create a new one.
        var uDIDsToTimers: MutableMap<WSDKEndpoint, ScheduledFuture<*>>? = remoteEmergencyExpirationFutures[channelId]
        // Cancelling the old timer before scheduling a new one restarts the countdown. For
        // example, an alarm at 0 s and another at 30 s move the expiry from 40 s to 70 s.
        if (uDIDsToTimers != null) { // The map exists so check if a timer exists.
            val existingExpirationTimer = uDIDsToTimers[endpoint]
            // If an existing timer is found, cancel it.
            existingExpirationTimer?.cancel(false)
        } else { // No timers at all, so create a new map
            uDIDsToTimers = HashMap()
            remoteEmergencyExpirationFutures[channelId] = uDIDsToTimers
        }

        // Create a new timer to expire this emergency state eventually.
        executorService
            .schedule({ this.onEmergencyExpired(channelId, endpoint) }, EMERGENCY_DURATION_MS, TimeUnit.MILLISECONDS)
            ?.let { newExpirationTimer -> uDIDsToTimers[endpoint] = newExpirationTimer }
    }


    /**
     * Reached only for an acknowledged refId. A missing entry means retries have already stopped
     * or were never started for that channel.
     */
    private fun stopRetryRequestForChannel(channelId: ChannelId) {
        val retryRequest = startLocalEmergencyRetryRequests[channelId]
        if (retryRequest == null) {
            Log.d("Unsolicited emergency alarm received for own endpoint. No ongoing request retry. Ignoring")
        } else {
            Log.d("Unsolicited emergency alarm received for own endpoint. Stopping request retries")
            // Cancel the job (it may have fired but it doesn't hurt to cancel again)
            retryRequest.cancel(false)
            startLocalEmergencyRetryRequests.remove(channelId)
        }
    }

    fun addEmergencyChannelListener(@NonNull listener: EmergencyChannelListener) {
        // Unlike addEmergencyListener, duplicates are not filtered, so a listener added twice is
        // called twice.
        channelListeners.add(listener)
    }

    fun addEmergencyListener(@NonNull listener: EmergencyListener) {
        synchronized(listeners) {
            // Duplicate registrations are ignored here.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }


    /**
     * Clears remote and local emergency state and notifies listeners.
     */
    @Synchronized fun clear() {
        // All pending expiry timers are cancelled first, so that none fires for an entry cleared
        // here.
        for (endpoints in remoteEmergencyExpirationFutures.values) {
            for (endpointExpirationFuture in endpoints.values) {
                endpointExpirationFuture.cancel(false)
            }
            endpoints.clear()
        }
        remoteEmergencyExpirationFutures.clear()

        // The copy is shallow. The endpoint lists survive because clear() drops only the map
        // entries.
        val previousRemoteEmergencies = if (activeRemoteEmergencies.isNotEmpty())
            HashMap(activeRemoteEmergencies) else null
        activeRemoteEmergencies.clear()

        // Local expiry notices are queued before the remote ones.
        clearLocalEmergencyState() // Also send out notifications

        if (previousRemoteEmergencies != null) {
            // Notify listener of all previously active emergencies as expired
            for ((key, endpoints) in previousRemoteEmergencies) {
                for (wsdkEndpoint in endpoints) {
                    notifyOnEmergencyExpired(key, wsdkEndpoint)
                }
            }
        }
    }

    @Synchronized fun clearLocalEmergency() {
        Log.d("Clearing local emergency state for current user")
        clearLocalEmergencyState()
    }

    /**
     * @return List of ChannelIDs for channels that currently contain at least one endpoint in
     * emergency.
     */
    @NonNull
    @Synchronized fun getChannelsInRemoteEmergencyState(): List<ChannelId> {
        return activeRemoteEmergencies.keys.toList()
    }

    /**
     * @return ChannelID of the default emergency channel.
     */
    @NonNull fun getDefaultEmergencyChannel(): ChannelId {
        // Reads the stored preference, which is the value setDefaultEmergencyChannel writes.
        val channelId = preferences.defaultEmergencyChannel
        Log.d("getDefaultEmergencyChannel(channelID=$channelId)")
        return channelId
    }

    /**
     * @return List of endpoints in emergency, including the current endpoint, if they're in
     * emergency. Otherwise returns null.
     */
    @Synchronized @Nullable fun getEndpointsInEmergency(@NonNull channelID: ChannelId): List<WSDKEndpoint>? {
        val remoteEndpointsInEmergency: MutableList<WSDKEndpoint>? = activeRemoteEmergencies[channelID]
        // Returns null rather than an empty list when the channel has no endpoint in emergency.
        if ((remoteEndpointsInEmergency != null && remoteEndpointsInEmergency.isNotEmpty()) || isInLocalEmergency(channelID)) {
            val allEndpoints = ArrayList<WSDKEndpoint>()
            // If the local user is in emergency for the channel with ID channelID, add it to the list.
            val selfEndpoint = dataController.selfEndpoint
            // The local user comes first in the list, followed by the remote endpoints.
            if (selfEndpoint != null && isInLocalEmergency(channelID)) {
                allEndpoints.add(selfEndpoint)
            }
            // Add the remote in Emergency Endpoints, if any
            if (remoteEndpointsInEmergency != null) {
                allEndpoints.addAll(remoteEndpointsInEmergency)
            }
            return allEndpoints
        }
        // We don't have any in emergency so return null here for that channel.
        return null
    }

    /**
     * Registers a remote endpoint in emergency, or extends the expiration time of an existing one,
     * and notifies the listeners about newly registered endpoints.
     * @param emergencyAlarm The EMERGENCY_ALARM_UNSOLICITED message that notify about change of
     * emergency state.
     */
    fun handleRemoteEmergencyAlarmUnsolicited(
        @NonNull emergencyAlarm: WtcpEmergencyAlarmUnsolicited
    ) {
        // Reached under the instance lock through onEmergencyAlarmUnsolicited. Alarms that arrive
        // while receiving is disabled leave no state behind.
        if (!isEmergencyAlarmReceiveEnabled) {
            // Emergency Alarms are disabled so we shouldn't be receiving this message.
            Log.w("Received emergency alarm but disabled by server config: $emergencyAlarm")
            return
        }

        var remoteEmergencies = activeRemoteEmergencies[emergencyAlarm.channelId]
        if (remoteEmergencies == null) {
            // Its a new channel to be added
            remoteEmergencies = ArrayList()
            activeRemoteEmergencies[emergencyAlarm.channelId] = remoteEmergencies
        }

        // The endpoint built from the alarm carries empty flags; it is matched against stored
        // entries with WSDKEndpoint equality.
        val endpoint = WSDKEndpoint(
            emergencyAlarm.endpointId,
            emergencyAlarm.displayName,
            emergencyAlarm.phoneNumber,
            emergencyAlarm.username,
            EndpointFlags.builder().build(),
            emergencyAlarm.userType

        )
        // A repeated alarm only extends the expiry; listeners are notified for the first one
        // alone.
        val isAlreadyRegistered = remoteEmergencies.contains(endpoint)
        if (!isAlreadyRegistered) {
            remoteEmergencies.add(endpoint)
        }
        refreshRemoteEmergencyExpiration(emergencyAlarm.channelId, endpoint)

        if (!isAlreadyRegistered) {
            // Only notify for a newly registered endpoint
            Log.d("Received a new emergency alarm: $emergencyAlarm")
            notifyOnEmergency(emergencyAlarm.channelId, endpoint, startedByPTT = false)
        } else {
            // Nothing to do here, the alarm time will be updated
            Log.d("Received emergency alarm notification for an existing alarm (extending expiration time): $emergencyAlarm")
        }
    }

    fun isEmergencyAlarmReceiveEnabled(): Boolean {
        return isEmergencyAlarmReceiveEnabled
    }

    fun isEmergencyAlarmSendEnabled(): Boolean {
        return isEmergencyAlarmSendEnabled
    }

    /**
     * @param channelID channel ID
     * @param endpoint selected endpoint
     * @return true if the Endpoint in channel with ID channelID is in emergency.
     */
    @Synchronized
    fun isInEmergency(@NonNull channelID: ChannelId, @NonNull endpoint: WSDKEndpoint): Boolean {
        val endpoints = activeRemoteEmergencies[channelID]
        // The local user counts only through localEmergencies, since onChannelActivity never
        // stores the self endpoint as a remote one.
        return endpoints?.contains(endpoint) == true ||
                (endpoint == dataController.selfEndpoint && isInLocalEmergency(channelID))
    }

    @Synchronized
    fun isInLocalEmergency(): Boolean {
        return localEmergencies.isNotEmpty()
    }

    /**
     * Notification that the channel activation state has been changed
     * @param activatedChannels List of activated channels
     * @param deactivatedChannels List of channels that were requested for deactivation
     */
    override fun onChannelActivationStateUpdate(
        @NonNull activatedChannels: List<Channel>,
        @NonNull deactivatedChannels: List<Channel>
    ) {
        val activeChannelsSorted = channelManager?.getActivatedChannelsSorted() ?: emptyList()
        val previousEmergencyChannelId = getDefaultEmergencyChannel()
        // EMERGENCY_NEVER_SET and INVALID_CHANNEL_ID are the same value, so setting the default to
        // the invalid ID also puts it back into the never-set state.
        val emergencyNeverSet = EMERGENCY_NEVER_SET
        val invalidChannel = ChannelManager.INVALID_CHANNEL_ID
        // If the user never had an emergency channel set and they now have an activated channel.
        if (emergencyNeverSet == previousEmergencyChannelId) {
            // Do nothing if there's no activated channel but set the emergency channel to the
            // first (per prioritization) if there is one.
            if (activeChannelsSorted.isNotEmpty()) {
                // Listeners are not told about this first choice, because
                // setDefaultEmergencyChannel skips them when the old ID is EMERGENCY_NEVER_SET.
                setDefaultEmergencyChannel(emergencyNeverSet, activeChannelsSorted[0].channelId())
            }
            return
        }

        // When nothing was deactivated, there are three outcomes. With no new activations and at
        // least one active channel, the default is reset to the highest ranked one. With no active
        // channels, the default is set to invalid. With new activations and active channels
        // present, the default is left unchanged.
        if (deactivatedChannels.isNotEmpty()) {
            // Check the deactivated channels to see if they contained the emergency channel.
            for (deactivatedChannel in deactivatedChannels) {
                if (deactivatedChannel.channelId() == previousEmergencyChannelId) {
                    if (activeChannelsSorted.isNotEmpty()) {
                        // Set the new emergency channel to the one with the highest ranking that
                        // is not the one we're deactivating.
                        for (activatedChannel in activeChannelsSorted) {
                            // A candidate must have a valid ID, differ from the channel going away
                            // and allow transmit. Each candidate that fails these checks sets the
                            // default to the invalid ID. If none qualifies, the next update
                            // therefore takes the never-set branch and picks the top activated
                            // channel.
                            if (invalidChannel != activatedChannel.channelId() &&
                                activatedChannel.channelId() != previousEmergencyChannelId &&
                                activatedChannel.properties.canTransmit()
                            ) {
                                setDefaultEmergencyChannel(
                                    deactivatedChannel.channelId(),
                                    activatedChannel.channelId()
                                )
                                return
                            } else {
                                setDefaultEmergencyChannel(
                                    previousEmergencyChannelId,
                                    invalidChannel
                                )
                            }
                        }
                    } else {
                        // Set to never
                        setDefaultEmergencyChannel(
                            previousEmergencyChannelId,
                            invalidChannel
                        )
                        // We found the emergency channel in the set of deactivatedChannels, so
                        // don't continue to search the set.
                        break
                    }
                }
            }
        }
        else if (activeChannelsSorted.isNotEmpty() && activatedChannels.isEmpty()) {
            // Nothing was deactivated or newly activated; use the highest ranked active channel.
            if (activeChannelsSorted.iterator().hasNext()) {
                setDefaultEmergencyChannel(
                    previousEmergencyChannelId,
                    activeChannelsSorted.iterator().next().channelId()
                )
            } else {
                setDefaultEmergencyChannel(previousEmergencyChannelId, invalidChannel)
            }
        }
        else if (activeChannelsSorted.isEmpty()) {
            // No active channels are left, so no emergency channel can be set.
            setDefaultEmergencyChannel(previousEmergencyChannelId, invalidChannel)
        }
    }

    /**
     * Notification that the channel activity has occurred
     * @param channelActivity The WTCP_CHANNEL_ACTIVITY message
     */
    @Synchronized
    fun onChannelActivity(@NonNull channelActivity: WtcpChannelActivity) {
        // Elements that are not WtcpEndpointPropertyInfo are dropped by the filter.
        val propertyList = Collections.list(channelActivity.endpointPropertyInfoList.elements()).filterIsInstance<WtcpEndpointPropertyInfo>()

        var remoteEmergencies = activeRemoteEmergencies[channelActivity.channelId]

        for (propertyInfo in propertyList) {
            val endpoint = WSDKEndpoint(propertyInfo)
            // The local user's emergency is tracked only through localEmergencies, so its own
            // activity entry is skipped.
            if (endpoint == dataController.selfEndpoint) {
                //Ignore the self endpoint information
                continue
            }

            // The emergency flag adds or refreshes the endpoint. A speaking endpoint without the
            // flag ends its emergency at once. Any other entry leaves state unchanged until the
            // expiry timer fires.
            if (propertyInfo.isInEmergency) {

                if (remoteEmergencies == null) {
                    // Its a new channel to be added
                    remoteEmergencies = ArrayList()
                    activeRemoteEmergencies[channelActivity.channelId] = remoteEmergencies
                }

                // Runs for every flagged entry, new or known, so repeated emergency PTT keeps the
                // state alive past EMERGENCY_DURATION_MS.
                refreshRemoteEmergencyExpiration(channelActivity.channelId, endpoint)

                // Add new user in PTT remote emergency.
                if (!remoteEmergencies.contains(endpoint)) {
                    remoteEmergencies.add(endpoint)
                    Log.d(
                        "Received channel activity for emergency PTT from an endpoint that was not in an emergency state: $propertyInfo"
                    )
                    //TODO: check if we might need to add startedByPTT to the endpoint object
                    notifyOnEmergency(channelActivity.channelId, endpoint, startedByPTT = true)
                } else {
                    // The user is already in PTT remote emergency.
                    Log.d(
                        "Received channel activity for emergency PTT from an endpoint that was already in an emergency state: $propertyInfo"
                    )
                }
            } else if (propertyInfo.isSpeaking) {

                if (remoteEmergencies == null) {
                    continue
                }
                // Emergency is OFF; remove from PTT emergency and update listeners.
                if (remoteEmergencies.contains(endpoint)) {
                    val emergencyEndpoint = endpoint

                    Log.d(
                        "Removing Endpoint that was previously in a remote Emergency state due to no Emergency flag: $propertyInfo"
                    )
                    remoteEmergencies.remove(emergencyEndpoint)
                    if (remoteEmergencies.size == 0) {
                        Log.d(
                            "All Active Remote Emergencies for Channel ID ${channelActivity.channelId} are finished, removing Channel from a remote Emergency state"
                        )
                        activeRemoteEmergencies.remove(channelActivity.channelId)
                        // Reset so that a later flagged entry in the same message builds a fresh
                        // list and re-registers the channel.
                        remoteEmergencies = null
                    }
                    val uDIDsToTimers = remoteEmergencyExpirationFutures[channelActivity.channelId]
                    if (uDIDsToTimers != null) {
                        val existingExpirationTimer = uDIDsToTimers[emergencyEndpoint]
                        if (existingExpirationTimer != null) {
                            // The emergency has already ended here. Letting the timer fire would
                            // send a second expiry notice for the same endpoint, because
                            // onEmergencyExpired notifies unconditionally.
                            existingExpirationTimer.cancel(false)
                            uDIDsToTimers.remove(emergencyEndpoint)
                            if (uDIDsToTimers.isEmpty()) {
                                remoteEmergencyExpirationFutures.remove(channelActivity.channelId)
                            }
                        }
                    }
                    notifyOnEmergencyExpired(channelActivity.channelId, emergencyEndpoint)
                }
            }
        }
    }

    /**
     * Notification that the channel is ready for work after the login
     */
    override fun onChannelsReady() {
        // Set the default emergency channel to the highest added
        val proxyVersion = sessionManager.proxyVersion
        val atLeastVersion = proxyVersion != null &&
                proxyVersion.isAtLeast(EMERGENCY_VERSION_STRING)
        if (atLeastVersion) { // Backward-compatibility check.
            // Only an unset default is filled in; an existing choice survives a new login.
            if (getDefaultEmergencyChannel() == EMERGENCY_NEVER_SET) {
                // Set to highest active for the first time.
                val emergencyNeverSet = EMERGENCY_NEVER_SET
                channelManager?.getActivatedChannelsSorted()
                    ?.getOrNull(0)
                    ?.let { setDefaultEmergencyChannel(emergencyNeverSet, it.channelId()) }

            }
        }
    }

    /**
     * Notification that there was an endpoint error
     */
    @Synchronized
    fun onEmergencyAlarmError(@NonNull errorCode: WtcpErrorCode) {
        Log.e("Can't initiate emergency request: $errorCode. Stopping all emergency alarm retries")
        // Stops retries on every channel, not just the failing one. localEmergencies and the
        // stored refIds are kept.
        for (retryRequest in startLocalEmergencyRetryRequests.values) {
            retryRequest.cancel(false)
        }
        startLocalEmergencyRetryRequests.clear()
    }

    /**
     * Notification that local Emergency engine is allowed to receive Emergencies
     * @param isEmergencyAlarmReceiveEnabled true - if local Emergency engine is allowed to receive
     * Emergencies and false if not allowed to receive Emergencies to/from remote endpoints in Emergency
     */
    override fun onEmergencyAlarmReceiveEnabled(isEmergencyAlarmReceiveEnabled: Boolean) {
        this.isEmergencyAlarmReceiveEnabled = isEmergencyAlarmReceiveEnabled
    }

    /**
     * Stores the reference ID of an emergency alarm response, so that the matching secondary
     * acknowledgement can be recognized.
     */
    @Synchronized
    fun onEmergencyAlarmResponse(@NonNull emergencyAlarmResponse: WtcpEmergencyAlarmResponse) {
        Log.d("Emergency alarm response received: $emergencyAlarmResponse")
        //   TODO: Check if we start emergency or stop emergency or remote emergency PTT, depending of the messageType
        val refId = emergencyAlarmResponse.refId
        if (refId != null) {
            // IDs accumulate until clearLocalEmergencyState empties the list. A null refId is not
            // stored, so no acknowledgement can match it.
            localEmergencyIDs.add(refId)
        }
    }

    override fun onEmergencyAlarmSendEnabled(isEmergencyAlarmSendEnabled: Boolean) {
        this.isEmergencyAlarmSendEnabled = isEmergencyAlarmSendEnabled
    }

    @Synchronized
    fun onEmergencyAlarmUnsolicited(@NonNull emergencyAlarm: WtcpEmergencyAlarmUnsolicited) {
        val messageType = emergencyAlarm.messageType
        // These alarms report another endpoint's emergency and take the remote path; they never
        // touch local retries.
        if (messageType == MessageType.INITIATED_BY_CLIENT) { //And not secondary acknowledgment
            // This is simple notification that the emergency alarm is either started or stopped in a particular channel
            handleRemoteEmergencyAlarmUnsolicited(emergencyAlarm)
            return
        }

        // Only the four secondary acknowledgement types get past this point; any other message
        // type is dropped. An acknowledgement is matched by refId against IDs stored from earlier
        // alarm responses, but the retry it stops is looked up by the alarm's channel.
        if (!isSecondaryAcknowledgement(messageType)) {
            return
        }

        // This is a secondary acknowledgement that matches one of the refIDs we have processed
        if (localEmergencyIDs.contains(emergencyAlarm.refId)) {
            // The request was acknowledged, stop retrying
            stopRetryRequestForChannel(emergencyAlarm.channelId)
        }
    }

    fun removeEmergencyChannelListener(@NonNull listener: EmergencyChannelListener) {
        channelListeners.remove(listener)
    }

    fun removeEmergencyListener(@NonNull listener: EmergencyListener) {
        listeners.remove(listener)
    }

    fun setChannelManager(@NonNull channelManager: ChannelManager) {
        // Both callbacks read channelManager, so it is stored before registering for them.
        this.channelManager = channelManager
        channelManager.addChannelsReadyListener(this)
        channelManager.addChannelsActivatedListener(this)
    }

    /**
     * Set the default emergency channel and fire the event to all listeners.
     * @param id previous channel ID
     * @param newChannelId new channel ID
     */
    fun setDefaultEmergencyChannel(@Nullable id: ChannelId?, @NonNull newChannelId: ChannelId) {
        Log.d("setDefaultEmergencyChannel(oldId=$id, newId=$newChannelId)")

        // Prevent event getting triggered if default emergency channel not changed
        if (preferences.defaultEmergencyChannel != newChannelId) {
            // Writing the same ID again does nothing and fires no event. When the old ID is
            // EMERGENCY_NEVER_SET, the value is stored but channel listeners are not called.
            preferences.defaultEmergencyChannel = newChannelId
            val emergencyNeverSet = EMERGENCY_NEVER_SET
            if (id != emergencyNeverSet) {
                // Iterating a synchronizedList is not synchronized by itself, so the list is
                // locked by hand here.
                synchronized(channelListeners) {
                    for (listener in channelListeners) {
                        listener.onDefaultEmergencyChannelChanged(id, newChannelId)
                    }
                }
            }
        }
    }

    /**
     * Method to initiate the emergency. The request is sent through the client and retried until
     * the server sends the secondary acknowledgement.
     *
     * @param channelID  Channel ID in which to start emergency PTT.
     * @return true - if the emergency send request was actually sent.
     * false - if the emergency send request was ignored due to the server configuration.
     */
    @Synchronized
    fun startEmergency(@NonNull channelID: ChannelId): Boolean {

        if (!isEmergencyAlarmSendEnabled) { // We should not be sending user emergencies at this moment
            // Returns before scheduling, so a retry that fires after sending has been disabled
            // ends the retry chain without resending.
            Log.e("Can't sent emergency alarm request. Not enabled by server configuration")
            return false
        }

        Log.d("Sending emergency alarm request for channel $channelID")
        var retryRequest: ScheduledFuture<*>? = startLocalEmergencyRetryRequests[channelID]
        // A retry finds its own earlier future still in the map, so hasInFlightRequest is true and
        // listeners hear about the local emergency only once per chain of requests.
        val hasInFlightRequest = retryRequest != null
        if (retryRequest != null) {
            Log.d("In-flight start emergency request present. Resetting retry timer.")
            retryRequest.cancel(false)
        }
        // Each retry calls startEmergency again, which cancels this future and schedules a fresh
        // one. Retries therefore repeat every EMERGENCY_REQUEST_RETRY_MS until a matching
        // secondary acknowledgement, onEmergencyAlarmError or a clear cancels them. With no
        // acknowledgement the alarm is resent at 15 s, 30 s, 45 s and so on.
        retryRequest = executorService.schedule(
                {
                    Log.w("Secondary acknowledgement not received for emergency alarm request. Retrying")
                    startEmergency(channelID)
                }, EMERGENCY_REQUEST_RETRY_MS, TimeUnit.MILLISECONDS)
        startLocalEmergencyRetryRequests[channelID] = retryRequest

        // The retry timer lives until the server sends the secondary acknowledgement.
        if (!isInLocalEmergency(channelID)) {
            // Only the first request of a chain stores the start time, so retries do not reset it
            // and the duration later sent to analytics covers the whole emergency.
            localEmergencies[channelID] = SystemClock.elapsedRealtime()
        }

        // Calls the Client to send the EMERGENCY_ALARM request
        client.sendEmergencyAlarm(channelID)

        // Notify the listeners only for a new request, not for a retry.
        if (!hasInFlightRequest) {
            val selfEndpoint = dataController.selfEndpoint
            if (selfEndpoint != null) {
                notifyOnEmergency(channelID, selfEndpoint, startedByPTT = false)
            }
        }
        // Nothing more to do here, since we need to wait until the secondary emergencyAlarmResponse
        // comes from the server in order for us to stop the Job
        return true
    }

    @Synchronized
    fun isInLocalEmergency(@NonNull channelID: ChannelId): Boolean {
        return localEmergencies.containsKey(channelID)
    }

    companion object {
        /**
         * Time for an Emergency to expire and be removed from the UI.
         */
        @JvmField val EMERGENCY_DURATION_MS = TimeUnit.SECONDS.toMillis(40)
        /**
         * Time to wait before retrying to request emergency alarm
         */
        @JvmField val EMERGENCY_REQUEST_RETRY_MS = TimeUnit.SECONDS.toMillis(15)
        /**
         * Constant that indicates that Emergencies state alarm has not been set up before.
         */
        @NonNull @JvmField val EMERGENCY_NEVER_SET = ChannelManager.INVALID_CHANNEL_ID
        /**
         * Minimum proxy version that supports Emergency alarms
         */
        @NonNull private val EMERGENCY_VERSION_STRING = VersionString.create("5.15.0.0")
    }
}
