/*
 * Bridges the Wave TCP stack and the rest of the thin client. Extending WtcStackListener, it
 * receives decoded protocol callbacks and routes each one: call events go to the phone call
 * manager, phone line events to the phone line manager, channel activity to the emergency manager,
 * endpoint filter and lookup results to the data controller and client listener, and application,
 * emergency-alarm and private multimedia events to the client listener or the registered
 * multimedia callbacks. Outgoing endpoint, filter and alarm requests pass through to the current
 * WtcStack. The constructor subscribes to SetCredentialsResponse on the router, and each such
 * response rebuilds the phone line and call managers under syncConnection. That subscription reads
 * stack, channelManager and emergencyManager as they stand when the response arrives, so values
 * given to the setters later reach only managers built afterwards.
 */
package com.zalvidor.wave512.thinclient.client;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.model.WSDKEndpointFilter;
import com.zalvidor.wave512.thinclient.model.WSDKMultimediaMessageCallbacks;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallAnswer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallHangup;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpPrivateMultimediaResponseUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.stack.WtcStack;
import com.zalvidor.wave512.thinclient.stack.WtcStackListener;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Across the callbacks below, callback types passed on to listeners follow one pattern: 2 for a
 * response, 3 for an unsolicited event and 4 for an error.
 */
public class WtcClient extends WtcStackListener {

    /**
     * Receives most results and events, each tagged with a callback type, transaction ID or op
     * type where the callback carries them.
     */
    @NonNull
    private final WtcClientListener clientListener;
    /**
     * Consumes endpoint filter and lookup results so client data stays in step with the server.
     */
    @NonNull
    private final WSDKDataController dataController;
    /**
     * Supplies the logged-in username used to tell the user's own text messages from others.
     */
    @NonNull
    private final SessionManager sessionManager;

    /**
     * Looked up by destination channel when a text message arrives; also registered as a PTT
     * initiator on each credentials response.
     */
    @Nullable
    private ChannelManager channelManager;
    /**
     * Receives channel activity and gains the current phone call manager as an emergency listener
     * on each credentials response.
     */
    @Nullable
    private EmergencyManager emergencyManager;
    /**
     * Target of all outgoing requests; the boolean send methods return false while it is null.
     */
    @Nullable
    private WtcStack stack;

    /**
     * Replaced on every SetCredentialsResponse; null until the first one arrives.
     */
    @Nullable
    private WtcClientPhoneLineManager phoneLineManager;
    /**
     * Rebuilt together with phoneLineManager, which it is constructed from.
     */
    @Nullable
    private WtcClientPhoneCallManager phoneCallManager;

    /**
     * Registered callbacks for private multimedia messages; addPrivateMultimediaMessageListener
     * keeps each listener at most once.
     */
    private final ArrayList<WSDKMultimediaMessageCallbacks> multimediaMessageCallbackListeners = new ArrayList<>();

    /**
     * Lock held while the phone managers are swapped and while pending lookups are cleared.
     */
    private final Object syncConnection = new Object();
    /**
     * Pending lookups as Integer arrays; onEndpointLookup matches element 3 against the reply's
     * transaction ID. A copy-on-write list lets that loop remove an entry while it iterates.
     */
    private List<Integer[]> lookupsInProgress = new CopyOnWriteArrayList<>();


    //========================================================================
    // CONSTRUCTOR
    //========================================================================

