package com.zalvidor.wave512.thinclient.stack;

import androidx.annotation.NonNull;


import com.zalvidor.wave512.thinclient.client.MediaMessageTracker;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallAnswer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallHangup;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpPrivateMultimediaResponseUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.WtcpMessageConverter;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.OpTypes;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessage;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageFactory;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

/**
 * Receives decoded WTCP messages from the connection manager through wtcpMessageConverter, parses
 * control payloads and forwards them to stackListener. It also builds outgoing control requests.
 * Every payload read and append follows the field order of its opcode, so fields must not be
 * reordered.
 */
public class WtcStack
        implements WtcpMessageConverter.WtcpMessageListener {
    /**
     * Last private call ID seen, set from a successful call-make response and from every
     * call-progress message. sendCallHangup falls back to it when given a null call ID. It stays 0
     * until one of those arrives.
     */
    private int latestPrivateCallID = 0;
    private WtcStackListener stackListener;
    @NonNull
    private final ConnectionManager connectionManager;
    @NonNull
    private final SessionManager sessionManager;
    @NonNull
    private final WtcpMessageFactory messageFactory;
    @NonNull
    private final WtcpMessageConverter wtcpMessageConverter;

    /**
     * Incoming channel values of this value or below are read as ChannelId.SPC().
     */
    public static final int ID_CHANNEL_SPC = 0;

    /**
     * The converter is fully set up before it is installed on connectionManager: this stack is its
     * WtcpMessageListener and mediaRouter is its message listener. Only stackListener is checked
     * for null here.
     */
    public WtcStack(WtcStackListener stackListener, @NonNull ConnectionManager connectionManager,
            @NonNull SessionManager sessionManager, @NonNull MessageRouter mediaRouter,
                    MediaMessageTracker mediaTracker) {
        if (stackListener == null) {
            throw new IllegalArgumentException("stackListener cannot be null");
        }
        this.stackListener = stackListener;
        this.connectionManager = connectionManager;
        this.sessionManager = sessionManager;
        this.messageFactory = new WtcpMessageFactory();
        this.wtcpMessageConverter = new WtcpMessageConverter(this);
        // This stack receives converted messages through onMessageReceived. mediaRouter is set
        // separately as the converter's message listener.
        this.wtcpMessageConverter.setMessageListener(mediaRouter);

        connectionManager.setMessageListener(wtcpMessageConverter);
        // mediaTracker sees traffic as an interceptor on the connection manager, not through this
        // stack.
        connectionManager.addInterceptor(mediaTracker);
    }

    private void logControlMessageIgnored(WtcpControlHeader controlHeader) {
        logWarnControlMessage(controlHeader, "Ignored");
    }

    private void logWarnControlMessage(WtcpControlHeader controlHeader,
            String warning) {
        Log.w("opType=" + OpTypes.toString(controlHeader.getOpType())
                + ", opCode=\"" + WtcpConstants.WtcpOpCode.toString(controlHeader.getOpCode())
                + ", continuationBit=" + controlHeader.transactionIDAndContinuationBit
                .getContinuationBit()
                + "), transactionId=" + controlHeader.transactionIDAndContinuationBit.getTransactionId()
                + ": " + warning);
    }

    /**
     * Process incoming application event messages
     *
     * @param controlHeader
     * @param messageStream
     */
    private void processApplicationEvent(@NonNull WtcpControlHeader controlHeader,
            @NonNull IWtcMemoryStream messageStream) {
        Log.d("+processApplicationEvent");
        try {
            int transactionId;
            // -1 when the header carries no transaction ID field.
            transactionId = (controlHeader.transactionIDAndContinuationBit != null) ? controlHeader.transactionIDAndContinuationBit
                    .getTransactionId() : -1;

            // OpType 2 is parsed as a response body, 3 as an unsolicited body and 4 as an error
            // code. Any other opType reads nothing and is skipped.
            switch (controlHeader.getOpType()) {
                case 2:
                    WtcpApplicationEventResponse applicationEventResponse = new WtcpApplicationEventResponse(
                            messageStream);
                    stackListener.onApplicationEventResponse(transactionId,
                            applicationEventResponse);
                    break;

                case 3:
                    WtcpApplicationEventUnsolicited appEventUnsolicited = new WtcpApplicationEventUnsolicited(
                            messageStream);
                    stackListener.onApplicationEventUnsolicited(transactionId,
                            appEventUnsolicited);
                    break;

                case 4:
                    WtcpErrorCode appEventError = new WtcpErrorCode(messageStream);
                    stackListener.onApplicationEventError(transactionId, appEventError);
                    break;
            }
        } finally {
            Log.d("-processApplicationEvent");
        }
    }

    /**
     * Used to process call answer message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processCallAnswer(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.i("+processCallAnswer");
            // OpTypes 2 and 4 share the WtcpCallAnswer parse; any other opType reads nothing.
            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                    WtcpCallAnswer callAnswer = new WtcpCallAnswer(messageStream);
                    stackListener.onCallAnswer(this, controlHeader, callAnswer);
                    break;
            }
        } finally {
            Log.i("-processCallAnswer");
        }
    }

    /**
     * Used to process call hangup message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processCallHangup(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.i("+processCallHangup");
            switch (controlHeader.getOpType()) {
                // A hangup puts the disposition back to READY
                case 2:
                case 3:
                case 4:
                    // The READY update is sent before the hangup payload is parsed, so it goes out
                    // even when parsing fails or the hangup carries an error.
                    sendDispositionUpdate(Disposition.READY);
                    WtcpCallHangup callHangup = new WtcpCallHangup(messageStream);
                    // Error code 21 is only logged; the listener is notified the same way as for
                    // any other hangup.
                    if (callHangup.errorCode.getErrorCode() == 21) {
                        Log.i("processCallHangup: ERROR" + callHangup.errorCode);
                    }
                    stackListener.onCallHangup(this, controlHeader, callHangup);
                    break;
            }
        } finally {
            Log.i("-processCallHangup");
        }
    }

    /**
     * Used to process call make message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processCallMake(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.i("+processCallMake");
            switch (controlHeader.getOpType()) {

                case 2:
                case 4:
                    WtcpCallInfo callMake = new WtcpCallInfo(messageStream);
                    // The call ID is recorded only on success. On failure latestPrivateCallID
                    // keeps its previous value, but the listener still gets the result.
                    if (callMake.errorCode.isOK()) {
                        latestPrivateCallID = callMake.callId;
                    } else {
                        Log.i("processCallMake: ERROR" + callMake.errorCode);
                    }
                    stackListener.onCallMake(this, controlHeader, callMake);
                    break;
            }
        } finally {
            Log.i("-processCallMake");
        }
    }

    /**
     * Used to process call offer message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processCallOffer(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.i("+processCallOffer");
            // Only opType 3 is handled; other opTypes read nothing and show up as trailing bytes.
            switch (controlHeader.getOpType()) {
                case 3:
                    WtcpCallOffer callOffer = new WtcpCallOffer(messageStream);
                    stackListener.onCallOffer(this, controlHeader, callOffer);
                    break;
            }
        } finally {
            Log.i("-processCallOffer");
        }
    }

    /**
     * Used to process call progress message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processCallProgress(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.i("+processCallProgress");
            switch (controlHeader.getOpType()) {

                case 3:
                    WtcpCallProgress callProgress = new WtcpCallProgress(messageStream);
                    // Overwrites latestPrivateCallID on every progress message, whatever its
                    // progress value, so a later progress message replaces the ID taken from a
                    // call-make response.
                    latestPrivateCallID = callProgress.callId;
                    // Progress value 3 sets the disposition to PHONE before the listener hears of
                    // it. Other values leave the disposition alone.
                    if (callProgress.progress == 3) {

                        sendDispositionUpdate(Disposition.PHONE);
                    }
                    stackListener.onCallProgress(this, controlHeader, callProgress);
                    break;
            }
        } finally {
            Log.i("-processCallProgress");
        }
    }

    /**
     * Used to process incoming 'push-to-talk OFF' messages.
     *
     * @param controlHeader
     * @param messageStream
     */
    private void processCallPushToTalkOff(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.d("+processCallPushToTalkOff");
            switch (controlHeader.getOpType()) {
                case 3:
                case 2:
                case 4:
                    // The payload is the call ID followed by an error code, for all three opTypes.
                    WtcInt32 callId = WtcInt32.valueOf(messageStream.readInt32(), true);
                    WtcpErrorCode errorCode = new WtcpErrorCode(messageStream);
                    stackListener.onCallPushToTalkOff(this, controlHeader, callId, errorCode);
                    break;
            }
        } finally {
            Log.d("-processCallPushToTalkOff");
        }
    }

    /**
     * Used to process incoming 'push-to-talk ON' messages.
     *
     * @param controlHeader
     * @param messageStream
     */
    private void processCallPushToTalkOn(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.d("+processCallPushToTalkOn");
            switch (controlHeader.getOpType()) {
                case 3:
                case 2:
                case 4:
                    // Same layout as the off message: call ID, then error code.
                    WtcInt32 callId = WtcInt32.valueOf(messageStream.readInt32(), true);
                    WtcpErrorCode errorCode = new WtcpErrorCode(messageStream);
                    stackListener.onCallPushToTalkOn(this, controlHeader, callId, errorCode);
                    break;
            }
        } finally {
            Log.d("-processCallPushToTalkOn");
        }
    }

    /**
     * Used to process incoming 'channel activity' messages.
     *
     * @param controlHeader
     * @param messageStream
     */
    private void processChannelActivity(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.d("+processChannelActivity");
            switch (controlHeader.getOpType()) {

                case 2:
                case 3:
                    WtcpChannelActivity channelActivity = new WtcpChannelActivity(messageStream);
                    stackListener.onChannelActivity(this, controlHeader, channelActivity);
                    break;

                // Channel activity errors are only logged; the listener is never told about them.
                case 4:
                    WtcpErrorCode errorCode = new WtcpErrorCode(messageStream);
                    Log.e("processChannelActivity: ERROR:" + errorCode);
                    break;
            }
        } finally {
            Log.d("-processChannelActivity");
        }
    }

    /**
     * Used to process emergency alarm message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processEmergencyAlarm(@NonNull WtcpControlHeader controlHeader,
            @NonNull IWtcMemoryStream messageStream) {
        Log.d("+processEmergencyAlarm");
        try {
            int transactionId;
            transactionId = (controlHeader.transactionIDAndContinuationBit != null)
                    ? controlHeader.transactionIDAndContinuationBit
                    .getTransactionId()
                    : -1;
            switch (controlHeader.getOpType()) {
                case 2:
                    WtcpEmergencyAlarmResponse emergencyAlarmResponse = new WtcpEmergencyAlarmResponse(
                            messageStream);
                    stackListener.onEmergencyAlarmResponse(transactionId,
                            emergencyAlarmResponse);
                    break;

                case 3:
                    WtcpEmergencyAlarmUnsolicited unsolicited = new WtcpEmergencyAlarmUnsolicited(
                            messageStream);
                    stackListener.onEmergencyAlarmUnsolicited(transactionId, unsolicited);
                    break;

                case 4:
                    WtcpErrorCode emergencyAlarmError = new WtcpErrorCode(messageStream);
                    stackListener.onEmergencyAlarmError(transactionId, emergencyAlarmError);
                    break;
            }
        } finally {
            Log.d("-processEmergencyAlarm");
        }
    }

    /**
     * Used to process endpoint filter set message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processEndpointFilterSet(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.d("+processEndpointFilterSet");
            switch (controlHeader.getOpType()) {
                case 2:
                    WtcpEndpointFilterResponse endpointFilterResponse = new WtcpEndpointFilterResponse(
                            messageStream);
                    // Only successful filter responses reach the listener. A failed one is parsed
                    // and then dropped.
                    if (endpointFilterResponse.errorCode.isOK()) {
                        stackListener.onEndpointFilterSet(this,
                                controlHeader, endpointFilterResponse);
                    }
                    break;

                // OpType 3 carries a count change instead of a filter response, and it is passed
                // on without an error check.
                case 3:
                    WtcpEndpointCountChanged endpointCountChanged = new WtcpEndpointCountChanged(
                            messageStream);
                    stackListener.onEndpointFilterCountChanged(this, endpointCountChanged);
                    break;
            }
        } finally {
            Log.d("-processEndpointFilterSet");
        }
    }

    /**
     * Used to process endpoint lookup message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processEndpointLookup(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.d("+processEndpointLookup");
            switch (controlHeader.getOpType()) {
                case 2: {
                    int channelIdValue = messageStream.readInt32();
                    // A channel value of 0 or below maps to ChannelId.SPC(). Positive values are
                    // wrapped with ChannelId.create.
                    ChannelId channelId = channelIdValue > 0 ? ChannelId.create(channelIdValue) : ChannelId.SPC();
                    // Fields follow in wire order: entry count, entry index, then the endpoint
                    // info list. Reordering these reads would misparse the rest of the payload.
                    short endpointLookupEntries = messageStream.readInt16();
                    short entryIndex = messageStream.readInt16();
                    WtcpEndpointInfoList endpointInfoList = new WtcpEndpointInfoList(
                            messageStream);
                    stackListener.onEndpointLookup(this, controlHeader, channelId,
                            endpointLookupEntries, entryIndex, endpointInfoList);
                    break;
                }
                case 4: {
                    int channelIdValue = messageStream.readInt32();
                    // The error branch carries the channel value before the error code, with the
                    // same 0-or-below rule.
                    ChannelId channelId = channelIdValue > 0 ? ChannelId.create(channelIdValue) : ChannelId.SPC();
                    WtcpErrorCode endpointLookupError = new WtcpErrorCode(messageStream);
                    stackListener.onEndpointLookup(this, controlHeader, channelId,
                            endpointLookupError);
                    break;
                }
            }
        } finally {
            Log.d("-processEndpointLookup");
        }
    }

    /**
     * Used to process endpoint properties set message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processEndpointPropertiesSet(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.d("+processEndpointPropertiesSet");
            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                    WtcpErrorCode endpointPropertiesError = new WtcpErrorCode(messageStream);
                    // Only errors reach the listener; a successful properties set is silent.
                    // sendDispositionUpdate issues these requests internally, so the successes of
                    // its updates are never reported upward.
                    if (endpointPropertiesError.isError()) {
                        stackListener.onEndpointPropertiesSet(this, controlHeader,
                                endpointPropertiesError);
                    }
                    break;
            }
        } finally {
            Log.d("-processEndpointPropertiesSet");
        }
    }

    /**
     * Used to process endpoint property filter set message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processEndpointPropertyFilterSet(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.d("+processEndpointPropertyFilterSet");
            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                    WtcpErrorCode endpointPropFilterSetError = new WtcpErrorCode(messageStream);
                    // Same rule as for properties set: the listener sees only failures.
                    if (endpointPropFilterSetError.isError()) {
                        stackListener.onEndpointPropertyFilterSet(this, controlHeader,
                                endpointPropFilterSetError);
                    }
                    break;
            }
        } finally {
            Log.d("-processEndpointPropertyFilterSet");
        }
    }

    /**
     * Used to process phone line status message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processPhoneLineStatus(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.i("+processPhoneLineStatus");
            switch (controlHeader.getOpType()) {

                case 3: {
                    // The phone line name is trimmed before it is passed on, then an error code
                    // follows.
                    String phoneLine = messageStream.readString().trim();
                    WtcpErrorCode errorCode = new WtcpErrorCode(messageStream);
                    stackListener.onPhoneLineStatus(this, controlHeader, phoneLine, errorCode);
                    break;
                }
            }
        } finally {
            Log.i("-processPhoneLineStatus");
        }
    }

    /**
     * Used to process phone lines set active message.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processPhoneLinesSetActive(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.i("+processPhoneLinesSetActive");
            switch (controlHeader.getOpType()) {

                case 2:
                case 4:
                    // OpTypes 2 and 4 both carry only an error code, passed to the listener
                    // whether or not it is an error.
                    WtcpErrorCode errorCode = new WtcpErrorCode(messageStream);
                    stackListener.onPhoneLinesSetActive(this, controlHeader, errorCode);
                    break;
            }
        } finally {
            Log.i("-processPhoneLinesSetActive");
        }
    }

    /**
     * Used to process private multimedia reply and error messages.
     *
     * @param controlHeader WTCP control header
     * @param messageStream input stream
     */
    private void processPrivateMultimediaResponse(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        Log.i("+processPrivateMultimediaResponse()");
        try {
            // -1 when there is no header or no transaction ID field.
            int transactionId = (controlHeader == null) ? -1
                    : controlHeader != null && controlHeader.transactionIDAndContinuationBit
                            != null
                            ? controlHeader.transactionIDAndContinuationBit.getTransactionId()
                            : -1;

            switch (controlHeader.getOpType()) {
                case 2:
                    WtcpErrorCode errorCode = new WtcpErrorCode(messageStream);
                    stackListener.onPrivateMultimediaResponse(errorCode,transactionId);
                    break;
                case 4:
                    WtcpErrorCode errorCode1 = new WtcpErrorCode(messageStream);
                    stackListener.onPrivateMultimediaResponseError(transactionId, errorCode1);
                    break;
            }
        } catch (Exception e) {
            Log.e("processPrivateMultimediaResponse Error: e=" + e.toString() + ", message=" + e.getMessage());
        } finally {
            Log.i("-processPrivateMultimediaResponse()");
        }
    }

    /**
     * Used to process incoming text messages
     *
     * @param controlHeader
     * @param messageStream
     */
    private void processTextMessage(WtcpControlHeader controlHeader,
            IWtcMemoryStream messageStream) {
        try {
            Log.d("+processTextMessage");
            switch (controlHeader.getOpType()) {
                case 3:
                    // Payload fields are read in this fixed order. The string fields are trimmed,
                    // except the alert message, which instead has its text-alert prefix removed by
                    // WaveUtils.
                    String fromAddress = messageStream.readString().trim();
                    String displayName = messageStream.readString().trim();
                    int channelIdValue = messageStream.readInt32();
                    // Channel values of 0 or below map to ChannelId.SPC().
                    ChannelId channelId = channelIdValue > 0 ? ChannelId.create(channelIdValue) : ChannelId.SPC();
                    String spcAddress = messageStream.readString().trim();
                    String alertMessage = WaveUtils
                            .removeTextAlertPrefix(messageStream.readString());
                    int emergencyLevel = messageStream.readInt32();
                    WtcpStringList otherRecipients = new WtcpStringList(messageStream);
                    stackListener.onTextMessageReceived(this, fromAddress, displayName,
                            channelId, spcAddress, alertMessage, emergencyLevel, otherRecipients);
                    break;
            }
        } finally {
            Log.d("-processTextMessage");
        }
    }

    /**
     * Has no opType switch of its own, so it relies on processControlMessage sending it only
     * opType 3 of opcode 54.
     */
    private void processUnsolicitedPrivateMultimediaMessage (WtcpControlHeader controlHeader,
                                                             IWtcMemoryStream messageStream) {
        try {
            WtcpPrivateMultimediaResponseUnsolicited unsolicited = new WtcpPrivateMultimediaResponseUnsolicited(
                    messageStream
            );
            Log.i("+processUnsolicitedPrivateMultimediaMessage(): response=" + unsolicited);
            stackListener.onPrivateMultimediaResponseUnsolicited(controlHeader.transactionIDAndContinuationBit
                    .getTransactionId(), unsolicited);
        } finally {
            Log.i("-processUnsolicitedPrivateMultimediaMessage()");
        }
    }

    /**
     * Calls sendEndpointPropertiesSet() with the specified <code>disposition</code> as a paramter
     *
     * @param disposition may be one of values From {@link Disposition#READY} or {@link
     *                    Disposition#PHONE}
     */
    private void sendDispositionUpdate(@NonNull Disposition disposition) {
        // Only READY and PHONE are accepted; anything else throws IllegalArgumentException before
        // a message is built.
        if (disposition != Disposition.READY && disposition != Disposition.PHONE) {
            throw new IllegalArgumentException(
                    "Disposition must be READY or PHONE when using sendDispositionUpdate(..) method");
        }
        WtcpKeyValueList setEndpointPropertiesParams = new WtcpKeyValueList();
        // Sent as a single-entry key/value list, addressed to this endpoint's own ID through
        // sendEndpointPropertiesSet.
        setEndpointPropertiesParams.put("D", disposition.getValue());
        sendEndpointPropertiesSet(setEndpointPropertiesParams);
    }

    /**
     * Uses the session's own endpoint ID as the channel mask, so the update applies to this
     * client's endpoint.
     */
    private void sendEndpointPropertiesSet(WtcpKeyValueList setEndpointPropertiesParams) {
        sendEndpointPropertiesSet(setEndpointPropertiesParams,
                sessionManager.getSelfEndpointID());
    }

    /**
     * Returns the transaction ID of the sent request, or -1 if the connection manager does not
     * send it. The cast to ControlMessage is what exposes that ID.
     */
    private int sendPhoneLinesSetActive(WtcpStringList phoneLineSets) {
        try {
            Log.i("+sendPhoneLinesSetActive(" + phoneLineSets + ")");
            WtcpMessage wtcpMessage = messageFactory
                    .get(30);
            wtcpMessage.payloadAppend(phoneLineSets);
            ControlMessage controlMessage = (ControlMessage) wtcpMessageConverter
                    .convert(wtcpMessage);
            return connectionManager.sendMessage(controlMessage) ? controlMessage.getTransactionId() : -1;
        } finally {
            Log.d("-sendPhoneLinesSetActive(" + phoneLineSets + ")");
        }
    }

    /**
     * Used to clear endpoint filter.
     *
     * @param filterID filter ID
     * @return {@code true} if the request is sent successfully, otherwise {@code false}
     */
    public boolean endpointFilterClear(WtcInt16 filterID) {
        try {
            Log.i("+endpointFilterClear(" + (int) filterID.value + ")");
            WtcpMessage message = messageFactory
                    .get(24);
            message.payloadAppend(filterID);
            // Returns only the send result, not a transaction ID.
            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        } finally {
            Log.d("-sendEndpointFilterClear");
        }
    }

    /**
     * Used to set a new endpoint filter.
     *
     * @param filterID          filter ID
     * @param facilityType      facility type
     * @param resourceType      resource type
     * @param filterKeys        filter keys
     * @param parentFilterGroup parent filter group
     * @param filterName        filter name
     * @param filterLevel       filter level
     * @param anchorInfo        anchor information
     * @return {@code true} if the request is sent successfully, otherwise {@code false}
     */
    public boolean endpointFilterSet(WtcInt16 filterID, WtcInt32 facilityType,
            WtcInt32 resourceType, WtcpStringList filterKeys, String parentFilterGroup,
            String filterName, WtcInt8 filterLevel, WtcpAnchorInfo anchorInfo) {
        try {
            Log.i("+sendEndpointFilterSet(" + WtcString.quote(filterID) + ")");
            WtcpMessage message = messageFactory
                    .get(25);
            // Arguments are appended in wire order; changing the order changes the layout the peer
            // parses.
            message.payloadAppend(filterID);
            message.payloadAppend(facilityType);
            message.payloadAppend(resourceType);
            message.payloadAppend(filterKeys);
            message.payloadAppend(parentFilterGroup);
            message.payloadAppend(filterName);
            message.payloadAppend(filterLevel);
            message.payloadAppend(anchorInfo);
            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        } finally {
            Log.d("-sendEndpointFilterSet");
        }
    }

    /**
     * Used to provide network availability.
     *
     * @param available whether network is available or not.
     */
    public void notifyNetworkAvailable(boolean available) {
        connectionManager.notifyNetworkAvailable(available);
    }

    @Override
    public void onMessageReceived(@NonNull WtcpMessage message) {
        // Only message type 4 is handled, and its sub-header is assumed to be a WtcpControlHeader.
        // All other types are dropped here without logging.
        if (message.getHeader().getMessageType() == 4) {
            processControlMessage((WtcpControlHeader) message.getSubHeader(), message.stream);
        }
    }

    /**
     * Routes a control message to its handler by opcode. Each handler then picks a branch by
     * opType and reads payload fields in wire order. The unsolicited and error checks below only
     * log; they do not change routing.
     */
    void processControlMessage(WtcpControlHeader controlHeader, IWtcMemoryStream messageStream) {
        int opCode = controlHeader.verOpCode.getOpCode();
        if (controlHeader.isUnsolicited()) {
            Log.d("Unsolicited Message: " + WtcpConstants.WtcpOpCode.toString(opCode));
        }
        if (controlHeader.isError()) {
            Log.e("ERROR Message: " + WtcpConstants.WtcpOpCode.toString(opCode));
        }
        switch (opCode) {
            case 20:
                processEndpointPropertiesSet(controlHeader, messageStream);
                break;

            case 52:
                processTextMessage(controlHeader, messageStream);
                break;

            case 23:
                processEndpointPropertyFilterSet(controlHeader, messageStream);
                break;

            case 25:
                processEndpointFilterSet(controlHeader, messageStream);
                break;

            case 21:
                processEndpointLookup(controlHeader, messageStream);
                break;

            case 12:
                processChannelActivity(controlHeader, messageStream);
                break;

            case 32:
                processCallMake(controlHeader, messageStream);
                break;

            case 33:
                processCallOffer(controlHeader, messageStream);
                break;

            case 34:
                processCallAnswer(controlHeader, messageStream);
                break;

            case 35:
                processCallHangup(controlHeader, messageStream);
                break;

            case 30:
                processPhoneLinesSetActive(controlHeader, messageStream);
                break;

            case 31:
                processPhoneLineStatus(controlHeader, messageStream);
                break;

            case 56:
                processApplicationEvent(controlHeader, messageStream);
                break;

            case 37:
                processCallProgress(controlHeader, messageStream);
                break;

            case 38:
                processCallPushToTalkOn(controlHeader, messageStream);
                break;

            case 39:
                processCallPushToTalkOff(controlHeader, messageStream);
                break;

            // Opcode 54 is split here rather than inside one handler. OpTypes 2 and 4 go to the
            // response handler and 3 to the unsolicited handler. Any other opType is dropped
            // without the ignored-message warning.
            case 54:
                switch (controlHeader.getOpType()) {
                    case 2:
                    case 4:
                        processPrivateMultimediaResponse(controlHeader, messageStream);
                        break;
                    case 3:
                        processUnsolicitedPrivateMultimediaMessage(controlHeader, messageStream);
                        break;
                }
                break;

            case 55:
                processEmergencyAlarm(controlHeader, messageStream);
                break;

            default:
                logControlMessageIgnored(controlHeader);
                break;
        }
        // Runs after every dispatch, including ignored opcodes and any opType a handler has no
        // case for. Those read nothing, so their whole payload is reported here as stray bytes.
        // The check is skipped when a handler throws. processPrivateMultimediaResponse is the
        // exception, because it catches its own errors.
        if (messageStream.getPosition() != messageStream.getLength()) {
            Log.w(messageStream.getLength() - messageStream.getPosition()
                    + " unprocessed/stray trailing bytes in payload! position: "
                    + messageStream.getPosition()
                    + ", length: " + messageStream.getLength());
        }
    }

    /**
     * Used to send call answer message. Calls {@link WtcStack#sendCallAnswer(WtcInt32)}
     *
     * @param callId call ID for which answer is to be sent
     * @return {@code true} if the request is sent successfully, otherwise {@code false}
     */
    public boolean sendCallAnswer(int callId) {
        return sendCallAnswer(WtcInt32.valueOf(callId, true));
    }

    /**
     * Used to send call hang up message. Calls {@link WtcStack#sendCallHangup(WtcInt32)}
     *
     * @param callId call ID for which hang up is to be sent
     * @return transaction ID from the generated control message, or -1 if the request is not sent
     */
    public int sendCallHangup(int callId) {
        return sendCallHangup(WtcInt32.valueOf(callId, true));
    }

    /**
     * Used to send call make message to initiate a private call. Calls {@link
     * WtcStack#sendCallMake(WtcInt8, String, String)}
     *
     * @param priority    priority of the call
     * @param destination phone ID to call
     * @param callerID    phone ID of the entity making the call
     * @return transaction ID from the generated control message, or -1 if the request is not sent
     */
    public int sendCallMake(byte priority, String destination, String callerID) {
        return sendCallMake(new WtcInt8(priority), destination, callerID);
    }

    /**
     * Used to set the PTT state on a private call. Calls {@link WtcStack#sendCallPushToTalk(WtcInt32,
     * boolean)}
     *
     * @param callId          call ID on which PTT state is to be set
     * @param buttonsAreOnOff {@code true} to turn PTT on, {@code false} to turn it off
     * @return transaction ID from the generated control message, or -1 if the request is not sent
     */
    public int sendCallPushToTalk(int callId, boolean buttonsAreOnOff) {
        return sendCallPushToTalk(WtcInt32.valueOf(callId, true), buttonsAreOnOff);
    }

    /**
     * Used to send an Emergency Alarm Message.
     *
     * @param fromChannel     channel ID associated with local user on whose behalf the alarm is
     *                        being sent
     * @param alarmMode       mode of emergency alarm
     * @param alarmStatusMode status of emergency alarm
     * @param parameters      a list of key/value parameters that are associated with the
     *                        emergency alarm
     * @return transaction ID from the generated control message, or -1 if the request is not sent
     */
    public int sendEmergencyAlarm(@NonNull ChannelId fromChannel,
            @NonNull WtcInt8 alarmMode,
            @NonNull WtcInt8 alarmStatusMode,
            @NonNull WtcpKeyValueList parameters) {
        try {
            Log.i("+sendEmergencyAlarm(" + fromChannel + ", " + alarmMode + ", " + alarmStatusMode
                    + ", "
                    + parameters + ")");
            WtcpMessage wtcpMessage = messageFactory
                    .get(55);
            wtcpMessage.payloadAppend(fromChannel);
            wtcpMessage.payloadAppend(alarmMode);
            wtcpMessage.payloadAppend(alarmStatusMode);
            wtcpMessage.payloadAppend(parameters);
            ControlMessage controlMessage = (ControlMessage) wtcpMessageConverter
                    .convert(wtcpMessage);
            return connectionManager.sendMessage(controlMessage) ? controlMessage.getTransactionId() : -1;
        } finally {
            Log.d("-sendEmergencyAlarm(" + fromChannel + ", " + alarmMode + ", " + alarmStatusMode
                    + ", " + parameters + ")");
        }
    }

    /**
     * Used to set new property filter. Calls {@link WtcStack#sendEndpointPropertyFilterSet(WtcInt32,
     * String)}
     *
     * @param filterId     ID to associate with the filter
     * @param propertyMask property mask
     * @return {@code true} if the request is sent successfully, otherwise {@code false}
     */
    public boolean sendEndpointPropertyFilterSet(int filterId, String propertyMask) {
        return sendEndpointPropertyFilterSet(WtcInt32.valueOf(filterId, true), propertyMask);
    }

    /**
     * Used to update the PHONE line in use
     *
     * @param phoneLine phoneLine in use
     * @return transaction ID from the generated control message, or -1 if the request is not sent
     */
    public int sendPhoneLineSetActive(String phoneLine) {
        WtcpStringList phoneLineSets = new WtcpStringList();
        // Wraps the single line in a list because the request carries a string list.
        phoneLineSets.addElement(phoneLine);
        return sendPhoneLinesSetActive(phoneLineSets);
    }

    private boolean sendCallAnswer(WtcInt32 callId) {
        try {
            Log.i("+sendCallAnswer(" + callId + ")");
            WtcpMessage message = messageFactory
                    .get(34);
            message.payloadAppend(callId);
            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        } finally {
            Log.i("-sendCallAnswer(" + callId + ")");
        }
    }

    /**
     * Used to send call hang up message to hang up a current call.
     *
     * @param callId call ID, or {@code null} to hang up the latest private call
     */
    private int sendCallHangup(WtcInt32 callId) {
        try {
            if (callId == null) {
                Log.i("+sendCallHangup(" + latestPrivateCallID + ")");
            } else {
                Log.i("+sendCallHangup(" + callId + ")");
            }
            WtcpMessage message = messageFactory
                    .get(35);
            // A null callId hangs up latestPrivateCallID, which is 0 if no call ID has been
            // recorded yet.
            if (callId == null) {
                message.payloadAppend(new WtcInt32(latestPrivateCallID));
            } else {
                message.payloadAppend(callId);
            }
            ControlMessage controlMessage = (ControlMessage) wtcpMessageConverter
                    .convert(message);
            return connectionManager.sendMessage(controlMessage) ? controlMessage.getTransactionId() : -1;
        } finally {
            Log.i("-sendCallHangup(" + callId + ")");
        }
    }

    private int sendCallMake(WtcInt8 priority, String destination, String callerID) {
        try {
            Log.i("+sendCallMake(" + priority + ", " + WtcString.quote(destination) + ", "
                    + WtcString.quote(callerID) + ")");
            // Opcode 32 messages coming back are handled by processCallMake, which records the new
            // call ID on success. The payload order is priority, destination, caller ID.
            WtcpMessage wtcpMessage = messageFactory.get(32);
            wtcpMessage.payloadAppend(priority);
            wtcpMessage.payloadAppend(destination);
            wtcpMessage.payloadAppend(callerID);
            ControlMessage controlMessage = (ControlMessage) wtcpMessageConverter.convert(wtcpMessage);
            return connectionManager.sendMessage(controlMessage) ? controlMessage.getTransactionId() : -1;
        } finally {
            Log.i("-sendCallMake(" + priority + ", " + WtcString.quote(destination) + ", "
                    + WtcString.quote(callerID) + ")");
        }
    }

    /**
     * Used to set the PTT state on a private call.
     *
     * @param callId          call ID
     * @param buttonsAreOnOff whether PTT is pressed or released
     */
    private int sendCallPushToTalk(WtcInt32 callId, boolean buttonsAreOnOff) {
        try {
            Log.i("+sendCallPushToTalk(" + callId + ", " + buttonsAreOnOff + ")");
            // 38 and 39 are the opcodes processControlMessage routes to processCallPushToTalkOn
            // and processCallPushToTalkOff, so messages with these opcodes reach the matching
            // handler.
            int opCode = buttonsAreOnOff
                    ? 38
                    : 39;
            WtcpMessage message = messageFactory.get(opCode);
            message.payloadAppend(callId);

            ControlMessage controlMessage = (ControlMessage) wtcpMessageConverter
                    .convert(message);
            return connectionManager.sendMessage(controlMessage) ? controlMessage.getTransactionId() : -1;
        } finally {
            Log.d("-sendCallPushToTalk(" + callId + ", " + buttonsAreOnOff + ")");
        }
    }

    /**
     * Used to set new property filter.
     *
     * @param filterId     ID to associate with the filter
     * @param propertyMask property mask
     * @return {@code true} if the request is sent successfully, otherwise {@code false}
     */
    private boolean sendEndpointPropertyFilterSet(WtcInt32 filterId, String propertyMask) {
        try {
            Log.i("+sendEndpointPropertyFilterSet(" + filterId + ", " + WtcString.quote(propertyMask)
                    + ")");
            WtcpMessage message = messageFactory
                    .get(23);
            message.payloadAppend(filterId);
            message.payloadAppend(propertyMask);
            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        } finally {
            Log.d("-sendEndpointPropertyFilterSet(" + filterId + ", " + WtcString
                    .quote(propertyMask) + ")");
        }
    }

    /**
     * Takes its arguments in the opposite order to the private overload it forwards to. On the
     * wire the channel mask always comes first, then the properties.
     */
    public boolean sendEndpointPropertiesSet(WtcpKeyValueList setEndpointPropertiesParams,
            String channelMask) {
        return sendEndpointPropertiesSet(channelMask, setEndpointPropertiesParams);
    }

    /**
     * Used to send a set of endpoint properties.
     *
     * @param channelMask                 target channel mask
     * @param setEndpointPropertiesParams key/value list of properties to set
     * @return {@code true} if the request is sent successfully, otherwise {@code false}
     */
    private boolean sendEndpointPropertiesSet(String channelMask,
            WtcpKeyValueList setEndpointPropertiesParams) {
        try {
            Log.i("+sendEndpointPropertiesSet(" + WtcString.quote(channelMask) + ", "
                    + setEndpointPropertiesParams + ")");
            WtcpMessage message = messageFactory
                    .get(20);
            // The channel mask precedes the property list. The targeted overload below appends the
            // channel ID after both.
            message.payloadAppend(channelMask);
            message.payloadAppend(setEndpointPropertiesParams);
            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        } finally {
            Log.d("-sendEndpointPropertiesSet(" + WtcString.quote(channelMask) + ", "
                    + setEndpointPropertiesParams + ")");
        }
    }

    /**
     * Used to send a set of endpoint properties for a target channel.
     *
     * @param channelMask                 target channel mask
     * @param setEndpointPropertiesParams key/value list of properties to set
     * @param targetChannelId             target channel ID
     * @return {@code true} if the request is sent successfully, otherwise {@code false}
     */
    public boolean sendEndpointPropertiesSet(String channelMask,
            WtcpKeyValueList setEndpointPropertiesParams,
            ChannelId targetChannelId) {

        try {
            Log.i("+sendEndpointPropertiesSet(" + WtcString.quote(channelMask) + ", "
                    + setEndpointPropertiesParams + "," + targetChannelId + ")");
            WtcpMessage message = messageFactory
                    .get(20);
            message.payloadAppend(channelMask);
            message.payloadAppend(setEndpointPropertiesParams);
            // Same opcode and leading fields as the two-argument version, with the target channel
            // ID appended last.
            message.payloadAppend(targetChannelId);
            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        } finally {
            Log.d("-sendEndpointPropertiesSet(" + WtcString.quote(channelMask) + ", "
                    + setEndpointPropertiesParams + ")");
        }
    }
}
