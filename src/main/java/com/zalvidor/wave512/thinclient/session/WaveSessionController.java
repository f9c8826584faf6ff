/*
 * Coordinates a push-to-talk client session on Android by turning session manager, data
 * connection, headset, button and channel callbacks into notifications, analytics, preference
 * changes and messages on its own handler. Sign-in and sign-out requests first prepare or tear
 * down local state and then hand off to the session manager, whose callbacks record a result code
 * and post response messages. Each message sent through sendMessage or sendEmptyMessage goes to
 * mHandler, whose target is this controller. handleMessage first reacts to a few session types and
 * then passes the same message to every handler attached by tag. Readiness flags shared across
 * these paths decide soft versus hard resets, which response a sign-out produces and when
 * first-ready work runs.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.zalvidor.wave512.thinclient.R;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLine;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLineManager;
import com.zalvidor.wave512.thinclient.data.PersistenceIDGenerator;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.model.WSDKAuthorizationFailureResponseModel;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModel;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModel.ResponseErrorCode;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModelSignin;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;
import com.zalvidor.wave512.thinclient.stack.WtcStack;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Controller class that handles all sessions.
 * <p>
 * This class is responsible for notify the client listener.
 */
public class WaveSessionController
        extends BaseSessionManagerListener
        implements
        WaveConnectionCallback,
        WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks,
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
        ChannelManager.OnChannelsReadyListener,
        SessionManager.SessionManagerListener {

    private static final String BLUETOOTH_TAG = "SessionControllerBT";

    /**
     * Context is initialized from the constructor parameter.
     */
    protected Context mContext;
    /**
     * Preferences is given by the constructor.
     */
    protected WSDKPreferences mPreferences;
    private AnalyticsManager mAnalytics;
    /**
     * Set by onChannelsReady and cleared by every reset, so it tracks only the current connection;
     * getChannelsAndEndpointsReady reports this flag, unlike mWereChannelsAndEndpointsEverReady,
     * which survives resets.
     */
    private boolean mAreChannelsReady;
    /**
     * Cleared on sign-in, on sign-out and when authorized use is accepted; isAuthorizedUsePending
     * exposes it.
     */
    private boolean isAuthorizedUsePending;
    private WSDKDataController mDataController;
    private WSDKEndpointFilterManager mEndpointFilterManager;
    private WSDKServerConfigurationInfoManager mServerConfigurationInfoManager;
    /**
     * Queried for cellular, Wi-Fi, Ethernet and off-hook state when deciding network availability,
     * pausing and sign-out reporting; the constructor registers this controller, the data
     * controller and the Bluetooth manager as its listeners.
     */
    private final WaveDataConnectionManager mDataConnectionManager;
    /**
     * Result code of the last session outcome: 100 after a successful sign-in, otherwise the value
     * onSignedOut picked for the sign-out reason. getMostRecentNoReconnectReason returns it, and
     * it travels as arg1 of the sign-out response message.
     */
    private short signInFailureActivityResultCode;
    private final WSDKLocationManager locationManager;
    private final WaveBroadcastReceiverManager mBroadcastReceiverManager;
    /**
     * Given this controller in the constructor and listens to the data connection manager; sign-in
     * triggers its auto pairing and requestSignout stops all of its Bluetooth work.
     */
    @NonNull
    private WAVEBluetoothManager bluetoothManager;
    private final WavePlatformManager mPlatformManager;
    /**
     * Receives programmatic, headset and hardware button presses and releases from this class.
     */
    private final PTTManager pttManager;
    private final EmergencyManager emergencyManager;
    /**
     * isConnected, isConnecting and isDisconnected read this manager's state on each call instead
     * of keeping a copy.
     */
    private final SessionManager sessionManager;
    private final ConnectionManager connectionManager;
    /**
     * Queue for every message this controller sends. The controller passes itself as the handler's
     * target, and the constructor hands the same handler to the client listener, so anything the
     * listener posts there takes the same path through handleMessage.
     */
    private final WtcWeakReferenceHandler mHandler = new WtcWeakReferenceHandler(this, "WaveSessionController");
    /**
     * Attach requests that arrive while handleMessage is walking the handler map; the
     * insertion-ordered set keeps them in arrival order until they are applied after the walk.
     */
    private final Set<WtcWeakReferenceHandler> mHandlersDeferredAttach = new LinkedHashSet<>();
    /**
     * Detach requests that arrive during the same walk; they are applied after the deferred
     * attaches.
     */
    private final Set<WtcWeakReferenceHandler> mHandlersDeferredDetach = new LinkedHashSet<>();
    /**
     * Attached handlers keyed by tag, so at most one handler per tag; every access synchronizes on
     * this map.
     */
    private final HashMap<String, WtcWeakReferenceHandler> handlers = new HashMap<>();
    private WaveSessionManagerClientListener clientListener;
    private WtcStack stack;
    @NonNull
    private WtcClient client;
    /**
     * True from the first onChannelsReady until requestSignout. It decides a soft or hard reset
     * before sign-in, whether Bluetooth PTT is turned off, whether network changes reach the
     * stack, and whether a sign-out is reported as a disconnect or as a failed sign-in.
     */
    private boolean mWereChannelsAndEndpointsEverReady;
    private boolean mAreEndpointsReady;
    /**
     * Makes onChannelsAndEndpointsReady run once per connection; handleMessage clears it on
     * CLIENT_DISCONNECTED, RESPONSE_DISCONNECT and DEVICE_CONNECTION_STATE_CHANGE.
     */
    private boolean channelsAndEndpointsMessageSent;
    private boolean bluetoothPossible;
    private boolean bluetoothWasDisconnected;
    /**
     * Set only inside the synchronized walk in handleMessage. Other threads calling attach or
     * detach block on the map lock until the walk ends, so the flag takes effect when a handler
     * calls attach or detach on the same thread from inside its own handleMessage.
     */
    private boolean mTraversingHandlers;

    /**
     * Stores the collaborators and wires them back to this controller. The notification
     * broadcaster, data controller, platform manager, Bluetooth manager and location manager
     * receive it as their session controller. The client listener receives mHandler, and this
     * controller registers as a listener of both the session manager and the data connection
     * manager.
     */
    public WaveSessionController(Context context,
                                 WSDKPreferences preferences,
                                 WSDKDataController dataController,
                                 WavePlatformManager platformManager,
                                 WSDKLocationManager directionManager,
                                 AnalyticsManager analyticsManager,
                                 WSDKEndpointFilterManager endpointFilterManager,
                                 WaveBroadcastReceiverManager headsetManager, @NonNull WAVEBluetoothManager bluetoothManager,
                                 WaveDataConnectionManager dataConnectionManager,
                                 WSDKServerConfigurationInfoManager serverConfigurationInfoManager,
                                 WaveSessionManagerClientListener clientListener,
                                 WtcClient client,
                                 WtcStack stack,
                                 SessionManager sessionManager,
                                 ConnectionManager connectionManager,
                                 PTTManager pttManager,
                                 EmergencyManager emergencyManager
    ) {
        mContext = context;
        WSDKNotificationBroadcaster.getInstance().setSessionController(this);
        mServerConfigurationInfoManager = serverConfigurationInfoManager;
        mDataController = dataController;
        mDataController.setSessionController(this);
        mEndpointFilterManager = endpointFilterManager;
        locationManager = directionManager;
        mPreferences = preferences;
        mPlatformManager = platformManager;
        mPlatformManager.setSessionController(this);
        mAnalytics = analyticsManager;
        mBroadcastReceiverManager = headsetManager;
        mBroadcastReceiverManager.setWaveBroadcastReceiverCallbacks(this);
        this.bluetoothManager = bluetoothManager;
        this.bluetoothManager.setSessionController(this);
        this.clientListener = clientListener;
        // The client listener is given mHandler rather than the controller, so it reaches this
        // class only through queued messages.
        clientListener.setSessionHandler(mHandler);
        this.client = client;
        this.stack = stack;
        this.pttManager = pttManager;
        this.emergencyManager = emergencyManager;
        this.sessionManager = sessionManager;
        this.connectionManager = connectionManager;
        // From here the session manager delivers sign-in, sign-out and restore callbacks to this
        // controller.
        sessionManager.addListener(this);
        directionManager.setSessionController(this);
        mDataConnectionManager = dataConnectionManager;
        // Three listeners share the data connection manager: this controller, which receives
        // connection callbacks, plus the data controller and the Bluetooth manager.
        dataConnectionManager.addListener(this);
        dataConnectionManager.addListener(mDataController);
        dataConnectionManager.addListener(this.bluetoothManager);
    }

    /**
     * Posts a message built from the type and arguments to the given handler, and drops it
     * silently when the handler is null. Message.obtain may reuse a recycled instance, so the
     * message must not be kept after it is sent.
     */
    public static void sendMessage(Handler handler, int type, int arg1, int arg2, Object obj) {
        if (handler != null) {
            Message messaage = Message.obtain(handler, type, arg1, arg2, obj);
            messaage.sendToTarget();
        }
    }

    /**
     * Activates the client's phone line at index 0, the same index getPhoneLine reads. Does
     * nothing when the client has no phone line manager or no line at that index. Called after
     * sign-in and when authorized use is accepted.
     */
    private void activatePhoneLine(WtcClient client) {
        Log.i("activatePhoneLine()");
        final WtcClientPhoneLineManager phoneLineManager = client.getPhoneLineManager();
        if (phoneLineManager != null) {
            final WtcClientPhoneLine phoneLine = phoneLineManager.getPhoneLine(0);
            if (phoneLine != null) {
                phoneLineManager.activate(phoneLine, true);
            }
        }
    }

    /**
     * Always clears the notifications listed in Notifications.TRIVIALS. The ongoing notification
     * is cleared only on a hard reset. The disconnected, debug error and debug statistics
     * notifications are cleared only while the session is signing in or restoring, so notices from
     * an earlier failed attempt disappear when a new attempt is under way.
     */
    private void cancelNotifications(boolean cancelOngoingNotification) {
        for (int notificationId : Notifications.TRIVIALS) {
            mPlatformManager.cancelNotification(notificationId);
        }
        if (cancelOngoingNotification) {
            mPlatformManager.cancelNotification(Notifications.ONGOING);
        }
        if (isConnecting()) {
            mPlatformManager.cancelNotification(Notifications.DISCONNECTED);
            // Also Cancel Errors from previous connections (only during connection attempt)
            mPlatformManager.cancelNotification(Notifications.DEBUG_ERROR);
            mPlatformManager.cancelNotification(Notifications.DEBUG_STATISTICS);
        }
    }

    /**
     * First-ready work for a connection, called from onChannelsReady only while
     * channelsAndEndpointsMessageSent is clear. With debug on, it shows the ongoing notification.
     * With location sharing on, it records analytics and starts location updates. It always
     * reports the proxy version and broadcasts a connection state change.
     */
    private void onChannelsAndEndpointsReady() {

        if (mPreferences.getDebugEnabled()) {
            String channels = mContext.getString(R.string.channels);
            String format = mContext.getString(R.string.channels_activated_formatted);
            // The format string receives the localized channels label as its only argument.
            String text = String.format(format, channels);
            mPlatformManager.showNotification(Notifications.ONGOING, text);
        }

        if (mPreferences.getLocationSharingEnabled()) {
            mAnalytics.sendLocationSharingEnabled();
            locationManager.startLocationUpdates();
        }
        // The proxy version is reported on every first-ready run, whatever the preferences.
        mAnalytics.sendServerVersion(sessionManager.getProxyVersion());
        WSDKNotificationBroadcaster.getInstance().sendNotificationConnectionStateChanged();

    }

    /**
     * All three phone line handlers write to the PRIVATE_LINE_STATUS notification and do nothing
     * unless debug is enabled; this one reports the line's quoted number followed by Activated.
     */
    private void onPhoneLineActivated(WaveSessionEvent.WaveSessionEventPhoneLineActivated event) {

        if (mPreferences.getDebugEnabled()) {
            String string = "DEBUG: Phone Line " //
                    + WtcString.quote(event.mPhoneLine.getNumber()) //
                    + " Activated";

            mPlatformManager.showNotification(Notifications.PRIVATE_LINE_STATUS, string);
        }
    }

    /**
     * errorCode.isOK() picks the suffix: an OK code appends Activating, and any other code appends
     * Activate Error: followed by the code's text.
     */
    private void onPhoneLineActivating(WaveSessionEvent.WaveSessionEventPhoneLineActivating event) {

        if (mPreferences.getDebugEnabled()) {
            WtcClientPhoneLine phoneLine = event.mPhoneLine;
            WtcpErrorCode errorCode = event.mErrorCode;

            String string = "DEBUG: Phone Line " + WtcString.quote(phoneLine.getNumber());
            if (errorCode.isOK()) {
                string += " Activating";
            } else {
                string += " Activate Error: " + errorCode;
            }

            mPlatformManager.showNotification(Notifications.PRIVATE_LINE_STATUS, string);
        }
    }

    /**
     * Same pattern as activation, with the Deactivated suffix.
     */
    private void onPhoneLineDeactivated(WaveSessionEvent.WaveSessionEventPhoneLineDeactivated event) {

        if (mPreferences.getDebugEnabled()) {
            String string = "DEBUG: Phone Line " //
                    + WtcString.quote(event.mPhoneLine.getNumber()) //
                    + " Deactivated";

            mPlatformManager.showNotification(Notifications.PRIVATE_LINE_STATUS, string);
        }
    }

    /**
     * Pauses the session with a soft reset, unless a sign-in is in progress.
     */
    private void pause(String reason) {

        Log.i("+pause(reason=" + WtcString.quote(reason) + ")");

        // Skipped while the session is signing in or restoring; otherwise a soft reset keeps the
        // ongoing notification.
        if (!(isConnecting())) {
            reset(true, reason);
        }

        // When the session is not signed in, this block only logs the data connection manager and
        // its state and changes nothing.
        if (!isConnected()) {
            Log.i("pause: mDataConnectionManager=" + mDataConnectionManager);
            WaveDataConnectionManager.ConnectionState connectionState = mDataConnectionManager.getConnectionState();
            Log.i("pause: connectionState=" + connectionState);
            if (connectionState == WaveDataConnectionManager.ConnectionState.OK) {
                Log.i("pause: connectionState == ConnectionState.OK; reconnecting via start()");
            } else {
                Log.i("pause: connectionState != ConnectionState.OK; waiting for onDataConnected(...)");
            }
        }

        Log.i("-pause(reason=" + WtcString.quote(reason) + ")");
    }

    /**
     * Forwards network availability to the stack only after channels were ready at least once. The
     * network counts as available when any of cellular, Wi-Fi or Ethernet is connected and
     * unavailable when none is. Before the first ready state, connection callbacks forward nothing
     * from here.
     */
    private void processCellularConnectionCallback() {
        if (mWereChannelsAndEndpointsEverReady) {
            if (!(mDataConnectionManager.isCellularConnected() ||
                    mDataConnectionManager.isWiFiConnected() ||
                    mDataConnectionManager.isEthernetConnected())) {
                notifyNetworkAvailable(false);
            } else {
                notifyNetworkAvailable(true);
            }
        }
    }

    /**
     * Resets the session state; a hard reset also cancels the ongoing notification.
     */
    private void reset(boolean soft, String reason) {

        // pause uses a soft reset, and so does sign-in preparation once channels were ever ready.
        // requestSignout uses a hard reset, and so does sign-in preparation before the first ready
        // state. The two kinds differ only in whether the ongoing notification is cancelled.
        Log.i("+reset(soft=" + soft + ", reason=" + WtcString.quote(reason) + ")");
        final boolean hard = !soft;

        //Stop Speaker audio
        if (mPlatformManager != null) {
            // The speaker audio queue is cleared only after channels were ready at least once.
            if (mWereChannelsAndEndpointsEverReady) {
                mPlatformManager.clearSpeakerAudioQueue();
            }
        }

        // Cancel notifications
        cancelNotifications(hard);

        //Release PTT to stop transmission
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, the programmatic PTT release is posted to mHandler and runs
            // later, after reset has returned; on the main thread it runs at once.
            mHandler.post(() -> pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE));
        } else {
            pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE);
        }

        // Readiness is cleared so getChannelsAndEndpointsReady reports false until onChannelsReady
        // fires again. The broadcast receiver manager stays stopped until
        // validateSignInPreconditions starts it again.
        mAreChannelsReady = false;
        stopBroadcastReceiverManager();

        Log.i("-reset(soft=" + soft + ", ...)");
    }

    private void startBroadcastReceiverManager() {
        if (mBroadcastReceiverManager != null) {
            mBroadcastReceiverManager.start();
        }
    }

    private void stopBroadcastReceiverManager() {
        if (mBroadcastReceiverManager != null) {
            mBroadcastReceiverManager.stop();
        }
    }

    /**
     * Prepares analytics, preferences and session state before a sign-in attempt.
     */
    private void validateSignInPreconditions() {

        // Session duration restarts for every attempt; the location sharing durations restart only
        // when sharing is enabled.
        mAnalytics.resetSessionDuration();
        if (mPreferences.getLocationSharingEnabled()) {
            mAnalytics.resetLocationSharingDuration();
            mAnalytics.resetLocationSharingIntervalDuration();
        }
        // Copies the current cellular off-hook state into preferences on each attempt.
        if (mDataConnectionManager.isCellularOffHook()) {
            mPreferences.setCellularOffHook(true);
        } else {
            mPreferences.setCellularOffHook(false);
        }
        // Disable bluetooth, if channels were never ready
        if (!mWereChannelsAndEndpointsEverReady) {
            mPreferences.setUseBluetoothPttEnabled(false);
        }

        // The soft flag equals the ever-ready flag, so after a previously ready session the reset
        // keeps the ongoing notification, and on a first attempt it is hard. reset stops the
        // broadcast receiver manager and the next step starts it again, so the two steps must stay
        // in this order. The finally block only logs; an exception still propagates to the caller.
        try {
            Log.d("requestSignIn(..): isMobileDataConnected=" + mDataConnectionManager.isCellularConnected()
                    + ", isWiFiDataAvailable=" + mDataConnectionManager.isWiFiConnected());

            // Interrupt service connections
            reset(mWereChannelsAndEndpointsEverReady, null);

            // Restart work
            startBroadcastReceiverManager();

        } finally {
            Log.i("-requestSignin()");
        }
    }

    /**
     * Attaches the given handler.
     *
     * @param handler to attach.
     */
    public void attach(final WtcWeakReferenceHandler handler) {
        // A null handler is ignored.
        if (handler != null) {
            synchronized (handlers) {
                // During a walk in handleMessage on this thread, the request is queued and applied
                // when the walk ends.
                if (mTraversingHandlers) {
                    mHandlersDeferredAttach.add(handler);
                } else {
                    // Detach any existing handler for the same tag
                    WtcWeakReferenceHandler existingHandler = handlers.get(handler.getTag());

                    // Removing by tag makes the next lookup return null, so this loop runs at most
                    // once: it drops any handler already holding the tag and logs a warning.
                    // Attaching the same handler twice also logs the warning.
                    while (existingHandler != null) {
                        handlers.remove(handler.getTag());

                        existingHandler = handlers.get(handler.getTag());

                        Log.w("Attempted to attach handler for a class that already has" +
                                "one of that type attached");
                    }
                    handlers.put(handler.getTag(), handler);
                }
            }
        }
    }

    /**
     * Detach a given handler.
     *
     * @param handler to detach.
     */
    public void detach(final WtcWeakReferenceHandler handler) {
        if (handler != null) {
            synchronized (handlers) {
                // As with attach, a request made during the walk is queued until the walk ends.
                if (mTraversingHandlers) {
                    mHandlersDeferredDetach.add(handler);
                } else {
                    // Removal is by tag, so it removes whichever handler currently holds that tag,
                    // even if that is not this instance.
                    handlers.remove(handler.getTag());
                }
            }
        }
    }

    public AnalyticsManager getAnalytics() {
        return mAnalytics;
    }

    @NonNull
    public WAVEBluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public boolean getChannelsAndEndpointsReady() {
        return mAreChannelsReady;
    }

    @NonNull
    public WtcClient getClient() {
        return client;
    }

    public Context getContext() {
        return mContext;
    }

    public WaveDataConnectionManager getDataConnectionManager() {
        return mDataConnectionManager;
    }

    /**
     * @return the data controller.
     */
    public WSDKDataController getDataController() {
        return mDataController;
    }

    public WSDKEndpointFilterManager getEndpointFilterManager() {
        return mEndpointFilterManager;
    }

    public WaveBroadcastReceiverManager getHeadsetManager() {
        return mBroadcastReceiverManager;
    }

    public WSDKLocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Returns the last code recorded by onSignedIn or onSignedOut, and 0 until either has run.
     */
    public short getMostRecentNoReconnectReason() {
        return signInFailureActivityResultCode;
    }

    /**
     * The client's phone call manager, if any.
     */
    @Nullable
    public WtcClientPhoneCallManager getPhoneCallManager() {
        return client.getPhoneCallManager();
    }

    /**
     * Returns null when the client has no phone line manager or no line at that index.
     */
    @Nullable
    public WtcClientPhoneLine getPhoneLine() {
        final WtcClientPhoneLineManager phoneLineManager = client.getPhoneLineManager();
        if (phoneLineManager != null) {
            return phoneLineManager.getPhoneLine(0); // Index is ALWAYS 0
        }
        return null;
    }

    public WavePlatformManager getPlatformManager() {
        return mPlatformManager;
    }

    public WSDKPreferences getPreferences() {
        return mPreferences;
    }

    public WSDKServerConfigurationInfoManager getServerConfigurationInfoManager() {
        return mServerConfigurationInfoManager;
    }

    /**
     * Handles each message in two stages. The switch reacts at session level to a few types, and
     * then the same message goes to every attached handler, including types the switch ignores.
     * Exceptions thrown by handlers are caught one by one, but a cast failure in the switch
     * happens before any handler runs.
     */
    @Override
    public void handleMessage(@NonNull Message message) {
        switch (message.what) {
            case Messages.CLIENT_DISCONNECTED: {
                Log.i("Handle message: CLIENT_DISCONNECTED: !isDisconnected=" + !isDisconnected());
                // Clearing the sent flag lets the next onChannelsReady rerun first-ready work;
                // onRestoringSession and onSignedOut post this message.
                channelsAndEndpointsMessageSent = false;

                break;
            }
            case Messages.DEVICE_CONNECTION_STATE_CHANGE: {

                // Pause the session while a cellular call is active
                Log.i("Handle message: DEVICE_CONNETION_STATE_CHANGE: !isSignedOut=" + !isDisconnected());
                // Any device connection change also clears the sent flag, but only the
                // phone-off-hook state pauses the session.
                channelsAndEndpointsMessageSent = false;
                final WaveDataConnectionManager dataConnectionManager = mDataConnectionManager;
                if (dataConnectionManager != null && dataConnectionManager.getConnectionState() ==
                        WaveDataConnectionManager.ConnectionState.PhoneOffHook) {

                    // pause performs a soft reset unless a sign-in or restore is in progress.
                    pause("Cell Call");
                }
                break;
            }
            case Messages.RESPONSE_DISCONNECT:
                // A disconnect response likewise re-arms first-ready work for the next connection.
                channelsAndEndpointsMessageSent = false;
                break;
            case Messages.PHONE_LINE_ACTIVATING: {

                // obj carries the event object supplied by whoever posted the message; an object
                // of another type throws ClassCastException here, before the attached handlers
                // run.
                WaveSessionEvent.WaveSessionEventPhoneLineActivating phoneLineActivating =
                        (WaveSessionEvent.WaveSessionEventPhoneLineActivating) message.obj;
                onPhoneLineActivating(phoneLineActivating);
                break;
            }
            case Messages.PHONE_LINE_ACTIVATED:

                WaveSessionEvent.WaveSessionEventPhoneLineActivated phoneLineActivated =
                        (WaveSessionEvent.WaveSessionEventPhoneLineActivated) message.obj;
                onPhoneLineActivated(phoneLineActivated);
                break;
            case Messages.PHONE_LINE_DEACTIVATED: {

                WaveSessionEvent.WaveSessionEventPhoneLineDeactivated phoneLineDeactivated =
                        (WaveSessionEvent.WaveSessionEventPhoneLineDeactivated) message.obj;
                onPhoneLineDeactivated(phoneLineDeactivated);
                break;
            }

            case Messages.EMERGENCY_ALARM_RESPONSE:
                // The three emergency alarm types are forwarded to the emergency manager, with obj
                // cast to the matching protocol or error type.
                emergencyManager.onEmergencyAlarmResponse(
                        (WtcpEmergencyAlarmResponse) message.obj);
                break;
            case Messages.EMERGENCY_ALARM_UNSOLICITED:
                emergencyManager.onEmergencyAlarmUnsolicited(
                        (WtcpEmergencyAlarmUnsolicited) message.obj);
                break;
            case Messages.EMERGENCY_ALARM_ERROR:
                emergencyManager.onEmergencyAlarmError(
                        (WtcpErrorCode) message.obj);
                break;

            case Messages.ENDPOINT_FILTER_COUNT_CHANGED:
                // The count change is logged, then passed on only when an endpoint filter manager
                // is present.
                final WtcpEndpointCountChanged count = (WtcpEndpointCountChanged) message.obj;
                Log.d("Messages.ENDPOINT_FILTER_COUNT_CHANGED - " + count);
                if (mEndpointFilterManager != null) {
                    mEndpointFilterManager.onEndpointFilterCountChanged(count);
                }
                break;
            default:
                break;
        }

        // The whole walk holds the map lock, so attach and detach calls from other threads wait
        // until it ends.
        synchronized (handlers) {
            //avoid ConcurrentModification by setting a flag that notes we've started iterating
            mTraversingHandlers = true;
            // HashMap iteration order is unspecified, so handlers cannot rely on being called in
            // attach order.
            for (String key : handlers.keySet()) {
                WtcWeakReferenceHandler handler = handlers.get(key);
                if (handler != null) {
                    // Each handler call sits in its own try block, so an exception is logged with
                    // that handler and the loop goes on to the next one.
                    try {
                        handler.handleMessage(message);
                    } catch (Exception e) {
                        Log.e("HANDLEMESSAGE: EXCEPTION IN HANDLER, " +
                                "HANDLEMESSAGE: EXCEPTION IN HANDLER, " +
                                "HANDLEMESSAGE: EXCEPTION IN HANDLER " +
                                handler, e);
                        e.printStackTrace();
                    }
                }
            }

            // The flag is cleared before the deferred requests are applied, so attach and detach
            // go straight to the map again from here on.
            mTraversingHandlers = false;

            //cleanup any attach/detachs that were requested while traversing the map.
            if (mHandlersDeferredAttach.size() > 0) {
                // Deferred attaches follow the same replace-by-tag rule as attach and run before
                // deferred detaches. For example, a handler attached and then detached during one
                // walk ends up removed.
                for (WtcWeakReferenceHandler handler : mHandlersDeferredAttach) {
                    // Detach any existing handler for the same tag
                    WtcWeakReferenceHandler existingHandler = handlers.get(handler.getTag());

                    while (existingHandler != null) {
                        handlers.remove(handler.getTag());

                        existingHandler = handlers.get(handler.getTag());

                        Log.w("Attempted to attach handler for a class that already has " +
                                "one of that type attached");
                    }
                    handlers.put(handler.getTag(), handler);
                }
                mHandlersDeferredAttach.clear();
            }
            if (mHandlersDeferredDetach.size() > 0) {
                // Deferred detaches also remove by tag, whichever handler holds it after the
                // attaches above.
                for (WtcWeakReferenceHandler handler : mHandlersDeferredDetach) {
                    handlers.remove(handler.getTag());
                }
                mHandlersDeferredDetach.clear();
            }
        }
    }

    public boolean isAuthorizedUsePending() {
        return isAuthorizedUsePending;
    }

    /**
     * Verify if bluetooth is possible to connect.
     *
     * @return If bluetooth connecting is possible.
     */
    public boolean isBluetoothPossible() {
        Log.i("isBluetoothPossible=" + bluetoothPossible);
        return bluetoothPossible;
    }

    /**
     * Use to check if the client is connected.
     *
     * @return true if the client is connected, false otherwise.
     */
    public boolean isConnected() {
        // Only SIGNED_IN counts; signing in and restoring are reported by isConnecting instead.
        return sessionManager.getState() == SessionManager.State.SIGNED_IN;
    }

    /**
     * Use to check if the client is signing in or restoring its session.
     *
     * @return true if the client is signing in or restoring its session, false otherwise.
     */
    public boolean isConnecting() {
        final SessionManager.State state = sessionManager.getState();
        return state == SessionManager.State.SIGNING_IN ||
                state == SessionManager.State.RESTORING_SESSION;
    }

    /**
     * Use to check if the client is disconnected or disconnecting.
     *
     * @return true if the client is disconnected, false otherwise.
     */
    public boolean isDisconnected() {
        // Signing out already counts as disconnected. The three predicates split SIGNED_IN,
        // SIGNING_IN, RESTORING_SESSION, SIGNED_OUT and SIGNING_OUT without overlap.
        return sessionManager.getState() == SessionManager.State.SIGNED_OUT ||
                sessionManager.getState() == SessionManager.State.SIGNING_OUT;
    }

    /**
     * Passes availability straight to the stack; processCellularConnectionCallback calls this only
     * after channels were ever ready.
     */
    public void notifyNetworkAvailable(boolean isAvailable) {
        stack.notifyNetworkAvailable(isAvailable);
    }

    /**
     * Should be called when authorized use is accepted; activates the phone line.
     */
    public void onAuthorizedUseAccepted() {
        isAuthorizedUsePending = false;
        activatePhoneLine(client);
    }

    /**
     * Runs each time the channel manager reports channels ready. First-ready work runs only while
     * the sent flag is clear. The device logged-in analytics event, with manufacturer and model
     * joined by a space, fires only on the first ready state since construction or the last
     * requestSignout. Group data is refreshed on every call.
     */
    @Override
    public void onChannelsReady() {

        mAreChannelsReady = true;

        // Only send message only once
        if (!channelsAndEndpointsMessageSent) {
            Log.w("checkIfChannelsAndEndpointsReady: sendMessage(CHANNELS_AND_ENDPOINTS_READY, ...)");
            onChannelsAndEndpointsReady();
            channelsAndEndpointsMessageSent = true;
        }

        if (!mWereChannelsAndEndpointsEverReady) {
            mAnalytics.sendDeviceLoggedIn(Build.MANUFACTURER + ' ' + Build.MODEL);
        }
        // The ever-ready flag is set after the analytics check, so that event is limited to the
        // first call.
        mWereChannelsAndEndpointsEverReady = true;
        mPreferences.setWasLoggedInPreviously(true);
        mDataController.updateGroupData();
    }

    @Override
    public void onConnectionCallback(int what) {
        // Callback types 0, 1 and 2 post the cellular off-hook, idle and ringing messages after
        // first refreshing the stack's network availability; any other type is logged and ignored.
        Log.i("WaveSessionController.onConnectionCallback(type=" + ConnectionCallbackTypes.typeToString(what) + ")");
        switch (what) {
            case 0:
                processCellularConnectionCallback();
                sendMessage(Messages.CELLULAR_OFF_HOOK, 0, 0, null);
                break;
            case 1:
                processCellularConnectionCallback();
                sendMessage(Messages.CELLULAR_IDLE, 0, 0, null);
                break;
            case 2:
                processCellularConnectionCallback();
                sendMessage(Messages.CELLULAR_RINGING, 0, 0, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeadsetInserted(boolean must) {

        Log.i("onHeadsetInserted");

        mPlatformManager.soundPlayHeadphonesConnected();
        if (must) {
            sendMessage(Messages.HEADSET_STATE_CHANGED, 76, 0, null);
        }
        mPlatformManager.setAudioRoutingConfig();
    }

    @Override
    public void onHeadsetRemoved(boolean must) {

        Log.i("onHeadsetRemoved");

        pttManager.onButtonRelease(PTTManager.InputSource.HEADSET);

        if (must) {
            sendMessage(Messages.HEADSET_STATE_CHANGED, 77, 0, null);
        }
        mPlatformManager.setAudioRoutingConfig();
    }

    @Override
    public void onMotorolaButtonR2(boolean shouldStartTransmit) {
        if (shouldStartTransmit) {
            pttManager.onButtonPress(PTTManager.InputSource.HW_BUTTON);
        } else {
            pttManager.onButtonRelease(PTTManager.InputSource.HW_BUTTON);
        }
    }

    @Override
    public void onRestoringSession() {
        sendMessage(Messages.CLIENT_DISCONNECTED, 36, 0, null);
    }

    @Override
    public void onSignedIn(@NonNull SetCredentialsResponse response) {
        signInFailureActivityResultCode = 100;

        mServerConfigurationInfoManager.processConfigurationInfo(response.configurationInfo());

        Log.i("onMigrateSettings()");

        // Migrate preferences if we've connected to WAVE before
        final String currentPersistID = PersistenceIDGenerator.getPersistID(mPreferences.getUsername(),
                mPreferences.getSelectedProfileId(),
                mPreferences.getServer());

        final String legacyPersistID = PersistenceIDGenerator.getPersistID(mPreferences.getUsername(),
                mPreferences.getServer());

        mPreferences.migrateOldPreferences(currentPersistID, legacyPersistID);
        isAuthorizedUsePending = false;

        sendMessage(Messages.RESPONSE_SIGNIN, 35, 0, null);

        activatePhoneLine(client);

        bluetoothManager.autoPairDevice();

        sendEmptyMessage(Messages.SIGNED_IN);

    }

    @Override
    public void onSignedOut(@NonNull SignOutReason signOutReason, @Nullable String errorTarget, @Nullable String errorNumber) {
        @Nullable WSDKResponseModel responseModel;

        // Secure connection failure, timeout and unknown host carry no model. The default branch
        // also leaves the result code at its previous value.
        switch (signOutReason) {
            case USER_HAS_NO_PROFILE:
                signInFailureActivityResultCode = 6;
                responseModel = new WSDKResponseModelSignin(
                        ResponseErrorCode.NO_USER_PROFILES);
                break;
            case TOO_MANY:
                signInFailureActivityResultCode = 14;
                responseModel = new WSDKResponseModelSignin(
                        ResponseErrorCode.SIGN_IN_LIMIT_TOO_MANY);

                // Too many sign-ins also clears the stored password, just as bad credentials do.
                mPreferences.setPassword("");
                break;
            case INVALID_USERNAME_OR_PASSWORD:
                signInFailureActivityResultCode = 1;
                responseModel = new WSDKResponseModelSignin(
                        ResponseErrorCode.FAIL_CREDENTIALS);
                // No sense in keeping a bad password
                mPreferences.setPassword("");
                break;
            case INVALID_LICENSE:
                signInFailureActivityResultCode = 20;
                responseModel = new WSDKResponseModelSignin(
                        ResponseErrorCode.LICENSE_EXPIRED);
                break;
            case DEVICE_NOT_AUTH:
                // The four authorization cases pass the server's errorTarget and errorNumber into
                // the model.
                signInFailureActivityResultCode = 29;
                responseModel = new WSDKAuthorizationFailureResponseModel(
                        errorTarget, errorNumber,
                        ResponseErrorCode.FAIL_DEVICE_NOT_AUTHORIZED);
                break;
            case DEVICE_AUTH_REQ:
                signInFailureActivityResultCode = 32;
                responseModel = new WSDKAuthorizationFailureResponseModel(
                        errorTarget, errorNumber,
                        ResponseErrorCode.FAIL_DEVICE_AUTHORIZATION_PENDING);
                break;
            case USER_DEVICE_NOT_AUTH:
                signInFailureActivityResultCode = 30;
                responseModel = new WSDKAuthorizationFailureResponseModel(
                        errorTarget, errorNumber,
                        ResponseErrorCode.FAIL_USER_NOT_AUTHORIZED);
                break;
            case USER_DEVICE_AUTH_REQ:
                signInFailureActivityResultCode = 31;
                responseModel = new WSDKAuthorizationFailureResponseModel(
                        errorTarget, errorNumber,
                        ResponseErrorCode.FAIL_USER_AUTHORIZATION_PENDING);
                break;
            case SECURE_CONNECTION_FAILED:
                signInFailureActivityResultCode = 21;
                responseModel = null;
                break;
            case CONNECTION_TIMEOUT:
                signInFailureActivityResultCode = 18;
                responseModel = null;
                break;
            case UNKNOWN_HOST:
                signInFailureActivityResultCode = 2;
                responseModel = null;
                break;
            case NO_PROXIES_AVAILABLE:
                signInFailureActivityResultCode = 17;
                responseModel = new WSDKResponseModelSignin(
                        ResponseErrorCode.LOCATOR_ERROR_EXCEPTION);
                break;
            case MAX_USERS:
                signInFailureActivityResultCode = 38;
                responseModel = new WSDKResponseModelSignin(
                        ResponseErrorCode.LOCATOR_ERROR_MAX_USERS);
                break;
            case CONNECTION_FAILED_GENERIC:
                signInFailureActivityResultCode = 9;
                responseModel = new WSDKResponseModelSignin(
                        ResponseErrorCode.UNEXPECTED_PROXY_ERROR);
                break;
            default:
                responseModel = null;
                break;
        }

        // The pending authorization flag is cleared for every reason before the response is
        // posted.
        isAuthorizedUsePending = false;

        // A connection failure while no network is connected is reported
        // as a cellular call or a data failure instead
        if ((signOutReason == SignOutReason.CONNECTION_FAILED_GENERIC ||
                signOutReason == SignOutReason.UNKNOWN_HOST ||
                signOutReason == SignOutReason.CONNECTION_TIMEOUT ||
                signOutReason == SignOutReason.SECURE_CONNECTION_FAILED) &&
                !((mDataConnectionManager.isCellularConnected() ||
                        mDataConnectionManager.isWiFiConnected() ||
                        mDataConnectionManager.isEthernetConnected()))) {

            if (mDataConnectionManager.isCellularOffHook()) {
                signInFailureActivityResultCode = 4;

                responseModel = new WSDKResponseModelSignin(ResponseErrorCode.CELL_CALL);
            } // end if - on a cell call
            else {
                signInFailureActivityResultCode = 3;
                responseModel = new WSDKResponseModelSignin(ResponseErrorCode.FAIL_DATA);
            }
        } // end if- failed connection but no networks active to even attempt

        // A user-requested sign-out posts CLIENT_DISCONNECTED and then RESPONSE_SIGNOUT, without
        // the code or model. Any other reason posts RESPONSE_DISCONNECT if channels were ever
        // ready, or RESPONSE_SIGNIN if not, carrying the code in arg1 and the model in obj, and
        // then CLIENT_DISCONNECTED.
        if (signOutReason == SignOutReason.SIGN_OUT_CALLED) {
            sendEmptyMessage(Messages.CLIENT_DISCONNECTED);
            sendEmptyMessage(Messages.RESPONSE_SIGNOUT);
        } else {
            if (mWereChannelsAndEndpointsEverReady) {
                sendMessage(Messages.RESPONSE_DISCONNECT, signInFailureActivityResultCode, 0, responseModel);
            } else {
                sendMessage(Messages.RESPONSE_SIGNIN, signInFailureActivityResultCode, 0, responseModel);
            }

            sendEmptyMessage(Messages.CLIENT_DISCONNECTED);
        }
    }

    /**
     * Drops messages of this type still waiting in mHandler, including delayed ones not yet
     * delivered.
     */
    public void removeMessageFromQueue(int type) {
        mHandler.removeMessages(type);
    }

    public void requestDisconnectAndSignin() {
        Log.i("requestDisconnectAndSignin");
        // Reconnection is left entirely to the connection manager; no local reset or precondition
        // step runs here.
        connectionManager.reconnect();
    }

    public void requestSignin(@NonNull String username, @NonNull String password, @NonNull String profileId, @NonNull String server) {
        // The log line shows username, profile and server but masks the password.
        Log.i("+requestSignin(username=" + username + ", password=***, profileId=" + profileId + ", server=" + server + ")");

        // A null or empty server, username or password ends the request with only a warning;
        // profileId is not checked.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Log.w("invalid sign-in parameters");
            return;
        }

        // Local state is reset and the broadcast receiver manager restarted before the session
        // manager begins signing in.
        validateSignInPreconditions();
        sessionManager.signIn(username, password, profileId, server);
    }

    /**
     * Used to log out the user from the server and clear the session state.
     */
    public void requestSignout() {

        Log.i("requestSignout()");
        // Sign-out analytics and clearing the ever-ready flag happen only if channels were ever
        // ready. Clearing the flag first makes the hard reset below skip the speaker queue clear,
        // and makes the next sign-in preparation a hard reset that also turns off Bluetooth PTT.
        if (mWereChannelsAndEndpointsEverReady) {
            getAnalytics().processSignout();
            mWereChannelsAndEndpointsEverReady = false;
            mPreferences.setWasLoggedInPreviously(false);
        }
        // The session manager is asked to sign out before local state is torn down; its
        // onSignedOut callback posts the responses.
        sessionManager.signOut();

        Log.i("closeSession()");

        // A hard reset also cancels the ongoing notification, unlike the soft reset used by pause.
        reset(false, "Hard Stop");

        client.clear();
        emergencyManager.clear();

        // Client data, emergency state and every endpoint filter are cleared, so nothing carries
        // over to the next session.
        mEndpointFilterManager.clearAndDeleteAllFilters();

        // Skip biometrics once if they are allowed
        mPreferences.setSkipBiometricsOnce(mPreferences.getAreBiometricsAllowed());

        mPreferences.setUseBluetoothPttEnabled(false);

        bluetoothManager.stopAllWaveBluetoothRelatedFunction();

        mAnalytics.sendSessionDuration();
        mAnalytics.sendLocationSharingDuration();
        // Convert to seconds
        mAnalytics.sendLocationSharingIntervalDuration(mPreferences.getLocationSharingIntervalMs() / 1000);

    }

    /**
     * Send an empty message to the handler for processing.
     *
     * @param type message type to send
     */
    public void sendEmptyMessage(int type) {
        sendMessage(mHandler, type, 0, 0, null);
    }

    /**
     * Send a message to the handler for processing.
     *
     * @param type message type to send (unique constant value from {@link Messages})
     * @param arg1 first message argument to send
     * @param arg2 second message argument to send
     * @param obj  objected to send
     */
    public void sendMessage(int type, int arg1, int arg2, Object obj) {
        sendMessage(mHandler, type, arg1, arg2, obj);
    }

    /**
     * Send a delayed message to the handler for processing.
     *
     * @param type        message type to send (unique constant value from {@link Messages})
     * @param arg1        first message argument to send
     * @param arg2        second message argument to send
     * @param obj         object to send
     * @param delayMillis to wait before sending the message
     */
    public void sendMessageDelayed(int type, int arg1, int arg2, Object obj, long delayMillis) {
        // The message is built the same way as in sendMessage but delivered after delayMillis;
        // removeMessageFromQueue can cancel it before then.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, type, arg1, arg2, obj), delayMillis);
    }

    /**
     * @return true if the channels and endpoints ready callback was called at any point
     */
    public boolean wereChannelsAndEndpointsEverReady() {
        return mWereChannelsAndEndpointsEverReady;
    }

    /**
     * Used to re-login the user.
     */
    public void requestSignin() {

        Log.i("+requestSignin()");

        // Same preparation as the credential overload, but it calls the session manager's
        // no-argument signIn and does no empty-value check here.
        validateSignInPreconditions();

        sessionManager.signIn();
    }

    /**
     * Message type constants for mHandler and the attached handlers, plus helpers that name them
     * for logs. Each value used as a case in getName must be distinct or the switch would not
     * compile; constants without a case there get no such check.
     */
    public abstract static class Messages {

        /* Session */
        public static final int DEVICE_CONNECTION_STATE_CHANGE = 300;
        public static final int CLIENT_DISCONNECTED = 101;
        public static final int HEADSET_STATE_CHANGED = 400;
        public static final int RESPONSE_SIGNOUT = 910;
        public static final int CHANNEL_CHANGED = 600;

        public static final int RESPONSE_DISCONNECT = 912;

        public static final int SIGNED_IN = 104;
        public static final int RESPONSE_SIGNIN = 911;
        public static final int ENDPOINTS_LOOKED_UP = 127;

        /* Data Controller */
        public static final int EVENT_DATA_CHANGED = 906;
        public static final int GROUP_DATA_CHANGED = 907;
        public static final int PEOPLE_DATA_CHANGED = 908;
        public static final int DATA_CONTROLLER_HOME_UPDATED = 913;
        public static final int DATA_CONTROLLER_CONTACTS_UPDATED = 914;
        public static final int DATA_CONTROLLER_LOCATION_CHANGED = 915;

        public static final int NOTIFICATION_DATA = 1001;

        public static final int TEXT_MESSAGE_RECEIVED = 128;

        public static final int ENDPOINT_FILTER_COUNT_CHANGED = 621;
        public static final int ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED = 624;
        public static final int ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED = 625;

        public static final int APPLICATION_EVENT_RESPONSE = 630;
        public static final int APPLICATION_EVENT_UNSOLICITED = 631;
        public static final int APPLICATION_EVENT_ERROR = 632;
        public static final int CHANNEL_PROPERTIES = 106;
        public static final int MARKER_UPDATED = 602;
        public static final int LOCATION_SELECTED = 601;
        public static final int REFRESH_MAP_DISPLAY = 603;
        public static final int TRAFFIC_OVERLAY_UPDATED = 604;
        public static final int MAP_TYPE_UPDATED = 605;
        public static final int EMERGENCY_ALARM_UNSOLICITED = 607;
        public static final int EMERGENCY_ALARM_ERROR = 608;
        /* Private Call */
        public static final int PRIVATE_CALL_MAKE = 119;
        public static final int PRIVATE_CALL_CONNECTED = 121;
        public static final int PRIVATE_CALL_MAKE_ERROR = 120;
        public static final int PRIVATE_CALL_HANGUP = 123;
        public static final int PRIVATE_CALL_OFFER = 122;

        public static final int PHONE_LINE_ACTIVATING = 116;

        public static final int PHONE_LINE_ACTIVATED = 117;

        public static final int SOUND_COMPLETED = 619;
        public static final int PHONE_LINE_DEACTIVATED = 118;

        public static final int ENDPOINT_PROPERTIES_UPDATED = 115;
        public static final int EMERGENCY_ALARM_RESPONSE = 606;
        public static final int PTT_UPDATE_TIMER = 447;
        public static final int PRIVATE_CALL_PROCEEDING = 448;
        public static final int SHOW_NOTIFICATION = 711;
        public static final int DOZE_ENABLED = 710;
        public static final int CELLULAR_OFF_HOOK = 449;
        public static final int CELLULAR_RINGING = 451;
        public static final int PROXY_LOCATING = 917;
        public static final int PROXY_LOCATED = 918;
        public static final int PROXY_CONNECTING = 919;
        public static final int PROXY_CONNECTED = 920;

        public static final int CELLULAR_IDLE = 450;

        /**
         * Returns the constant's name for most types. Types without a case, such as
         * RESPONSE_SIGNIN or RESPONSE_SIGNOUT, return a question mark, a space and the number, so
         * getName(911) gives "? 911". CHANNEL_PROPERTIES is named CHANNEL_PROPERTY.
         */
        public static String getName(int type) {
            switch (type) {
                case CLIENT_DISCONNECTED:
                    return "CLIENT_DISCONNECTED";
                case DATA_CONTROLLER_CONTACTS_UPDATED:
                case DATA_CONTROLLER_LOCATION_CHANGED:
                case DATA_CONTROLLER_HOME_UPDATED:
                    // These three data controller types break out of the switch and get the
                    // unnamed form below.
                    break;
                case NOTIFICATION_DATA:
                    return "NOTIFICATION_DATA";
                case MARKER_UPDATED:
                    return "MARKER_UPDATED";
                case MAP_TYPE_UPDATED:
                    return "MAP_TYPE_UPDATED";
                case REFRESH_MAP_DISPLAY:
                    return "REFRESH_MAP_DISPLAY";
                case TRAFFIC_OVERLAY_UPDATED:
                    return "TRAFFIC_OVERLAY_UPDATED";
                case EMERGENCY_ALARM_RESPONSE:
                    return "EMERGENCY_ALARM_RESPONSE";
                case EMERGENCY_ALARM_UNSOLICITED:
                    return "EMERGENCY_ALARM_UNSOLICITED";
                case EMERGENCY_ALARM_ERROR:
                    return "EMERGENCY_ALARM_ERROR";
                case LOCATION_SELECTED:
                    return "LOCATION_SELECTED";
                case DEVICE_CONNECTION_STATE_CHANGE:
                    return "DEVICE_CONNECTION_STATE_CHANGE";
                case HEADSET_STATE_CHANGED:
                    return "HEADSET_STATE_CHANGED";

                case TEXT_MESSAGE_RECEIVED:
                    return "TEXT_MESSAGE_RECEIVED";
                case ENDPOINT_PROPERTIES_UPDATED:
                    return "ENDPOINT_PROPERTIES_UPDATED";
                case PHONE_LINE_ACTIVATING:
                    return "PHONE_LINE_ACTIVATING";
                case PHONE_LINE_ACTIVATED:
                    return "PHONE_LINE_ACTIVATED";
                case PHONE_LINE_DEACTIVATED:
                    return "PHONE_LINE_DEACTIVATED";
                case PRIVATE_CALL_MAKE:
                    return "PRIVATE_CALL_MAKE";
                case PRIVATE_CALL_MAKE_ERROR:
                    return "PRIVATE_CALL_MAKE_ERROR";
                case PRIVATE_CALL_CONNECTED:
                    return "PRIVATE_CALL_CONNECTED";
                case Messages.PRIVATE_CALL_OFFER:
                    return "PRIVATE_CALL_OFFER";
                case PRIVATE_CALL_HANGUP:
                    return "PRIVATE_CALL_HANGUP";
                case ENDPOINT_FILTER_COUNT_CHANGED:
                    return "ENDPOINT_FILTER_COUNT_CHANGED";
                case ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED:
                    return "ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED";
                case ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED:
                    return "ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED";
                case SOUND_COMPLETED:
                    return "SOUND_COMPLETED";
                case CHANNEL_PROPERTIES:
                    return "CHANNEL_PROPERTY";
                case SIGNED_IN:
                    return "SIGNED_IN";
                case CHANNEL_CHANGED:
                    return "CHANNEL_CHANGED";
                case ENDPOINTS_LOOKED_UP:
                    return "ENDPOINTS_LOOKED_UP";
                case GROUP_DATA_CHANGED:
                    return "GROUP_DATA_CHANGED";

                case CELLULAR_OFF_HOOK:
                    return "CELLULAR_OFF_HOOK";

                case CELLULAR_IDLE:
                    return "CELLULAR_IDLE";

                case CELLULAR_RINGING:
                    return "CELLULAR_RINGING";
                case DOZE_ENABLED:
                    return "DOZE_ENABLED";
                case SHOW_NOTIFICATION:
                    return "SHOW_NOTIFICATION";

                case PROXY_LOCATING:
                    return "PROXY_LOCATING";

                case PROXY_LOCATED:
                    return "PROXY_LOCATED";

                case PROXY_CONNECTING:
                    return "PROXY_CONNECTING";

                case PROXY_CONNECTED:
                    return "PROXY_CONNECTED";


            }

            return "? " + type;
        }
        /**
         * Defaults to decimal formatting.
         */
        public static String toString(int what) {
            return toString(what, 'd');
        }

        /**
         * Code 'd' formats the number in decimal and any other code in hex with a 0x prefix; in
         * both cases the name is wrapped in double quotes and followed by the number in
         * parentheses.
         */
        public static String toString(int what, char code) {
            if (code == 'd') {
                return '"' + getName(what)
                        + "\"(" + WtcString.formatNumber(what, 1) + ')';
            } else {
                return '"' + getName(what) + "\"(0x"
                        + WtcString.toHexString(what, 1) + ')';
            }
        }

    }

    /**
     * Notification IDs passed to the platform manager. The six in TRIVIALS are cancelled on every
     * reset, while ONGOING, DISCONNECTED, DEBUG_ERROR and DEBUG_STATISTICS are cancelled only
     * under the conditions in cancelNotifications.
     */
    public interface Notifications {
        /**
         * cancelNotifications loops over this array on every reset, so adding an ID here makes it
         * cleared unconditionally.
         */
        int[] TRIVIALS =
                {Notifications.PRIVATE_LINE_STATUS, Notifications.PRIVATE_CALL_STATUS, Notifications.PRIVATE_CALL_DTMF,
                        Notifications.PRIVATE_CALL_MISSED, Notifications.CHANNEL_CHANGED, Notifications.DEBUG_PING};
        int ONGOING = 101;
        int DISCONNECTED = 201;
        int DEBUG_ERROR = 501;
        int DEBUG_PING = 503;
        int DEBUG_STATISTICS = 504;
        int PRIVATE_LINE_STATUS = 301;
        int PRIVATE_CALL_STATUS = 302;
        int PRIVATE_CALL_DTMF = 303;
        int PRIVATE_CALL_MISSED = 304;
        int CHANNEL_CHANGED = 401;
        int BLUETOOTH_DISCONNECT = 601;
    }

    public interface Extras {
        String PROFILE_NAME = "PROFILE_NAME";
        String PROFILE_ID = "PROFILE_ID";
        String FORCE_SIGNIN = "FORCE_SIGNIN";
        short DATA_CONNECTED = 99;
    }
}
