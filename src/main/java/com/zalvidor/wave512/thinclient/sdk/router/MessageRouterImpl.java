/*
 * Connects a ConnectionManager to application code in both directions. Incoming messages arrive
 * through onMessageReceived: media messages are pushed unchanged onto their own subject, and
 * control messages are decoded by the shared ProtocolAdapter into typed objects, then emitted
 * together with their transaction id on a serialized subject of notifications. register hands out
 * filtered, typed views of these streams. sendRequest encodes a request, subscribes to the control
 * stream before sending, and resolves to the first reply whose type and transaction id match.
 * Connection state changes are injected into the same control stream as error notifications; these
 * fail pending requests, while register's views skip them.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.Subject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Notification;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AlarmErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AlarmRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AlarmResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AlarmUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointCountChangedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointLookupErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointLookupRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointLookupResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PhoneLineStatusUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetChannelPropertiesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetChannelPropertiesRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetChannelPropertiesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropFilterErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropFilterRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropFilterResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ByteAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCodeAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlagsAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointIdAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.IntAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ParticipantAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.RawData;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ShortAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.StringAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.SubErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

import javax.annotation.CheckReturnValue;

/**
 * Protocol message router.
 * <p>
 * Allows to register listeners for specific protocol message type so that when message of that type
 * is received this listener will be notified.
 */
public class MessageRouterImpl implements ConnectionManager.MessageListener, ConnectionManager.ConnectionStateChangeListener, MessageRouter {

  /**
   * One adapter instance serves both directions: fromMessage decodes incoming control messages and
   * toMessage encodes outgoing requests. It is filled once by initProtocolAdapter in the
   * constructor, so both rely on the adapters registered there.
   */
  private final ProtocolAdapter protocolAdapter = new ProtocolAdapter();
  /**
   * Used only for sending, by sendMediaMessage and by the deferred send inside sendRequest;
   * incoming traffic arrives through the listener callbacks instead.
   */
  private final ConnectionManager connectionManager;
  // Store Notification value to be able to handle Exceptions raised in Subject events.
  private Subject<Notification<MessageTransactionId>> messageStream; // notifications for all messages (except media)
  /**
   * Media messages skip decoding and the Notification wrapper entirely; only register hands this
   * subject out, when asked for a MediaMessage type.
   */
  private Subject<MediaMessage> mediaMessageStream; // notifications for media messages (only)
  /**
   * Create router, should be passed the ConnectionManager to register with
   *
   * @param connectionManager connection manager this router is connected to
   */
  public MessageRouterImpl(ConnectionManager connectionManager) {
    // Adapters are registered before anything else, so the adapter can decode any message
    // delivered to this router and encode any request passed to sendRequest.
    initProtocolAdapter();
    connectionManager.addConnectionStateListener(this);
    this.connectionManager = connectionManager;
    // toSerialized makes onNext calls on this subject safe to issue from several threads at once,
    // which matters because both message delivery and connection state callbacks push into it.
    this.messageStream = PublishSubject.<Notification<MessageTransactionId>>create().toSerialized();
    // A permanent logging subscriber: each decoded message is logged at verbose level with its
    // transaction id, and each injected connection error is logged as a warning using the
    // exception's toString.
    this.messageStream.subscribe(i -> {
        if (i.isOnNext()) {
            // For example, a decoded reply with transaction id 7 is logged as "Received event:
            // <message>, transactionId: 7".
            Log.v("Received event: " + i.getValue().message + ", transactionId: " + i.getValue().transactionId);
        } else {
            Log.w("Received error event: " + i.getError());
        }
    });
    // Unlike messageStream, this is a plain PublishSubject with no Notification wrapper, since
    // only processMediaMessage emits into it and no errors are routed through it.
    this.mediaMessageStream = PublishSubject.create();
  }