    //------------------------------------------------------------------------
    // Initializes a new instance of a Wave TCP client instance.
    //------------------------------------------------------------------------
    @SuppressLint("CheckResult")
    public WtcClient(@NonNull WtcClientListener clientListener,
                     @NonNull WSDKDataController dataController,
                     @NonNull WSDKPreferences preferences,
                     @NonNull SessionManager sessionManager,
                     @NonNull MessageRouter router,
                     @NonNull MediaMessageTracker mediaMessageTracker,
                     @NonNull WaveDataConnectionManager dataConnectionManager,
                     @NonNull PTTManager pttManager) {

        this.clientListener = clientListener;
        this.dataController = dataController;
        this.sessionManager = sessionManager;

        // Resets the pending-lookup list so a new client starts with none.
        clear();

        // Each credentials response carries the channel list and phone lines; it is turned into
        // legacy Wtcp lists, and fresh phone managers are built from them.
        router.register(SetCredentialsResponse.class)
            .subscribe(setCredentialsResponse -> {
                Log.d("Received phone lines and channel list");
                final WtcpList channelInfoList = new WtcpChannelInfoList();

                for (ChannelInfo channelInfo : setCredentialsResponse.channels()) {
                    // Each ChannelInfo becomes a WtcpChannelInfo with a fixed short 0x0000 between
                    // the ID and the name.
                    channelInfoList.addElement(new WtcpChannelInfo(channelInfo.channelId(), (short) 0x0000, channelInfo.channelName()));
                }
                final WtcpStringList wtcpPhoneLines = new WtcpStringList();
                wtcpPhoneLines.addElements(setCredentialsResponse.phoneLines().toArray());

                // Removal of the old manager and wiring of the new one happen under one lock, so
                // the swap is not interleaved with clear() or another credentials response.
                synchronized (syncConnection) {
                    // Detach the previous call manager before replacing it
                    if (phoneCallManager != null) {
                        // The old call manager is unhooked from data connection, emergency and PTT
                        // notifications first; otherwise it would keep receiving events after
                        // being replaced.
                        dataConnectionManager.removeListener(phoneCallManager);
                        emergencyManager.removeEmergencyListener(phoneCallManager);
                        pttManager.removePttInitiator(phoneCallManager);
                        pttManager.removePttTargetSource(phoneCallManager);
                    }
                    phoneLineManager = new WtcClientPhoneLineManager(this, clientListener, stack, wtcpPhoneLines);
                    // The call manager is built on the new line manager, so the two always come
                    // from the same response.
                    phoneCallManager = new WtcClientPhoneCallManager(phoneLineManager, clientListener, stack, pttManager, mediaMessageTracker, dataConnectionManager);
                    // channelManager is added as a PTT initiator on every response, not only the
                    // first.
                    pttManager.addPttInitiator(channelManager);
                    pttManager.addPttInitiator(phoneCallManager);
                    pttManager.addPttTargetSource(phoneCallManager);
                    dataConnectionManager.addListener(phoneCallManager);
                    emergencyManager.addEmergencyListener(phoneCallManager);
                }
            });
    }



    /**
     * Sends one multimedia event to every registered callback in insertion order, skipping null
     * entries. Responses and errors pass an error code with no payload, and unsolicited events
     * pass a payload with no error code.
     */
    private void informPrivateMultimediaListeners(int callBackType, int transactionId, @Nullable WtcpErrorCode errorCode, @Nullable WtcpPrivateMultimediaResponseUnsolicited response) {
        for(WSDKMultimediaMessageCallbacks listener : multimediaMessageCallbackListeners){
            if(listener != null) {
                listener.onPrivateMultimediaMessage(callBackType,
                        transactionId,
                        errorCode,
                        response);
            }
        }
    }

    /**
     * Unpacks the filter object's fields and delegates to the field-by-field overload.
     */
    public boolean endpointFilterSet(WSDKEndpointFilter endpointFilter) {
        return endpointFilterSet(endpointFilter.getFilterID(),
                endpointFilter.getFilterType(),
                endpointFilter.getChannelID(),
                endpointFilter.getEndpointPropertiesAndValuesFilter(),
                endpointFilter.getEndpointPropertyFilters(),
                endpointFilter.getEndpointID(),
                endpointFilter.getEndpointChangeNotificationThreshold(),
                endpointFilter.getAnchorInfo());
    }

    public boolean endpointPropertiesSet(WtcpKeyValueList endpointProperties, String title, ChannelId channelId) {
        // Short-circuits to false when no stack is set; otherwise returns whatever the stack
        // reports for the send.
        return stack != null && stack.sendEndpointPropertiesSet(title, endpointProperties, channelId);
    }

