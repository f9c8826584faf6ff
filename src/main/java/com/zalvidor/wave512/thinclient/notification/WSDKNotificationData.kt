/*
 * Models notification payloads as a closed set of subclasses, each built from one source object
 * such as a channel, a connected phone call or a received group text. Each subclass init copies
 * the fields it needs and sets the shared type tag, so a consumer can branch on either the tag or
 * the subclass. The base holds the tag and the sender names with protected setters, so only the
 * hierarchy can write them. The companion object offers factories that call the subclass
 * constructors directly.
 */
package com.zalvidor.wave512.thinclient.notification

import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.protocol.types.WtcpUserType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage

sealed class WSDKNotificationData {

    /**
     * Starts as UNKNOWN and is overwritten in every subclass init, so a constructed instance never
     * reports UNKNOWN.
     */
    var type = WSDKNotificationDataType.UNKNOWN
        protected set

    /**
     * Stays null unless a subclass fills it. The private call takes it from the phone call's
     * remote name and the group text from the message's display name; the other subclasses leave
     * it null.
     */
    var senderDisplayName: String? = null
        protected set

    /**
     * Only the private call subclass assigns this, from the call progress username, so it stays
     * null for every other subclass.
     */
    var senderUserName: String? = null
        protected set

    /**
     * Because the constructor is private, only classes nested in this body can call it, which
     * keeps the subtypes to those declared here.
     */
    private constructor()

    enum class WSDKNotificationDataType {
        UNKNOWN, GROUP_CALL, PRIVATE_CALL, GROUP_TEXT, CONNECTING, AWAITING_CONNECTION, BLUETOOTH
    }

    class WSDKGroupCallNotificationData(channel: Channel, endpoints: List<EndpointPropInfo>) : WSDKNotificationData() {

        /**
         * Get the speaking endpoints.
         */
        val speakingEndpoints: List<EndpointPropInfo>

        /**
         * The group name.
         */
        val groupName: String

        /**
         * The group ID associated with the call.
         */
        val groupID: ChannelId

        /**
         * Reads the channel's name and ID once, at construction, and keeps the endpoint list as
         * the reference passed in.
         */
        init {
            speakingEndpoints = endpoints
            groupName = channel.name()
            groupID = channel.channelId()
            type = WSDKNotificationDataType.GROUP_CALL
        }

        override fun toString(): String {
            return "WSDKGroupCallNotificationData=[" + "groupName=" + groupName + ", groupId=" + groupID + ", speakingEndpoints=" + speakingEndpoints + ", type=" + type + "]"
        }
    }

    class WSDKPrivateCallNotificationData(phoneCall: WaveSessionEvent.WaveSessionEventPhoneCallConnected) : WSDKNotificationData() {

        /**
         * The caller's endpoint phone number.
         */
        val phoneNumber: String

        var isEnding: Boolean = false
            private set

        val userType: String?

        init {

            // When the event has no phone call, the number falls back to an empty string while
            // senderDisplayName below stays null.
            phoneNumber = phoneCall.mPhoneCall?.remoteNumber ?: ""
            userType = phoneCall.mCallProgress.userType
            senderUserName = phoneCall.mCallProgress.username
            senderDisplayName = phoneCall.mPhoneCall?.remoteName
            type = WSDKNotificationDataType.PRIVATE_CALL
        }

        override fun toString(): String {
            return "WSDKPrivateCallNotificationData=[" + "displayName=" + senderDisplayName + ", remoteNumber=" + phoneNumber + ", Ending=" + isEnding + ", UserType=" + WtcpUserType.toString(userType) + ", type=" + type + "]"
        }
    }

    class WSDKGroupTextNotificationData(receivedGroupText: WtcClientTextMessage) : WSDKNotificationData() {

        /**
         * The received text.
         */
        val text: String

        /**
         * The sender's user endpoint ID.
         */
        val senderID: String

        /**
         * The group ID that the text was sent on.
         */
        val channelID: ChannelId

        val groupName: String?

