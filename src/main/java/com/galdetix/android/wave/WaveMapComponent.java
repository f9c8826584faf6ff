/*
 * Adds a push-to-talk voice client to the map as a drop-down component. It builds the client's
 * injected services, drop-down receiver and widget when the map creates it, and tears them down
 * when it is destroyed. onCreate must run first: it sets the shared PluginContext fields, injects
 * the SDK managers through initServices, then creates the preferences, WaveClient and receivers
 * that every listener and getter relies on. After that, preference changes and credential
 * broadcasts drive the connection: each relevant change swaps credentials or clears the stored
 * profile, reconnects or disconnects the client, and republishes the SIP address through
 * updateVoipPreference.
 */
package com.galdetix.android.wave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import atakplugin.wave.WaveSdkLogger;
import atakplugin.wave.WaveClient;
import atakplugin.wave.PluginComponentImpl;
import javax.inject.Inject;
import atakplugin.wave.WaveCredentials;
import atakplugin.wave.PluginContext;
import atakplugin.wave.PluginComponent;
import atakplugin.wave.PluginModule;
import atakplugin.wave.WavePreferenceFragment;

import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.dropdown.DropDownMapComponent;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.wave.widget.WaveIntercomMapWidgetComponent;
import com.galdetix.android.widgets.AbstractWidgetMapComponent;
import com.galdetix.app.R;
import com.galdetix.app.preferences.ToolsPreferenceFragment;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

public class WaveMapComponent extends DropDownMapComponent {

    public static final String TAG = "WaveMapComponent";
    /**
     * Key under which onCreate registers the plugin's preference screen in the tools preference
     * list.
     */
    public static final String PREF_WAVE_PREFERENCE = "wavePreference";
    /**
     * Holds the id of the selected profile and also prefixes the key of that profile's active talk
     * groups, so both are removed together whenever the server or credentials change.
     */
    public static final String PREF_PROFILE_ID = "waveProfileId";
    /**
     * Read with a default of true everywhere, so the client signs in automatically on create until
     * this is turned off.
     */
    public static final String PREF_CONNECTION_ENABLED = "waveConnectionEnabled";
    public static final String PREF_SHOW_INTERCOM_WIDGET = "waveShowIntercomWidget";
    public static final String PREF_DEBUG_LOGGING = "waveDebugLogging";
    /**
     * A change to this key only refreshes the drop-down receiver's directory list; the connection
     * is left alone.
     */
    public static final String PREF_SHOW_OFFLINE = "waveShowOffline";
    public static final String PREF_TTS = "waveTTS";

    public static final int LIMIT = 100;

    /**
     * All injected fields are filled by pluginComponent.inject in initServices and are null until
     * onCreate has called it.
     */
    @Inject
    WaveSessionController sessionController;
    @Inject
    WSDKDataController dataController;
    @Inject
    ChannelManager channelManager;
    @Inject
    SessionManager sessionManager;
    @Inject
    PTTManager pttManager;
    @Inject
    AudioNotificationManager audioNotificationManager;
    @Inject
    WAVEAudioManager waveAudioManager;


    /**
     * Dependency component built from a PluginModule around the map view's context; kept so other
     * code can reach it through getPluginComponent.
     */
    protected PluginComponent pluginComponent;

    /**
     * Handles the plugin's drop-down actions; created in onCreate and disposed in onDestroyImpl.
     */
    private WaveDropDownReceiver dropDownReceiver;

    /**
     * Default shared preferences of the map view's context, assigned in onCreate; both listeners
     * below read it, so they must not fire before onCreate.
     */
    private SharedPreferences preferences;
    private WaveClient waveClient;

