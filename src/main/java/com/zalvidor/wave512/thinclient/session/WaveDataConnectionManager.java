/*
 * Tracks the device's data connectivity and telephony call state, and passes state changes on to
 * registered WaveConnectionCallback listeners. The constructor starts a WaveCellularStateListener
 * with this manager as its callback, so call-state codes arrive through onConnectionCallback. Each
 * code is recorded in the preferences and forwarded synchronously to every listener. WiFi and
 * airplane-mode broadcasts take a separate path: the receiver posts a notification runnable to a
 * background handler, so those listeners are called on that handler's thread. getConnectionState
 * combines the live call state with the cellular, WiFi and Ethernet checks into one
 * ConnectionState.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;


import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.threading.ThreadPoolManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class WaveDataConnectionManager implements WaveConnectionCallback {

    private final WSDKPreferences mPreferences;
    /**
     * The LinkedHashSet keeps registration order and ignores duplicate adds. The synchronized
     * wrapper guards add and remove, but every iteration must hold the set's own lock, as the
     * notify paths here do, or a concurrent add or remove can break the loop.
     */
    @NonNull
    private final Set<WaveConnectionCallback> mCallbacks = Collections
            .synchronizedSet(new LinkedHashSet<>());
    private final Context mContext;
    private final WaveCellularStateListener mCellularStateListener;
    TelephonyManager mTelephonyManager;
    ConnectivityManager mConnectivityManager;

    /**
     * Runs the WiFi and airplane-mode notifications. It must be assigned before the receiver is
     * registered, because onReceive posts to it.
     */
    private Handler dataConnectedCallbackHandler;

    /**
     * Kept as one fixed instance so informListenersOfWiFiStateChanged can remove a still-pending
     * post of it before posting again.
     */
    private Runnable wiFiStateChangedRunnable = () -> {
        Log.i("callback.onConnectionCallback(ConnectionCallbackTypes.WIFI_MODE_CHANGED)");
        synchronized (mCallbacks) {
            for (final WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(ConnectionCallbackTypes.WIFI_MODE_CHANGED);
            }
        }
    };

    private Runnable airplaneModeModeChangedRunnable = () -> {
        Log.i("callback.onConnectionCallback(ConnectionCallbackTypes.AIRPLANE_MODE_CHANGED)");
        synchronized (mCallbacks) {
            for (final WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(ConnectionCallbackTypes.AIRPLANE_MODE_CHANGED);
            }
        }
    };

    /**
     * Handles both WiFi and airplane-mode broadcasts. The state read here is only logged, and
     * listeners receive just the change type, so they must query the current state themselves.
     */
    private BroadcastReceiver wifiAirplaneStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A switch on a null String throws, so an intent with no action returns before
            // reaching it.
            if (action == null) {
                return;
            }

            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    if (isWiFiStateOn(context)) {
                        Log.i("WiFi state turned on");
                    } else {
                        Log.i("WiFi state turned off");
                    }

                    informListenersOfWiFiStateChanged();
                    break;

                case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                    Log.i("Airplane mode toggled = " + isAirplaneModeOn(context));

                    informListenersOfAirplaneModeChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * OK whenever any network is connected, PhoneOffHook when a call is off-hook and no network is
     * connected, NetworkDisconnected otherwise.
     */
    public enum ConnectionState {
        OK, PhoneOffHook, NetworkDisconnected
    }


    /**
     * Alert callbacks that the state of the airplane mode changed.
     */
    private void informListenersOfAirplaneModeChanged() {

        // Removing before posting merges a burst into one notification: if three broadcasts arrive
        // before the handler runs, the earlier pending posts are dropped and listeners are told
        // once.
        dataConnectedCallbackHandler.removeCallbacks(airplaneModeModeChangedRunnable);
        dataConnectedCallbackHandler.post(airplaneModeModeChangedRunnable);
    }

    /**
     * Alert callbacks that the state of the WiFi state changed.
     */
    private void informListenersOfWiFiStateChanged() {

        dataConnectedCallbackHandler.removeCallbacks(wiFiStateChangedRunnable);
        dataConnectedCallbackHandler.post(wiFiStateChangedRunnable);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // The setting defaults to 0 when absent, so a missing value counts as off and any nonzero
        // value as on.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isWiFiStateOn(Context context) {
        // A null WifiManager yields false. This reports whether the WiFi radio is enabled, not
        // whether it is connected to a network; isWiFiConnected answers that.
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    private void processCellularIdle() {
        Log.i("processCellularIdle()");
        // The off-hook flag is written before listeners are notified, so a listener reading the
        // preferences already sees the new value.
        mPreferences.setCellularOffHook(false);
        synchronized (mCallbacks) {
            for (final WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(1);
            }
        }
    }

    private void processCellularOffHook() {
        Log.i("processCellularOffHook()");
        mPreferences.setCellularOffHook(true);
        synchronized (mCallbacks) {
            for (final WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(0);
            }
        }
    }

    private void processCellularRinging() {
        Log.i("processCellularRinging()");
        // Ringing clears the flag just as idle does, but listeners get code 2 so they can tell the
        // two apart.
        mPreferences.setCellularOffHook(false);

        synchronized (mCallbacks) {
            for (final WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(2);
            }
        }
    }

    /**
     * Register the {@link BroadcastReceiver} for AIRPLANE MODE and WIFI state.
     */
    private void startListeningWifiAirplaneMode() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(wifiAirplaneStateChangeReceiver, filter);
    }

    /**
     * Creates the manager, starts the cellular state listener and registers for WiFi and
     * airplane mode changes.
     *
     * @param context
     *         the context
     * @param preferences
     *         the preferences that track the cellular off-hook state
     */
    public WaveDataConnectionManager(Context context, WSDKPreferences preferences) {
        // Every system-service lookup and the receiver registration depend on the context;
        // preferences is not checked.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mContext = context;
        mPreferences = preferences;

        mTelephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mCellularStateListener = new WaveCellularStateListener(context);
        // Created before the receiver is registered at the end of the constructor, so a broadcast
        // delivered right after registration already finds a handler to post to.
        dataConnectedCallbackHandler = ThreadPoolManager.createNewBackgroundHandler(
                "DataConnectedThread");

        // start receives this manager, which is how call-state codes reach onConnectionCallback;
        // an already started listener is left as it is.
        if (!mCellularStateListener.isStarted()) {
            Log.d("mCellularStateListener.start()");
            mCellularStateListener.start(this);
        }

        startListeningWifiAirplaneMode();
    }

    public void addListener(@NonNull WaveConnectionCallback listener) {
        // Adding a listener that is already present has no effect. An add made during a
        // notification waits for the set's lock.
        mCallbacks.add(listener);
    }

    public WaveCellularStateListener getCellularStateListener() {
        return mCellularStateListener;
    }

    ConnectionState getConnectionState() {
        ConnectionState connectionState = ConnectionState.NetworkDisconnected;

        TelephonyManager manager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);


        // Any one connected network makes the result OK, whatever the call state.
        boolean isNetworkConnected = isCellularConnected() || isWiFiConnected() ||
                isEthernetConnected();

        if (manager != null) {
            int callState = manager.getCallState();

            // Call state only matters when no network is connected. Off-hook then gives
            // PhoneOffHook, while idle, ringing or any other value gives NetworkDisconnected. For
            // example, an active call with WiFi connected still gives OK.
            switch (callState) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    connectionState = isNetworkConnected ? ConnectionState.OK
                            : ConnectionState.PhoneOffHook;
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_RINGING:
                default:
                    connectionState = isNetworkConnected ? ConnectionState.OK
                            : ConnectionState.NetworkDisconnected;
                    break;
            }
        } else {
            // Without a telephony service the call state is unknown, so network connectivity alone
            // decides.
            connectionState = isNetworkConnected ? ConnectionState.OK
                    : ConnectionState.NetworkDisconnected;
        }

        return connectionState;
    }

    boolean isCellularConnected() {
        int dataState = mTelephonyManager.getDataState();
        boolean isCellularConnected = false;
        // Only DATA_CONNECTED counts; a connecting, suspended or unknown data state is reported as
        // not connected.
        switch (dataState) {
            case TelephonyManager.DATA_CONNECTED:
                isCellularConnected = true;
                break;

            case TelephonyManager.DATA_CONNECTING:
            case TelephonyManager.DATA_DISCONNECTED:
            case TelephonyManager.DATA_SUSPENDED:
            case TelephonyManager.DATA_UNKNOWN:
            default:
                isCellularConnected = false;

        }
        Log.i("isCellularConnected() = " + isCellularConnected);
        return isCellularConnected;
    }

    public boolean isCellularOffHook() {
        // Reads the live call state from the system rather than the off-hook flag kept in the
        // preferences, so the result does not depend on callbacks having arrived.
        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager != null &&
                telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public boolean isEthernetConnected() {
        // getNetworkInfo returns null when the device has no network of this type, which is
        // treated as not connected.
        NetworkInfo networkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        boolean isEthernetConnected = false;
        if (networkInfo != null) {
            isEthernetConnected = networkInfo.isConnected();
        }

        Log.i("isEthernetConnected() = " + isEthernetConnected);
        return isEthernetConnected;
    }


    public boolean isWiFiConnected() {
        // Same null handling as the Ethernet check.
        NetworkInfo networkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isWifiConnected = false;
        if (networkInfo != null) {
            isWifiConnected = networkInfo.isConnected();
        }

        Log.i("isWiFiConnected() = " + isWifiConnected);
        return isWifiConnected;
    }


    /**
     * Handles the cellular call state callbacks: 0 is off-hook, 1 is idle, 2 is ringing.
     *
     * @param type
     *         the connection callback type
     */
    @Override
    public void onConnectionCallback(int type) {

        Log.i("WaveDataConnectionManager.onConnectionCallback(type=" +
                ConnectionCallbackTypes.typeToString(type) + ")");

        // Only codes 0, 1 and 2 are acted on; any other value is only logged.
        switch (type) {
            case 0:
                processCellularOffHook();
                break;
            case 1:
                processCellularIdle();
                break;
            case 2:
                processCellularRinging();
                break;
        }
    }

    public void removeListener(@NonNull WaveConnectionCallback listener) {
        mCallbacks.remove(listener);
    }

    @NonNull
    @Override
    public String toString() {
        return "WaveDataConnectionManager=[mDataConnectionStateListener=" + ", mCellularStateListener=" +
                mCellularStateListener + "]";
    }
}
