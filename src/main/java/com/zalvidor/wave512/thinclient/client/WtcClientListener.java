package com.zalvidor.wave512.thinclient.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;

public abstract class WtcClientListener {

  protected abstract void onCallConnected(
      final int opType,
      final int transactionId,
      final WtcClientPhoneCall phoneCall,
      final WtcpCallProgress callProgressNotification);

  /**
   * phoneCall may be null, so an implementation must check it before use.
   */
  protected abstract void onCallHangup(
      final int opType,
      final int transactionId,
      @Nullable final WtcClientPhoneCall phoneCall);

  protected abstract void onCallMake(
      final int opType, final int transactionId, final WtcClientPhoneCall phoneCall);

  /**
   * A failed attempt arrives as the requested call type, line, remote number and name, not as a
   * WtcClientPhoneCall.
   */
  protected abstract void onCallMakeError(
      final int opType,
      final int transactionId,
      final byte callType,
      final WtcClientPhoneLine phoneLine,
      final String remoteNumber,
      final String remoteName,
      final WtcpErrorCode wtcpErrorCode);

  protected abstract void onCallOffer(
      final int opType, final int transactionId, final WtcClientPhoneCall phoneCall);

  protected abstract void onCallProceeding(
      final int opType, final int transactionId, final WtcClientPhoneCall phoneCall);

  protected abstract void onEndpointFilterCountChanged(
      final WtcpEndpointCountChanged endpointCountChanged);

  protected abstract void onEndpointFilterSet(
      final int opType, final int transactionId, final WtcpEndpointFilterResponse endpointFilterList);

  /**
   * Error counterpart of onEndpointFilterSet; it carries only the error code, with no filter
   * response.
   */
  protected abstract void onEndpointFilterSetSubError(
      final int opType, final int transactionId, final WtcpErrorCode errorCode);

  /**
   * start and remaining are signed 16-bit values, so they cannot hold anything above 32767.
   */
  protected abstract void onEndpointLookup(
      final int opType,
      final int transactionId,
      final ChannelId channelId,
      final short start,
      final short remaining,
      final WtcpEndpointInfoList endpoints);

  /**
   * Error counterpart of onEndpointLookup for the same channel, with no endpoint list.
   */
  protected abstract void onEndpointLookupError(
      final int opType,
      final int transactionId,
      final ChannelId channelId,
      final WtcpErrorCode errorCode);

  protected abstract void onEndpointPropertiesSet(
      final int opType, final int transactionId, final WtcpErrorCode wtcpErrorCode);

  protected abstract boolean onEndpointPropertiesUpdate(
      final int opType,
      final int transactionId,
      final WtcClientEndpoint wtcClientEndpoint,
      final WtcpEndpointProperties wtcpEndpointProperties);

  protected abstract void onEndpointPropertyFilterSet(
      final int opType, final int transactionId, final WtcpErrorCode wtcpErrorCode);

  /**
   * called by {@link WtcClientPhoneLineManager} when a phone line is activated and is now available for making calls
   * with.
   *
   * @param transactionId the <b>T</b>ransaction <b>ID</b>entifier associated with the SetActive call.
   * @param phoneLine the {@link WtcClientPhoneLine} that was activated.
   * @return true if the event was handled by this method, otherwise false.
   */
  protected abstract boolean onPhoneLineActivated(
      final int opType, final int transactionId, final WtcClientPhoneLine phoneLine);

  /**
   * @param transactionId <b>T</b>ransaction <b>ID</b>entifier associated with the SetActive call
   * @param phoneLine the {@link WtcClientPhoneLine} being activated.
   * @param errorCode an {@link WtcpErrorCode} instance that describes the error
   * @return true if the event was handled by this method, otherwise false.
   */
  protected abstract boolean onPhoneLineActivating(
      final int opType,
      final int transactionId,
      final WtcClientPhoneLine phoneLine,
      final WtcpErrorCode errorCode);

  /**
   * overridable called by {@link WtcClientPhoneLineManager} when an attempt at activating a phone line has failed, and the
   * arguments to the error are passed to an override that determines how to handle the failed SetActive attempt.
   */
  protected abstract boolean onPhoneLineActivatingError(
      final int opType,
      final int transactionId,
      final WtcClientPhoneLine phoneLine,
      final WtcpErrorCode errorCode);

  /**
   * overridable called by {@link WtcClientPhoneLineManager} when a phone line is deactivated and is now un-available
   * for making calls to the infrastructure over. Clients should override this to be notified of when a phone line has
   * been deactivated.
   */
  protected abstract boolean onPhoneLineDeactivated(
      final int opType,
      final int transactionId,
      final WtcClientPhoneLine phoneLine,
      final WtcpErrorCode errorCode);