    /**
     * Kept as a field because SharedPreferences holds registered listeners only weakly; a listener
     * with no other reference could be collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // Android can report a null key, for example when the preferences are cleared, and
            // then no key below can match.
            if (s == null) {
                return;
            }
            // On a host change the stored profile belongs to the old server, so it and its talk
            // groups are dropped before reconnecting.
            if (s.equals("waveServer")) {
                // Host has changed

                if (preferences.getBoolean("waveServerIgnore", false)) {
                    // When waveServerIgnore is set, the host change is dropped without touching
                    // the profile or the connection.
                    Log.d(TAG, "Wave server updated, ignoring");
                    return;
                }

                Log.d(TAG, "Wave server updated");

                // Read before the edit because the talk-group key is built from it; for example,
                // profile id 42 gives the key 42.wave_active_talk_groups.
                String profileId = preferences.getString(PREF_PROFILE_ID, "");

                preferences.edit()
                        .remove(PREF_PROFILE_ID)
                        .remove(profileId + ".wave_active_talk_groups")
                        .apply();

                // Connecting after the profile keys are removed keeps the client from reusing the
                // old server's profile; updateVoipPreference then republishes the address if the
                // client reports connected.
                waveClient.connect(true);

                updateVoipPreference();

            } else if (s.equals(PREF_CONNECTION_ENABLED)) {

                // Enabling runs connect and updateVoipPreference, as on a host change, after
                // turning the widget on.
                if(preferences.getBoolean(PREF_CONNECTION_ENABLED, true)) {
                    Log.d(TAG, "Wave connected enabled");

                    PluginContext.widgetComponent.setWidgetEnabled(true);
                    waveClient.connect(true);
                    updateVoipPreference();
                } else {
                    Log.d(TAG, "Wave connected disabled");
                    // Disabling hides the widget and drops the connection; the SIP address keys
                    // are left as last published.
                    PluginContext.widgetComponent.setWidgetEnabled(false);
                    waveClient.disconnect();
                    DropDownManager.getInstance().e();
                }
            } else if (s.equals(PREF_SHOW_OFFLINE)) {
                // Guarded because the receiver is only assigned in onCreate.
                if (dropDownReceiver != null) {
                    dropDownReceiver.getDirectoryListView().refresh();
                }
            }  else if (s.equals("waveUseTakServerCreds_host")) {
                // Without waveUseTakServerCreds a new host has no effect on credentials, and the
                // client just reconnects.
                Log.d(TAG, "waveUseTakServerCreds_host updated: " + sharedPreferences.getString("waveUseTakServerCreds_host", null));
                if (sharedPreferences.getBoolean("waveUseTakServerCreds", false)) {
                    WaveCredentials.useTakServerCredentials(); // the new host's; saving them reconnects
                } else {
                    waveClient.connect(true);
                }
            } else if (s.equals("waveUseTakServerCreds")) {
                // Switching the credential source closes any live connection first, so no session
                // made with the other credentials stays open.
                boolean useTakServerCreds = sharedPreferences.getBoolean("waveUseTakServerCreds", false);
                Log.d(TAG, "waveUseTakServerCreds: " + useTakServerCreds);

                if (waveClient.isConnected()) {
                    waveClient.disconnect();
                }

                // Alias of the plugin's own credential entry, passed as both arguments to the call
                // below before a credential source is chosen.
                String waveAlias = PluginContext.getString(com.galdetix.android.wave.plugin.R.string.waveCredentials);
                com.galdetix.net.b.b(waveAlias, waveAlias);

                // Unlike the host-change branches, this branch does not call connect itself.
                if (useTakServerCreds) {
                    WaveCredentials.useTakServerCredentials();
                } else {
                    WaveCredentials.useWaveCredentials(sharedPreferences);
                }
            } else if (s.equals("wavePublishAddress")) {
                // Default true, as in updateVoipPreference, so publishing stays on unless turned
                // off.
                boolean enable = preferences.getBoolean("wavePublishAddress", true);
                Log.d(TAG, "wavePublishAddress: " + enable);

                // Stop publishing SIP address
                if (!enable) {
                    Log.d(TAG, "Clearing SIP address");

                    // Turning publishing off removes both SIP keys. Turning it on writes them back
                    // through updateVoipPreference, but only once the client is connected.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("saSipAddressAssignment");
                    editor.remove("saSipAddress");
                    editor.apply();
                }

                updateVoipPreference();
            }
        }
    };

    /**
     * Also a field so onDestroyImpl can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver credentialsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, but the check keeps any other intent from
            // reaching the reset below.
            if ("com.galdetix.android.network.ui.CREDENTIALS_UPDATED".equals(intent.getAction())) {

                String type = intent.getStringExtra("type");
                String hostname = intent.getStringExtra("host");

                Log.d(TAG, "CREDENTIALS_UPDATED: " + type + ", " + hostname);

                // Example: type COT_SERVICE from host a, with waveUseTakServerCreds on and
                // waveUseTakServerCreds_host empty or equal to a, copies a's credentials and falls
                // through to the reset. With the host set to b, it returns with nothing changed.
                boolean isTakServer = "COT_SERVICE".equals(type);
                boolean useTakServerCreds = preferences.getBoolean("waveUseTakServerCreds", false);
                boolean isWaveCreds = PluginContext.getString(com.galdetix.android.wave.plugin.R.string.waveCredentials).equals(type);

                if (useTakServerCreds && isTakServer) {
                    String wantedHostname = preferences.getString("waveUseTakServerCreds_host", null);
                    if (FileSystemUtils.isEmpty(wantedHostname)) {
                        // Not set, use the current hostname
                        Log.d(TAG, "TAK Credentials changed, host not set");
                        WaveCredentials.copyTakServerCredentials(hostname);
                    } else if (FileSystemUtils.isEquals(wantedHostname, hostname)) {
                        // Host CONFIRMED as the one we want
                        Log.d(TAG, "TAK Credentials changed, host match: " + wantedHostname);
                        WaveCredentials.copyTakServerCredentials(hostname);
                    } else {
                        Log.d(TAG, "TAK Credentials changed, host mismatch: " + wantedHostname);
                        return;
                    }
                } else {
                    // Without borrowed server credentials, only updates of the plugin's own
                    // credential type matter; any other type, COT_SERVICE included, is ignored.
                    if (!isWaveCreds) {
                        return;
                    }

                    Log.d(TAG, "Wave credentials updated");
                }

                // Reached only after a copy or an update of the plugin's own credentials. Stored
                // credentials are reset, the profile tied to the old login is cleared as on a
                // server change, and then the client reconnects.
                PluginContext.resetCredentials();

                // Clear the stored profile and its active talk groups
                String profileId = preferences.getString(PREF_PROFILE_ID, "");
                preferences.edit()
                        .remove(PREF_PROFILE_ID)
                        .remove(profileId + ".wave_active_talk_groups")
                        .apply();

                waveClient.connect(true);
                updateVoipPreference();
            }
        }
    };

    /**
     * Builds the dependency component, injects the fields above, then wires the SDK managers
     * together. The session controller listens for channels becoming ready. The notification
     * manager and the audio manager are each attached to the session controller through a
     * weak-reference handler and listen to push-to-talk state.
     */
    private void initServices(@NonNull Context context) {
        pluginComponent = PluginComponentImpl.builder()
                .pluginModule(new PluginModule(context))
                .build();

        pluginComponent.inject(this);

        channelManager.addChannelsReadyListener(sessionController);
        sessionController.attach(new WtcWeakReferenceHandler(audioNotificationManager, audioNotificationManager.getClass().getSimpleName()));
        pttManager.addPttStateListener(audioNotificationManager);

        // The audio manager gets both collaborators before it is attached to the session
        // controller and registered for push-to-talk state.
        waveAudioManager.setChannelManager(channelManager);
        waveAudioManager.setSessionController(sessionController);

        sessionController.attach(new WtcWeakReferenceHandler(waveAudioManager, waveAudioManager.getClass().getSimpleName()));
        pttManager.addPttStateListener(waveAudioManager);

        // Routes the SDK's own logging through WaveSdkLogger.
        com.zalvidor.wave512.thinclient.sdk.logging.Log.setLogger(new WaveSdkLogger());
    }

