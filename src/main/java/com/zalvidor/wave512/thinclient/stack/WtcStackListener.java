/*
 * Base class with an empty hook for each decoded legacy control message; a subclass overrides only
 * the messages it handles. Two styles exist side by side. The application event, emergency alarm
 * and private multimedia hooks are public and keyed by an int transaction id. The call, channel,
 * endpoint, phone line and text hooks are protected and receive the WtcStack, and most also
 * receive the message's WtcpControlHeader. Failures arrive either through separate error hooks or
 * as a WtcpErrorCode argument.
 */
package com.zalvidor.wave512.thinclient.stack;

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
import com.zalvidor.wave512.thinclient.protocol.types.WtcpPrivateMultimediaResponseUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

/**
 * Receives the legacy control messages decoded by {@link WtcStack}. Every callback does nothing
 * unless overridden.
 */
public abstract class WtcStackListener {

    /**
     * Paired with onApplicationEventError, which carries the same kind of transaction id but a
     * WtcpErrorCode in place of the response.
     */
    public void onApplicationEventResponse(int transactionId, WtcpApplicationEventResponse response) {
    }

    public void onApplicationEventUnsolicited(int transactionId, WtcpApplicationEventUnsolicited unsolicited) {
    }

    public void onApplicationEventError(int transactionId, WtcpErrorCode errorCode) {
    }

    /**
     * The call hooks receive the stack that decoded the message, so an override can reach it
     * without keeping its own reference.
     */
    protected void onCallAnswer(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallAnswer callAnswer) {
    }

    protected void onCallHangup(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallHangup callHangup) {
    }

    protected void onCallMake(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallInfo callInfo) {
    }

    protected void onCallOffer(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallOffer callOffer) {
    }

    protected void onCallProgress(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallProgress callProgress) {
    }

    /**
     * Push-to-talk off and on share one shape. The call is identified by a WtcInt32 rather than an
     * int, and the outcome comes as errorCode in the same hook rather than through a separate
     * error hook.
     */
    protected void onCallPushToTalkOff(WtcStack stack, WtcpControlHeader controlHeader, WtcInt32 callId,
            WtcpErrorCode errorCode) {
    }

    protected void onCallPushToTalkOn(WtcStack stack, WtcpControlHeader controlHeader, WtcInt32 callId,
            WtcpErrorCode errorCode) {
    }

    protected void onChannelActivity(WtcStack stack, WtcpControlHeader controlHeader,
            WtcpChannelActivity channelActivity) {
    }

    /**
     * The emergency alarm hooks follow the same response, unsolicited and error pattern as the
     * application event hooks.
     */
    public void onEmergencyAlarmResponse(int transactionId, WtcpEmergencyAlarmResponse response) {
    }

    public void onEmergencyAlarmUnsolicited(int transactionId, WtcpEmergencyAlarmUnsolicited unsolicited) {
    }

    public void onEmergencyAlarmError(int transactionId, WtcpErrorCode errorCode) {
    }

    protected void onEndpointFilterSet(WtcStack stack, WtcpControlHeader controlHeader,
            WtcpEndpointFilterResponse endpointFilterResponse) {
    }

    /**
     * Unlike the other endpoint hooks, this one receives no control header, only the stack and the
     * count change.
     */
    protected void onEndpointFilterCountChanged(WtcStack stack, WtcpEndpointCountChanged endpointCountChanged) {
    }

    /**
     * This overload of onEndpointLookup delivers one page of results: pageNumber out of
     * numberOfPages, both shorts. A lookup split into pages would therefore come as one call per
     * page for the same channelId. The overload below carries only an error code.
     */
    protected void onEndpointLookup(WtcStack stack, WtcpControlHeader controlHeader, ChannelId channelId,
            short pageNumber, short numberOfPages, WtcpEndpointInfoList endpoints) {
    }

    protected void onEndpointLookup(WtcStack stack, WtcpControlHeader controlHeader, ChannelId channelId,
            WtcpErrorCode errorCode) {
    }

    protected void onEndpointPropertiesSet(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode) {
    }

    protected void onEndpointPropertyFilterSet(WtcStack stack, WtcpControlHeader controlHeader,
            WtcpErrorCode errorCode) {
    }

    /**
     * The line is named by a String identifier, and the outcome is reported as an error code in
     * the same hook.
     */
    protected void onPhoneLineStatus(WtcStack stack, WtcpControlHeader controlHeader, String lineIdentifier,
            WtcpErrorCode errorCode) {
    }

    protected void onPhoneLinesSetActive(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode) {
    }

    /**
     * This hook takes the error code first and the transaction id second, the reverse of
     * onPrivateMultimediaResponseError, so an override must not swap them.
     */
    public void onPrivateMultimediaResponse(WtcpErrorCode errorCode, int transactionId) {
    }

    public void onPrivateMultimediaResponseError(int transactionId, WtcpErrorCode errorCode) {
    }

    public void onPrivateMultimediaResponseUnsolicited(int transactionId,
            WtcpPrivateMultimediaResponseUnsolicited unsolicited) {
    }

    /**
     * The destination is given both as a ChannelId and as an endpoint string, and the time as an
     * int timestamp rather than a Date. keyValuePropertyList is a WtcpStringList, the type
     * WtcClientTextMessage reads its display name from.
     */
    protected void onTextMessageReceived(WtcStack stack, String sourceEndpointId, String sourceUsername,
            ChannelId destinationChannelId, String destinationEndpointId, String text, int timestamp,
            WtcpStringList keyValuePropertyList) {
    }
}
