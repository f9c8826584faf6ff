package com.zalvidor.wave512.thinclient.data;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.model.WSDKContactModel;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.events.WSDKGroupCallEvent;
import com.zalvidor.wave512.thinclient.model.events.WSDKPrivateCallEvent;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEventGroup;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEventPrivate;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpUserType;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTTarget;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PhoneLineStatusUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.ConnectionCallbackTypes;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The implemented interfaces are callback contracts; the controller only receives them after it
 * has been registered. The constructor registers it with the location manager, setChannelManager
 * with the channel manager, and setSessionController attaches mHandler so handleMessage receives
 * session messages. The PTT listener has to be registered by a caller, because no registration for
 * it happens in this class.
 */
@SuppressLint({"UseSparseArrays"})
public class WSDKDataController implements
        WaveConnectionCallback,
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
        ChannelManager.OnChannelsReadyListener,
        ChannelManager.OnChannelActivationStateUpdatedListener,
        ChannelManager.OnChannelPropertiesUpdatedListener,
        WSDKLocationManager.LocationListenerOem,
        PTTManager.PTTStateListener {

    // Comparators return this when either name is null, so the first argument sorts ahead of the
    // second whatever its value; a list with several unnamed entries therefore has no consistent
    // order.
    private static final int SORTING_VALUES_DONT_MATCH = -1;
    // Interval at which mSpeakingEndpointNotificationRunnable re-posts itself. With 1000 ms,
    // message 447 is sent about once a second for as long as someone is speaking on any group.
    private static final int PTT_UPDATE_TIMER_DELAY_MILLIS = 1000;
    // Static, so it is shared by every instance. updateChannelEndpoints sets it from the endpoint
    // flagged as self in channel activity, and it stays empty until then. It keeps the own
    // endpoint from being removed when reported gone, and updateSpeakingList uses it to decide
    // isSelf when no self username is known.
    public static String selfIdentifier = "";

    // Assigned by setSessionController. Nearly every mutating path calls sendMessage on it without
    // a null check, so it must be set before any router, channel or location callback reaches this
    // object.
    protected WaveSessionController session;
    // Optional collaborator set by setEmergencyManager; every use checks for null first, so
    // analytics fall back to the non-emergency variants when it is absent.
    private EmergencyManager emergencyManager;
    // Cached self endpoint. It is filled when channel activity first reports a self-flagged
    // endpoint, or lazily by getSelfEndpoint scanning endpointMap. clearMaps sets it to null,
    // while a disconnect keeps the object but blanks its identifier.
    @Nullable
    private WSDKEndpoint mSelfEndpoint;
    // Set by setChannelManager and dereferenced without null checks by text, activity and group
    // handling, so it must be present before those messages arrive.
    private ChannelManager channelManager;
    // Supplies the channel the last endpoint filter was sent for. Filter responses and filter
    // clears carry no channel themselves, so this is how they find the group they apply to.
    private WSDKEndpointFilterManager endpointFilterManager;
    private AnalyticsManager analyticsManager;
    // Queried only when a cellular off-hook callback arrives, to confirm the phone is still off
    // hook before a cellular-call-start event is recorded.
    private WaveDataConnectionManager waveDataConnectionManager;

    // Source of the local username, which decides the direction of private multimedia messages,
    // and of the proxy version, which decides whether sender metadata is attached to outgoing
    // private texts.
    @NonNull
    private final SessionManager sessionManager;
    // Plays the sound and vibration for incoming group and private texts.
    @NonNull
    private final WavePlatformManager platformManager;

    /**
     * A map of all groups, keyed by channel identifier.
     */
    final HashMap<ChannelId, WSDKGroupModel> mGroupMap;

    // Keyed by endpoint identifier string. The synchronized wrapper makes single get and put calls
    // atomic, but iterating it requires holding the map's own lock, which is why the loops below
    // synchronize on endpointMap.
    final Map<String, WSDKEndpoint> endpointMap = Collections
            .synchronizedMap(new HashMap<>());
    // Keys are always lower-cased usernames, so every lookup lower-cases the username first and
    // usernames differing only in case share one entry.
    final Map<String, WSDKContactModel> contactMap = Collections
            .synchronizedMap(new HashMap<>());

    // Listener sets are synchronized and de-duplicate by equals, so adding the same listener twice
    // registers it once.
    private final Set<OnEndpointLoggedInListener> endpointLoggedInListeners = Collections
            .synchronizedSet(new HashSet<>());
    private final Set<OnChannelActivityProcessedListener> channelActivityProcessedListeners = Collections
            .synchronizedSet(new HashSet<>());
    private final Set<OnEndpointFilterProcessedListener> endpointFilterProcessedListeners = Collections
            .synchronizedSet(new HashSet<>());

    // The no-argument Handler binds to the Looper of the thread that constructs this controller,
    // so construction must happen on a thread with a Looper, such as the main thread; the speaking
    // runnable then runs on that thread.
    private final Handler mSpeakingEndpointNotificationHandler = new Handler();
    // Periodic speaking notifier. It is started by updateSpeakingList and stopped only by
    // removeCallbacks in removeFromSpeakingList when nobody is speaking, in clearDisconnectData
    // and in clearMaps.
    private final Runnable mSpeakingEndpointNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first means that an immediate post from updateSpeakingList
            // and a delayed repeat already in the queue collapse into one. At most one delayed
            // repeat is pending after each run.
            mSpeakingEndpointNotificationHandler.removeCallbacks(mSpeakingEndpointNotificationRunnable);
            session.sendMessage(447, 0, 0, null);
            mSpeakingEndpointNotificationHandler.postDelayed(this, PTT_UPDATE_TIMER_DELAY_MILLIS);
        }
    };

    // Given to the session in setSessionController; messages the session delivers through it
    // arrive in handleMessage.
    protected final WtcWeakReferenceHandler mHandler = new WtcWeakReferenceHandler(this, "WSDKDataController");
    // Event history in insertion order, except that connect events from clientDidConnect are
    // inserted at index 0. Being copy-on-write, its iterators see a snapshot. The synchronized
    // blocks on it guard compound steps such as scan-then-remove against each other, not single
    // calls.
    final CopyOnWriteArrayList<WSDKEventModel> mEventList = new CopyOnWriteArrayList<>();
    private WtcClient client;

    /**
     * Flag designating whether the client has completed its attempt to make an
     * initial connection to the server
     */
    private boolean doesHaveInitialConnect;
    // Latched true once a cellular call start has been seen in the list, so processCellularIdle
    // can skip its search; reset only at sign-out.
    private boolean doesContainOffHookAlready;

    // Used both for the subscriptions made in the constructor and for outgoing text requests.
    @NonNull
    private final MessageRouter router;

    public WSDKDataController(WSDKEndpointFilterManager endpointFilterManager,
                              AnalyticsManager analyticsManager,
                              WaveDataConnectionManager waveDataConnectionManager,
                              @NonNull MessageRouter router,
                              WSDKLocationManager wsdkLocationManager,
                              @NonNull SessionManager sessionManager,
                              @NonNull WavePlatformManager platformManager) {
        // Collaborators are stored before initMessageRouterCallbacks, because subscriptions start
        // as soon as it runs; session, channelManager and emergencyManager still arrive later
        // through setters.
        this.endpointFilterManager = endpointFilterManager;
        this.analyticsManager = analyticsManager;
        this.waveDataConnectionManager = waveDataConnectionManager;
        this.sessionManager = sessionManager;
        this.platformManager = platformManager;
        // Registers this controller so that onLocationChanged receives location updates for the
        // self endpoint.
        wsdkLocationManager.addListener(this);

        this.mGroupMap = new HashMap<>();
        this.router = router;
        // The Disposables returned by subscribe are not kept, so these subscriptions last as long
        // as the router keeps emitting.
        initMessageRouterCallbacks(router);
    }

    /* *********************************************************************************************
     * EVENT MODELS
     * *********************************************************************************************/

    private void addEventToListAndBroadcast(WSDKEventModel event, WSDKRenderable newRenderable) {
        // The list is copy-on-write, so the lock only orders this add against other synchronized
        // compound operations on mEventList.
        synchronized (mEventList) {
            mEventList.add(event);
        }
        // The renderable rides along as the message object: the group for group events and null
        // for private texts.
        session.sendMessage(906, 0, 0, newRenderable);
    }

    /**
     * Adjusts the mapping of required data to represent an offline state when
     * a disconnection has occurred and the data maintained by the client is no
     * longer valid or relevant to the current connection state
     */
    private void adjustRequiredDataOnDisconnect() {
        // Closes open calls when the connection drops. A private or group call event with no end
        // date gets the current time as end date. Text, connect and other events are left
        // unchanged, and a single 906 is sent afterwards.
        Log.i("Finishing all events");
        clearDisconnectData();
        Iterator<WSDKEventModel> iterator = mEventList.iterator();
        while (iterator.hasNext()) {
            WSDKEventModel event = iterator.next();
            if (event != null && event.getEndDate() == null) {
                if (event.isPrivateCall() || event.isGroupCall()) {
                    event.setEndDate(new Date());
                }
            }
        }
        session.sendMessage(906, 0, 0, null);
    }

    // Unlike clearMaps, contacts, events and mSelfEndpoint survive. The self endpoint object keeps
    // being returned by getSelfEndpoint, but with an empty identifier, until channel activity
    // supplies a fresh one.
    private void clearDisconnectData() {
        Log.i("All Data Cleared, except Events and Contacts");
        endpointMap.clear();
        synchronized (mGroupMap) {
            mGroupMap.clear();
        }

        if (mSelfEndpoint != null) {
            // Blanking the identifier rather than nulling the field keeps the display name,
            // username and phone number available for locally created events while offline.
            mSelfEndpoint.setIdentifier("");
        }
        mGroupMap.clear();
        // No group exists any more, so the periodic speaking notification is stopped here instead
        // of waiting for removeFromSpeakingList.
        mSpeakingEndpointNotificationHandler.removeCallbacks(mSpeakingEndpointNotificationRunnable);
    }

    // Runs when channels are ready. After the first connect it folds the outage into one connect
    // event instead of appending a disconnect and a connect. The first connect simply puts a
    // connect event at the front of the list.
    private void clientDidConnect() {
        WSDKEventModel newConnect = new WSDKEventModel.WSDKConnectEvent(new Date(), null);
        if (doesHaveInitialConnect) { // this is not an initial connection

            boolean hasPlacedNewDisconnect = false;
            synchronized (mEventList) {
                // Check for disconnects without an associated connect
                for (int i = mEventList.size() - 1; i >= 0; i--) {
                    WSDKEventModel eventElement = mEventList.get(i);

                    if ((null != eventElement) && (eventElement.isDisconnect())) {
                        // This is the last disconnect in mEventList
                        if (!hasPlacedNewDisconnect) {
                            // we found a previous disconnect
                            newConnect.setEndDate(newConnect.getStartDate());
                            // The new connect event is first given its creation time as end date
                            // and then the disconnect time as start date, so it spans the outage:
                            // from the drop to the reconnect.
                            newConnect.setStartDate(eventElement.getStartDate());
                            // Removing and inserting at the same index keeps the record in the
                            // disconnect's place, and because i only decreases, removals never
                            // shift elements still to be visited.
                            mEventList.remove(i);
                            mEventList.add(i, newConnect);
                            hasPlacedNewDisconnect = true;
                        } else {
                            // Remove additional disconnects
                            mEventList.remove(i);
                        }
                    }
                }
            }
            // we didn't find a previous disconnect
            if (!hasPlacedNewDisconnect) {
                // add a connect event to our event list
                synchronized (mEventList) {
                    // No disconnect was pending (for example, after the connection had never
                    // dropped), so a fresh connect record goes to the front of the list.
                    mEventList.add(0, newConnect);
                }
            }
        } else { // this is an initial connection, and we don't have a connect event
            // add a connect event to our event list
            synchronized (mEventList) {
                mEventList.add(0, newConnect);
            }

            // From now on every connect goes through the merge branch above; only clientDidSignOut
            // resets this.
            doesHaveInitialConnect = true;
        }

        session.sendMessage(906, 0, 0, null);
    }

    // Appends at most one pending disconnect event. If a disconnect is already in the list,
    // clientDidConnect has not yet merged it and nothing is added. Before the first connect, drops
    // are not recorded at all.
    private void clientDidDisconnect() {
        synchronized (mEventList) {
            // if we had an initial connect and there is no disconnect in mEventList yet, create one
            if (doesHaveInitialConnect) {
                int index = mEventList.size() - 1;
                // Walks from the end toward the front until a disconnect is found; index ends at
                // -1 when the list holds none, which is the only case that adds one.
                while (index >= 0 && (!mEventList.get(index).isDisconnect())) {
                    index--;
                }

                if (index < 0) {
                    // didn't find a disconnect event without a connection, add one now
                    WSDKEventModel.WSDKDisconnectEvent disconnect = new WSDKEventModel.WSDKDisconnectEvent(new Date());
                    mEventList.add(disconnect);
                    session.sendEmptyMessage(906);
                }
            }
        }
    }

    // Resetting both flags makes the next connect count as an initial one and forces
    // processCellularIdle to search the list again.
    private void clientDidSignOut() {
        doesHaveInitialConnect = false;
        doesContainOffHookAlready = false;
        clearMaps();
    }

    /**
     * Converts a text message update into a WSDKTextEvent and adds the event
     * to the session data.  Updates the proper group associated to the text message
     * with the unseen message and marked as self.
     */
    private void convertTextMessageToEvent(TxtmsgUnsolicited textMsg) {
        // Turns an incoming group text into a WSDKTextEventGroup stored in mEventList, plays the
        // group-message alert, and broadcasts the channel as renderable.
        WSDKTextEvent event;
        boolean fromSelf = false;
        WSDKEndpoint selfEndpoint = getSelfEndpoint();
        if (selfEndpoint != null && selfEndpoint.getIdentifier().equals(textMsg.sourceEndpoint().value())) {
            // Texts from this very endpoint are ignored because sendGroupTextMessage adds its own
            // event when the TxtmsgResponse arrives; recording the copy here as well would
            // duplicate it.
            return; // Text was sent from this endpoint
        }
        String endpointName = textMsg.sourceEndpointProperties().displayName();
        String endpointPhoneNumber = textMsg.sourceEndpointProperties().callAlias();
        // Same username but another endpoint: the text is kept, marked as sent by self, with the
        // local display name and phone number instead of the properties carried by the message.
        if ((null != selfEndpoint) && (selfEndpoint.getUsername().equals(textMsg.sourceUserName()))) {
            // Self user sent this text from another endpoint.
            endpointName = selfEndpoint.getDisplayName();
            endpointPhoneNumber = selfEndpoint.getPhoneNumber();
            fromSelf = true;
        }

        ChannelId channelId = textMsg.destinationChannel();
        Channel channel = channelManager.getChannel(channelId);
        // An unknown channel leaves the name empty but keeps the channel id, so the event still
        // matches the channel in getEventsForChannel.
        String channelName = "";
        if (channel != null) {
            channelName = channel.name();
        }
        event = new WSDKTextEventGroup(channelName, channelId, textMsg.sourceUserName(),
                endpointName, endpointPhoneNumber, new Date(), WaveUtils.removeTextAlertPrefix(textMsg.message()), fromSelf);
        // A fresh model used only as the broadcast renderable; it is not put into mGroupMap and
        // does not change the stored group.
        WSDKGroupModel group = new WSDKGroupModel(channelName, channelId);

        platformManager.soundPlayGroupMessageReceivedAndVibrate();
        addEventToListAndBroadcast(event, group);
    }

    // Channel history: the given channel's events plus connect and cellular-call events, which
    // belong to every channel, and emergency starts for this group. The order is that of
    // mEventList.
    @NonNull
    private List<WSDKEventModel> getEventsForChannel(@NonNull ChannelId channelId) {
        ArrayList<WSDKEventModel> events = new ArrayList<>();
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (event.isConnect() ||
                        event.isCellCallConnect() ||
                        event.isCellCallDisconnect() ||
                        event.isEmergencyInitiatedForGroup(channelId) ||
                        event.getGroupID().equals(channelId)) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    // Conversation history with one endpoint: connect events, plus private calls and texts that
    // have a start date and match by username or, failing that, by phone number. Ringing calls
    // from processCallMake or processCallOffer have no start date yet, so they are left out until
    // answered.
    @NonNull
    private ArrayList<WSDKEventModel> getEventsForEndpoint(@NonNull WSDKEndpoint endpoint) {
        ArrayList<WSDKEventModel> eventsToReturn = new ArrayList<>();
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (event != null) {
                    if (event.isConnect()) {
                        eventsToReturn.add(event);
                    } else if (((event.isPrivateCall() || event.isPrivateText()) && event.getStartDate() != null)) {
                        // Matches on Username
                        if (!TextUtils.isEmpty(event.getUsername()) &&
                                event.getUsername().equals(endpoint.getUsername())) {
                            eventsToReturn.add(event);
                        }
                        // Matches on Phone Number
                        else if (!TextUtils.isEmpty(event.getPhoneNumber()) &&
                                event.getPhoneNumber().equals(endpoint.getPhoneNumber())) {
                            eventsToReturn.add(event);
                        }
                    }
                }
            }
        }
        return eventsToReturn;
    }

    // Finds the newest ringing private call, one with neither start nor end date;
    // processCallProgress gives it a start date when the call connects.
    private WSDKPrivateCallEvent getNullStartDatePrivateCallEvent() {
        for (int i = mEventList.size() - 1; i >= 0; i--) {
            WSDKEventModel event = mEventList.get(i);
            if (event != null && event.isPrivateCall() && event.getStartDate() == null && event.getEndDate() == null) {
                return (WSDKPrivateCallEvent) event;
            }
        }
        return null;
    }

    // Counts unread private texts received from a user; the username match ignores case, and texts
    // sent by self are not counted.
    private int getUnseenMessageCount(String username) {
        int count = 0;
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (!event.isIsSelf() && event.isPrivateText() && event.getUsername() != null
                        && event.getUsername().equalsIgnoreCase(username)) {
                    if (event instanceof WSDKTextEvent) {
                        WSDKTextEvent textEvent = (WSDKTextEvent) event;
                        if (!textEvent.hasBeenViewed()) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    // Every subscription delivers on the Android main thread, so the handlers and the maps they
    // change are touched from that thread. Each error consumer is empty, so a failing stream ends
    // silently. The response and unsolicited variants of the same message share one handler.
    @SuppressLint("CheckResult")
    private void initMessageRouterCallbacks(MessageRouter router) {
        router.register(GetEndpointPropertiesResponse.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(getEndpointPropertiesResponse -> this.updateEndpointProperties(getEndpointPropertiesResponse.endpointId(),
                     getEndpointPropertiesResponse.filterIds(), getEndpointPropertiesResponse.properties())), error -> {});
        router.register(GetEndpointPropertiesUnsolicited.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(getEndpointPropertiesUnsolicited -> this.updateEndpointProperties(getEndpointPropertiesUnsolicited.endpoint(),
                     getEndpointPropertiesUnsolicited.filterIds(), getEndpointPropertiesUnsolicited.properties())), error -> {});
        router.register(ClearEndpointFilterResponse.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(this::onEndpointFilterCleared), error -> {});
        router.register(CallMakeResponse.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(this::processCallMake), error -> {});
        router.register(CallOfferUnsolicited.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(this::processCallOffer), error -> {});
        router.register(CallProgressUnsolicited.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(this::processCallProgress), error -> {});
        // Hangups the server reports and hangups answering a local request both go to
        // processCallHangup.
        router.register(CallHangupUnsolicited.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(callHangupUnsolicited -> processCallHangup(callHangupUnsolicited.callId(), callHangupUnsolicited.error())),
                     error -> {});
        router.register(CallHangupResponse.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(callHangupResponse -> processCallHangup(callHangupResponse.callId(), callHangupResponse.error())),
                     error -> {});
        // Both the answer to an activity request and unsolicited activity feed onChannelActivity
        // with the same three values.
        router.register(ChannelActivityResponse.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(channelActivityResponse -> {
                 this.onChannelActivity(channelActivityResponse.channelId(), channelActivityResponse.endpoints(),
                         channelActivityResponse.totalEndpoints());
             }), error -> {});
        router.register(ChannelActivityUnsolicited.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(channelActivityUnsolicited ->
                     this.onChannelActivity(channelActivityUnsolicited.channelId(),
                             channelActivityUnsolicited.endpoints(), channelActivityUnsolicited.totalEndpoints())), error -> {});
        router.register(TxtmsgUnsolicited.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(this::convertTextMessageToEvent), error -> {});
        // Private texts, whether received or sent by the same user from another device, arrive as
        // private multimedia messages.
        router.register(MediamsgprivUnsolicited.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(this::onPrivateMultimediaMessage), error -> {});
        // Phone line status updates only the self endpoint's phone number.
        router.register(PhoneLineStatusUnsolicited.class)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(safe(this::processPhoneLineStatus), error -> {});
    }

    // In RxJava, an exception thrown from an onNext consumer disposes the subscription and goes to
    // onError. Catching it here and logging a warning keeps one bad message from ending a
    // subscription for the rest of the session. Only Exception is caught; Errors still propagate.
    private <T> Consumer<T> safe(Consumer<T> handler) {
        return value -> {
            try {
                handler.accept(value);
            } catch (Exception e) {
                Log.w(e, "Message handler failed");
            }
        };
    }

    // Checked whenever a speaker is removed; the periodic speaking runnable stops only once this
    // returns false.
    private boolean isAnyoneSpeakingOnAGroup() {
        synchronized (mGroupMap) {
            for (WSDKGroupModel group : mGroupMap.values()) {
                if (group.areSpeakersInGroup()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Order matters: saveSpeakingEndpoint puts new endpoints into endpointMap first, then
    // updateChannelEndpoints adds only endpoints already in the map to the group. Swapping the
    // calls would leave endpoints that are new in this message out of the group until the next
    // activity.
    private void onChannelActivity(ChannelId channelId, List<EndpointPropInfo> endpoints, int totalEndpoints) {
        saveSpeakingEndpoint(channelId, endpoints, totalEndpoints);
        updateChannelEndpoints(channelId, endpoints, totalEndpoints);
    }

    // Acts only on a successful clear. Filters 1 and 4 are removed from every endpoint in
    // endpointMap. Filters 2 and 3 are removed only from members of the group for the last sent
    // filter channel. An endpoint left with no filter id is dropped; self is never dropped from
    // endpointMap.
    private void onEndpointFilterCleared(ClearEndpointFilterResponse clearFilterResponse) {
        ErrorCode error = clearFilterResponse.error();
        int filterId = clearFilterResponse.filterId();
        if (error == ErrorCode.OK) {
            if (filterId == 1 || filterId == 4) {
                removeFilterIDFromEndpoints(filterId);
            } else if (filterId == 2 || filterId == 3) {
                WSDKGroupModel group = getGroupByIdentifier(endpointFilterManager.getLastSentFilterChannelID());
                if (group != null) {
                    // The group's endpoint map is locked while entries are removed through the
                    // iterator, which avoids a ConcurrentModificationException while the loop
                    // runs.
                    synchronized (group.getEndpoints()) {
                        Iterator<Map.Entry<String, WSDKEndpoint>> iterator = group.getEndpoints().entrySet().iterator();
                        while (iterator.hasNext()) {
                            WSDKEndpoint next = iterator.next().getValue();
                            next.removeFilterID(filterId);
                            if (next.getFitlerIDs().size() <= 0) {
                                iterator.remove();
                                if (next.getIdentifier() != null) { // safety check
                                    if (!next.isSelf()) {
                                        // Removal from endpointMap happens only for endpoints that
                                        // are not self, and removeEndpointByIdentifier refuses the
                                        // cached self endpoint as well.
                                        removeEndpointByIdentifier(next.getIdentifier());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Records a private text whose direction is decided by comparing the sender with the local
    // username. Outgoing texts, including those sent from the user's other devices, are stored
    // under the conversation partner and marked as self. Incoming texts are stored under the
    // sender and trigger the private-message alert.
    private void onPrivateMultimediaMessage(MediamsgprivUnsolicited unsolicited) {
        String ownUsername = sessionManager.getUsername();
        // Without the local username the direction of the message cannot be told, so the message
        // is dropped.
        if (ownUsername == null) {
            Log.w("onPrivateMultimediaMessage: own username is null. Ignoring message");
            return;
        }

        String message = WaveUtils.removeTextAlertPrefix(unsolicited.dataAsString());
        final WSDKTextEvent event;
        final String sourceUserName = unsolicited.sourceUserName();
        if (sourceUserName.equals(ownUsername)) {
            Participant receiver = null;
            // The participant list contains the sender too, so the partner is the first
            // participant with another username. Example: participants [me, alice] sent by me make
            // alice the receiver. With more than two participants only the first other one is
            // used.
            for (Participant participant : unsolicited.participantList()) {
                if (!participant.userName().equals(sourceUserName)) {
                    receiver = participant;
                    break;
                }
            }
            if (receiver == null) {
                Log.w("Can't determine the receiver of a message sent "
                        + "by the current user: " + unsolicited);
                return;
            }

            // The partner's fields come from the participant entry, because this message carries
            // the sender's properties rather than the receiver's.
            event = new WSDKTextEventPrivate(
                    receiver.userName(),
                    receiver.displayName(),
                    receiver.callAlias(),
                    "0",
                    new Date(),
                    message,
                    true);
        } else {
            final String endpointName = unsolicited.sourceDisplayName();
            final String endpointPhoneNumber = unsolicited.sourceEndpointProperties().callAlias();
            final String userType = unsolicited.sourceEndpointProperties().userType();
            platformManager.soundPlayPrivateMessageReceivedAndVibrate();
            event = new WSDKTextEventPrivate(
                    sourceUserName, endpointName, endpointPhoneNumber, userType,
                    new Date(), message, false);
        }

        addEventToListAndBroadcast(event, null);
    }

    // Callbacks run synchronously on the caller's thread while the listener set is locked, so
    // adding or removing listeners from other threads waits until the loop ends.
    private void performChannelActivityEndpointGoneCallback(@NonNull EndpointPropInfo endpointInfo, @NonNull ChannelId channelId) {
        synchronized (channelActivityProcessedListeners) {
            for (OnChannelActivityProcessedListener listener : channelActivityProcessedListeners) {
                listener.onEndpointGone(endpointInfo, channelId);
            }
        }
    }

    // Fired from saveSpeakingEndpoint for an endpoint seen for the first time that is visible and
    // not speaking, which is treated as a login.
    private void performChannelActivityEndpointLogin(@NonNull EndpointPropInfo endpointInfo) {
        synchronized (channelActivityProcessedListeners) {
            for (OnEndpointLoggedInListener listener : endpointLoggedInListeners) {
                listener.onEndpointLoggedIn(endpointInfo);
            }
        }
    }

    // Called with true when an endpoint starts speaking and with false from
    // setEndpointSpeakingOff. The false case runs for every visible non-speaking endpoint in each
    // activity message, so listeners can receive repeated false updates.
    private void performChannelActivityEndpointSpeakingUpdatedCallback(
            @NonNull WSDKEndpoint endpoint, @NonNull ChannelId channelId, boolean isSpeaking) {
        synchronized (channelActivityProcessedListeners) {
            for (OnChannelActivityProcessedListener listener : channelActivityProcessedListeners) {
                listener.onEndpointSpeakingUpdated(endpoint, channelId, isSpeaking);
            }
        }
    }

    // The call is located as the first private call event in list order with no end date, not by
    // call id. An unanswered call (no start date) is removed from history. An answered one gets an
    // end date, and an outgoing one reports its duration; for example, start 10:00:00 and end
    // 10:02:30 send 150000 ms.
    private void processCallHangup(int callId, ErrorCode error) {
        WSDKPrivateCallEvent nullEndDatePrivateCallEvent = getNullEndDatePrivateCallEvent();
        if (nullEndDatePrivateCallEvent != null) {
            if (nullEndDatePrivateCallEvent.getStartDate() == null) {
                // There is no start date, which means the call was never answered, drop the call.
                synchronized (mEventList) {
                    mEventList.remove(nullEndDatePrivateCallEvent);
                }
                session.sendEmptyMessage(906);
            } else {
                nullEndDatePrivateCallEvent.setEndDate(new Date());
                if (nullEndDatePrivateCallEvent.isIsSelf()) {
                    analyticsManager.sendPrivateCallDuration(nullEndDatePrivateCallEvent.getEndDate().getTime() -
                            nullEndDatePrivateCallEvent.getStartDate().getTime());
                }
                session.sendMessage(906, 0, 0, null);
            }
        }
    }

    // Records an outgoing call as a private call event with no dates, which marks it as ringing
    // until processCallProgress sees it connect. The callee is found by the destination number in
    // endpointMap or, failing that, in the contacts; if neither knows the number, no event is
    // recorded.
    private void processCallMake(@NonNull CallMakeResponse response) {
        Log.i(response.toString());
        WSDKEndpoint endpoint = getEndpointByPhoneNumber(response.destination());
        if (endpoint != null) {
            String username = endpoint.getUsername();
            String diaplayName = endpoint.getDisplayName();
            String usertype = endpoint.getUserType();
            // Missing display name or user type is filled, in order of preference, from the first
            // live endpoint with the same username, then from the contact, then from the default
            // user type that getUserTypeForValue returns for null.
            if ((diaplayName == null) || (usertype == null)) {
                List<WSDKEndpoint> endpointsList = getEndpointsByUsername(username);
                WSDKContactModel smartContact = getContactByUsername(username);
                if (endpointsList.size() > 0) {
                    usertype = endpointsList.get(0).getUserType();
                    diaplayName = endpointsList.get(0).getDisplayName();
                } else if (smartContact != null) {
                    usertype = smartContact.getUserType();
                    diaplayName = smartContact.getName();
                } else {
                    usertype = WtcpUserType.getUserTypeForValue(null);
                    diaplayName = endpoint.getDisplayName();
                }
            }
            WSDKPrivateCallEvent event =
                    new WSDKPrivateCallEvent(username, diaplayName, response.destination(), usertype, null, null, true);
            synchronized (mEventList) {
                mEventList.add(event);
            }
            session.sendEmptyMessage(906);
        }
    }

    // Records an incoming call as a ringing private call event not marked as self. It uses the
    // caller info and caller id from the offer, and the fixed user type "2" when the offer carries
    // no endpoint properties.
    private void processCallOffer(CallOfferUnsolicited unsolicited) {
        Log.d(unsolicited.toString());
        WSDKPrivateCallEvent event = new WSDKPrivateCallEvent(
                unsolicited.endpointInfoAndProperties().endpointInfo().endpointName(),
                unsolicited.callerInfo(),
                unsolicited.callerId(),
                (unsolicited.endpointInfoAndProperties().properties() == null) ?
                        "2" :
                        unsolicited.endpointInfoAndProperties().properties().userType(),
                null, null, false
        );

        synchronized (mEventList) {
            mEventList.add(event);
        }
        session.sendEmptyMessage(906);
    }

    /**
     * This method determines if a call has been answered or not.
     * If the call has been answered, we will update our event
     * modeling to reflect the call is connected.
     */
    private void processCallProgress(CallProgressUnsolicited progress) {
        // Only the CONNECTED state changes anything: the newest ringing private call gets the
        // current time as start date. The fresh WSDKPrivateCallEvent only carries values into
        // updateEventInformation and is not added to the list. The original event keeps its own
        // identity, end date and isSelf flag.
        Log.d(progress.toString());

        if (progress.callState() == CallState.CONNECTED) {
            WSDKPrivateCallEvent event = getNullStartDatePrivateCallEvent();

            if (event != null) {
                // Defaults used when the progress message has no properties.
                // updateEventInformation skips empty endpoint names and usernames but copies a
                // non-null phone number, so an empty call alias replaces the stored number.
                String displayName = "";
                String callAlias = "";
                String userType = "2";
                if (progress.endpointInfoAndProperties().properties() != null) {
                    displayName = progress.endpointInfoAndProperties().properties().displayName();
                    callAlias = progress.endpointInfoAndProperties().properties().callAlias();
                    userType = progress.endpointInfoAndProperties().properties().userType();
                }
                WSDKPrivateCallEvent updatedEvent = new WSDKPrivateCallEvent(
                        progress.endpointInfoAndProperties().endpointInfo().endpointName(),
                        displayName,
                        callAlias,
                        userType,
                        new Date(),
                        event.getEndDate(),
                        event.isIsSelf());
                updateEventInformation(event, updatedEvent);
            }
        }
    }

    // Appends a cellular-call-ended event only when the newest cellular event in the list is a
    // call start. For example, [..., Started, Text] gets an Ended appended, while [..., Started,
    // Ended] gets nothing, so repeated idle callbacks add no second end.
    private void processCellularIdle() {
        if (!doesContainOffHookAlready) {
            // The off hook event may already be in the list
            for (int i = mEventList.size() - 1; i >= 0; i--) {
                if (mEventList.get(i).isCellCallConnect()) {
                    doesContainOffHookAlready = true;
                    break;
                }
            }
        }
        if (doesContainOffHookAlready) {
            final WSDKEventModel.WSDKCellularCallEnded event = new WSDKEventModel.WSDKCellularCallEnded();

            synchronized (mEventList) {
                // Only add an ended event if the most recent cellular event is a call start
                for (int i = mEventList.size() - 1; i >= 0; i--) {
                    WSDKEventModel evt = mEventList.get(i);
                    if (evt.isCellCallConnect()) {
                        mEventList.add(event);
                        session.sendEmptyMessage(906);
                        break;
                    }
                    if (evt.isCellCallDisconnect()) {
                        break;
                    }
                }
            }
        }
    }

    // A start event is recorded only if the connection manager still reports off hook when the
    // callback is handled, not on the callback type alone.
    private void processCellularOffHook() {
        final boolean isCellularOffHook = waveDataConnectionManager.isCellularOffHook();
        if (isCellularOffHook) {
            final WSDKEventModel.WSDKCellularCallStarted event = new WSDKEventModel.WSDKCellularCallStarted();
            synchronized (mEventList) {
                mEventList.add(event);
                session.sendEmptyMessage(906);
            }
        }
    }

    // A successful line status copies the phone line into the self endpoint. An empty or null line
    // is ignored, so an existing number is not blanked, and updateEndpoint then broadcasts the
    // change.
    private void processPhoneLineStatus(PhoneLineStatusUnsolicited unsolicited) {
        if (unsolicited.lineState() == ErrorCode.OK) {
            //Update self endpoints phone number
            WSDKEndpoint selfEndpoint = getSelfEndpoint();
            String phoneline = unsolicited.phoneLine();
            if (selfEndpoint != null && !TextUtils.isEmpty(phoneline)) {
                selfEndpoint.setPhoneNumber(phoneline);
                updateEndpoint(selfEndpoint);
            }
        }
    }

    // Refuses to remove the cached self endpoint, matched by its current identifier. After a
    // disconnect that identifier is empty, so the check then only matches an empty identifier.
    private void removeEndpointByIdentifier(String identifier) {
        if (mSelfEndpoint != null && mSelfEndpoint.getIdentifier().equals(identifier)) { // do not remove yourself from the map
            return;
        }
        endpointMap.remove(identifier);
    }

    private void removeEndpointFromGroup(String identifier, ChannelId groupId) {
        WSDKGroupModel group = mGroupMap.get(groupId);
        if (null != group) {
            group.removeEndpointByIdentifier(identifier);
        }
    }

    // Removing self is only logged here; the guard that keeps self in endpointMap is in
    // removeEndpointByIdentifier. With a null groupId only endpointMap is changed and group member
    // lists stay as they are.
    private void removeEndpointFromMapsAndGroups(String identifier, ChannelId groupId) {
        if (identifier != null && identifier.equalsIgnoreCase(selfIdentifier)) {
            Log.i("Attempting to remove Self from Maps and Groups");
        }

        if (groupId != null) {
            removeEndpointFromGroup(identifier, groupId); // remove endpoint from group
        }
        removeEndpointByIdentifier(identifier); // remove endpoint from endpoint list
        session.sendMessage(908, 0, 0, null);
    }

    // Removes a cleared filter from every endpoint and drops those left with no filter at all,
    // except self. Removal goes through the iterator while the map's own lock is held, as the
    // synchronized-map contract requires for iteration.
    private void removeFilterIDFromEndpoints(int filterId) {
        synchronized (endpointMap) {
            Iterator<Map.Entry<String, WSDKEndpoint>> iterator = endpointMap.entrySet().iterator();
            while (iterator.hasNext()) {
                WSDKEndpoint next = iterator.next().getValue();
                next.removeFilterID(filterId);
                if (next.getFitlerIDs().isEmpty() && !next.isSelf()) {
                    iterator.remove();
                }
            }
        }
    }

    // Closes the open group call event of this endpoint on this channel, reports the duration when
    // it is the user's own transmission, and stops the periodic notifier once nobody speaks on any
    // group. For example, speaking from 12:00:00.000 to 12:00:04.500 reports 4500 ms, as emergency
    // PTT when a local emergency is active on the channel.
    private void removeFromSpeakingList(ChannelId channelId, @Nullable WSDKGroupModel group, @NonNull WSDKEndpoint endpoint) {
        Log.i("removeFromSpeakingList(" + channelId + ", " + group + ", " + endpoint + ")");
        if (group != null) {
            group.removeSpeaker(endpoint);
        }

        if (mEventList.size() > 0) {
            // Returns null when this endpoint has no open event here, which is the usual case for
            // endpoints that were already silent, and then no date or analytics change.
            WSDKEventModel eventModel = getNullEndDateGroupCallEvent(channelId, endpoint.getIdentifier());
            if (eventModel != null) {
                eventModel.setEndDate(new Date());
                // Report our own PTT duration, as emergency PTT when in local emergency on this channel
                if (eventModel.isIsSelf()) {
                    if (emergencyManager != null && emergencyManager.isInLocalEmergency(channelId)) {
                        analyticsManager.sendEmergencyPTTDuration(eventModel.getEndDate().getTime() - eventModel.getStartDate().getTime());
                    } else {
                        analyticsManager.sendGroupCallPTTDuration(eventModel.getEndDate().getTime() - eventModel.getStartDate().getTime());
                    }
                }
            }
        }
        if (!isAnyoneSpeakingOnAGroup()) { // turn off runnable if no one is speaking on any group
            mSpeakingEndpointNotificationHandler.removeCallbacks(mSpeakingEndpointNotificationRunnable);
        }
        // Sent even when the endpoint was not speaking before, so one 447 follows every
        // speaking-off call.
        session.sendMessage(447, 0, 0, null);
    }

    // TODO break this function down into smaller parts
    private void saveSpeakingEndpoint(@NonNull ChannelId channelId,
                                      @NonNull List<EndpointPropInfo> endpoints,
                                      int totalEndpoints) {
        // For one activity message: creates the group or updates its member count, adds endpoints
        // it has not seen, and then updates speaking state for each endpoint. Speakers are added
        // through updateSpeakingList, while silent visible endpoints go through
        // setEndpointSpeakingOff.
        Log.i("saveSpeakingEndpoint(channelId=" + channelId + ", endpoints=" + endpoints
                + ", totalEndpoints=" + totalEndpoints + ")");

        WSDKEndpoint endpoint;
        WSDKGroupModel group = mGroupMap.get(channelId);
        Channel channel = channelManager.getChannel(channelId);
        // If we don't have this channel in our map, add it (do not do this for priority call)
        if (null == group && ChannelId.SPC().equals(channelId)) {
            // This is a Priority Call (do nothing)
        } else if (null == group && channel != null) {
            group = new WSDKGroupModel(channel.name(), channelId, null, totalEndpoints);
            updateGroup(group);
        } else if (null != group) {
            // An existing group takes the server's totalEndpoints as member count on every
            // activity message.
            group.setMemberCount(totalEndpoints);
        }

        for (EndpointPropInfo endpointInfo : endpoints) {
            // get the endpoint in our map if it exists
            endpoint = getEndpointByIdentifier(endpointInfo.endpointInfo().endpointId().value());

            // add this endpoint to our map if we don't have it yet
            if (null == endpoint && endpointInfo.endpointInfo().endpointFlags().isSelf()) {
                updateEndpoint(new WSDKEndpoint(endpointInfo));
                mSelfEndpoint = getEndpointByIdentifier(endpointInfo.endpointInfo().endpointId().value());

            } else if (null == endpoint && !endpointInfo.endpointInfo().endpointFlags().isSelf() &&
                    !endpointInfo.endpointInfo().endpointFlags().isSpeaking() &&
                    endpointInfo.endpointInfo().endpointFlags().isVisible()) {
                endpoint = new WSDKEndpoint(endpointInfo);
                // Add the endpoint only if the group doesn't list it as speaking,
                // or if this is a priority call without a group.
                if (group != null && !group.isSpeaking(endpointInfo.endpointInfo().endpointId().value())) {
                    updateEndpoint(endpoint);
                } else {
                    if (group == null && ChannelId.SPC().equals(channelId)) {
                        updateEndpoint(endpoint);
                    }
                }
                //did a person login
                performChannelActivityEndpointLogin(endpointInfo);
            } else if (null == endpoint) { // We don't have this endpoint in our map
                updateEndpoint(new WSDKEndpoint(endpointInfo));
            }

            // If we still don't have an endpoint, get it from our map.
            if (null == endpoint) {
                endpoint = getEndpointByIdentifier(endpointInfo.endpointInfo().endpointId().value());
            }

            // endpoint is NOT an null object and its (not speaking) and its is visible...
            if ((endpoint != null) && !endpointInfo.endpointInfo().endpointFlags().isSpeaking() &&
                    endpointInfo.endpointInfo().endpointFlags().isVisible()) {
                setEndpointSpeakingOff(channelId, endpoint);
            }

            boolean isEmergency = endpointInfo.endpointInfo().endpointFlags().isEmergencyTx();
            // Detect if (there exists a endpoint) and (isOnline) and (isSpeaking)
            if ((endpoint != null) && ((endpointInfo.endpointInfo().endpointFlags().isVisible()) &&
                    (endpointInfo.endpointInfo().endpointFlags().isSpeaking()))) {
                endpoint.setIsSpeaking(true);
                performChannelActivityEndpointSpeakingUpdatedCallback(endpoint, channelId, true);
                boolean encryptionMatchesChannel = true;
                Channel currentChannel = channelManager.getChannel(channelId);
                if (null != currentChannel) {
                    // Encryption counts as mismatched only when the endpoint reports a value and
                    // the channel has no encryption or a different secureValue; an endpoint
                    // reporting nothing keeps the flag true. The result is stored on the group
                    // call event.
                    if (endpointInfo.properties() != null && endpointInfo.properties().encryptionValue() != null) {
                        if (currentChannel.getProperties().encryption() == null ||
                                !currentChannel.getProperties().encryption().secureValue()
                                        .equals(endpointInfo.properties().encryptionValue())) {
                            encryptionMatchesChannel = false;
                        }
                    }
                    // switch to the endpoint's frequency if it differs from the channel's

                    Frequency thisChannelFreq = channelManager.getChannelFrequency(channelId);

                    // If the speaker uses a frequency the channel lists but has not selected, the
                    // channel switches to it. The return ends the whole call, so later endpoints
                    // in this message are not processed and no group call event is recorded for
                    // this speaker. An id not among the channel's frequencies falls through
                    // unchanged.
                    if (endpointInfo.properties() != null && endpointInfo.properties().frequencyId() != null && thisChannelFreq != null) {
                        if (!endpointInfo.properties().frequencyId().equals(thisChannelFreq.id())) {
                            for (Frequency frequency : currentChannel.getProperties().frequencies()) {
                                if (frequency.id().equals(endpointInfo.properties().frequencyId())) {
                                    channelManager.setChannelFrequency(channelId, frequency);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached for every visible speaker whose frequency matched, was unknown or could
                // not be switched.
                updateSpeakingList(channelId, totalEndpoints, group, endpoint, isEmergency, encryptionMatchesChannel);
            }
        }
    }

    // Used for remote endpoints in activity and for the own endpoint when PTT is released; the
    // group may be missing, which removeFromSpeakingList accepts.
    private void setEndpointSpeakingOff(ChannelId channelId, @NonNull WSDKEndpoint endpoint) {
        endpoint.setIsSpeaking(false);
        performChannelActivityEndpointSpeakingUpdatedCallback(endpoint, channelId, false);
        WSDKGroupModel group = mGroupMap.get(channelId);
        removeFromSpeakingList(channelId, group, endpoint);
    }

    private void sortContactsByDisplayName(ArrayList<WSDKContactModel> contacts) {
        // Sorts by name ignoring case; pairs with a null name get the fixed -1 described at its
        // constant.
        Collections.sort(contacts, (WSDKContactModel contactModel, WSDKContactModel wsdkContactModel) -> {
            if ((null != contactModel.getName()) && (null != wsdkContactModel.getName())) {
                return contactModel.getName().compareToIgnoreCase(wsdkContactModel.getName());
            } else {
                return SORTING_VALUES_DONT_MATCH;
            }
        });
    }

    /**
     * Sorts a list of endpoints by name
     */
    private void sortEndpointsByName(ArrayList<WSDKEndpoint> endpoints) {
        // Orders endpoints by display name ignoring case; every endpoint in the list needs a
        // non-null display name for the comparison.
        Collections.sort(endpoints, (e1, e2) -> e1.getDisplayName().compareToIgnoreCase(e2.getDisplayName()));
    }

    /**
     * Sorts a list of groups by name
     */
    private void sortGroupByGroupName(ArrayList<WSDKGroupModel> groups) {
        // Same ordering rule as the contacts: names ignoring case, and the fixed -1 when either
        // name is null.
        Collections.sort(groups, (groupModel, wsdkGroupModel) -> {
            if ((null != groupModel.getName()) && (null != wsdkGroupModel.getName())) {
                return groupModel.getName().compareToIgnoreCase(wsdkGroupModel
                        .getName());
            } else {
                return SORTING_VALUES_DONT_MATCH;
            }
        });
    }

    // Handles membership for one activity message. Endpoints flagged gone, other than self, are
    // removed from the group and from endpointMap, and listeners are told. The self endpoint's
    // identifier is recorded in selfIdentifier. Any other endpoint is added to the group only if
    // endpointMap already holds it.
    private void updateChannelEndpoints(@NonNull ChannelId channelId, @NonNull List<EndpointPropInfo> endpoints, int totalEndpoints) {
        WSDKEndpoint endpoint;
        for (EndpointPropInfo ep : endpoints) {
            // A gone flag on the own identifier is not treated as a removal; such an entry falls
            // through to the self branch only if it is also flagged as self.
            if (ep.endpointInfo().endpointFlags().isGone() &&
                    !ep.endpointInfo().endpointId().value().equals(selfIdentifier)) {
                // This endpoint is gone and should be removed from everything we have.
                removeEndpointFromMapsAndGroups(ep.endpointInfo().endpointId().value(), channelId);
                Log.d("updateChannelEndpoints: info=" + ep);
                performChannelActivityEndpointGoneCallback(ep, channelId);
            } else if (ep.endpointInfo().endpointFlags().isSelf()) {
                // this is self
                Log.d("updateChannelEndpoints: isSelf: " + ep);
                selfIdentifier = ep.endpointInfo().endpointId().value();
            } else {
                Log.d("updateChannelEndpoints(): info=" + ep);
                endpoint = getEndpointByIdentifier(ep.endpointInfo().endpointId().value());
                if (null != endpoint) {
                    updateEndpointForGroup(channelId, totalEndpoints, endpoint);
                }
            }
        }
    }

    // Makes sure the endpoint belongs to the channel's group. It creates the group from the
    // channel when it is missing and fills in a missing group name. The endpoint is added only if
    // the group's map does not already contain an equal value.
    private void updateEndpointForGroup(@NonNull ChannelId channelId, int totalEndpoints, @NonNull WSDKEndpoint endpoint) {
        Channel channel = channelManager.getChannel(channelId);
        WSDKGroupModel group = mGroupMap.get(channelId);
        // If we don't have this channel in our map, add it
        if (null == group && channel != null) {
            updateGroup(new WSDKGroupModel(channel.name(), channelId, null, totalEndpoints));
            group = mGroupMap.get(channelId);
        } else if (null != group &&
                group.getName() == null &&
                channel != null && !TextUtils.isEmpty(channel.name())) {
            group.setName(channel.name());
        }
        if (group != null) {
            synchronized (group.getEndpoints()) {
                if (!group.getEndpoints().containsValue(endpoint)) {
                    group.addEndpoint(endpoint);
                }
            }
        }
    }

    /**
     * Updates a loaded endpoint with information provided in an unsolicited
     * message
     */
    private void updateEndpointProperties(EndpointId endpointID, List<Integer> filterIds, EndpointProperties properties) {
        // Adapts router endpoint properties to the WtcpEndpointPropertyInfo form that the private
        // updateEndpointProperties expects. The user type is normalised through
        // getUserTypeForValue on the way.
        String usertype = WtcpUserType.getUserTypeForValue(properties.userType());
        updateEndpointProperties(new WtcpEndpointPropertyInfo(endpointID.value(), 0,
                properties.disposition(), properties.location(), properties.displayName(),
                properties.callAlias(), properties.userName(), usertype, properties.encryptionValue()));
    }

    // Copies only the fields of ourCopy that are present onto original, so original keeps its
    // identity and its place in mEventList. An empty endpoint name, null or empty username, null
    // phone number, null dates or null name leave the original values. The group id is copied
    // unless it is INVALID_CHANNEL_ID.
    private void updateEventInformation(@NonNull WSDKEventModel original, @NonNull WSDKEventModel ourCopy) {
        if (!TextUtils.isEmpty(ourCopy.getEndpointName())) {
            original.setEndpointName(ourCopy.getEndpointName());
        }

        if (!ChannelManager.INVALID_CHANNEL_ID.equals(ourCopy.getGroupID())) {
            original.setGroupID(ourCopy.getGroupID());
        }

        if (ourCopy.getPhoneNumber() != null) {
            original.setPhoneNumber(ourCopy.getPhoneNumber());
        }

        if (ourCopy.getUsername() != null && !"".equals(ourCopy.getUsername())) {
            original.setUsername(ourCopy.getUsername());
        }

        if (ourCopy.getEndDate() != null) {
            original.setEndDate(ourCopy.getEndDate());
        }

        if (ourCopy.getStartDate() != null) {
            original.setStartDate(ourCopy.getStartDate());
        }

        if (ourCopy.getName() != null) {
            original.setName(ourCopy.getName());
        }

        // User type is copied only when both events are private texts or both are private calls,
        // since only those event types carry it.
        if (original.isPrivateText() && ourCopy.isPrivateText()) {
            WSDKTextEventPrivate floatTextEvent = (WSDKTextEventPrivate) ourCopy;
            if (floatTextEvent.getUserType() != null) {
                ((WSDKTextEventPrivate) original).setUserType(floatTextEvent.getUserType());
            }
        }

        if (original.isPrivateCall() && ourCopy.isPrivateCall()) {
            WSDKPrivateCallEvent privateCallEvent = (WSDKPrivateCallEvent) ourCopy;
            if (privateCallEvent.getUserType() != null) {
                ((WSDKPrivateCallEvent) original).setUserType(privateCallEvent.getUserType());
            }
        }
    }

    // Registers the speaker and starts the periodic notifier; the post runs the notifier soon, so
    // 447 goes out at once and then about once a second. A group call event is recorded only when
    // a group exists, so SPC activity without a group produces no event.
    private void updateSpeakingList(@NonNull ChannelId channelId,
                                    int totalEndpoints,
                                    @Nullable WSDKGroupModel group,
                                    @NonNull WSDKEndpoint endpoint,
                                    boolean isEmergencyEndpoint,
                                    boolean dataMatchesChannel) {
        Log.i("updateSpeakingList(channelId=" + channelId + ", endpointCount=" + totalEndpoints + ", " + group + ", " + endpoint + ")");
        if (null != group) {
            group.addSpeaker(endpoint);
        }

        mSpeakingEndpointNotificationHandler.post(mSpeakingEndpointNotificationRunnable);

        // The local group variable is replaced by a fresh model built from the channel, so the
        // event and the broadcast use the current channel name. The model stored in mGroupMap is
        // not replaced.
        if (group != null) {
            Channel freshChannel = channelManager.getChannel(channelId);
            if (null != freshChannel) {
                group = new WSDKGroupModel(freshChannel.name(), freshChannel.channelId(), null, totalEndpoints);
            }
        }

        boolean isSelf = false;
        WSDKEndpoint selfEndpoint = getSelfEndpoint();
        // Ownership is decided by username when the self endpoint has one, so transmissions from
        // the user's other endpoints also count as self. Otherwise the identifier is compared with
        // selfIdentifier.
        if (selfEndpoint != null && selfEndpoint.getUsername() != null) {
            isSelf = selfEndpoint.getUsername().equals(endpoint.getUsername());
        } else {
            isSelf = selfIdentifier.equals(endpoint.getIdentifier());
        }

        if (null != group) {
            WSDKGroupCallEvent groupCall = new WSDKGroupCallEvent(group.getName(), group.getIdentifier(),
                    endpoint.getIdentifier(), endpoint.getUsername(), endpoint.getDisplayName(),
                    endpoint.getPhoneNumber(), new Date(), null, isSelf, isEmergencyEndpoint, dataMatchesChannel);
            addEventToListAndBroadcast(groupCall, group);
        }
    }

    // The listener sets ignore duplicates, so a single remove call fully unregisters a listener
    // however many times it was added.
    public void addChannelActivityProcessedListener(@NonNull OnChannelActivityProcessedListener listener) {
        channelActivityProcessedListeners.add(listener);
    }

    public void addEndpointFilterProcessedListener(@NonNull OnEndpointFilterProcessedListener listener) {
        endpointFilterProcessedListeners.add(listener);
    }

    public void addEndpointLoggedInListener(@NonNull OnEndpointLoggedInListener listener) {
        endpointLoggedInListeners.add(listener);
    }

    // Full reset used at sign-out: events, endpoints, groups, contacts and the cached self
    // endpoint are all discarded, and the speaking notifier is stopped before listeners are told.
    public void clearMaps() {
        Log.i("All Data Cleared");
        mEventList.clear();
        endpointMap.clear();
        synchronized (mGroupMap) {
            mGroupMap.clear();
        }
        mSelfEndpoint = null;
        contactMap.clear();
        mSpeakingEndpointNotificationHandler.removeCallbacks(mSpeakingEndpointNotificationRunnable);
        session.sendMessage(906, 0, 0, null);
    }

    @Nullable
    public WSDKEndpoint createEndpointByUsername(@Nullable String username) {
        if (username != null) {
            WSDKContactModel contact = contactMap.get(username.toLowerCase());
            if (contact != null) {
                return new WSDKEndpoint(null, contact.getName(), contact.getPhoneNumber(), contact.getUsername(),
                        contact.getEndpointFlags(), contact.getUserType());
            }
        }
        return null;
    }

    // Package-visible lookup in contactMap; lower-casing matches the key form used when contacts
    // are stored.
    @Nullable
    WSDKContactModel getContactByUsername(@Nullable String username) {
        if (username != null) {
            return this.contactMap.get(username.toLowerCase());
        }
        return null;
    }

    /**
     * Returns a collection of loaded contacts
     *
     * @return Collection of contacts
     */
    public ArrayList<WSDKContactModel> getContacts() {
        // Returns a new list, so callers may sort or modify it without affecting contactMap; it is
        // sorted only when it has at least two entries.
        ArrayList<WSDKContactModel> al = new ArrayList<>(contactMap.values());
        if (al.size() > 1) {
            sortContactsByDisplayName(al); // Sort the contacts by Display Name
        }
        return al;
    }

    // Returns a new list sorted by display name; the endpoint objects themselves are the ones in
    // endpointMap.
    public ArrayList<WSDKEndpoint> getEndpoints() {
        ArrayList<WSDKEndpoint> endpoints = new ArrayList<>();
        if (endpointMap.size() == 0) {
            return endpoints;
        }// default list, no update needed

        endpoints.addAll(endpointMap.values());
        if (endpoints.size() > 1) {
            sortEndpointsByName(endpoints);
        }
        return endpoints;
    }

    // Returns the instance stored in endpointMap, so changes made by the caller change the stored
    // endpoint; null or empty identifiers yield null.
    @Nullable
    public WSDKEndpoint getEndpointByIdentifier(String endpointIdentifier) {
        if (TextUtils.isEmpty(endpointIdentifier)) {
            return null;
        }
        return endpointMap.get(endpointIdentifier);
    }

    @Nullable
    public WSDKEndpoint getEndpointByPhoneNumber(@NonNull String phoneNumber) {
        if (phoneNumber.isEmpty()) {
            return null;
        } else {
            synchronized (endpointMap) {
                if (endpointMap.size() > 0) {
                    for (WSDKEndpoint endpoint : endpointMap.values()) {
                        if (TextUtils.equals(endpoint.getPhoneNumber(), phoneNumber)) {
                            return endpoint.getCopyOfThis();
                        }
                    }
                }
            }
            // No endpoint found in endpointMap. Find in contact map
            return getEndpointDataFromContacts(phoneNumber);
        }
    }

    @Nullable
    public WSDKEndpoint getEndpointDataFromContacts(@NonNull String phoneNumber) {
        synchronized (contactMap) {
            WSDKContactModel contact = null;
            for (WSDKContactModel wsdkContactModel : contactMap.values()) {
                if (wsdkContactModel.getPhoneNumber() != null &&
                        wsdkContactModel.getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                    contact = wsdkContactModel;
                    break;
                }
            }
            if (contact != null) {
                return new WSDKEndpoint(null, contact.getName(), contact.getPhoneNumber(), contact.getUsername(),
                        contact.getEndpointFlags(), contact.getUserType());
            }
        }
        return null;
    }

    // Scans from the oldest event, so with several open private calls the earliest one is
    // returned; ringing calls, with no start date, are included.
    public WSDKPrivateCallEvent getNullEndDatePrivateCallEvent() {
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (event != null && event.isPrivateCall() && event.getEndDate() == null) {
                    return (WSDKPrivateCallEvent) event;
                }
            }
        }
        return null;
    }

    // Returns the live endpoint objects whose username matches, ignoring case; a null username
    // yields an empty list.
    public List<WSDKEndpoint> getEndpointsByUsername(@Nullable String username) {
        List<WSDKEndpoint> endpoints = new ArrayList<>();
        if (username == null) {
            return endpoints;
        }

        if (this.endpointMap.size() > 0) {
            synchronized (this.endpointMap) {
                for (WSDKEndpoint endpoint : this.endpointMap.values()) {
                    if (endpoint != null) {
                        if (username.equalsIgnoreCase(endpoint.getUsername())) {
                            endpoints.add(endpoint);
                        }
                    }
                }
            }
        }
        return endpoints;
    }

    // Returns mEventList itself rather than a copy: callers see later changes, and their iterators
    // work on snapshots of the copy-on-write list.
    public List<WSDKEventModel> getEvents() {
        return mEventList;
    }

    // A null channelId simply finds no group, since HashMap accepts null as a lookup key.
    public WSDKGroupModel getGroupByIdentifier(@Nullable ChannelId channelId) {
        synchronized (mGroupMap) {
            return mGroupMap.get(channelId);
        }
    }

    /** The number of users on the channel, as the server last reported it (0 before). */
    public int getMemberCount(@NonNull ChannelId channelId) {
        WSDKGroupModel group = getGroupByIdentifier(channelId);
        return group != null ? group.getMemberCount() : 0;
    }

    // Only groups whose channel the channel manager reports as activated are returned, sorted by
    // name when there are at least two. The keys come from a copy, and each group is fetched again
    // from the live map, so a group removed meanwhile is skipped.
    public ArrayList<WSDKGroupModel> getGroups() {
        ArrayList<WSDKGroupModel> groupArray = new ArrayList<>();

        HashMap<ChannelId, WSDKGroupModel> groupMap;
        synchronized (mGroupMap) {
            // Copy to prevent mutation exceptions.
            groupMap = new HashMap<>(mGroupMap);
        }
        for (ChannelId channelId : groupMap.keySet()) {
            WSDKGroupModel group = getGroupByIdentifier(channelId);
            Channel channel = null;
            if (group != null) {
                channel = channelManager.getChannel(group.getIdentifier());
            }
            if (channel != null && channel.isActivated()) {
                // get the group for this session
                groupArray.add(group);
            }
        }

        if (groupArray.size() > 1) { // Sort the group by Group Name
            sortGroupByGroupName(groupArray);
        }
        return groupArray;
    }

    // Finds the first open group call event for this endpoint identifier on the channel; the
    // identifier comparison ignores case.
    WSDKEventModel getNullEndDateGroupCallEvent(ChannelId channelId, String receiverName) {
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (event != null && event.isGroupCall() && event.getEndDate() == null) {
                    WSDKGroupCallEvent groupCallEvent = (WSDKGroupCallEvent) event;
                    if (groupCallEvent.getEndpointID() != null && groupCallEvent.getEndpointID().equalsIgnoreCase(receiverName) &&
                            event.getGroupID().equals(channelId)) {
                        return event;
                    }
                }
            }
        }
        return null;
    }

    // Returns events newest first, without disconnect records. For example, mEventList [C, A, D]
    // with D a disconnect yields [A, C].
    public ArrayList<WSDKEventModel> getRecentEvents() {
        ArrayList<WSDKEventModel> eventsToReturn = new ArrayList<>();
        synchronized (mEventList) {
            if (mEventList.size() > 0) {
                for (int i = mEventList.size() - 1; i >= 0; i--) {
                    if (!mEventList.get(i).isDisconnect()) {
                        eventsToReturn.add(mEventList.get(i));
                    }
                }
            }
        }
        return eventsToReturn;
    }

    @Nullable
    public WSDKEndpoint getSelfEndpoint() {
        if (mSelfEndpoint == null && this.endpointMap.size() > 0) {
            synchronized (this.endpointMap) {
                for (WSDKEndpoint endpoint : this.endpointMap.values()) {
                    if (endpoint != null && endpoint.isSelf()) {
                        mSelfEndpoint = endpoint;
                        break;
                    }
                }
            }
        }
        if (mSelfEndpoint == null) {
            Log.w("mSelfEndpoint NOT found, returning NULL object");
        }
        return mSelfEndpoint;
    }

    // Returns an empty string when the group is unknown, so callers can show the result without a
    // null check.
    public String getSpeakingEndpointsDisplayNamesForGroup(ChannelId groupID) {
        WSDKGroupModel group = this.mGroupMap.get(groupID);
        if (group != null) {
            return group.getSpeakingDisplayNames();
        }
        return "";
    }

    // Builds one single-entry map per conversation partner, holding that partner's newest received
    // private text and its unread count. Entries are ordered by most recent activity, and partners
    // with zero unread texts are still included.
    public ArrayList<HashMap<WSDKEventModel, Integer>> getUnseenMessages() {
        HashMap<WSDKEventModel, Integer> messagesToReturn = new HashMap<>();
        ArrayList<HashMap<WSDKEventModel, Integer>> arrayToReturn = new ArrayList<>();

        HashSet<String> usernameSet = new HashSet<>();
        String usernameTemp = null;
        synchronized (mEventList) {
            // Iterate backwards in the list
            for (int i = mEventList.size() - 1; i >= 0; i--) {
                WSDKEventModel event = mEventList.get(i);

                if (event.isIsSelf() || !event.isPrivateText()) {
                    continue;
                }

                // if it repeats, continue since we already have that event (probably)
                if (usernameTemp != null && usernameTemp.equals(event.getUsername())) {
                    continue; // should be faster than going to the HashSet
                } else {
                    usernameTemp = event.getUsername();
                }

                // if usernameTemp is null or empty, then we're not interested in this event
                if (TextUtils.isEmpty(usernameTemp)) {
                    continue;
                }

                // this event hasn't been added to return list yet, so add message and move on
                if (usernameSet.add(usernameTemp)) {
                    messagesToReturn.put(event, getUnseenMessageCount(event.getUsername()));
                    arrayToReturn.add(messagesToReturn);
                    // A new map is needed for the next entry because the previous one is now held
                    // by the returned list.
                    messagesToReturn = new HashMap<>();
                }
            }
        }
        return arrayToReturn;
    }

    // Counts unread group texts among this channel's events; the other event types returned by
    // getEventsForChannel are skipped.
    public int getUnviewedEventsForGroup(@NonNull ChannelId channelId) {
        int count = 0;
        List<WSDKEventModel> events = getEventsForChannel(channelId);
        for (WSDKEventModel event : events) {
            if (event.isGroupText()) {
                WSDKTextEvent textEvent = (WSDKTextEvent) event;
                if (!textEvent.hasBeenViewed()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Handles messages sent to this handler from others thru WaveSessionController
     */
    @Override
    public void handleMessage(Message message) {
        // Only disconnect (300 and 101) and sign-out (910) messages are handled; every other
        // message the session delivers is ignored.
        switch (message.what) {
            case 300:
                // With arg1 99, the disconnect steps run here and again in the 101 case through
                // fall-through. The second clientDidDisconnect finds the disconnect event already
                // in the list and adds nothing.
                if (message.arg1 == 99) {
                    clientDidDisconnect();
                    adjustRequiredDataOnDisconnect();
                }
                // falls through
            case 101:
                clientDidDisconnect();
                adjustRequiredDataOnDisconnect();
                break;

            case 910:
                clientDidSignOut();
                break;
        }
    }

    // Returns at the first received private text whose sender has any unread text. Each check
    // recounts over the whole list, so the cost grows with the square of the list length.
    public boolean hasUnseenMessages() {
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (event.isIsSelf() || !event.isPrivateText()) {
                    continue;
                }
                if (getUnseenMessageCount(event.getUsername()) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if a particular endpoint is speaking on a specific group
     *
     * @param endpointID
     * @param groupID
     * @return Whether an endpoint is speaking on the specified group
     */
    public boolean isEndpointSpeakingOnGroup(String endpointID, ChannelId groupID) {
        // An empty or null endpoint id is never reported as speaking, even if the group lists one.
        WSDKGroupModel group = this.mGroupMap.get(groupID);
        return (group != null && endpointID != null && endpointID.length() > 0 && group.isSpeaking(endpointID));
    }

    /**
     * Handles the endpoints of an address book filter, updating contacts and endpoints
     */
    public void onAddressBookEndpointFilterSet(WtcpEndpointFilterResponse response) {
        // Stores an address-book filter result. Entries whose id equals EndpointId.SPC's value
        // become contacts, and all other entries become endpoints tagged with the response's
        // filter id. Entries already known get the new properties merged and the filter id added.
        Log.i("+onAddressBookEndpointFilterSet(EndpointsAdded=" + response.getEndpointCount() + ")");
        WSDKEndpoint endpoint;
        WSDKContactModel contact;
        WtcpEndpointPropertyInfo endpointPropertyInfo;
        WtcpList endpointPropertyInfoList = response.getEndpointPropertyInfoList();
        Enumeration en = endpointPropertyInfoList.elements();
        // The count from size() bounds the loop while the enumeration supplies the elements, so
        // both must describe the same list.
        for (int i = 0; i < endpointPropertyInfoList.size(); i++) {
            endpointPropertyInfo = (WtcpEndpointPropertyInfo) en.nextElement();

            if (EndpointId.SPC.value().equals(endpointPropertyInfo.getId())) {
                contact = new WSDKContactModel(endpointPropertyInfo);
                updateContact(contact); // add to contact map
            } else {
                endpoint = endpointMap.get(endpointPropertyInfo.getId());
                if (endpoint == null) { // brand new endpoint
                    // The anonymous HashSet subclass starts the new endpoint with exactly this
                    // response's filter id.
                    endpoint = new WSDKEndpoint(endpointPropertyInfo,
                            new HashSet<Integer>() {{
                                add(response.filterID.value);
                            }});
                    updateEndpoint(endpoint); // add it to the endpoint map
                } else { // endpoint exists
                    // updated the endpoint with the new properties
                    updateEndpointProperties(endpointPropertyInfo);
                    endpoint.addFilterID(response.filterID.value);
                }
            }
        }
        // Sent once after the whole list is processed, not per entry.
        session.sendMessage(914, 0, 0, null);
    }

    @Override
    public void onChannelActivationStateUpdate(@NonNull List<Channel> channelsActivated, @NonNull List<Channel> channelsDeactivated) {
        for (Channel channel : channelsDeactivated) {
            WSDKGroupModel group;
            synchronized (mGroupMap) {
                group = mGroupMap.get(channel.channelId());
            }
            if (null != group) {
                if (session.getChannelsAndEndpointsReady()) {
                    WSDKEventModel.WSDKGroupDeactivatedEvent groupDeactivatedEvent =
                            new WSDKEventModel.WSDKGroupDeactivatedEvent(group.getName(), group.getIdentifier(), new Date());
                    synchronized (mEventList) {
                        mEventList.add(groupDeactivatedEvent);
                    }
                }

                if (group.areSpeakersInGroup()) {
                    for (String endpointIdentifier : group.getSpeakingEndpointIdentifiers()) {
                        WSDKEventModel ended = getNullEndDateGroupCallEvent(channel.channelId(), endpointIdentifier);
                        if (ended != null) {
                            ended.setEndDate(new Date());
                        }
                    }
                }

                synchronized (mGroupMap) {
                    mGroupMap.remove(channel.channelId());
                    session.sendMessage(907, 0, 0, null);
                }
            }
        }

        // Activation only records an event; no group is created here, and no 906 is sent for these
        // additions.
        for (Channel channel : channelsActivated) {
            WSDKEventModel.WSDKGroupActivatedEvent groupActivatedEvent = new WSDKEventModel.WSDKGroupActivatedEvent(
                    channel.name(), channel.channelId(), new Date());
            synchronized (mEventList) {
                mEventList.add(groupActivatedEvent);
            }
        }
    }

    @Override
    public void onChannelPropertiesUpdated(@NonNull Channel channel) {
        String name = channel.getProperties().name();
        if ((name != null) && !name.isEmpty()) {
            synchronized (mGroupMap) {
                WSDKGroupModel group = mGroupMap.get(channel.channelId());
                if (group != null) {
                    group.setName(channel.getProperties().name());
                    session.sendMessage(907, 0, 0, null);
                }
            }
        }
    }

    @Override
    public void onChannelsReady() {
        clientDidConnect();
    }

    @Override
    public void onConnectionCallback(int connectTypeEnum) {
        Log.i("WSDKDataController.onConnectionCallback(type=" +
                ConnectionCallbackTypes.typeToString(connectTypeEnum) + ")");
        switch (connectTypeEnum) {
            case 0:
                processCellularOffHook();
                break;
            case 1:
                processCellularIdle();
                break;
            default:
                break;
        }
    }

    // Stores the endpoints of a filter response and collects the instances that end up in
    // endpointMap. For filters other than 1 and 4, the group for the last sent filter channel gets
    // that collection as its member list. Listeners receive the collection whenever that channel
    // is valid, whatever the filter id.
    public void onEndpointFilterSet(WtcpEndpointFilterResponse response) {
        Log.i("+onEndpointPropertyFilterSet(EndpointsAdded=" + response.getEndpointCount() + ")");
        ArrayList<WSDKEndpoint> endpoints = new ArrayList<>();

        WSDKEndpoint endpoint;
        WtcpEndpointPropertyInfo endpointPropertyInfo;
        Set<Integer> filterIDs = new HashSet<>();
        filterIDs.add(response.getFilterID());
        Enumeration en = response.getEndpointPropertyInfoList().elements();
        while (en.hasMoreElements()) { // go thru each endpoint in the event
            endpointPropertyInfo = (WtcpEndpointPropertyInfo) en.nextElement();
            // Each response entry is merged through updateEndpoint, so for a known endpoint only
            // the non-null fields replace stored ones and the filter id is added to its existing
            // set.
            endpoint = new WSDKEndpoint(endpointPropertyInfo.getId(), endpointPropertyInfo.getDisplayName(),
                    endpointPropertyInfo.getPhoneNumber(), endpointPropertyInfo.getUsername(),
                    endpointPropertyInfo.getDisposition(), endpointPropertyInfo.getLocation(),
                    endpointPropertyInfo.getEndpointFlags(), filterIDs, endpointPropertyInfo.getUserType()
            );
            updateEndpoint(endpoint); // add endpoint to endpointMap, update endpoint in group
            // The map's instance is collected, not the temporary one, so the group and listeners
            // share the objects held in endpointMap.
            WSDKEndpoint retrievedEndpoint = getEndpointByIdentifier(endpointPropertyInfo.getId());
            if (null != retrievedEndpoint) {
                endpoints.add(retrievedEndpoint);
            }
        }

        if (!ChannelManager.INVALID_CHANNEL_ID.equals(endpointFilterManager.getLastSentFilterChannelID())) {
            if (response.getFilterID() != 4 && response.getFilterID() != 1) {
                WSDKGroupModel updatedGroup = getGroupByIdentifier(endpointFilterManager.getLastSentFilterChannelID());
                if (updatedGroup != null) {
                    updatedGroup.clearEndpoints(mSelfEndpoint);
                    updatedGroup.setEndpoints(endpoints);
                    //need to notify the already created groups
                    session.sendMessage(907, 0, 0, null);
                }
            }

            synchronized (endpointFilterProcessedListeners) {
                for (OnEndpointFilterProcessedListener listener : endpointFilterProcessedListeners) {
                    listener.onEndpointFilterProcessed(endpoints);
                }
            }
        }
        Log.i("-onEndpointPropertyFilterSet(...)");
    }

    /**
     * Handles incoming endpoint lookup responses, updating the appropriate
     * group with members received in the response
     */
    public void onEndpointLookup(WtcClient wClient, WtcpControlHeader endpointLookupHeader, ChannelId groupIdentifier, WtcpEndpointInfoList endpoints) {
        // Merges a lookup result into endpointMap and replaces the group's member list when the
        // lookup returned anything. An empty result leaves the group's members unchanged. wClient
        // and endpointLookupHeader are not read.
        Log.i("+onEndpointLookup(..., channelId=" + groupIdentifier + ", endpoints=" + endpoints + ")");
        WtcpEndpointInfo endpointInfo;
        WSDKEndpoint endpoint;
        WSDKEndpoint endpointTemp;

        Enumeration en = endpoints.elements();
        WSDKGroupModel group = getGroupByIdentifier(groupIdentifier);
        ArrayList<WSDKEndpoint> updateEndpoints = new ArrayList<>();
        while (en.hasMoreElements()) {
            endpointInfo = (WtcpEndpointInfo) en.nextElement();
            endpointTemp = getEndpointByIdentifier(endpointInfo.getId());
            if (null != endpointTemp) { // known endpoint
                // For a known endpoint, display name and flags come from the lookup while phone
                // number, username, disposition, location and user type are carried over from the
                // stored endpoint.
                endpoint = new WSDKEndpoint(
                        endpointInfo.getId(),
                        endpointInfo.getDisplayName(),
                        endpointTemp.getPhoneNumber(),
                        endpointTemp.getUsername(),
                        endpointTemp.getDisposition(),
                        endpointTemp.getLocation(),
                        endpointInfo.getEndpointFlags(),
                        endpointTemp.getUserType());
            } else {
                endpoint = new WSDKEndpoint(
                        endpointInfo.getId(),
                        endpointInfo.getDisplayName(),
                        null,
                        null,
                        endpointInfo.getEndpointFlags(),
                        null);
            }
            updateEndpoint(endpoint);
            updateEndpoints.add(endpoint);
        }

        // update the endpoints for the group
        if ((null != group) && (updateEndpoints.size() > 0)) {
            // The group receives the endpoint objects built in this loop, not the endpointMap
            // instances they were merged into.
            group.setEndpoints(updateEndpoints);
        }
        Log.i("-onEndpointLookup(...)");
    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        WSDKEndpoint selfEndpoint = getSelfEndpoint();
        if (selfEndpoint != null) {
            //update self
            WSDKEndpoint cachedSelfEndpoint = selfEndpoint.getCopyOfThis();
            cachedSelfEndpoint.setLocation(location);
            updateEndpoint(cachedSelfEndpoint);
        }
    }

    @Override
    public void onPttStateChanged(@NonNull PTTManager.PTTState pttState, @Nullable PTTTarget target) {
        if (pttState == PTTManager.PTTState.NOT_PRESSED) {
            if (target instanceof Channel) {
                setLocalEndpointSpeakingOff(((Channel) target).channelId());
            }
        }
    }

    // Clears the self endpoint's location directly and always sends 915, with a null object when
    // there is no self endpoint.
    public void processLocationShutoff() {
        // Update self properties.
        WSDKEndpoint selfEndpoint = getSelfEndpoint();
        if (selfEndpoint != null && selfEndpoint.getLocation() != null) {
            //user has turned location off.
            selfEndpoint.setLocation(null);
        }
        session.sendMessage(915, 0, 0, selfEndpoint);
    }

    public void removeChannelActivityProcessedListener(@NonNull OnChannelActivityProcessedListener listener) {
        channelActivityProcessedListeners.remove(listener);
    }

    public void removeEndpointFilterProcessedListener(@NonNull OnEndpointFilterProcessedListener listener) {
        endpointFilterProcessedListeners.remove(listener);
    }

    public void removeEndpointLoggedInListener(@NonNull OnEndpointLoggedInListener listener) {
        endpointLoggedInListeners.remove(listener);
    }

    @SuppressLint("CheckResult")
    public void sendGroupTextMessage(String message, ChannelId channelId) {
        WSDKTextEventGroup textEvent;
        WSDKGroupModel group = getGroupByIdentifier(channelId);
        WSDKEndpoint selfEndpoint = getSelfEndpoint();
        if ((group != null) && (selfEndpoint != null)) {
            textEvent = new WSDKTextEventGroup(group.getName(),
                    group.getIdentifier(),
                    selfEndpoint.getUsername(),
                    selfEndpoint.getDisplayName(),
                    selfEndpoint.getPhoneNumber(),
                    new Date(),
                    message,
                    true);

            TxtmsgRequest request = TxtmsgRequest.builder()
                                                 .destinationChannel(channelId)
                                                 .message(message)
                                                 .build();

            router.sendRequest(request, TxtmsgResponse.class, null)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(txtmsgResponse -> {
                      mEventList.add(textEvent);
                      session.sendEmptyMessage(906);
                  }, error -> {
                  });

            analyticsManager.textMessageSent(message.length(), false);
            if (emergencyManager != null && emergencyManager.isInLocalEmergency(channelId)) {
                analyticsManager.sendEmergencyTextGroup();
            }
        }
    }

    @SuppressLint("CheckResult")
    public void sendPrivateTextMultimediaMessage(WSDKEndpoint endpoint, String message) {
        WSDKEndpoint selfEndpoint = getSelfEndpoint();
        if (null == selfEndpoint) {
            return;
        }

        // A new random conversation id is drawn for every message; nextInt can be negative, so the
        // id may carry a minus sign.
        SecureRandom rand = new SecureRandom();
        final String conversationId = String.valueOf(rand.nextInt());
        final String conversationLabel = "Private Text from " + selfEndpoint.getUsername() + " to " +
                endpoint.getUsername();

        final WSDKTextEventPrivate message40Callback = new WSDKTextEventPrivate(endpoint.getUsername(),
                endpoint.getDisplayName(),
                endpoint.getPhoneNumber(),
                endpoint.getUserType(),
                new Date(),
                message,
                true);

        List<String> targets = new ArrayList<>();
        targets.add(selfEndpoint.getUsername());
        targets.add(endpoint.getUsername());
        MediamsgMetadata.Builder builder = MediamsgMetadata.builder();
        VersionString proxyVersion = sessionManager.getProxyVersion();
        if (proxyVersion != null &&
                (proxyVersion.isBelow(VersionString.create("15.13.0.0")) ||
                 proxyVersion.isAtLeast(VersionString.create("15.13.1.0")))) {
            builder.userName(selfEndpoint.getUsername());
            if (selfEndpoint.getName() != null) {
                builder.displayName(selfEndpoint.getName());
            }

            if (selfEndpoint.getPhoneNumber() != null) {
                builder.callAlias(selfEndpoint.getPhoneNumber());
            }
        }

        MediamsgprivRequest request =
                MediamsgprivRequest.builder()
                                   .conversationId(conversationId)
                                   .conversationLabel(conversationLabel)
                                   .metadata(builder.build())
                                   .participants(targets)
                                   .mimeType(MimeType.TEXT)
                                   .data(message)
                                   .build();

        router.sendRequest(request, MediamsgprivResponse.class, null)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(mediamsgprivResponseResponse -> {
                  if ((mediamsgprivResponseResponse.getResponse() != null) &&
                          (mediamsgprivResponseResponse.getResponse().error() == ErrorCode.OK)) {
                      addEventToListAndBroadcast(message40Callback, null);
                  }
              }, error -> {
              });

        analyticsManager.textMessageSent(message.length(), true);
        // Unlike the group path, the no-argument check counts a local emergency on any channel.
        if (emergencyManager != null && emergencyManager.isInLocalEmergency()) {
            analyticsManager.sendEmergencyTextPrivate();
        }
    }

    // Registering for activation, readiness and property updates connects channel events to
    // onChannelActivationStateUpdate, onChannelsReady and onChannelPropertiesUpdated;
    // clientDidConnect runs only once this is set.
    public void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
        channelManager.addChannelsActivatedListener(this);
        channelManager.addChannelsReadyListener(this);
        channelManager.addChannelPropertiesUpdatedListener(this);
    }

    public void setClient(WtcClient client) {
        this.client = client;
    }

    // Records an emergency-initiated event for emergencies raised by other endpoints; the user's
    // own emergencies add nothing. An unknown group still gets an event, with a null group name
    // and a null renderable.
    public void setEmergencyManager(@NonNull EmergencyManager emergencyManager) {
        this.emergencyManager = emergencyManager;
        this.emergencyManager.addEmergencyListener(new EmergencyManager.EmergencyListener() {
            @Override
            public void onEmergency(@NonNull ChannelId channelId, @NonNull WSDKEndpoint endpoint, boolean isLocalEndpoint) {
                if (!endpoint.isSelf()) {
                    WSDKGroupModel group = getGroupByIdentifier(channelId);
                    String groupName = group != null ? group.getName() : null;
                    WSDKEventModel.WSDKEmergencyInitiatedEvent emergencyInitiatedEvent =
                            new WSDKEventModel.WSDKEmergencyInitiatedEvent(groupName, channelId, endpoint.getDisplayName(), new Date());
                    addEventToListAndBroadcast(emergencyInitiatedEvent, group);
                }
            }

            @Override
            public void onEmergencyExpired(@NonNull ChannelId channelId, @NonNull WSDKEndpoint endpoint) {
                //no-op
            }
        });
    }

    // Marks every group text of the channel as viewed, which brings getUnviewedEventsForGroup to
    // zero for it.
    public void setEventsAsViewedForGroup(@NonNull ChannelId channelId) {
        List<WSDKEventModel> events = getEventsForChannel(channelId);
        for (WSDKEventModel event : events) {
            if (event.isGroupText()) {
                WSDKTextEvent textEvent = (WSDKTextEvent) event;
                textEvent.setHasBeenViewed();
            }
        }
    }

    // The username match here is case-sensitive, while getUnseenMessageCount ignores case, so a
    // differently cased username can leave texts counted as unseen.
    public void setEventsAsViewedForUsername(@NonNull String username) {
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (event.isPrivateText()) {
                    // Check by username if it is a message
                    if (username.equals(event.getUsername())) {
                        ((WSDKTextEvent) event).setHasBeenViewed();
                    }
                }
            }
        }
    }

    // Closes the user's own open group call event on the channel and reports its duration through
    // setEndpointSpeakingOff.
    public void setLocalEndpointSpeakingOff(ChannelId channelId) {
        WSDKEndpoint selfEndpoint = getSelfEndpoint();
        if (selfEndpoint != null) {
            setEndpointSpeakingOff(channelId, selfEndpoint);
        }
    }

    // Attaching mHandler is what routes disconnect and sign-out messages from the session to
    // handleMessage.
    public void setSessionController(WaveSessionController session) {
        this.session = session;
        this.session.attach(mHandler);
    }

    // A new contact with a null username is dropped. For an existing contact the name is always
    // overwritten, even with null, while the other fields change only when the incoming value is
    // present.
    void updateContact(WSDKContactModel contact) {
        WSDKContactModel c = getContactByUsername(contact.getUsername());
        if (c == null) { // brand new contact
            if (contact.getUsername() != null) {
                contactMap.put(contact.getUsername().toLowerCase(), contact);
            }
        } else { // this contact already exists, overwrite the name and any field with a new value
            c.setName(contact.getName());
            if (contact.getUsername() != null) {
                c.setUsername(contact.getUsername());
            }
            if (contact.getPhoneNumber() != null) {
                c.setPhoneNumber(contact.getPhoneNumber());
            }
            if (contact.getUserType() != null) {
                c.setType(contact.getUserType());
            }
            if (!contact.getEndpointFlags().isEmpty()) {
                c.setEndpointFlags(contact.getEndpointFlags());
            }

            if (c.getUsername() != null) {
                contactMap.put(c.getUsername().toLowerCase(), c);
            }
        }
    }

    // Inserts unknown endpoints as given. For known ones it merges only the present fields into
    // the stored instance, keeping its identity for groups and caches that hold it. An existing
    // entry whose identifier is null is replaced as if new. 908 follows every call, and 915
    // follows a location change on an endpoint with a username.
    public void updateEndpoint(WSDKEndpoint endpoint) {
        WSDKEndpoint endpointFromMap = endpointMap.get(endpoint.getIdentifier());
        // New Endpoint
        if ((endpointFromMap == null) || (endpointFromMap.getIdentifier() == null)) {
            // Add the new endpoint to the Map
            endpointMap.put(endpoint.getIdentifier(), endpoint);
            if ((endpoint.getUsername() != null) && (endpoint.getLocation() != null)) {
                session.sendMessage(915, 0, 0, endpoint);
            }
            session.sendMessage(908, 0, 0, endpoint);
        } else { // Updated Endpoint (replace the current one with the new info)
            if (endpoint.getName() != null) {
                endpointFromMap.setName(endpoint.getName());
            }
            if (endpoint.getPhoneNumber() != null) {
                endpointFromMap.setPhoneNumber(endpoint.getPhoneNumber());
            }
            if (endpoint.getUsername() != null) {
                endpointFromMap.setUsername(endpoint.getUsername());
            }
            if (!endpoint.getEndpointFlags().isEmpty()) {
                endpointFromMap.setEndpointFlags(endpoint.getEndpointFlags());
            }
            if (endpoint.getDisposition() != null) {
                endpointFromMap.setDisposition(endpoint.getDisposition());
            }
            // NEVER overwrite radiouser to UNKNOWN or 0 or null
            if ((endpoint.getUserType() != null) && (!WtcpUserType.isRadioUser(endpoint.getUserType()))) {
                endpointFromMap.setUserType(endpoint.getUserType());
            }
            // update filtersIDs
            if (endpointFromMap.getFitlerIDs() != null && endpoint.getFitlerIDs() != null
                    && endpoint.getFitlerIDs().size() > 0) {
                endpointFromMap.addFilterIDs(endpoint.getFitlerIDs());
            }

            // Get the location from the old endpoint that is in our map
            Location location = endpointFromMap.getLocation();
            Location newEndpointLocation = endpoint.getLocation();
            // The stored location changes when the new one is null and the old is not, or when the
            // new one is present and the old is null or differs in time, latitude or longitude.
            // For example, old (t=5, 1.0, 2.0) and new (t=6, 1.0, 2.0) update and send 915.
            if (((newEndpointLocation == null) && (location != null)) ||
                    ((newEndpointLocation != null) &&
                            ((location == null) ||
                                    (location.time() != newEndpointLocation.time()) ||
                                    (location.latitude() != newEndpointLocation.latitude()) ||
                                    (location.longitude() != newEndpointLocation.longitude())))) {

                endpointFromMap.setLocation(endpoint.getLocation());
                if (endpointFromMap.getUsername() != null) {
                    session.sendMessage(915, 0, 0, endpointFromMap);
                }
            }

            if (endpointFromMap.getIdentifier() != null) {
                endpointMap.put(endpointFromMap.getIdentifier(), endpointFromMap);
            }

            // Notify that the endpoint has been updated.
            session.sendMessage(908, 0, 0, endpointFromMap);
        }
    }

    // An existing group keeps its object, with its member count, speakers and members, and takes
    // only a non-null new name; the passed model is discarded. 907 is sent after every call,
    // changed or not.
    void updateGroup(WSDKGroupModel group) {
        synchronized (mGroupMap) {
            WSDKGroupModel updatedGroup = mGroupMap.get(group.getIdentifier());
            if (updatedGroup == null) {// we don't have this group
                mGroupMap.put(group.getIdentifier(), group);
            } else {
                if (group.getName() != null) {
                    updatedGroup.setName(group.getName());
                }
                mGroupMap.put(updatedGroup.getIdentifier(), updatedGroup);
            }
        }
        session.sendMessage(907, 0, 0, null);
    }

    /**
     * Check for updates to the groups name if the channel change notification was missed
     */
    public void updateGroupData() {
        // Re-syncs group names from the activated channels. An existing group with a different
        // non-empty name is renamed. Any other channel with a non-empty name also goes through
        // updateGroup, which creates a missing group with member count 0 or leaves an existing one
        // unchanged and still sends 907.
        for (Channel channel : channelManager.getActivatedChannels()) {
            WSDKGroupModel group = mGroupMap.get(channel.channelId());
            if (group != null &&
                    !(TextUtils.isEmpty(channel.name()) || TextUtils.isEmpty(group.getName()))
                    && !group.getName().equals(channel.name())) {
                updateGroup(new WSDKGroupModel(channel.name(), channel.channelId(), null, group.getMemberCount()));
            } else if (!TextUtils.isEmpty(channel.name())) {
                updateGroup(new WSDKGroupModel(channel.name(), channel.channelId(), null, 0));
            }
        }
    }

    @NonNull
    public List<WSDKEventModel> getEvents(@NonNull WSDKRenderable renderable) {
        if (renderable.getRenderableType() == 0) {
            return getEventsForChannel(((WSDKGroupModel) renderable).getIdentifier());
        } else if (renderable.getRenderableType() == 1) {
            return getEventsForEndpoint((WSDKEndpoint) renderable);
        }
        return new ArrayList<>();
    }

    // Applies one endpoint property update. A GONE disposition removes the endpoint from
    // endpointMap only, leaving group member lists untouched. Otherwise the endpoint is merged. A
    // location of NONE, or coordinates of exactly 0.0/0.0, clears the stored location and sends
    // 915. A known contact is refreshed when the update carries a phone number. 115 is sent in
    // both cases.
    private void updateEndpointProperties(WtcpEndpointPropertyInfo endpointInformation) {
        WSDKEndpoint endPointToUpdate;

        final String endpointIdIncoming = endpointInformation.getId();
        final Disposition dispositionIncoming = endpointInformation.getDisposition();
        final String endpointUsernameIncoming = endpointInformation.getUsername();
        final String endpointDisplayNameIncoming = endpointInformation.getDisplayName();
        final String endpointPhoneNumberIncoming = endpointInformation.getPhoneNumber();
        final boolean endpointSpeakingIncoming = endpointInformation.isSpeaking();
        Location endpointLocationIncoming = endpointInformation.getLocation();
        final String endpointUserTypeIncoming = endpointInformation.getUserType();
        Log.i("UpdateEndpointProperties: endpointPropertiesIncoming: \n" + "endpointId: " + endpointIdIncoming + "\n" +
                "disposition: " + dispositionIncoming + "\n" + "username: " + endpointUsernameIncoming + "\n" +
                "displayName: " + endpointDisplayNameIncoming + "\n" + "phoneNumber: " + endpointPhoneNumberIncoming + "\n" +
                "speaking: " + endpointSpeakingIncoming + "\n" + "location: " + endpointLocationIncoming + "\n" +
                "userType: " + endpointUserTypeIncoming);
        boolean locationToggledOffForEndpoint = false;
        // Determine if this endpoint has gone offline and needs removed
        if (dispositionIncoming == Disposition.GONE) {
            removeEndpointFromMapsAndGroups(endpointIdIncoming, null); // remove endpoint from group
            Log.i("updateEndpointProperties: PersonGone: Display Name: " + endpointDisplayNameIncoming);
        } else {
            // determine if this endpoint has turned location off and needs updated without it
            if (((null != endpointLocationIncoming) && (endpointLocationIncoming == Location.NONE)) ||
                    // or has 0/0 coordinates
                    ((null != endpointLocationIncoming) && (endpointLocationIncoming.latitude() == 0.0d) &&
                            (endpointLocationIncoming.longitude() == 0.0d))) {
                locationToggledOffForEndpoint = true;
                if (endpointLocationIncoming != Location.NONE) {
                    Log.i("newloc : new endpointLocation is 0/0, discarded");
                }
            }

            // The merge stores the incoming location first, zero coordinates included, and the
            // block below then replaces it with null.
            updateEndpoint(new WSDKEndpoint(endpointInformation)); // Update our endpoints information
            endPointToUpdate = getEndpointByIdentifier(endpointIdIncoming); // Get the endpoint immediately after the update

            // did user toggle location off???
            if (locationToggledOffForEndpoint) {
                // clear cached location for this endpoint and push this update to clients
                endPointToUpdate = getEndpointByIdentifier(endPointToUpdate.getIdentifier());
                if (null != endPointToUpdate) {
                    endPointToUpdate.setLocation(null);
                }
                session.sendMessage(915, 0, 0, endPointToUpdate);
            }

            // Retrieve the contact by this endpoint display name, then overwrite the phone number with latest one
            if (null != endPointToUpdate) {
                WSDKContactModel contact = getContactByUsername(endPointToUpdate.getUsername());
                if ((null != contact) && (null != endpointPhoneNumberIncoming)) {
                    // Refreshes the contact from the merged endpoint rather than from the raw
                    // update, so all its fields reflect the stored values.
                    updateContact(new WSDKContactModel(endPointToUpdate.getName(), endPointToUpdate.getUsername(),
                            endPointToUpdate.getUserType(), endPointToUpdate.getPhoneNumber(),
                            endPointToUpdate.getEndpointFlags(), endPointToUpdate.getLocation()));
                }
            }
        }

        // Always push a endpoint list update message when receiving a EndpointProperties message
        // as this may change display names or locations of people
        session.sendMessage(115, 0, 0, null);
    }

    /**
     * Interface for an object designed to listen to endpoint logged in events
     */
    public interface OnEndpointLoggedInListener {

        /**
         * Called when an endpoint logs in
         *
         * @param smartPrecenseEndpoint The endpoint that logged in
         */
        void onEndpointLoggedIn(@NonNull EndpointPropInfo smartPrecenseEndpoint);
    }

    /**
     * Interface for an object designed to listen to processed channel activity
     */
    public interface OnChannelActivityProcessedListener {

        /**
         * Called when an endpoint is gone from a channel
         */
        void onEndpointGone(@NonNull EndpointPropInfo endpointInfo, @NonNull ChannelId channelId);

        /**
         * true is sent when activity reports the endpoint speaking, false whenever it is reported
         * visible and silent; consecutive false calls are possible.
         */
        void onEndpointSpeakingUpdated(@NonNull WSDKEndpoint endpoint, @NonNull ChannelId channelId, boolean isSpeaking);
    }

    // Called from onEndpointFilterSet whenever the last sent filter channel is valid, with the
    // endpointMap instances stored from that response.
    public interface OnEndpointFilterProcessedListener {

        /**
         * Called after an endpoint filter is successfully processed and contains
         * the list of endpoints for that group in the filter
         */
        void onEndpointFilterProcessed(@NonNull ArrayList<WSDKEndpoint> endpoints);
    }
}