    /**
     * Each getter returns an injected object or one built in onCreate, so each returns null before
     * onCreate.
     */
    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public PluginComponent getPluginComponent() {
        return pluginComponent;
    }

    public WSDKDataController getDataController() {
        return dataController;
    }

    public WaveDropDownReceiver getDropDownReceiver() {
        return dropDownReceiver;
    }

    public PTTManager getPttManager() {
        return pttManager;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public WaveClient getWaveClient() {
        return waveClient;
    }

    /**
     * Publishes the client's own endpoint username as the SIP address, marked as a manual entry.
     * It does so only when publishing is on, the client is connected and a self endpoint exists;
     * otherwise it only logs and leaves any earlier address in place. Example: publishing on,
     * connected, username user7 writes saSipAddress as user7.
     */
    public void updateVoipPreference() {

        boolean publishAddress = preferences.getBoolean("wavePublishAddress", true);

        if (publishAddress) {
            if (waveClient.isConnected() && dataController.getSelfEndpoint() != null) {
                String sipAddress = dataController.getSelfEndpoint().getUsername();

                Log.d(TAG, "updateVoIPPref: " + sipAddress);

                // Publish the WAVE username as a manually entered SIP address
                preferences.edit()
                        .putString("saSipAddressAssignment", PluginContext.mapView.getContext().getString(R.string.voip_assignment_manual_entry))
                        .putString("saSipAddress", sipAddress)
                        .apply();
            } else {
                Log.w(TAG, "updateVoIPPref not ready");
            }
        } else {
            Log.d(TAG, "updateVoIPPref not publishing");
        }
    }

    /**
     * Forwards the change to the widget component after the superclass has handled it.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        ((AbstractWidgetMapComponent) PluginContext.widgetComponent).onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Context context, Intent intent, MapView view) {
        // The theme is set before super.onCreate so that anything the superclass builds from this
        // context uses the plugin theme.
        context.setTheme(com.galdetix.android.wave.plugin.R.style.ATAKPluginTheme);

        super.onCreate(context, intent, view);

        // PluginContext holds shared state read elsewhere in this class, such as widgetComponent
        // in the listeners and mapView in updateVoipPreference, so it is set before anything else.
        PluginContext.mapView = view;
        PluginContext.mapComponent = this;
        PluginContext.widgetComponent = new WaveIntercomMapWidgetComponent();

        // Services are injected before the preferences and client exist; the listeners are not
        // registered yet, so no callback can see the unset fields.
        initServices(view.getContext());

        preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());

        waveClient = new WaveClient(preferences);

        dropDownReceiver = new WaveDropDownReceiver(preferences);

        Log.d(TAG, "registering the wave plugin filter");
        // Drop-down actions routed to dropDownReceiver.
        AtakBroadcast.DocumentedIntentFilter ddFilter = new AtakBroadcast.DocumentedIntentFilter();
        ddFilter.addAction("com.galdetix.android.wave.SHOW_CHANNEL_LIST");
        ddFilter.addAction("com.galdetix.android.wave.SHOW_CONTACT");
        ddFilter.addAction("com.galdetix.android.wave.SHOW_CHANNEL");
        ddFilter.addAction("com.galdetix.android.wave.SELECT_PROFILE");
        ddFilter.addAction("com.galdetix.android.wave.SELECT_TALKGROUPS");
        registerReceiver(context, dropDownReceiver, ddFilter);

        // Listen for credential updates
        AtakBroadcast.DocumentedIntentFilter credentialsFilter = new AtakBroadcast.DocumentedIntentFilter();
        credentialsFilter.addAction("com.galdetix.android.network.ui.CREDENTIALS_UPDATED");
        registerReceiver(context, credentialsReceiver, credentialsFilter);

        // the preference screen's defaults, stored before the listener would take them for changes
        PreferenceManager.setDefaultValues(view.getContext(), com.galdetix.android.wave.plugin.R.xml.wave_preferences, false);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        ((AbstractWidgetMapComponent) PluginContext.widgetComponent).onCreate(context, intent, view);

        // On the disabled path the widget is hidden and no connect is attempted.
        if (!preferences.getBoolean(PREF_CONNECTION_ENABLED, true)) {
            Log.d(TAG, "Not auto sign in");

            PluginContext.widgetComponent.setWidgetEnabled(false);
        } else {
            Log.d(TAG, "Auto sign in...");

            // The SIP address is published only if connect reports success; on failure only a
            // warning is logged and nothing is retried here.
            boolean connected = waveClient.connect(true);
            if (!connected) {
                Log.w(TAG, "WAVE Connect failed");
            } else {
                Log.d(TAG, "WAVE Connected");
                updateVoipPreference();
            }
        }

        // The preference screen is registered on every create, including when the connection is
        // disabled.
        ToolsPreferenceFragment.register
                (new ToolsPreferenceFragment.ToolPreference
                        (PluginContext.context.getString(com.galdetix.android.wave.plugin.R.string.wave_prefs),
                                "Adjust " + PluginContext.context.getString(com.galdetix.android.wave.plugin.R.string.motorola_wave_prefs), PREF_WAVE_PREFERENCE,
                                PluginContext.context.getResources().getDrawable(com.galdetix.android.wave.plugin.R.drawable.ic_launcher),
                                new WavePreferenceFragment(PluginContext.context)));
    }

    /**
     * Undoes onCreate. The preference listener and credentials receiver are unregistered and
     * nulled, so a repeated call skips them. Then the client and drop-down receiver are disposed
     * and the widget is destroyed.
     */
    @Override
    protected void onDestroyImpl(Context context, MapView view) {
        super.onDestroyImpl(context, view);

        if (preferenceListener != null && preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }

        if (credentialsReceiver != null) {
            unregisterReceiver(PluginContext.context, credentialsReceiver);
            credentialsReceiver = null;
        }

        if (waveClient != null) {
            waveClient.dispose();
        }

        if (dropDownReceiver != null) {
            dropDownReceiver.dispose();
        }

        ((AbstractWidgetMapComponent) PluginContext.widgetComponent).onDestroy(context, view);
    }

    /**
     * onPause, onResume, onStart and onStop each call the superclass first and then forward the
     * same event to the widget component.
     */
    @Override
    public void onPause(Context context, MapView view) {
        super.onPause(context, view);

        PluginContext.widgetComponent.onPause(context, view);
    }

    @Override
    public void onResume(Context context, MapView view) {
        super.onResume(context, view);

        PluginContext.widgetComponent.onResume(context, view);
    }

    @Override
    public void onStart(Context context, MapView view) {
        super.onStart(context, view);

        PluginContext.widgetComponent.onStart(context, view);
    }

    @Override
    public void onStop(Context context, MapView view) {
        super.onStop(context, view);

        PluginContext.widgetComponent.onStop(context, view);
    }
}