        init {

            // Only senderDisplayName is filled from the message; senderUserName keeps its null
            // default for group texts.
            senderID = receivedGroupText.endpointId
            text = receivedGroupText.text
            channelID = receivedGroupText.channelID
            senderDisplayName = receivedGroupText.displayName
            type = WSDKNotificationDataType.GROUP_TEXT
            groupName = receivedGroupText.channelName
        }

        override fun toString(): String {
            // The logged form includes the sender ID, group ID and type, but leaves out the text,
            // sender name and group name.
            return "WSDKGroupTextNotificationData=[" + "senderEndpointId=" + senderID + ", groupId=" + channelID + ", type=" + type + "]"
        }
    }

    /**
     * Carries no source data, and its CONNECTING type separates it from the awaiting-connection
     * variant below.
     */
    class WSDKConnectionStateNotificationData : WSDKNotificationData() {
        private var isRequestSignIn: Boolean = false
        init {
            type = WSDKNotificationDataType.CONNECTING
        }

        override fun toString(): String {
            return "WSDKConnectionStateNotificationData=[" + "isRequestSignIn=" + isRequestSignIn + ", type=" + type + "]"
        }
    }

    class WSDKAwaitingConnectionNotificationData : WSDKNotificationData() {

        init {
            type = WSDKNotificationDataType.AWAITING_CONNECTION
        }

        override fun toString(): String {
            return "WSDKAwaitingConnectionNotificationData=[" + "type=" + type + "]"
        }
    }

    /**
     * The constructor is internal, so code outside the module builds this through the companion
     * factories; isConnected stays mutable after construction.
     */
    class WSDKBluetoothDisconnectNotificationData internal constructor(var isConnected: Boolean) : WSDKNotificationData() {

        init {
            type = WSDKNotificationDataType.BLUETOOTH
        }

        override fun toString(): String {
            return "WSDKBluetoothDisconnectNotificationData=[" + "type=" + type + "]"
        }
    }

    /**
     * Each factory passes its arguments unchanged to the matching constructor and returns the
     * concrete subclass type, so callers can use subclass fields without a cast.
     */
    companion object {

        /**
         * (Internal Use Only)
         *
         * @param phoneCall The private call received.
         */
        fun createPrivateCallNotification(phoneCall: WaveSessionEvent.WaveSessionEventPhoneCallConnected): WSDKPrivateCallNotificationData {

            return WSDKPrivateCallNotificationData(phoneCall)
        }

        /**
         * (Internal Use Only)
         *
         * @param receivedGroupText The text received.
         */
        fun createGroupTextNotification(receivedGroupText: WtcClientTextMessage): WSDKGroupTextNotificationData {

            return WSDKGroupTextNotificationData(receivedGroupText)
        }

        /**
         * (Internal Use Only)
         *
         * @param channel The channel of the call.
         * @param endpoints The speaking endpoints.
         */
        fun createGroupCallNotification(channel: Channel, endpoints: List<EndpointPropInfo>): WSDKGroupCallNotificationData {

            return WSDKGroupCallNotificationData(channel, endpoints)
        }

        /**
         * (Internal Use Only) Create the connecting from connection notification.
         */
        fun createConnectionStateNotification(): WSDKConnectionStateNotificationData {

            return WSDKConnectionStateNotificationData()
        }

        /**
         * (Internal Use Only)
         *
         */
        fun createAwaitingConnectionNotification(): WSDKAwaitingConnectionNotificationData {

            return WSDKAwaitingConnectionNotificationData()
        }

        /**
         * This no-argument overload builds the Bluetooth notification with isConnected set to
         * false.
         */
        fun createBluetoothDisconnectNotification(): WSDKBluetoothDisconnectNotificationData {
            return WSDKBluetoothDisconnectNotificationData(false)
        }

        fun createBluetoothDisconnectNotification(isConnected: Boolean): WSDKBluetoothDisconnectNotificationData {
            return WSDKBluetoothDisconnectNotificationData(isConnected)
        }
    }
}