  /**
   * called by {@link WtcClientPhoneLineManager} for a phone line status that was not handled by the more specific
   * phone line callbacks.
   */
  protected abstract void onPhoneLineStatus(
      final int opType,
      final int transactionId,
      final String phoneLineNumber,
      final WtcpErrorCode errorCode);

  protected abstract void onTextMessageReceived(
      final int timestamp,
      final WtcClientTextMessage textMessage);

  /**
   * A listener for application events that have responded.
   * <p>
   * {@link #onApplicationEventResponse(int, int, WtcpApplicationEventResponse)} or
   * {@link #onApplicationEventError(int, int, WtcpErrorCode)}
   * should be called in response to an application event request.
   * </p>
   *
   * @param transactionId The TID of the request message this response is in reply to (i.e. the
   *      response should have the same TID as the request message).
   * @param opType The WTCP operation type of the request message this response is in reply to (i.e. the response
   *      should have the same operation type as the request message).
   * @param response The {@link WtcpApplicationEventResponse} Event Response that indicated the completion of an
   *      application event request.
   */
  public abstract void onApplicationEventResponse(
      final int opType,
      final int transactionId,
      @NonNull final
      WtcpApplicationEventResponse response);

  /**
   * A listener for application events that have failed.
   * <p>
   * {@link #onApplicationEventResponse(int, int, WtcpApplicationEventResponse)} or
   * {@link #onApplicationEventError(int, int, WtcpErrorCode)}
   * should be called in response to an application event request.
   * </p>
   *
   * @param transactionId The TID of the request message this response is in reply to (i.e. the
   *      response should have the same TID as the request message).
   * @param opType The WTCP operation type of the request message this response is in reply to (i.e. the response
   *      should have the same operation type as the request message).
   * @param wtcpErrorCode The {@link com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode} that indicated an application event request failed.
   */
  public abstract void onApplicationEventError(
      final int opType,
      final int transactionId,
      @NonNull final
      WtcpErrorCode wtcpErrorCode);

  /**
   * A listener for unsolicited application events.
   *
   * @param transactionId The TID of the message.
   * @param opType The WTCP operation type of the message.
   * @param response The {@link WtcpApplicationEventUnsolicited} application event.
   */
  public abstract void onApplicationEventUnsolicited(
      final int opType,
      final int transactionId,
      @NonNull final
      WtcpApplicationEventUnsolicited response);

  /**
   * A listener for Emergency Alarm responses that have responded.
   * <p>
   * {@link #onEmergencyAlarmResponse(int, int, WtcpEmergencyAlarmResponse)} or
   * {@link #onEmergencyAlarmError(int, int, WtcpErrorCode)}
   * should be called in response to an Emergency Alarm request.
   * </p>
   *
   * @param transactionId The TID of the request message this response is in reply to (i.e. the
   *      response should have the same TID as the request message).
   * @param opType The WTCP operation type of the request message this response is in reply to (i.e. the response
   *      should have the same operation type as the request message).
   * @param response The {@link WtcpEmergencyAlarmResponse} Emergency Alarm Response that indicated the completion
   *      of an Emergency Alarm request.
   */
  public abstract void onEmergencyAlarmResponse(
      final int opType,
      final int transactionId,
      @NonNull final
      WtcpEmergencyAlarmResponse response);

  /**
   * A listener for Emergency Alarm errors that have responded.
   * <p>
   * {@link #onEmergencyAlarmResponse(int, int, WtcpEmergencyAlarmResponse)} or
   * {@link #onEmergencyAlarmError(int, int, WtcpErrorCode)}
   * should be called in response to an Emergency Alarm request.
   * </p>
   *
   * @param transactionId The TID of the request message this response is in reply to (i.e. the
   *      response should have the same TID as the request message).
   * @param opType The WTCP operation type of the request message this response is in reply to (i.e. the response
   *      should have the same operation type as the request message).
   * @param wtcpErrorCode The {@link com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode}
   *      that indicated an Emergency Alarm request failed.
   */
  public abstract void onEmergencyAlarmError(
      final int opType,
      final int transactionId,
      @NonNull final
      WtcpErrorCode wtcpErrorCode);

  /**
   * A listener for unsolicited Emergency Alarms.
   *
   * @param transactionId The TID of the message.
   * @param opType The WTCP operation type of the message.
   * @param response The {@link WtcpEmergencyAlarmUnsolicited} Emergency Alarm.
   */
  public abstract void onEmergencyAlarmUnsolicited(
      final int opType,
      final int transactionId,
      @NonNull final
      WtcpEmergencyAlarmUnsolicited response);
}