  /**
   * Registers every adapter the ProtocolAdapter needs: first those for the field-level types used
   * inside messages, then one for each request, response, error and unsolicited message. An
   * incoming message that fromMessage can't map ends up in the IllegalArgumentException branch of
   * processControlMessage and is dropped.
   */
  private void initProtocolAdapter() {
    // Adapters used by higher level types
    protocolAdapter.addAdapter(new AnchorInfoAdapter());
    protocolAdapter.addAdapter(new AnchorType.Adapter());
    protocolAdapter.addAdapter(new AudioType.Adapter());
    protocolAdapter.addAdapter(new ByteAdapter());
    protocolAdapter.addAdapter(new CallState.Adapter());
    protocolAdapter.addAdapter(new CallType.Adapter());
    protocolAdapter.addAdapter(new ChannelIdAdapter());
    protocolAdapter.addAdapter(new ChannelInfoAdapter());
    protocolAdapter.addAdapter(new ChannelProperties.Adapter());
    protocolAdapter.addAdapter(new ConfigChangeType.Adapter());
    protocolAdapter.addAdapter(new EndpointFilterType.Adapter());
    protocolAdapter.addAdapter(new EndpointFlagsAdapter());
    protocolAdapter.addAdapter(new EndpointIdAdapter());
    protocolAdapter.addAdapter(new EndpointInfoAdapter());
    protocolAdapter.addAdapter(new EndpointPropFilterType.Adapter());
    protocolAdapter.addAdapter(new EndpointPropInfoAdapter());
    protocolAdapter.addAdapter(new EndpointProperties.Adapter());
    protocolAdapter.addAdapter(new MediamsgMetadata.Adapter());
    protocolAdapter.addAdapter(new MimeType.Adapter());
    protocolAdapter.addAdapter(new ErrorCode.Adapter());
    protocolAdapter.addAdapter(new EventType.Adapter());
    protocolAdapter.addAdapter(new IntAdapter());
    protocolAdapter.addAdapter(new MessageType.Adapter());
    protocolAdapter.addAdapter(new ParticipantAdapter());
    protocolAdapter.addAdapter(new ProfileInfoAdapter());
    protocolAdapter.addAdapter(new RawData.Adapter());
    protocolAdapter.addAdapter(new ShortAdapter());
    protocolAdapter.addAdapter(new StringAdapter());
    protocolAdapter.addAdapter(new SubErrorCode.Adapter());
    protocolAdapter.addAdapter(new VersionString.Adapter());
    protocolAdapter.addAdapter(new ChannelIdErrorCodeAdapter());
    // Request/Response/Error/Unsolicited Messages
    protocolAdapter.addAdapter(new AlarmRequestAdapter());
    protocolAdapter.addAdapter(new AlarmResponseAdapter());
    protocolAdapter.addAdapter(new AlarmErrorAdapter());
    protocolAdapter.addAdapter(new AlarmUnsolicitedAdapter());
    protocolAdapter.addAdapter(new AppEventRequestAdapter());
    protocolAdapter.addAdapter(new AppEventResponseAdapter());
    protocolAdapter.addAdapter(new AppEventErrorAdapter());
    protocolAdapter.addAdapter(new AppEventUnsolicitedAdapter());
    protocolAdapter.addAdapter(new CallAnswerErrorAdapter());
    protocolAdapter.addAdapter(new CallAnswerRequestAdapter());
    protocolAdapter.addAdapter(new CallAnswerResponseAdapter());
    protocolAdapter.addAdapter(new CallHangupErrorAdapter());
    protocolAdapter.addAdapter(new CallHangupRequestAdapter());
    protocolAdapter.addAdapter(new CallHangupResponseAdapter());
    protocolAdapter.addAdapter(new CallHangupUnsolicitedAdapter());
    protocolAdapter.addAdapter(new CallMakeErrorAdapter());
    protocolAdapter.addAdapter(new CallMakeRequestAdapter());
    protocolAdapter.addAdapter(new CallMakeResponseAdapter());
    protocolAdapter.addAdapter(new CallOfferUnsolicitedAdapter());
    protocolAdapter.addAdapter(new CallProgressUnsolicitedAdapter());
    protocolAdapter.addAdapter(new ChannelActivityErrorAdapter());
    protocolAdapter.addAdapter(new ChannelActivityRequestAdapter());
    protocolAdapter.addAdapter(new ChannelActivityResponseAdapter());
    protocolAdapter.addAdapter(new ChannelActivityUnsolicitedAdapter());
    protocolAdapter.addAdapter(new ClearEndpointFilterErrorAdapter());
    protocolAdapter.addAdapter(new ClearEndpointFilterRequestAdapter());
    protocolAdapter.addAdapter(new ClearEndpointFilterResponseAdapter());
    protocolAdapter.addAdapter(new CloseSessionRequestAdapter());
    protocolAdapter.addAdapter(new CloseSessionResponseAdapter());
    protocolAdapter.addAdapter(new CloseSessionUnsolicitedAdapter());
    protocolAdapter.addAdapter(new ConfigChangeUnsolicitedAdapter());
    protocolAdapter.addAdapter(new EndpointCountChangedAdapter());
    protocolAdapter.addAdapter(new EndpointLookupErrorAdapter());
    protocolAdapter.addAdapter(new EndpointLookupRequestAdapter());
    protocolAdapter.addAdapter(new EndpointLookupResponseAdapter());
    protocolAdapter.addAdapter(new GetChannelPropertiesErrorAdapter());
    protocolAdapter.addAdapter(new GetChannelPropertiesRequestAdapter());
    protocolAdapter.addAdapter(new GetChannelPropertiesResponseAdapter());
    protocolAdapter.addAdapter(new GetChannelPropertiesUnsolicitedAdapter());
    protocolAdapter.addAdapter(new GetEndpointPropertiesErrorAdapter());
    protocolAdapter.addAdapter(new GetEndpointPropertiesRequestAdapter());
    protocolAdapter.addAdapter(new GetEndpointPropertiesResponseAdapter());
    protocolAdapter.addAdapter(new GetEndpointPropertiesUnsolicitedAdapter());
    protocolAdapter.addAdapter(new MediamsgprivErrorAdapter());
    protocolAdapter.addAdapter(new MediamsgprivRequestAdapter());
    protocolAdapter.addAdapter(new MediamsgprivResponseAdapter());
    protocolAdapter.addAdapter(new MediamsgprivUnsolicitedAdapter());
    protocolAdapter.addAdapter(new MuteChannelRequestAdapter());
    protocolAdapter.addAdapter(new MuteChannelResponse.Adapter());
    protocolAdapter.addAdapter(new OpenSessionErrorAdapter());
    protocolAdapter.addAdapter(new OpenSessionRequestAdapter());
    protocolAdapter.addAdapter(new OpenSessionResponseAdapter());
    protocolAdapter.addAdapter(new PhoneLineStatusUnsolicitedAdapter());
    protocolAdapter.addAdapter(new PTTOffErrorAdapter());
    protocolAdapter.addAdapter(new PTTOffRequestAdapter());
    protocolAdapter.addAdapter(new PTTOffResponseAdapter());
    protocolAdapter.addAdapter(new PTTOffUnsolicitedAdapter());
    protocolAdapter.addAdapter(new PTTOnErrorAdapter());
    protocolAdapter.addAdapter(new PTTOnRequestAdapter());
    protocolAdapter.addAdapter(new PTTOnResponseAdapter());
    protocolAdapter.addAdapter(new PTTOnUnsolicitedAdapter());
    protocolAdapter.addAdapter(new PTTRequestAdapter());
    protocolAdapter.addAdapter(new PTTResponseAdapter());
    protocolAdapter.addAdapter(new PTTUnsolicitedAdapter());
    protocolAdapter.addAdapter(new SetActiveChannelsRequestAdapter());
    protocolAdapter.addAdapter(new SetActiveChannelsResponse.Adapter());
    protocolAdapter.addAdapter(new SetActivePhoneLinesErrorAdapter());
    protocolAdapter.addAdapter(new SetActivePhoneLinesRequestAdapter());
    protocolAdapter.addAdapter(new SetActivePhoneLinesResponseAdapter());
    protocolAdapter.addAdapter(new SetChannelPropertiesErrorAdapter());
    protocolAdapter.addAdapter(new SetChannelPropertiesRequestAdapter());
    protocolAdapter.addAdapter(new SetChannelPropertiesResponseAdapter());
    protocolAdapter.addAdapter(new SetCredentialsError.Adapter());
    protocolAdapter.addAdapter(new SetCredentialsRequestAdapter());
    protocolAdapter.addAdapter(new SetCredentialsResponseAdapter());
    protocolAdapter.addAdapter(new SetEndpointFilterErrorAdapter());
    protocolAdapter.addAdapter(new SetEndpointFilterRequestAdapter());
    protocolAdapter.addAdapter(new SetEndpointFilterResponseAdapter());
    protocolAdapter.addAdapter(new SetEndpointPropertiesErrorAdapter());
    protocolAdapter.addAdapter(new SetEndpointPropertiesRequest.Adapter());
    protocolAdapter.addAdapter(new SetEndpointPropertiesResponseAdapter());
    protocolAdapter.addAdapter(new SetEndpointPropFilterErrorAdapter());
    protocolAdapter.addAdapter(new SetEndpointPropFilterRequestAdapter());
    protocolAdapter.addAdapter(new SetEndpointPropFilterResponseAdapter());
    protocolAdapter.addAdapter(new TxtmsgErrorAdapter());
    protocolAdapter.addAdapter(new TxtmsgRequestAdapter());
    protocolAdapter.addAdapter(new TxtmsgResponseAdapter());
    protocolAdapter.addAdapter(new TxtmsgUnsolicitedAdapter());
  }

