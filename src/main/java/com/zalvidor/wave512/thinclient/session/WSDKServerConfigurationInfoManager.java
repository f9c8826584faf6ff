/*
 * Applies a server-supplied configuration map to local state. Each known key is matched against a
 * defaults list and overwritten when the server sends a non-null value. Every entry in that list
 * is then passed through one switch that updates preferences, analytics, location sharing, map
 * settings and two endpoint-filter numbers. Boolean settings are on only when the value is exactly
 * "Y". Remember-me, secure sign-in and map URI changes go to listener sets, and emergency alarm
 * flags go to one optional listener.
 */
package com.zalvidor.wave512.thinclient.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WSDKServerConfigurationInfoManager {
    public static final String EMERGENCY_VERSION = "5.15.0.0";
    public static final String PRIVATE_TEXT_VERSION = "5.13.0.0";
    static final String SERVER_CONFIG_BOOLEAN_DISABLED_VALUE = "N";
    /**
     * Comparisons call equals() on this constant, so a null or lowercase "y" value reads as
     * disabled instead of throwing.
     */
    public static final String SERVER_CONFIG_BOOLEAN_ENABLED_VALUE = "Y";
    /**
     * Set from endpoint_filter.maxnumendpoints; it stays 0 until that key is processed and again
     * after reset().
     */
    private int disabledFilterValue;

    @Nullable
    protected OnEmergencyAlarmConfigurationListener emergencyAlarmConfigurationListener;
    @Nullable
    URI mapURI;
    /**
     * 1 is the default map type and 2 marks the alternate map provider as enabled; the
     * map-provider check below tests for 2.
     */
    protected int mapType = 1;

    @NonNull
    private final AnalyticsManager analyticsManager;
    @NonNull
    private final Set<OnArcGISMapURIInformationChangedListener> arcGISListeners =
            Collections.synchronizedSet(new HashSet<>());
    @NonNull
    private final WSDKLocationManager locationManager;
    @NonNull
    private final Set<OnRememberMeUpdatedListener> rememberMeListeners =
            Collections.synchronizedSet(new HashSet<>());
    @NonNull
    private final WSDKPreferences preferences;
    @NonNull
    private final Set<OnSecureSignInFieldsUpdatedListener> secureSignInFieldListeners =
            Collections.synchronizedSet(new HashSet<>());
    /**
     * Set from endpoint_filter.maxnumchanendpointsdisable; 0 until processed and after reset().
     */
    private int truncatedThresholdValue;

    public WSDKServerConfigurationInfoManager(@NonNull WSDKPreferences preferences, @NonNull AnalyticsManager
            analyticsManager, @NonNull WSDKLocationManager locationManager) {
        super();
        this.preferences = preferences;
        this.analyticsManager = analyticsManager;
        this.locationManager = locationManager;
    }

    /**
     * Any value but "Y" switches back to map type 1; the analytics event is sent on every enabled
     * pass, not only when the value changes.
     */
    private void processESRIEnabledKey(String value) {
        boolean isESRIEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("ESRI Map Enabled: " + (isESRIEnabled ? "Enabled" : "Disabled"));
        if (isESRIEnabled) {
            mapType = 2;
            analyticsManager.sendESRIEnabled();
        } else {
            mapType = 1;
        }
    }

    private void processESRIURIKey(@NonNull String value) {
        Log.i("ESRI Map URI: " + value);
        URI newURI;
        try {
            newURI = URI.create(value);
        } catch (IllegalArgumentException e) {
            Log.i("ESRI Map URI is not valid: " + value);
            // Malformed text leaves the current URI, map type and listeners untouched.
            return;
        }
        boolean hasRegistersChanged = mapURI != null && !mapURI.toString().equals(newURI.toString());
        // An empty string parses as an empty URI, so it reaches here, clears the URI and forces
        // map type 1; whether that wins over the enabled key depends on the order of the defaults
        // list.
        if (value.length() > 0) {
            mapURI = newURI;
        } else {
            mapURI = null;
            mapType = 1;
        }
        if (hasRegistersChanged) {
            // Listeners run while the set's lock is held, so a listener that adds or removes
            // itself on this thread makes the loop throw ConcurrentModificationException, and
            // other threads block on add or remove until the loop ends.
            synchronized (arcGISListeners) {
                for (OnArcGISMapURIInformationChangedListener listener : arcGISListeners) {
                    listener.onArcGISMapURIInformationChanged();
                }
            }
        }
    }

    private void processRememberMe(@NonNull String value) {
        boolean rememberMeEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("Remember Me: " + (rememberMeEnabled ? "Enabled" : "Disabled"));
        preferences.setIsRememberMeEnabled(rememberMeEnabled);

        /* clear out potentially sensitive data if no longer allowed*/
        if (!rememberMeEnabled) {
            // Turning remember-me off also clears the biometrics and remember-me flags; turning it
            // back on does not restore them.
            preferences.setAreBiometricsAllowed(false);
            preferences.setRememberMe(false);
        }
        synchronized (rememberMeListeners) {
            for (OnRememberMeUpdatedListener listener : rememberMeListeners) {
                // Listeners are told on every pass, even when the value has not changed.
                listener.onRememberMeUpdated(rememberMeEnabled);
            }
        }
    }

    private void processSecureSigninFields(@NonNull String value) {
        boolean secureFields = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("Obfuscate Sign In: " + (secureFields ? "Enabled" : "Disabled"));
        preferences.setShouldSignInFieldsBeSecure(secureFields);
        if (secureFields) {
            // Analytics hears only the enabled case, while the listeners below hear both states.
            analyticsManager.sendSecureSignInEnabled();
        }

        synchronized (secureSignInFieldListeners) {
            for (OnSecureSignInFieldsUpdatedListener listener : secureSignInFieldListeners) {
                listener.onSecureSignInFieldsUpdated(secureFields);
            }
        }
    }

    public void addListener(@NonNull OnRememberMeUpdatedListener listener) {
        rememberMeListeners.add(listener);
    }

    @Nullable
    public URI getArcGISPortalURI() {
        return mapURI;
    }

    public int getDisabledFilterValue() {
        return disabledFilterValue;
    }

    public int getMapType() {
        return mapType;
    }

    public int getTruncatedThresholdValue() {
        return truncatedThresholdValue;
    }

    /**
     * @return true means that the ESRI mapping SDK is enabled. False means disabled.
     */
    public boolean isESRIMappingEnabled() {
        return (mapType == 2);
    }

    /**
     * Entries the server omits keep whatever value the list already holds and are still dispatched
     * below, so every listed setting is applied on each call.
     */
    void processConfigurationInfo(@NonNull Map<String, String> configurationMap) {
        /*
         Defaults list is created. The method will get a list of enabled feature and check them
         against the defaults.
         */
        ArrayList<ServerConfigurations.ServerConfigurationInfo> settingsList =
                ServerConfigurations.getDefaultEnabledValuesForAllServerConfigurations();

        for (String key : configurationMap.keySet()) {

            /*
             Keys from the server are different form the ones saved in the enum. A conversion method
             is called.
             */
            String fieldName = ServerConfigurations.getConfigurationsValueForString(key);
            String securedConfigurationValue = configurationMap.get(key);
            // Keys with null values are skipped, which leaves the list entry's existing value in
            // place.
            if (securedConfigurationValue != null) {

                /*
                 For each key from the server, it searches the defaults list. If found, it stores
                 the value for post processing.
                 */
                for (ServerConfigurations.ServerConfigurationInfo enumValue : settingsList) {
                    // If the entry is found then that value is stored.
                    if ((enumValue.getKey().equals(fieldName))) {
                        // Only the first entry with a matching key is updated, and server keys
                        // with no matching entry are ignored; if two server keys convert to the
                        // same entry, the one iterated last wins.
                        enumValue.setValue(securedConfigurationValue);
                        break;
                    }
                }
            }
        }

        // The value in the enum (either default or change from server) is sent for processing.
        for (ServerConfigurations.ServerConfigurationInfo conf : settingsList) {
            // Dispatch follows list order, which matters where one key can undo another, such as
            // an empty map URL resetting the map type.
            processConfigurationInfo(conf);
        }
    }

    public void removeListener(@NonNull OnRememberMeUpdatedListener listener) {
        rememberMeListeners.remove(listener);
    }

    /**
     * Clears only the in-memory map and filter values; preferences, analytics state and listeners
     * stay as they are.
     */
    public void reset() {
        mapType = 1;
        mapURI = null;
        truncatedThresholdValue = 0;
        disabledFilterValue = 0;
    }

    public void setListener(@NonNull OnEmergencyAlarmConfigurationListener emergencyAlarmConfigurationListener) {
        this.emergencyAlarmConfigurationListener = emergencyAlarmConfigurationListener;
    }

    public void addListener(@NonNull OnArcGISMapURIInformationChangedListener listener) {
        arcGISListeners.add(listener);
    }

    public void removeListener(@NonNull OnArcGISMapURIInformationChangedListener listener) {
        arcGISListeners.remove(listener);
    }

    public void addListener(@NonNull OnSecureSignInFieldsUpdatedListener listener) {
        this.secureSignInFieldListeners.add(listener);
    }

    public void removeListener(@NonNull OnSecureSignInFieldsUpdatedListener listener) {
        this.secureSignInFieldListeners.remove(listener);
    }

    /**
     * Values arrive as strings: boolean keys compare against "Y", and the two filter keys go
     * through Integer.valueOf, so non-numeric text throws NumberFormatException out of the whole
     * loop and later entries are not applied.
     */
    private void processConfigurationInfo(@NonNull ServerConfigurations.ServerConfigurationInfo configView) {
        String boolValue = configView.getValue();
        String fieldName = configView.getKey();

        switch (fieldName) {
            case "custom.enable_remember_me.enabled":
                processRememberMe(boolValue);
                break;

            case "custom.secure_signin_fields.enabled":
                processSecureSigninFields(boolValue);
                break;

            case "endpoint_filter.maxnumendpoints":
                disabledFilterValue = Integer.valueOf(boolValue);
                Log.i("disabledFilterValue=" + disabledFilterValue);
                break;

            case "endpoint_filter.maxnumchanendpointsdisable":
                truncatedThresholdValue = Integer.valueOf(boolValue);
                Log.i("truncatedThresholdValue=" + truncatedThresholdValue);
                break;

            case "mobile_analytics.enabled":
                boolean analyticsStatus = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(boolValue);
                Log.i("Analytics: " + (analyticsStatus ? "Enabled" : "Disabled"));
                analyticsManager.toggleAnalytics(analyticsStatus);
                break;

            case "custom.location_sharing.enabled":
                boolean locationSharingEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(boolValue);
                Log.i("Location Sharing: " + (locationSharingEnabled ? "Enabled" : "Disabled"));
                preferences.setServerConfigLocationSharingEnabled(locationSharingEnabled);
                if (!locationSharingEnabled) {
                    preferences.setLocationSharingEnabled(false);
                    // Disabling at the server also turns off the user's own sharing, sets the
                    // interval back to 60000 ms (one minute) and removes the device's own
                    // location; enabling only records the server flag.
                    preferences.setLocationSharingIntervalMs(60000);
                    locationManager.removeOwnLocation();
                    analyticsManager.sendLocatoinSharingDisabled();
                }
                break;

            case "mapprovider.esri.enabled":
                processESRIEnabledKey(boolValue);
                break;

            case "custom.mapprovider.esri.url":
                // Lowercased before parsing, so URL text that differs only in case is not reported
                // as a change.
                processESRIURIKey(boolValue.toLowerCase());
                break;

            case "authorized_use_screen.enabled":
                boolean authorizedUseEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(boolValue);
                Log.i("Authorized Use: " + (authorizedUseEnabled ? "Enabled" : "Disabled"));
                preferences.setIsAuthorizedUseEnabled(authorizedUseEnabled);
                break;

            case "authorized_use_screen_text":
                Log.i("Authorized Use Message: " + boolValue);
                preferences.setAuthorizedUseMessage(boolValue);
                break;

            case "custom.emergency_alarm.send_enabled":
                boolean sendEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(boolValue);
                Log.i("Emergency Alarm send: " + (sendEnabled ? "Enabled" : "Disabled"));
                if (emergencyAlarmConfigurationListener != null) {
                    emergencyAlarmConfigurationListener.onEmergencyAlarmSendEnabled(sendEnabled);
                }
                break;

            case "custom.emergency_alarm.receive_enabled":
                boolean receiveEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(boolValue);
                Log.i("Emergency Alarm receive: " + (receiveEnabled ? "Enabled" : "Disabled"));
                if (emergencyAlarmConfigurationListener != null) {
                    emergencyAlarmConfigurationListener.onEmergencyAlarmReceiveEnabled(receiveEnabled);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Alarm flags go to the single listener given to setListener(), not to a set like the other
     * callbacks.
     */
    public interface OnEmergencyAlarmConfigurationListener {
        void onEmergencyAlarmReceiveEnabled(boolean enabled);

        void onEmergencyAlarmSendEnabled(boolean enabled);
    }

    public interface OnArcGISMapURIInformationChangedListener {
        void onArcGISMapURIInformationChanged();
    }

    public interface OnSecureSignInFieldsUpdatedListener {
        void onSecureSignInFieldsUpdated(boolean areFieldsSecure);
    }

    public interface OnRememberMeUpdatedListener {
        void onRememberMeUpdated(boolean isRememberMeEnabled);
    }
}
