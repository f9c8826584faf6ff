/*
 * Turns callbacks from the thin client listener base class into Android Handler messages, so the
 * session controller can process them on the handler's thread. Each override logs the event and
 * then calls sendMessage with a numeric message code. Some overrides put the transaction id in
 * arg1 and pass the raw protocol object. Others pass 0 for arg1 and wrap the op type, transaction
 * id and payload in a WaveSessionEvent object. setSessionHandler has to be called first, because
 * every message goes through the stored handler field. A few callbacks only log and post nothing.
 */
package com.zalvidor.wave512.thinclient.session;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.client.WtcClientEndpoint;
import com.zalvidor.wave512.thinclient.client.WtcClientListener;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCall;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLine;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;

public class WaveSessionManagerClientListener extends WtcClientListener {

    /**
     * Starts out null and is set only through setSessionHandler, which rejects null. Every
     * sendMessage overload passes this field unchanged to WaveSessionController.sendMessage.
     */
    private Handler handler; //WaveSessionController

    /**
     * Notification for Application Event Error
     */
    @Override
    public void onApplicationEventError(int aOpType, int aTransactionId, @NonNull WtcpErrorCode aErrorCode) {
        Log.d("onApplicationEventError(errorCode=" + aErrorCode + ")");
        // The three application-event callbacks use codes 630 (response), 631 (unsolicited) and
        // 632 (error). Each puts the transaction id in arg1 and 0 in arg2. The receiver tells them
        // apart by the code alone, and obj is a WtcpErrorCode only for 632.
        sendMessage(632, aTransactionId, 0, aErrorCode);
    }

    /**
     * Notification for Application Event Responses
     */
    @Override
    public void onApplicationEventResponse(int aOpType, int aTransactionId, @NonNull WtcpApplicationEventResponse aApplicationEventResponse) {
        Log.d("onApplicationEventResponse(WtcpApplicationEventResponse=" + aApplicationEventResponse + ")");
        sendMessage(630, aTransactionId, 0, aApplicationEventResponse);
    }

    /**
     * Notification for Application Event Unsolicited
     */
    @Override
    public void onApplicationEventUnsolicited(int aOpType, int aTransactionId, @NonNull WtcpApplicationEventUnsolicited aApplicationEventUnsolicited) {
        Log.d("onApplicationEventUnsolicited(WtcpApplicationEventUnsolicited=" + aApplicationEventUnsolicited + ")");
        sendMessage(631, aTransactionId, 0, aApplicationEventUnsolicited);
    }

    /**
     * Notification for Phone Call Connected
     */
    @Override
    protected void onCallConnected(int aOpType, int aTransactionId, WtcClientPhoneCall aPhoneCall, WtcpCallProgress aCallProgress) {
        Log.i("onCallConnected(phoneCall=" + aPhoneCall + ", callProgress=" + aCallProgress + ")");
        // For call events arg1 and arg2 stay 0, because the op type and transaction id travel
        // inside the WaveSessionEvent object.
        sendMessage(121, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneCallConnected(aOpType, aTransactionId, aPhoneCall, aCallProgress));
    }

    /**
     * Notification for Phone Call Hangup
     */
    @Override
    protected void onCallHangup(int aOpType, int aTransactionId, @Nullable WtcClientPhoneCall aPhoneCall) {
        Log.i("onCallHangup(phoneCall=" + aPhoneCall + ")");
        sendMessage(123, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneCallHangup(aOpType, aTransactionId, aPhoneCall));
    }

    /**
     * Notification for Phone Call Made
     */
    @Override
    protected void onCallMake(int aOpType, int aTransactionId, WtcClientPhoneCall aPhoneCall) {
        Log.i("onCallMake(phoneCall=" + aPhoneCall + ")");
        sendMessage(119, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneCallMake(aOpType, aTransactionId, aPhoneCall));
    }

    /**
     * Notification for Phone Call Making Error
     */
    @Override
    protected void onCallMakeError(int aOpType, int aTransactionId, byte aCallType, WtcClientPhoneLine aPhoneLine, String aRemoteNumber, String aRemoteName, WtcpErrorCode aErrorCode) {
        Log.w("onCallMakeError(callType=" + WtcpConstants.WtcpCallType.toString(aCallType) + ", phoneLine=" + WtcString
                .quote(aPhoneLine) + ", remoteNumber=" + WtcString
                .quote(aRemoteNumber) + ", remoteName=" + WtcString
                .quote(aRemoteName) + ", errorCode=" + aErrorCode + ")");
        // The failed request's call type, phone line, remote number and name are copied into the
        // event, so the receiver can report which call attempt failed even though no
        // WtcClientPhoneCall exists.
        sendMessage(120, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneCallMakeError(aOpType, aTransactionId, aCallType, aPhoneLine, aRemoteNumber, aRemoteName, aErrorCode));
    }

    /**
     * Notification for Phone Call Offered
     */
    @Override
    protected void onCallOffer(int aOpType, int aTransactionId, WtcClientPhoneCall aPhoneCall) {
        Log.i("onCallOffer(phoneCall=" + aPhoneCall + ")");
        sendMessage(122, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneCallOffer(aOpType, aTransactionId, aPhoneCall));
    }