  /**
   * Decodes one control message and publishes it. Only IllegalArgumentException is caught here;
   * any other exception thrown by fromMessage is not handled in this method and propagates out of
   * onMessageReceived.
   */
  private void processControlMessage(ControlMessage controlMessage) {
    Object message;
    try {
      // The result is the typed object produced by the matching registered adapter; its runtime
      // class is what register and sendRequest later match against.
      message = protocolAdapter.fromMessage(controlMessage);
    } catch (IllegalArgumentException e) {
      // Unsupported messages are logged and dropped
      Log.e(e, "Ignoring unknown message: " + controlMessage);
      return;
    }
    // The transaction id is kept next to the decoded object because the decoded object itself is
    // not assumed to carry it, and sendRequest needs it to pair a reply with its request.
    messageStream.onNext(Notification.createOnNext(new MessageTransactionId(message, controlMessage.getTransactionId())));
  }

  /**
   * Media messages are emitted as received, with no decoding, logging or transaction id.
   */
  private void processMediaMessage(MediaMessage mediaMessage) {
    // For media messages just notify listeners of mediaMessageStream (no other processing is required)
    mediaMessageStream.onNext(mediaMessage);
  }

  /**
   * Called by the ConnectionManager because the constructor registered this router as its state
   * listener.
   */
  @Override
  public void onConnectionStateChanged(ConnectionManager.State previousState, ConnectionManager.State newState, ConnectionManager.Reason reason) {
    Log.d("onConnectionStateChanged: " + previousState + ", " + newState + ", " + reason);
    // Emit an error notification when leaving the CONNECTED or DISCONNECTED state
    if (previousState == ConnectionManager.State.CONNECTED ||
        previousState == ConnectionManager.State.DISCONNECTED) {
      // The error travels as an onNext of an error Notification rather than as onError, because
      // calling onError on a Subject terminates it and no later message could be delivered to any
      // subscriber. Each open sendRequest Single then fails, while register's streams filter the
      // notification out.
      messageStream.onNext(Notification.createOnError(new ConnectionStateChangedException(reason)));
    }
  }

