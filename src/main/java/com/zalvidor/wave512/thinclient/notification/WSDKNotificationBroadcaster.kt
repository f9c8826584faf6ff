/*
 * Singleton that converts session events and connection, Bluetooth and channel-activity changes
 * into notification data and sends each to the session controller as message 1001, with both
 * integer arguments set to 0. Direct calls build the data synchronously, while
 * phone-call-connected (121) and text-message (128) events arrive through handleMessage.
 * setSessionController must run before any send method, since session is lateinit, and it also
 * attaches this object's main-looper handler to the session.
 */
package com.zalvidor.wave512.thinclient.notification

import android.os.Looper
import android.os.Message
import androidx.annotation.NonNull
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.Companion.createAwaitingConnectionNotification
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.Companion.createBluetoothDisconnectNotification
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.Companion.createConnectionStateNotification
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.Companion.createGroupCallNotification
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.Companion.createGroupTextNotification
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.Companion.createPrivateCallNotification
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.WSDKAwaitingConnectionNotificationData
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.WSDKBluetoothDisconnectNotificationData
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.WSDKConnectionStateNotificationData
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage

/**
 * Centralized class for broadcasting notification events.
 */
class WSDKNotificationBroadcaster private constructor() : WtcWeakReferenceHandler.WeakReferenceHandlerTarget {
    private lateinit var session: WaveSessionController
    /**
     * Main-looper handler built with this object as its target and given to the session in
     * setSessionController.
     */
    private val mHandler = WtcWeakReferenceHandler(Looper.getMainLooper(), this, "WSDKNotificationBroadcaster")

    fun onChannelActivity(
        @NonNull channel: Channel,
        @NonNull endpointPropInfo: List<EndpointPropInfo>
    ) {
        // Builds group-call data from the channel and every reported endpoint, without filtering
        // them here.
        val notificationData = createGroupCallNotification(channel, endpointPropInfo)
        Log.i("CHANNEL_ACTIVITY: data=$notificationData")
        session.sendMessage(1001, 0, 0, notificationData)
    }

    fun sendNotificationBluetoothConnected() {
        // Connected and disconnected share one data type; the connected case passes true, while
        // the disconnect call relies on the factory's default argument.
        val notificationData: WSDKBluetoothDisconnectNotificationData =
            createBluetoothDisconnectNotification(true)
        session.sendMessage(1001, 0, 0, notificationData)
    }

    fun sendNotificationBluetoothDisconnect() {
        val notificationData: WSDKBluetoothDisconnectNotificationData =
            createBluetoothDisconnectNotification()
        session.sendMessage(1001, 0, 0, notificationData)
    }

    fun sendNotificationConnectionStateChanged() {
        val notificationData: WSDKConnectionStateNotificationData =
            createConnectionStateNotification()
        session.sendMessage(1001, 0, 0, notificationData)
    }

    fun sendNotificationWaitingForNetwork() {
        val notificationData: WSDKAwaitingConnectionNotificationData =
            createAwaitingConnectionNotification()
        session.sendMessage(1001, 0, 0, notificationData)
    }

    override fun handleMessage(@NonNull msg: Message) {
        when (msg.what) {
            // Expects msg.obj to be a WaveSessionEventPhoneCallConnected; the cast throws if
            // another type is sent with what 121.
            121 -> {
                val eventPhoneCallConnected =
                    msg.obj as WaveSessionEvent.WaveSessionEventPhoneCallConnected
                // Only incoming calls notify; a null mPhoneCall or an outgoing call sends nothing.
                eventPhoneCallConnected.mPhoneCall?.let {
                    if (!it.isOutgoingCall) {
                        val notificationData =
                            createPrivateCallNotification(eventPhoneCallConnected)
                        Log.i("PRIVATE_CALL_CONNECTED: data=$notificationData")
                        session.sendMessage(
                            1001,
                            0,
                            0,
                            notificationData
                        )
                    }
                }
            }

            128 -> {
                // Expects a WtcClientTextMessage in msg.obj; messages sent by this user are
                // skipped, so only received texts notify.
                val wtcMessage = msg.obj as WtcClientTextMessage
                if (!wtcMessage.isSelf()) {
                    val data =
                        createGroupTextNotification(wtcMessage)
                    Log.i("TEXT_MESSAGE_RECEIVED: data=$data")
                    session.sendMessage(1001, 0, 0, data)
                }
            }
        }
    }

    fun setSessionController(@NonNull session: WaveSessionController) {
        this.session = session
        this.session.attach(mHandler)
    }

    companion object {
        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees a fully built object.
         */
        @Volatile
        private var INSTANCE: WSDKNotificationBroadcaster? =
            null

        @JvmStatic
        fun getInstance(): WSDKNotificationBroadcaster {

            // Double-checked locking: the second null check inside synchronized stops two racing
            // threads from each creating an instance, so only the first caller constructs it.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: WSDKNotificationBroadcaster()
                    .also { INSTANCE = it }
            }
        }
    }
}