    /**
     * Notification for Phone Call Proceeding
     */
    @Override
    protected void onCallProceeding(int aOpType, int aTransactionId, WtcClientPhoneCall aPhoneCall) {
        Log.i("onCallProceeding(phoneCall=" + aPhoneCall + ")");
        // Proceeding uses code 448, outside the 115 to 128 range the other call and line events
        // use. The receiver must handle it on its own.
        sendMessage(448, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneCallProceeding(aOpType, aTransactionId, aPhoneCall));
    }

    /**
     * Notification for Emergency Alarm Error
     */
    @Override
    public void onEmergencyAlarmError(int aOpType, int aTransactionId, @NonNull WtcpErrorCode aErrorCode) {
        Log.d("onEmergencyAlarmError(errorCode=" + aErrorCode + ")");
        // Follows the same layout as the application events, with the range 606 to 608. The
        // transaction id is in arg1, and obj is either the error code (608), the response (606) or
        // the unsolicited alarm (607).
        sendMessage(608, aTransactionId, 0, aErrorCode);
    }

    /**
     * Notification for Emergency Alarm Responses
     */
    @Override
    public void onEmergencyAlarmResponse(int aOpType, int aTransactionId, @NonNull WtcpEmergencyAlarmResponse aEmergencyAlarmResponse) {
        Log.d("onEmergencyAlarmResponse(WtcpEmergencyAlarmResponse=" + aEmergencyAlarmResponse + ")");
        sendMessage(606, aTransactionId, 0, aEmergencyAlarmResponse);
    }

    /**
     * Notification for Emergency Alarm Unsolicited
     */
    @Override
    public void onEmergencyAlarmUnsolicited(int aOpType, int aTransactionId, @NonNull WtcpEmergencyAlarmUnsolicited aEmergencyAlarmUnsolicited) {
        Log.d("onEmergencyAlarmUnsolicited(WtcpEmergencyAlarmUnsolicited=" + aEmergencyAlarmUnsolicited + ")");
        sendMessage(607, aTransactionId, 0, aEmergencyAlarmUnsolicited);
    }

    /**
     * Notification for Endpoint Filter Count Changed
     */
    @Override
    protected void onEndpointFilterCountChanged(WtcpEndpointCountChanged aEndpointCountChanged) {
        Log.d("onEndpointFilterCountChanged(endpointCountChanged=" + aEndpointCountChanged + ")");
        // This callback has no op type or transaction id, so arg1 is 0 and obj is the
        // count-changed object itself.
        sendMessage(621, 0, 0, aEndpointCountChanged);
    }

    /**
     * Notification for Endpoint Filter Set
     */
    @Override
    protected void onEndpointFilterSet(int aOpType, int aTransactionId, WtcpEndpointFilterResponse aEndpointFilterResponse) {
        // TODO: Send a message to the application when Endpoint/API is made available
        Log.d("onEndpointFilterSet()");
    }

    /**
     * Notification for Endpoint Filter Set Sub Error
     */
    @Override
    protected void onEndpointFilterSetSubError(int aOpType, int aTransactionId, WtcpErrorCode aErrorCode) {
        // Logged at error level before branching, so every sub-error appears in the log, including
        // ones that are not mapped to a message.
        Log.e("onEndpointFilterSetSubError(errorCode=" + aErrorCode + ")");

        // Only two sub-error codes become messages: 121 posts 624 and 120 posts 625, both with no
        // arguments or payload. Any other sub-error code is only logged. getSubErrorCode is read
        // up to twice, once per branch test.
        if (aErrorCode.getSubErrorCode() == 121) {
            sendMessage(624);

        } else if (aErrorCode.getSubErrorCode() == 120) {
            sendMessage(625);
        }
    }

    /**
     * Notification for Endpoint Lookup
     */
    @Override
    protected void onEndpointLookup(int aOpType, int aTransactionId, ChannelId aChannelId, short aPageNumber, short aNumberOfPages, WtcpEndpointInfoList aEndpoints) {
        // The channel id, page number and page count go only to the log. The posted event carries
        // just the op type, transaction id and the endpoint list.
        Log.i("onEndpointLookup(channelId=" + aChannelId + ", pageNumber=" + aPageNumber + ", numberOfPages=" + aNumberOfPages + ", endpoints=" + aEndpoints + ")");
        sendMessage(127, 0, 0, new WaveSessionEvent.WaveSessionEventEndpointLookup(aOpType, aTransactionId, aEndpoints));
    }

    /**
     * Notification for Endpoint Lookup Error
     */
    @Override
    protected void onEndpointLookupError(int aOpType, int aTransactionId, ChannelId aChannelId, WtcpErrorCode aErrorCode) {
        // Lookup errors are only logged, and no message is posted for them. The same is true of
        // the two property-set callbacks below.
        Log.e("onEndpointLookupError(errorCode=" + aErrorCode + ")");
    }