  /**
   * Entry point for every message from the ConnectionManager; it dispatches on the message's type
   * tag and casts to the matching concrete class.
   */
  @Override
  public void onMessageReceived(Message message) {
    switch (message.getType()) {
    // Media messages are not logged per message, unlike control messages below.
    case MEDIA:
      processMediaMessage((MediaMessage)message);
      break;
    case CONTROL:
      Log.v("Received message: " + message);
      processControlMessage((ControlMessage)message);
      break;
    // Any other type tag is neither logged nor published.
    default:
      // ignore other message types
    }
  }

  /**
   * Returns a hot stream: subscribers only see messages published after they subscribe, and in the
   * code shown neither stream ever completes.
   */
  @NonNull
  @Override
  public <T> Observable<T> register(Class<T> messageClass) {
      // Media messages have their own stream
      if (MediaMessage.class.isAssignableFrom(messageClass)) {
          // Any MediaMessage subclass requested gets the whole media stream through an unchecked
          // cast, so every media message is delivered whatever subclass was asked for.
          return (Observable<T>) mediaMessageStream;
      }

      // Error notifications are dropped here, so register's subscribers never see connection state
      // errors. Matching uses isAssignableFrom, so registering a supertype, such as Object.class,
      // yields every decoded control message.
      return messageStream
          .filter(i -> i.isOnNext() && messageClass.isAssignableFrom((i.getValue()).message.getClass()))
          .map(i -> {
            // The cast is unchecked but matches the class test in the filter above, so each value
            // passed on is an instance of messageClass.
            return (T)(i.getValue().message); // Cast from Notification<T>.getValue() raw object type
          });
  }

  /**
   * Sends media data without waiting for any reply; media messages carry no transaction id, so
   * there is nothing to correlate.
   */
  @Override
  public void sendMediaMessage(byte[] mediaData, int version) {
    Message mediaMessage = new MediaMessage();
    // The version is passed through to the MediaMessage encoding unchanged.
    mediaMessage.writeByteArray(mediaData, version);
    connectionManager.sendMessage(mediaMessage);
  }