    public boolean endpointPropertyFilterSet(int filterId, String endpointPropertyFilters) {
        return stack != null && stack.sendEndpointPropertyFilterSet(filterId, endpointPropertyFilters);
    }

    @Nullable
    public EmergencyManager getEmergencyManager() {
        return emergencyManager;
    }

    @Nullable
    public WtcClientPhoneCallManager getPhoneCallManager() {
        return phoneCallManager;
    }

    @Nullable
    public WtcClientPhoneLineManager getPhoneLineManager() {
        return phoneLineManager;
    }

    /**
     * The stack-supplied error code is forwarded unchanged with callback type 4.
     */
    @Override
    public void onApplicationEventError(int transactionId, @NonNull WtcpErrorCode errorCode) {
        Log.d("onApplicationEventError(errorCode=" + errorCode + ")");
        clientListener.onApplicationEventError(4, transactionId, errorCode);
    }

    @Override
    public void onApplicationEventResponse(int transactionId, @NonNull WtcpApplicationEventResponse wtcPmr) {
        Log.d("onApplicationEventResponse(WtcpApplicationEventResponse=" + wtcPmr + ")");
        clientListener.onApplicationEventResponse(2, transactionId, wtcPmr);
    }

    @Override
    public void onApplicationEventUnsolicited(int transactionId, @NonNull WtcpApplicationEventUnsolicited wtcPmr) {
        Log.d("onApplicationEventUnsolicited(WtcpApplicationEventUnsolicited=" + wtcPmr + ")");
        clientListener.onApplicationEventUnsolicited(3, transactionId, wtcPmr);
    }

    @Override
    protected void onCallAnswer(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallAnswer callAnswer) {
        Log.d("onCallAnswer(callAnswer=" + callAnswer + ")");
        // Call callbacks pass only the payload and control header to phoneCallManager, dropping
        // the stack reference.
        phoneCallManager.onCallAnswer(callAnswer);
    }

    @Override
    protected void onCallHangup(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallHangup callHangup) {
        Log.d("onCallHangup(callHangup=" + callHangup + ")");
        phoneCallManager.onCallHangup(controlHeader, callHangup);
    }

    @Override
    protected void onCallMake(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallInfo callInfo) {
        Log.d("onCallMake(callInfo=" + callInfo + ")");
        phoneCallManager.onCallMake(controlHeader, callInfo);
    }

    @Override
    protected void onCallOffer(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallOffer callOffer) {
        Log.d("onCallOffer(callOffer=" + callOffer + ")");
        phoneCallManager.onCallOffer(controlHeader, callOffer);
    }

    @Override
    protected void onCallProgress(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallProgress callProgress) {
        Log.d("onCallProgress(callProgress=" + callProgress + ")");
        phoneCallManager.onCallProgress(controlHeader, callProgress);
    }

    @Override
    protected void onCallPushToTalkOff(WtcStack stack, WtcpControlHeader controlHeader, WtcInt32 callId, WtcpErrorCode errorCode) {
        Log.d("onCallPushToTalkOff(callId=" + callId + ", errorCode=" + errorCode + ")");
        phoneCallManager.onCallPushToTalkOff(controlHeader, callId, errorCode);
    }

    @Override
    protected void onCallPushToTalkOn(WtcStack stack, WtcpControlHeader controlHeader, WtcInt32 callId, WtcpErrorCode errorCode) {
        Log.d("onCallPushToTalkOn(callId=" + callId + ", errorCode=" + errorCode + ")");
        // Unlike the off event, the control header is not passed on here.
        phoneCallManager.onCallPushToTalkOn(callId, errorCode);
    }

    @Override
    protected void onChannelActivity(WtcStack stack, WtcpControlHeader controlHeader, WtcpChannelActivity channelActivity) {
        Log.d("onChannelActivity(channelActivity=" + channelActivity + ")");
        // Channel activity is dropped while no emergency manager has been set.
        if(emergencyManager != null) {
            emergencyManager.onChannelActivity(channelActivity);
        }
    }