    /**
     * Notification for Endpoint Properties Set
     */
    @Override
    protected void onEndpointPropertiesSet(int aOpType, int aTransactionId, WtcpErrorCode aErrorCode) {
        Log.e("onEndpointPropertiesSet(errorCode=" + aErrorCode + ")");
    }

    /**
     * Notification for Endpoint Properties Updated
     */
    @Override
    protected boolean onEndpointPropertiesUpdate(int aOpType, int aTransactionId, WtcClientEndpoint aEndpoint, WtcpEndpointProperties aEndpointProperties) {
        Log.i("onEndpointPropertyUpdate(endpoint=" + aEndpoint + ", endpointProperties=" + aEndpointProperties + ")");
        // The event bundles the endpoint and its new properties, so the receiver gets both without
        // looking the endpoint up again.
        sendMessage(115, 0, 0,
                new WaveSessionEvent.WaveSessionEventEndpointPropertiesUpdated(aOpType, aTransactionId, aEndpoint, aEndpointProperties));
        // Returns true for every update, right after posting the message.
        return true;
    }

    /**
     * Notification for Endpoint Property Filter Set
     */
    @Override
    protected void onEndpointPropertyFilterSet(int aOpType, int aTransactionId, WtcpErrorCode aErrorCode) {
        Log.e("onEndpointPropertyFilterSet(errorCode=" + aErrorCode + ")");
    }

    /**
     * Notification for Phone Line Active
     */
    @Override
    protected boolean onPhoneLineActivated(int aOpType, int aTransactionId, WtcClientPhoneLine aPhoneLine) {
        Log.i("onPhoneLineActivated(phoneLine=" + aPhoneLine + ")");
        sendMessage(117, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneLineActivated(aOpType, aTransactionId, aPhoneLine));
        return true;
    }

    /**
     * Notification for Phone Line Activating
     */
    @Override
    protected boolean onPhoneLineActivating(int aOpType, int aTransactionId, WtcClientPhoneLine aPhoneLine, WtcpErrorCode aErrorCode) {
        Log.i("onPhoneLineSettingActive(phoneLine=" + aPhoneLine + ", errorCode=" + aErrorCode + ")");
        // Activating and activating-error both post code 116 with the same event type. The
        // receiver can only tell them apart by the error code carried in the event.
        sendMessage(116, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneLineActivating(aOpType, aTransactionId, aPhoneLine, aErrorCode));
        return true;
    }

    /**
     * Notification for Phone Line Activating Error
     */
    @Override
    protected boolean onPhoneLineActivatingError(int aOpType, int aTransactionId, WtcClientPhoneLine aPhoneLine, WtcpErrorCode aErrorCode) {
        Log.i("onPhoneLineActivatingError(phoneLine=" + aPhoneLine + ", errorCode=" + aErrorCode + ")");
        // Posts the same message as onPhoneLineActivating above, differing only in the error code
        // passed in.
        sendMessage(116, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneLineActivating(aOpType, aTransactionId, aPhoneLine, aErrorCode));
        return true;
    }

    /**
     * Notification for Phone Line Deactivated
     */
    @Override
    protected boolean onPhoneLineDeactivated(int aOpType, int aTransactionId, WtcClientPhoneLine aPhoneLine, WtcpErrorCode aErrorCode) {
        Log.i("onPhoneLineDeactivated(phoneLine=" + aPhoneLine + ", errorCode=" + aErrorCode + ")");
        // Deactivation also carries an error code, and it is posted as code 118 whatever that
        // code's value is.
        sendMessage(118, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneLineDeactivated(aOpType, aTransactionId, aPhoneLine, aErrorCode));
        return true;
    }

    /**
     * Notification for Phone Line Status; ignored.
     */
    @Override
    protected void onPhoneLineStatus(int argSerial, int configurationId, String id, WtcpErrorCode errorCode) {
    }

    /**
     * Notification for Text Message Received
     */
    @Override
    protected void onTextMessageReceived(int timestamp, WtcClientTextMessage textMessage) {
        // The int timestamp goes directly into arg2 and arg1 is 0. The text message object is
        // posted as it is, not wrapped in a WaveSessionEvent.
        sendMessage(128, 0, timestamp, textMessage);
    }


    /**
     * Every callback goes through this method. It reads the handler field at call time, so a
     * handler set later applies to all messages posted after that.
     */
    protected void sendMessage(int what, int arg1, int arg2, Object obj) {
        WaveSessionController.sendMessage(handler, what, arg1, arg2, obj);
    }

    /**
     * Assign the given SessionHandler to the WaveSessionManagerClientListener
     *
     * @param pHandler The Handler to be assigned
     */
    void setSessionHandler(@Nullable Handler pHandler) {
        // The parameter is annotated @Nullable but null is rejected. Once a handler is set, this
        // method can replace it but never clear it.
        if (pHandler == null) {
            throw new IllegalArgumentException("handler cannot be null");
        }
        // Replaces any earlier handler. Messages already posted stay on the old handler's queue.
        this.handler = pHandler;
    }

    /**
     * Shorthand for messages that are only a code, such as 624 and 625: both arguments are 0 and
     * obj is null.
     */
    protected void sendMessage(int what) {
        sendMessage(what, 0, 0, null);
    }

}