  /**
   * Nothing is sent until the returned Single is subscribed, since the send happens inside a
   * Completable that runs at subscription. Each further subscription sends the message again.
   */
  @CheckReturnValue
  @NonNull
  @Override
  public <R, E> Single<Response<R, E>> sendRequest(Object request, @Nullable Class<R> successType, @Nullable Class<E> errorType) {
    // Encoding happens eagerly when sendRequest is called, so an encoding failure is thrown
    // directly to the caller rather than through the Single.
    final Message message = protocolAdapter.toMessage(request);

    return messageStream
        .mergeWith(Completable.fromAction(() -> { // sent once the stream has the subscriber (a PublishSubject adds it after onSubscribe)
          Log.d("Sending event: " + request);
          // If the ConnectionManager refuses the message, the IllegalStateException fails the
          // merged stream and the Single fails with it.
          if (!connectionManager.sendMessage(message)) {
            throw new IllegalStateException("Can't send message " + message);
          }
        }))
        .map(i -> {
            // An injected connection error is turned into a thrown Exception whose cause is the
            // ConnectionStateChangedException, which fails this pending request.
            if (!i.isOnNext()) {
                throw new Exception(i.getError());
            }
            return i.getValue();
        }) // map MessageTransactionId from Notification<MessageTransactionId>
        .filter(id -> {
          // For a non-control request this flag is always true, so only the type decides, and the
          // cast in the first warning below is reached only for control messages.
          boolean transactionIdMatches = message.getType() != Message.Type.CONTROL || // non-Control messages don't include transactionIds
              ((ControlMessage)message).getTransactionId() == id.transactionId;
          // If both successType and errorType are null, no message ever matches, and the Single
          // can only end with an error.
          boolean typeMatches = (successType != null && successType.isAssignableFrom(id.message.getClass())) ||
              (errorType != null && errorType.isAssignableFrom(id.message.getClass()));

          // Trace for a control request with transaction id 7 and successType Foo: Foo with id 7
          // passes; Foo with id 9 is logged and dropped here; Bar with id 7 is logged and dropped
          // in the next branch; Bar with id 9 falls to the final branch and is dropped silently.
          if (typeMatches && !transactionIdMatches) {
            Log.w("Received message for matching type but unknown transactionId. Expected transactionId: " +
                ((ControlMessage)message).getTransactionId() + ", actual: " + id.transactionId + ". Message: " + id.message);
            // A matching type alone isn't enough, because another request of the same kind may be
            // in flight and receive its own reply on the same stream.
            return false;
          } else if (!typeMatches && transactionIdMatches) {
            Log.w("Received message for matching transactionId but unknown type: " + id.message +
                ". Accepting types " + successType + ", " + errorType);
            // A matching transaction id with an unexpected type is rejected rather than failing
            // the request, so the Single keeps waiting.
            return false;
          } else {
            // Reached when both flags agree: true only when type and transaction id both match,
            // false for unrelated traffic.
            return typeMatches;
          }
        })
        // Create response from MessageTransactionId.message
        .map(id -> {
          // The success type is tested first, so a class assignable to both types becomes a
          // success response.
          if (successType != null && successType.isAssignableFrom(id.message.getClass())) {
            return Response.<R,E>success((R)id.message);
          } else if (errorType != null && errorType.isAssignableFrom(id.message.getClass())) {
            // An error reply still completes the Single successfully; the caller tells the
            // outcomes apart through the Response object.
            return Response.<R,E>error((E)id.message);
          } else {
            // We should never get here since we filtered before
            throw new IllegalArgumentException("Can't map " + id.message.getClass() + " to either " + successType + " or " + errorType);
          }
        })
        .firstOrError();
  }

  /**
   * Pairs a decoded control message with the transaction id of the ControlMessage it came from,
   * because correlation needs both values together.
   */
  private static class MessageTransactionId {
    /**
     * Holds the decoded object from ProtocolAdapter.fromMessage, not the raw ControlMessage.
     */
    private final Object message;
    /**
     * Compared with the outgoing request's transaction id in sendRequest's filter.
     */
    private final int transactionId;
    private MessageTransactionId(Object message, int transactionId) {
      this.message = message;
      this.transactionId = transactionId;
    }
  }

  /**
   * Carried inside error notifications on messageStream to signal a connection state change; it is
   * never thrown by this class itself.
   */
  private static class ConnectionStateChangedException extends RuntimeException {
    /**
     * The reason reported by the ConnectionManager when the state changed.
     */
    private final ConnectionManager.Reason reason;

    /**
     * Gives callers the reason after unwrapping the cause from the Exception that sendRequest's
     * Single fails with.
     */
    public ConnectionManager.Reason getReason() {
      return reason;
    }

    private ConnectionStateChangedException(ConnectionManager.Reason reason) {
      this.reason = reason;
    }

    /**
     * Used by the warning logged in the constructor's subscriber.
     */
    @Override
    public String toString() {
      // For example, a reason value R renders as "ConnectionStateChangedException{reason=R}".
      final StringBuilder sb = new StringBuilder("ConnectionStateChangedException{");
      sb.append("reason=").append(reason);
      sb.append('}');
      return sb.toString();
    }
  }
}