    @Override
    public void onEmergencyAlarmError(int transactionId, @NonNull WtcpErrorCode errorCode) {
        Log.d("onEmergencyAlarmError(errorCode=" + errorCode + ")");
        clientListener.onEmergencyAlarmError(4, transactionId, errorCode);
    }

    @Override
    public void onEmergencyAlarmResponse(int transactionId, @NonNull WtcpEmergencyAlarmResponse wtcEmergencyAlarmResponse) {
        Log.d("onEmergencyAlarmResponse(WtcpEmergencyAlarmResponse=" + wtcEmergencyAlarmResponse + ")");
        clientListener.onEmergencyAlarmResponse(2, transactionId, wtcEmergencyAlarmResponse);
    }

    @Override
    public void onEmergencyAlarmUnsolicited(int transactionId, @NonNull WtcpEmergencyAlarmUnsolicited wtcEmergencyAlarmUnsolicited) {
        Log.d("onEmergencyAlarmUnsolicited(WtcpEmergencyAlarmUnsolicited=" + wtcEmergencyAlarmUnsolicited + ")");
        clientListener.onEmergencyAlarmUnsolicited(3, transactionId, wtcEmergencyAlarmUnsolicited);
    }

    @Override
    protected void onEndpointFilterCountChanged(WtcStack stack, WtcpEndpointCountChanged endpointCountChanged) {
        // Passed straight through with no logging or transaction data.
        clientListener.onEndpointFilterCountChanged(endpointCountChanged);
    }

    @Override
    protected void onEndpointFilterSet(WtcStack stack, WtcpControlHeader controlHeader, WtcpEndpointFilterResponse endpointFilterResponse) {
        Log.d("onEndpointFilterSet(endpointFilterResponse=" + endpointFilterResponse + ")");

        // The sub-error code decides both whether listeners hear of an error and whether the data
        // controller takes the result.
        int subErrorCode = endpointFilterResponse.errorCode.getSubErrorCode();

        // if there is an error, notify the listeners
        if(subErrorCode == 0x79 || subErrorCode == 0x78) {
            // Only sub-error codes 0x79 and 0x78 reach the listener; any other nonzero code is not
            // reported here.
            clientListener.onEndpointFilterSetSubError(controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), endpointFilterResponse.errorCode);
        }


