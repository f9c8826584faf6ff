/*
 * Reports app usage to App Center Analytics as events grouped by category. Each event carries
 * either one Action property or one property keyed by the action name, whose value is a bucketed
 * or formatted label. Most public methods send one fixed event at once, while counters for texts,
 * profile changes, talk group changes and audio routing accumulate until processSignout sends and
 * zeroes them. Session and location sharing durations are timed from wall-clock start timestamps,
 * where 0 means not tracking; the reset methods set them and the matching send methods consume
 * them. A nested session listener, registered at construction, measures time spent at high latency
 * on a monotonic clock and reports it as a percentage on sign-out.
 */
package com.zalvidor.wave512.thinclient.analytics

import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.microsoft.appcenter.analytics.Analytics
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.MonotonicClock
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.util.WaveUtils
import java.util.HashMap
import java.util.Locale
import kotlin.math.roundToLong

/**
 * preferences is read on demand by the gain and location methods. The other three arguments are
 * used only in init, to build the latency tracker.
 */
class AnalyticsManager(
    @NonNull private val preferences: WSDKPreferences,
    @NonNull sessionManager: SessionManager,
    @NonNull connectionQoS: ConnectionQoS,
    @NonNull clock: MonotonicClock
) {
    /**
     * Each constant maps to one fixed label under the "ESRI Error" action in sendESRIError.
     */
    enum class ESRIError {
        InvalidCredentials,
        InvalidPortalLicense,
        MalformedURL,
        InsecureConnection,
        SlowNetwork,
        ConnectionTimedOut,
        FailedToLoad,
        PermissionDenied,
        UserDisabled
    }

    /**
     * Selects which label sendEmergencyVibrationEnabled and sendEmergencyVibrationDisabled attach
     * to their event.
     */
    enum class EmergencyVibration {
        INITIATED_OR_RECEIVED,
        DURATION,
        INCOMING_CALL,
        CLEARED
    }

    companion object {
        /**
         * PARAM_SCREEN is the property key used by sendScreenName, and PARAM_ACTION the key used
         * by the two-argument sendAnalyticsEvent.
         */
        private const val PARAM_SCREEN = "Screen"
        private const val PARAM_ACTION = "Action"
        private const val PARAM_DIMENSION = "Dimension"

        private const val CATEGORY_SCREEN = "Screen"
        private const val CATEGORY_SETTINGS = "Settings"
        private const val CATEGORY_SERVER = "Server"
        private const val CATEGORY_DEVICES = "Devices"
        private const val CATEGORY_AUDIO = "Audio"
        private const val CATEGORY_ERRORS = "Errors"
        private const val CATEGORY_SERVER_SWITCHES = "Server Switches"
        private const val CATEGORY_SELECTION = "Selection"
        private const val CATEGORY_NOTIFICATION = "Notification"
        private const val CATEGORY_EMERGENCY = "Emergency"
        private const val CATEGORY_PROFILES = "Profiles"
        private const val CATEGORY_TALK_GROUPS = "TalkGroups"
        private const val CATEGORY_TEXT_MESSAGING = "Text Messaging"

        /**
         * Used by sendHighLatencyStatistics together with ACTION_HIGH_LATENCY_PERCENTAGE. Both are
         * non-private, unlike the other categories, so code outside the class can refer to them.
         */
        @NonNull
        const val CATEGORY_DURATIONS = "Durations"

        @NonNull
        const val ACTION_HIGH_LATENCY_PERCENTAGE = "High latency percentage of session"
        /**
         * Durations under 1000 ms are dropped by the group call PTT, private call and location
         * sharing methods.
         */
        private const val DURATION_DISPLAY_THRESHOLD = 1000L
        /**
         * A start timestamp equal to this value means the matching duration is not being tracked.
         */
        private const val DURATION_TRACKING_DISABLED = 0L
        /**
         * At 0, the interval check in sendLocationSharingIntervalDuration rejects only negative
         * intervals.
         */
        private const val LOCATION_SHARING_INTERVAL_DISPLAY_THRESHOLD = 0L
    }

    /**
     * Mirrors the last value passed to toggleAnalytics. No method here reads it before sending.
     */
    var isEnabled = false
        private set

    /**
     * Last reported sound gains. Each starts at 0, so a preference that is still 0 on the first
     * call counts as unchanged and is not sent.
     */
    private var additionalErrorGain = 0
    private var additionalGrantGain = 0
    private var additionalIncomingGroupCallGain = 0
    private var additionalPrivateCallGain = 0
    /**
     * Per-session counters that processSignout sends and then zeroes.
     */
    private var audioRoutingChangedCount = 0
    private var emergencyClearedSoundGain = 0
    private var emergencyDurationSoundGain = 0
    private var emergencyIncomingCallSoundGain = 0
    private var emergencyInitiatedSoundGain = 0
    /**
     * Incremented through textMessageSent according to its isPrivate flag.
     */
    private var groupTextMessageCount: Long = 0
    /**
     * Wall-clock start times in ms, or DURATION_TRACKING_DISABLED while sharing is off in
     * preferences.
     */
    private var locationSharingDuration: Long = 0
    private var locationSharingIntervalDuration: Long = 0
    private var privateTextMessageCount: Long = 0
    private var profileChangeCount = 0
    /**
     * Wall-clock start of the timed session in ms, or 0 while no session is being timed.
     */
    private var sessionDuration: Long = 0
    private var talkGroupActivationChangedCount = 0

    // Buckets the gain into ranges of 500, e.g. 1-500, 501-1000
    private fun getAudioGainRangeString(audioGain: Int): String {
        // Local copy so the value can be decremented.
        var audioGain = audioGain
        if (0 == audioGain) return "0"
        // Decrementing first keeps exact multiples of 500 in the lower bucket. For example, 500
        // gives 499/500*500+1 = 1, so "1-500", and 501 gives 500/500*500+1 = 501, so "501-1000".
        val lower = (--audioGain / 500 * 500 + 1).toString()
        return "$lower-${lower.toInt() + 499}"
    }

    /**
     * Buckets a text message length for the Text Message Size event. For example, 42 gives
     * "31-50", and any value not matched below, including values above 100, gives "101+".
     */
    private fun getSizeString(size: Int): String {
        return when (size) {
            0 -> "0"
            in 1..10 -> "1-10"
            in 11..20 -> "11-20"
            in 21..30 -> "21-30"
            in 31..50 -> "31-50"
            in 51..75 -> "51-75"
            in 76..100 -> "76-100"
            else -> "101+"
        }
    }

    /**
     * Buckets a sound gain in steps of 10 up to 100. For example, 35 gives "31-40"; values above
     * 100 and negative values fall through to "101+".
     */
    private fun getSoundGainRangeString(soundGain: Int): String {
        return when {
            soundGain == 0 -> "0"
            soundGain in 1..10 -> "1-10"
            soundGain in 11..20 -> "11-20"
            soundGain in 21..30 -> "21-30"
            soundGain in 31..40 -> "31-40"
            soundGain in 41..50 -> "41-50"
            soundGain in 51..60 -> "51-60"
            soundGain in 61..70 -> "61-70"
            soundGain in 71..80 -> "71-80"
            soundGain in 81..90 -> "81-90"
            soundGain in 91..100 -> "91-100"
            else -> "101+"
        }
    }

    private fun incrementTextMessageSent(isPrivate: Boolean) {
        if (isPrivate) {
            privateTextMessageCount++
        } else {
            groupTextMessageCount++
        }
    }

    /**
     * The action is stored as the value of the Action property. The three-argument overload
     * instead uses the action as the property key.
     */
    private fun sendAnalyticsEvent(category: String, action: String) {
        Log.i("sendAnalyticsEvent($category, $action)")
        val properties = HashMap<String, String>()
        properties[PARAM_ACTION] = action
        Analytics.trackEvent(category, properties)
    }

    private fun sendHighLatencyStatistics(
        sessionDuration: Long,
        highLatencyDuration: Long
    ) {
        // Keeps the division off a zero session, where 0/0 in float gives NaN and roundToLong
        // would throw. For example, 15000 of 60000 gives 25.0, which rounds to "25%".
        if (sessionDuration > 0) {
            val highLatencyPercent = (highLatencyDuration.toFloat() / sessionDuration * 100).roundToLong()
            sendAnalyticsEvent(CATEGORY_DURATIONS, ACTION_HIGH_LATENCY_PERCENTAGE, "$highLatencyPercent%")
        }
    }

    /**
     * The notification toggles send events only; the settings themselves are changed elsewhere.
     */
    fun disableGroupCallNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Group Call Notifications")
    }

    fun disablePrivateCallNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Private Call Notifications")
    }

    fun disableTextMessageNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Text Message Notifications")
    }

    fun enableGroupCallNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Group Call Notifications")
    }

    fun enablePrivateCallNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Private Call Notifications")
    }

    fun enableTextMessageNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Text Message Notifications")
    }

    fun onAdditionalAudioGainSelected(additionalAudioGain: Int) {
        // Uses 500-wide buckets, unlike the 10-wide buckets of the sound gain methods.
        sendAnalyticsEvent(CATEGORY_AUDIO, "Additional Audio Gain", getAudioGainRangeString(additionalAudioGain))
    }

    /**
     * Only counts here; processSignout sends the total.
     */
    fun onAudioRoutingChanged() {
        audioRoutingChangedCount++
    }

    fun onProfileChangeSelected() {
        profileChangeCount++
    }

    fun onTalkGroupActivationModified() {
        talkGroupActivationChangedCount++
    }

    /**
     * Sends all five counters, including zeros, as string labels. Each counter is zeroed right
     * after it is sent, so the next session starts from 0.
     */
    fun processSignout() {
        Log.d("processSignout(G#=" + groupTextMessageCount + ", P#=" + privateTextMessageCount + ")")
        sendAnalyticsEvent(CATEGORY_TEXT_MESSAGING, "Group Texts Sent", groupTextMessageCount.toString())
        groupTextMessageCount = 0
        sendAnalyticsEvent(CATEGORY_TEXT_MESSAGING, "Private Texts Sent", privateTextMessageCount.toString())
        privateTextMessageCount = 0
        sendAnalyticsEvent(CATEGORY_PROFILES, "Profile Changes Attempted", profileChangeCount.toString())
        profileChangeCount = 0
        sendAnalyticsEvent(CATEGORY_TALK_GROUPS, "TalkGroup Activation State Modified", talkGroupActivationChangedCount.toString())
        talkGroupActivationChangedCount = 0
        sendAnalyticsEvent(CATEGORY_AUDIO, "Audio Routing Modified", audioRoutingChangedCount.toString())
        audioRoutingChangedCount = 0
    }

    fun resetLocationSharingDuration() {
        // Both start times restart together. If sharing is disabled in preferences, both become
        // DURATION_TRACKING_DISABLED and the send methods skip them.
        locationSharingDuration = if (preferences.locationSharingEnabled) System.currentTimeMillis() else DURATION_TRACKING_DISABLED
        locationSharingIntervalDuration = if (preferences.locationSharingEnabled) System.currentTimeMillis() else DURATION_TRACKING_DISABLED
    }

    fun resetLocationSharingIntervalDuration() {
        locationSharingIntervalDuration = if (preferences.locationSharingEnabled) System.currentTimeMillis() else DURATION_TRACKING_DISABLED
    }

    /**
     * Starts timing only when no session is being timed. Repeated calls therefore keep the
     * earliest start until sendSessionDuration clears it.
     */
    fun resetSessionDuration() {
        if (sessionDuration == DURATION_TRACKING_DISABLED) {
            sessionDuration = System.currentTimeMillis()
        }
    }

    /**
     * Screen-visible methods all go through sendScreenName with a fixed screen name.
     */
    fun sendAboutSettingsVisible() {
        sendScreenName("About")
    }

    fun sendAdditionalAudioGainEnabled() {
        sendAnalyticsEvent(CATEGORY_AUDIO, "Additional Audio Gain Enabled")
    }

    fun sendAdditionalErrorGain() {
        // Sends only when the preference differs from the last reported value, then caches the new
        // value. For example, a change from 0 to 35 sends "31-40", and a second call while it is
        // still 35 sends nothing.
        if (additionalErrorGain != preferences.errorSoundGain) {
            additionalErrorGain = preferences.errorSoundGain
            sendAnalyticsEvent(CATEGORY_AUDIO, "Error Sound Audio Gain", getSoundGainRangeString(additionalErrorGain))
        }
    }

    /**
     * Follows the same change-only reporting as sendAdditionalErrorGain, with its own cached
     * field.
     */
    fun sendAdditionalGrantGain() {
        if (additionalGrantGain != preferences.grantSoundGain) {
            additionalGrantGain = preferences.grantSoundGain
            sendAnalyticsEvent(CATEGORY_AUDIO, "Grant Audio Gain", getSoundGainRangeString(additionalGrantGain))
        }
    }

    fun sendAdditionalIncomingGroupCallGain() {
        if (additionalIncomingGroupCallGain != preferences.groupCallIncomingGain) {
            additionalIncomingGroupCallGain = preferences.groupCallIncomingGain
            sendAnalyticsEvent(CATEGORY_AUDIO, "Incoming Group Call Audio Gain", getSoundGainRangeString(additionalIncomingGroupCallGain))
        }
    }

    fun sendAdditionalPrivateCallGain() {
        if (additionalPrivateCallGain != preferences.privateCallRingGain) {
            additionalPrivateCallGain = preferences.privateCallRingGain
            sendAnalyticsEvent(CATEGORY_AUDIO, "Private Call Audio Gain", getSoundGainRangeString(additionalPrivateCallGain))
        }
    }

    fun sendApplicationSettingsVisible() {
        sendScreenName("Settings")
    }

    fun sendAuthorizedUse(accepted: Boolean) {
        // The choice is sent as the label of a single action instead of as two separate actions.
        val value = if (accepted) "accepted" else "declined"
        sendAnalyticsEvent(CATEGORY_SERVER_SWITCHES, "Authorized Use Required", value)
    }

    fun sendBiometricsEnabled() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Biometric Login Enabled")
    }

    fun sendBluetoothDevice(@NonNull deviceName: String) {
        sendAnalyticsEvent(CATEGORY_DEVICES, "Bluetooth Device Paired", deviceName)
    }

    fun sendBluetoothDeviceFailure(@NonNull deviceName: String) {
        sendAnalyticsEvent(CATEGORY_DEVICES, "Bluetooth Device Failed Pairing", deviceName)
    }

    fun sendBluetoothEnabled() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Bluetooth Enabled")
    }

    fun sendConnecetingVisible() {
        sendScreenName("Connecting")
    }

    fun sendContactsVisible() {
        sendScreenName("Contacts")
    }

    fun sendDeviceLoggedIn(@NonNull device: String) {
        // The key is a fixed string. An empty device string is replaced by a placeholder label, so
        // the event always carries a value.
        val key: String? = "Broadband Devices"
        sendAnalyticsEvent(
            CATEGORY_DEVICES,
            key!!, if (TextUtils.isEmpty(device)) "No Device Information" else device
        )
    }

    fun sendDisableHeadsetForPTT() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Headset Selected")
    }

    fun sendESRIEnabled() {
        sendAnalyticsEvent(CATEGORY_SERVER_SWITCHES, "ESRI Mapping Enabled")
    }

    /**
     * The when covers every ESRIError constant, each sending the same action with its own label.
     */
    fun sendESRIError(@NonNull error: ESRIError) {
        when (error) {
            ESRIError.InvalidCredentials -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Invalid Credentials")
            ESRIError.InvalidPortalLicense -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Invalid Portal License")
            ESRIError.MalformedURL -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Malformed URL")
            ESRIError.InsecureConnection -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Insecure Connection")
            ESRIError.SlowNetwork -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Slow Network")
            ESRIError.ConnectionTimedOut -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Connection Timed Out")
            ESRIError.FailedToLoad -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Failed to Load Map")
            ESRIError.PermissionDenied -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Permission Denied")
            ESRIError.UserDisabled -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "User Disabled")
        }
    }

    /**
     * The four emergency sound methods use the same change-only reporting, each comparing against
     * its own preference.
     */
    fun sendEmergencyAudioCleared() {
        if (emergencyClearedSoundGain != preferences.emergencyClearedSoundGain) {
            emergencyClearedSoundGain = preferences.emergencyClearedSoundGain
            sendAnalyticsEvent(CATEGORY_AUDIO, "Emergency Cleared", getSoundGainRangeString(emergencyClearedSoundGain))
        }
    }

    fun sendEmergencyAudioDuration() {
        if (emergencyDurationSoundGain != preferences.emergencyDurationSoundGain) {
            emergencyDurationSoundGain = preferences.emergencyDurationSoundGain
            sendAnalyticsEvent(CATEGORY_AUDIO, "Emergency Duration", getSoundGainRangeString(emergencyDurationSoundGain))
        }
    }

    fun sendEmergencyAudioIncomingCall() {
        if (emergencyIncomingCallSoundGain != preferences.emergencyCallSoundGain) {
            emergencyIncomingCallSoundGain = preferences.emergencyCallSoundGain
            sendAnalyticsEvent(CATEGORY_AUDIO, "Incoming Emergency Call", getSoundGainRangeString(emergencyIncomingCallSoundGain))
        }
    }

    fun sendEmergencyAudioInitiatedOrReceived() {
        if (emergencyInitiatedSoundGain != preferences.emergencyInitiatedSoundGain) {
            emergencyInitiatedSoundGain = preferences.emergencyInitiatedSoundGain
            sendAnalyticsEvent(CATEGORY_AUDIO, "Emergency Initiated or Received", getSoundGainRangeString(emergencyInitiatedSoundGain))
        }
    }

    fun sendEmergencyCancelled() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Cancelled")
    }

    fun sendEmergencyCleared() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Cleared")
    }

    fun sendEmergencyInitiatedLocal() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiated")
    }

    fun sendEmergencyInitiating() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiating")
    }

    fun sendEmergencyNotificationCleared() {
        sendAnalyticsEvent(CATEGORY_NOTIFICATION, "Emergency Notification Cleared")
    }

    fun sendEmergencyNotificationRemote() {
        sendAnalyticsEvent(CATEGORY_NOTIFICATION, "Emergency Notification Selected Remote")
    }

    fun sendEmergencyOnMapInitiator() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiated View Map Screen")
    }

    fun sendEmergencyOnMapReceiver() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Received View Map Screen")
    }

    fun sendEmergencyPTT() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency PTT")
    }

    /**
     * Unlike the group call and private call variants, this sends any duration, with no 1000 ms
     * minimum. WaveUtils.convertMSToAnalyticsDuration formats the millisecond value.
     */
    fun sendEmergencyPTTDuration(duration: Long) {
        val convertMSToAnalyticsDuration = WaveUtils.convertMSToAnalyticsDuration(duration)
        Log.i("sendEmergencyPTTDuration() = $duration")
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency PTT Duration", convertMSToAnalyticsDuration)
    }

    fun sendEmergencyPTTOnNonEmergencyTG() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency PTT on Non-Emergency TalkGroup")
    }

    fun sendEmergencyStateDuration(duration: Long) {
        val convertMSToAnalyticsDuration = WaveUtils.convertMSToAnalyticsDuration(duration)
        Log.i("sendEmergencyStateDuration() = $duration")
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency State Duration", convertMSToAnalyticsDuration)
    }

    fun sendEmergencyTextGroup() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiated Text Message Group Text")
    }

    fun sendEmergencyTextPrivate() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiated Text Message Private Text")
    }

    /**
     * Both vibration methods send one action per direction and pick the label from the enum
     * constant.
     */
    fun sendEmergencyVibrationDisabled(@NonNull type: EmergencyVibration) {
        when (type) {
            EmergencyVibration.INITIATED_OR_RECEIVED -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Emergency Vibration", "Emergency Initiated or Received")
            EmergencyVibration.DURATION -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Emergency Vibration", "Emergency Duration")
            EmergencyVibration.INCOMING_CALL -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Emergency Vibration", "Incoming Emergency Call")
            EmergencyVibration.CLEARED -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Emergency Vibration", "Emergency Cleared")
        }
    }

    fun sendEmergencyVibrationEnabled(@NonNull type: EmergencyVibration) {
        when (type) {
            EmergencyVibration.INITIATED_OR_RECEIVED -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Emergency Vibration", "Emergency Initiated or Received")
            EmergencyVibration.DURATION -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Emergency Vibration", "Emergency Duration")
            EmergencyVibration.INCOMING_CALL -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Emergency Vibration", "Incoming Emergency Call")
            EmergencyVibration.CLEARED -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Emergency Vibration", "Emergency Cleared")
        }
    }

    fun sendEnableHeadsetForPTT() {
        // Sends "Disable Headset Un-Selected", which pairs with the "Disable Headset Selected"
        // action sent by sendDisableHeadsetForPTT.
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Headset Un-Selected")
    }

    fun sendEnableVibrateForErrors() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Errors Vibrate Enabled")
    }

    fun sendEnableVibrateForGroupCall() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Group Call Vibrate Enabled")
    }

    fun sendEnableVibrateForPrivateCall() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Private Call Vibrate Enabled")
    }

    fun sendFeedbackSelected() {
        sendAnalyticsEvent(CATEGORY_SELECTION, "Send Feedback Selected")
    }

    fun sendGroupCallPTTDuration(duration: Long) {
        // Presses shorter than DURATION_DISPLAY_THRESHOLD are not reported.
        if (duration >= DURATION_DISPLAY_THRESHOLD) {
            val convertMSToAnalyticsDuration = WaveUtils.convertMSToAnalyticsDuration(duration)
            Log.i("sendGroupCallPTTDuration() = $duration")
            sendAnalyticsEvent(CATEGORY_DURATIONS, "Group Call PTT Duration", convertMSToAnalyticsDuration)
        }
    }

    fun sendGroupMembersVisible() {
        sendScreenName("Members")
    }

    fun sendGroupsVisible() {
        sendScreenName("Talk Groups")
    }

    fun sendLocationSharingDuration() {
        if (locationSharingDuration != DURATION_TRACKING_DISABLED) {
            // Holds elapsed milliseconds since the start timestamp. For example, a start at 10000
            // with the clock now at 75000 gives 65000, which passes the 1000 threshold.
            val currentDurationInSeconds = System.currentTimeMillis() - locationSharingDuration
            if (currentDurationInSeconds >= DURATION_DISPLAY_THRESHOLD) {
                val duration = WaveUtils.convertMSToAnalyticsDuration(currentDurationInSeconds)
                Log.i("sendLocationSharingDuration() = $duration")
                sendAnalyticsEvent(CATEGORY_DURATIONS, "Location Sharing Duration", duration)
                // The preference is divided by 1000 with integer division, so 30500 gives 30. That
                // value is passed as the interval to report, and the call also restarts the
                // interval timestamp.
                val currentLocationSharingIntervalInSeconds =
                    preferences.locationSharingIntervalMs / 1000
                sendLocationSharingIntervalDuration(currentLocationSharingIntervalInSeconds)
            }
        }
        // Runs whether or not anything was sent. It restarts both timestamps from the current
        // preference, so the next report covers only time after this call.
        resetLocationSharingDuration()
    }

    fun sendLocationSharingEnabled() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Location Sharing Enabled")
    }

    fun sendLocationSharingError() {
        sendAnalyticsEvent(CATEGORY_ERRORS, "Location Services Not Enabled")
    }

    /**
     * Reports the interval passed in, not the elapsed time. The elapsed milliseconds since the
     * interval timestamp only gate the send, which needs at least 1000, and appear in the log.
     */
    fun sendLocationSharingIntervalDuration(sharingInterval: Int) {
        var durationInSeconds: String
        if (locationSharingIntervalDuration != DURATION_TRACKING_DISABLED) {
            val currentDurationInSeconds = System.currentTimeMillis() - locationSharingIntervalDuration
            if (currentDurationInSeconds >= DURATION_DISPLAY_THRESHOLD && sharingInterval >= LOCATION_SHARING_INTERVAL_DISPLAY_THRESHOLD) {
                // Both numbers are formatted with %d in the default locale.
                val intervalInSeconds = String.format(Locale.getDefault(), "%d", sharingInterval)
                durationInSeconds = String.format(Locale.getDefault(), "%d", currentDurationInSeconds)
                Log.i("sendLocationSharingIntervalDuration() sharingInterval = $intervalInSeconds, DurationInSeconds = $durationInSeconds")
                sendAnalyticsEvent(CATEGORY_DURATIONS, "Location Sharing Interval Duration", intervalInSeconds)
            }
        }
        // Restarts or disables the interval timestamp even when nothing was sent.
        resetLocationSharingIntervalDuration()
    }

    fun sendLocatoinSharingDisabled() {
        sendAnalyticsEvent(CATEGORY_SERVER_SWITCHES, "Location Sharing Disabled")
    }

    fun sendLoginFailure(@NonNull category: String) {
        // An empty category is dropped, so no login failure event is sent without a label.
        if (category.isNotEmpty()) {
            sendAnalyticsEvent(CATEGORY_ERRORS, "Login Failures", category)
        }
    }

    fun sendLoginVisible() {
        sendScreenName("Login")
    }

    fun sendMapVisible() {
        sendScreenName("Map")
    }

    fun sendMessagesVisible() {
        sendScreenName("Messages")
    }

    fun sendMuteAllSelected() {
        sendAnalyticsEvent(CATEGORY_SELECTION, "Mute All Selected")
    }

    fun sendPrivateCallDuration(duration: Long) {
        if (duration >= DURATION_DISPLAY_THRESHOLD) {
            val convertMSToAnalyticsDuration = WaveUtils.convertMSToAnalyticsDuration(duration)
            Log.i("sendPrivateCallDuration() = $duration")
            sendAnalyticsEvent(CATEGORY_DURATIONS, "Private Call Duration", convertMSToAnalyticsDuration)
        }
    }

    fun sendPrivateCallFailed() {
        sendAnalyticsEvent(CATEGORY_ERRORS, "Private Call Failed")
    }

    fun sendPrivateCallVisible() {
        sendScreenName("Private Call")
    }

    fun sendRateThisAppSelected() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Rate This Application Selected")
    }

    fun sendRecentsVisible() {
        sendScreenName("Recents")
    }

    /**
     * Every screen event shares the Screen category and carries the screen name under the Screen
     * key.
     */
    fun sendScreenName(@NonNull screenName: String) {
        Log.i("sendScreenName($screenName)")
        val properties = HashMap<String, String>()
        properties[PARAM_SCREEN] = screenName
        Analytics.trackEvent(CATEGORY_SCREEN, properties)
    }

    fun sendSecureSignInEnabled() {
        sendAnalyticsEvent(CATEGORY_SERVER_SWITCHES, "Secure Sign In Fields Enabled")
    }

    fun sendServerVersion(@Nullable version: VersionString?) {
        // A null version sends nothing.
        if (version == null) return
        Log.i("sendServerVersion() = " + version.asString())
        sendAnalyticsEvent(CATEGORY_SERVER, "Server Versions", version.asString())
    }

    /**
     * Reports and clears the session start in one step. A second call without resetSessionDuration
     * in between sends nothing.
     */
    fun sendSessionDuration() {
        if (sessionDuration != DURATION_TRACKING_DISABLED) {
            val duration = WaveUtils.convertMSToAnalyticsDuration(System.currentTimeMillis() - sessionDuration)
            Log.i("sendSessionDuration() = $duration")
            sendAnalyticsEvent(CATEGORY_DURATIONS, "Session Duration", duration)
            sessionDuration = DURATION_TRACKING_DISABLED
        }
    }

    fun sendSoundOptionsSettingsOpened() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "PTT Alerts Option Selected")
    }

    fun sendTooManyGroupsSelected() {
        sendAnalyticsEvent(CATEGORY_ERRORS, "Too Many Talk Groups Selected")
    }

    /**
     * Counts the message for processSignout and sends its size bucket immediately. For example, 42
     * characters sends "31-50".
     */
    fun textMessageSent(messageSize: Int, isPrivate: Boolean) {
        incrementTextMessageSent(isPrivate)
        Log.d("textMessageSent(G#=" + groupTextMessageCount + ", P#=" + privateTextMessageCount + ", Chars=" + messageSize + ")")
        sendAnalyticsEvent(CATEGORY_TEXT_MESSAGING, "Text Message Size", getSizeString(messageSize))
    }

    /**
     * Turns App Center Analytics collection on or off, then records the flag.
     */
    fun toggleAnalytics(isEnabled: Boolean) {
        Analytics.setEnabled(isEnabled)
        this.isEnabled = isEnabled
    }

    // Measures how much of each signed-in session was spent at or above the high latency threshold
    class HighLatencyStatisticsTracker(
        @NonNull private val analyticsManager: AnalyticsManager,
        @NonNull private val connectionQoS: ConnectionQoS,
        @NonNull private val clock: MonotonicClock
    ) : SessionManager.SessionManagerListener {
        /**
         * INVALID marks that no interval is open in the two start-time fields. A latency sample at
         * or above HIGH_LATENCY opens a high-latency interval.
         */
        companion object {
            private const val INVALID = -1
            private const val HIGH_LATENCY = 1000
        }

        /**
         * Totals on the monotonic clock. They carry across session restores until onSignedOut
         * reports and zeroes them.
         */
        private var sessionDuration: Long = 0
        private var highLatencyDuration: Long = 0
        /**
         * Start times of the open session and high-latency intervals, or INVALID when none is
         * open.
         */
        private var sessionStartTime: Long = INVALID.toLong()
        private var highLatencyStartTime: Long = INVALID.toLong()
        /**
         * Subscription to connectionQoS.latency, replaced on each sign-in.
         */
        private var latencyDisposable: Disposable? = null

        /**
         * Adds any open session and high-latency interval to the totals, then closes both, so the
         * same stretch of time is never added twice. For example, a start at 5000 with the clock
         * now at 65000 adds 60000.
         */
        private fun calculatePendingDurations() {
            if (sessionStartTime != INVALID.toLong()) {
                sessionDuration += clock.elapsedRealtime() - sessionStartTime
            }
            if (highLatencyStartTime != INVALID.toLong()) {
                highLatencyDuration += clock.elapsedRealtime() - highLatencyStartTime
            }
            sessionStartTime = INVALID.toLong()
            highLatencyStartTime = INVALID.toLong()
        }

        /**
         * Disposing leaves the field set. A later call finds it already disposed and does nothing.
         */
        private fun disposeLatencyDisposable() {
            if (latencyDisposable != null && !latencyDisposable!!.isDisposed) {
                latencyDisposable?.dispose()
            }
        }

        /**
         * Opens an interval on the first sample at or above 1000 and closes it on the first sample
         * below. Repeated high samples keep the original start, so samples of 1200 at t=10, 1500
         * at t=20 and 300 at t=35 add 25.
         */
        private fun latencyUpdated(latency: Int) {
            if (latency >= HIGH_LATENCY && highLatencyStartTime == INVALID.toLong()) {
                highLatencyStartTime = clock.elapsedRealtime()
            } else if (latency < HIGH_LATENCY && highLatencyStartTime != INVALID.toLong()) {
                highLatencyDuration += clock.elapsedRealtime() - highLatencyStartTime
                highLatencyStartTime = INVALID.toLong()
            }
        }

        /**
         * Stops latency updates and adds the elapsed time to the totals without reporting. The
         * totals carry over to the next sign-in and are reported at sign-out.
         */
        override fun onRestoringSession() {
            disposeLatencyDisposable()
            calculatePendingDurations()
        }

        /**
         * Starts timing the session and replaces any previous subscription. Latency values are
         * observed on the Android main thread, where latencyUpdated runs.
         */
        override fun onSignedIn(@NonNull setCredentialsResponse: SetCredentialsResponse) {
            sessionStartTime = clock.elapsedRealtime()
            disposeLatencyDisposable()

            latencyDisposable = connectionQoS.latency
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int) {
                        latencyUpdated(integer)
                    }
                })
        }

        override fun onSignedOut(
            @NonNull signOutReason: SignOutReason,
            @Nullable contactInfo: String?,
            @Nullable hashedDeviceId: String?
        ) {
            // Disposing before adding up the intervals stops further samples from reopening a
            // high-latency interval once it has been closed.
            disposeLatencyDisposable()
            calculatePendingDurations()

            // Nothing is reported when no session time was counted, for example a sign-out with no
            // prior sign-in. The totals are zeroed either way.
            if (sessionDuration > 0) {
                analyticsManager.sendHighLatencyStatistics(sessionDuration, highLatencyDuration)
            }

            sessionDuration = 0
            highLatencyDuration = 0
        }

        /**
         * Only sign-in completion, restore and sign-out affect the statistics.
         */
        override fun onSigningIn() {}

        override fun onSigningOut() {}
    }

    /**
     * The action becomes the property key and the label its value. For example, ("Audio", "Grant
     * Audio Gain", "31-40") tracks the event "Audio" with {Grant Audio Gain=31-40}.
     */
    fun sendAnalyticsEvent(
        @NonNull category: String,
        @NonNull action: String,
        @NonNull label: String
    ) {
        Log.i("sendAnalyticsEvent($category, $action, $label)")
        val properties = HashMap<String, String>()
        properties[action] = label
        Analytics.trackEvent(category, properties)
    }

    /**
     * Declared after all properties, so it runs once they are initialized. The tracker receives
     * this instance, and it is the only place sessionManager, connectionQoS and clock are used.
     */
    init {
        Log.i("AnalyticsManager()")
        sessionManager.addListener(HighLatencyStatisticsTracker(this, connectionQoS, clock))
    }
}