        // Filter ID 4 always goes to the address-book handler, whatever its sub-error code. Every
        // other filter reaches the data controller only when the sub-error code is 0; a response
        // with filter 7 and sub-error 0x78, for example, notifies the listener and nothing else.
        if(endpointFilterResponse.getFilterID() == 4)
        {
            dataController.onAddressBookEndpointFilterSet(endpointFilterResponse);
        }
        else
        {
            if(subErrorCode == 0) {
                dataController.onEndpointFilterSet(endpointFilterResponse);
            }
        }
    }

    @Override
    protected void onEndpointLookup(WtcStack stack, WtcpControlHeader controlHeader, ChannelId channelId, short pageNumber, short numberOfPages, WtcpEndpointInfoList endpoints) {
        Log.d("onEndpointLookup(channelId" + channelId + ", pageNumber=" + pageNumber + ", numberOfPages=" + numberOfPages + ", endpoints=" + endpoints + ")");

        // Drops the first pending entry whose element 3 equals this reply's transaction ID; the
        // break leaves any duplicates with the same ID in the list. The Integer is unboxed, so
        // values compare numerically.
        for(Integer[] transaction : lookupsInProgress) {
            if(transaction[3] == controlHeader.transactionIDAndContinuationBit.getTransactionId()) {
                lookupsInProgress.remove(transaction);
                break;
            }
        }
        // The data controller gets the endpoints before the client listener sees the page details,
        // so listeners that read stored endpoint data find it already updated.
        dataController.onEndpointLookup(this, controlHeader, channelId, endpoints);
        clientListener.onEndpointLookup(controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), channelId, pageNumber, numberOfPages, endpoints);
    }

    @Override
    protected void onEndpointLookup(WtcStack stack, WtcpControlHeader controlHeader, ChannelId channelId, WtcpErrorCode errorCode) {
        Log.d("onEndpointLookup(channelId=" + channelId + ", errorCode=" + errorCode + ")");
        // Lookup failures go only to the client listener; the data controller is not told.
        clientListener.onEndpointLookupError(controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), channelId, errorCode);
    }

    @Override
    protected void onEndpointPropertiesSet(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode) {
        Log.d("onEndpointPropertiesSet(errorCode=" + errorCode + ")");
        clientListener.onEndpointPropertiesSet(controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), errorCode);
    }

    @Override
    protected void onEndpointPropertyFilterSet(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode) {
        Log.d("onEndpointPropertyFilterSet(errorCode=" + errorCode + ")");
        clientListener.onEndpointPropertyFilterSet(controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), errorCode);
    }

    @Override
    protected void onPhoneLineStatus(WtcStack stack, WtcpControlHeader controlHeader, String lineIdentifier, WtcpErrorCode errorCode) {
        Log.d("onPhoneLineStatus(phoneLine=" + WtcString.quote(lineIdentifier) + ", errorCode=" + errorCode + ")");
        // Phone line callbacks go to phoneLineManager, which the latest credentials response
        // created.
        phoneLineManager.onPhoneLineStatus(controlHeader, lineIdentifier, errorCode);


    }

    @Override
    protected void onPhoneLinesSetActive(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode) {
        Log.d("onPhoneLinesSetActive(errorCode=" + errorCode + ")");
        phoneLineManager.onPhoneLinesSetActive(controlHeader, errorCode);
    }

    @Override
    public void onPrivateMultimediaResponse(WtcpErrorCode wtcErrorCode, int transaction) {
        Log.d("onPrivateMultimediaResponse(errorCode= " + wtcErrorCode + ")");
        // A successful send reply gives its callbacks the error code and no response payload.
        informPrivateMultimediaListeners(2,
                transaction,
                wtcErrorCode,
                null);
    }

    @Override
    public void onPrivateMultimediaResponseError(int transaction, WtcpErrorCode wtcErrorCode) {
        Log.d("onPrivateMultimediaResponseError(errorCode=" + wtcErrorCode + ")");
        informPrivateMultimediaListeners(4,
                transaction,
                wtcErrorCode,
                null);
    }

    @Override
    public void onPrivateMultimediaResponseUnsolicited(int transaction, WtcpPrivateMultimediaResponseUnsolicited response) {
        Log.d("onPrivateMultimediaResponseUnsolicited(response=" + response + ")");
        // An unsolicited reply carries the response and no error code.
        informPrivateMultimediaListeners(3,
                transaction,
                null,
                response);
    }

    @Override
    protected void onTextMessageReceived(WtcStack stack,
                                         String sourceEndpointId,
                                         String sourceUsername,
                                         ChannelId destinationChannelId,
                                         String destinationEndpointId,
                                         String text,
                                         int timestamp,
                                         WtcpStringList keyValuePropertyList) {
        Log.d("onTextMessage(sourceEndpointId=" + sourceEndpointId + ", sourceUsername=" + sourceUsername + ", destinationChannelId=" + destinationChannelId + ", destinationEndpointId=" + destinationEndpointId + ", timestamp=" + timestamp + ", keyValuePropertyList=" + keyValuePropertyList + ")");

        // Usernames are compared ignoring case; with no session username every message counts as
        // from someone else.
        final boolean selfMessage = sessionManager.getUsername() != null
                && sessionManager.getUsername().equalsIgnoreCase(sourceUsername);
        // Throws NullPointerException if no channel manager has been set. An unknown channel
        // leaves destinationName null rather than failing.
        final Channel destinationChannel = Objects.requireNonNull(channelManager).getChannel(destinationChannelId);
        final String destinationName = destinationChannel != null
                ? destinationChannel.name()
                : null;

        // The timestamp is in seconds; multiplying by 1000L yields milliseconds as a long. For
        // example, 1,700,000,000 s becomes 1,700,000,000,000 ms, which would overflow int
        // arithmetic.
        final WtcClientTextMessage textMessage = new WtcClientTextMessage(keyValuePropertyList,
                sourceEndpointId,
                sourceUsername,
                destinationChannelId,
                destinationName,
                text,
                new Date(timestamp * 1000L),
                selfMessage);

        // The listener gets the raw seconds value alongside the built message.
        clientListener.onTextMessageReceived(timestamp, textMessage);
    }

    /**
     * Adds the given listener to the list of WSDKMultimediaMessageCallbacks notified by this WtcClient
     *
     * @param listener NonNull
     */
    public void addPrivateMultimediaMessageListener(WSDKMultimediaMessageCallbacks listener) {
        // contains uses equals, so adding an equal listener twice leaves one entry.
        if (!multimediaMessageCallbackListeners.contains(listener)) {
            multimediaMessageCallbackListeners.add(listener);
        }
    }

    /**
     * Despite the disconnect log markers, the only state reset here is the pending-lookup list;
     * managers, stack and multimedia listeners stay as they are.
     */
    public void clear() {
        try {
            Log.d("+disconnect()");

            // Taken under the same lock as the manager swap, so clearing does not overlap a
            // credentials response.
            synchronized (syncConnection) {
                // Clear any lookups in progress
                lookupsInProgress.clear();
            }
        } finally {
            // The closing log line runs in finally, so the log shows the exit even if clearing
            // throws.
            Log.d("-disconnect()");
        }
    }

    public boolean endpointFilterClear(WtcInt16 filterId) {
        // Returns false with no stack set; otherwise returns the stack's result for the clear
        // request.
        return stack != null && stack.endpointFilterClear(filterId);
    }

    public boolean endpointFilterSet(WtcInt16 filterID,
                                     WtcInt32 filterType,
                                     WtcInt32 channelID,
                                     WtcpStringList endpointPropertiesAndValuesFilter,
                                     String endpointPropertyFilters,
                                     String endpointID,
                                     WtcInt8 endpointChangeNotificationThreshold,
                                     WtcpAnchorInfo anchorInfo) {
        // Logs every field, with the filter type turned into text by WSDKEndpointFilter, before
        // sending.
        Log.i("EndpointFilterSet: filterID=" + filterID.value + "\n" +
                "     filterType=" + WSDKEndpointFilter.getFilterTypeText(filterType.value) + "\n" +
                "     channelID=" + channelID.value + "\n" +
                "     PropNamesAndValues=" + endpointPropertiesAndValuesFilter + "\n" +
                "     EPPropFilters=" + endpointPropertyFilters + "\n" +
                "     EndpointID=" + endpointID + "\n" +
                "     ChangeNotificationThreshold=" + endpointChangeNotificationThreshold.value + "\n" +
                "     AnchorInfo=" + anchorInfo.toString());
        // The stack's boolean becomes the caller's result.
        return stack.endpointFilterSet(filterID,
                filterType,
                channelID,
                endpointPropertiesAndValuesFilter,
                endpointPropertyFilters,
                endpointID,
                endpointChangeNotificationThreshold,
                anchorInfo);
    }

    /**
     * Only text messages and later credentials responses see the new value; existing phone
     * managers keep the old one.
     */
    public void setChannelManager(@NonNull ChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    public void setEmergencyManager(@NonNull EmergencyManager emergencyManager) {
        this.emergencyManager = emergencyManager;
    }

    /**
     * Accepts null; the boolean send methods then return false until a stack is set again.
     */
    public void setStack(WtcStack stack) {
        this.stack = stack;
    }

    public int sendEmergencyAlarm(ChannelId channelID) {
        // Sends the alarm on the given channel with two WtcInt8 values of 1 and an empty key-value
        // list, returning the stack's int result.
        return stack.sendEmergencyAlarm(channelID,
                new WtcInt8(1),
                new WtcInt8(1),
                new WtcpKeyValueList());
    }
}
