/*
 * Reads and writes the client's settings in the context's default SharedPreferences. Getters
 * return a fixed default for a missing key: an empty string for server and profile, 0 for gains,
 * true for vibrate flags, 60000 for the sharing interval. Talk-group settings go through
 * profileKey, which reads the selected profile id on each call, so setSelectedProfile switches
 * which set is read and written. Channel id lists are stored as one comma-separated string. Writes
 * use apply, so they are visible at once in memory and saved to disk later. cellularOffHook lives
 * only in this object.
 */
package com.zalvidor.wave512.thinclient.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The client's settings, kept in the default SharedPreferences, where the plug-in reads and
 * clears them too. Talk-group settings are kept per profile, under "&lt;profileId&gt;." keys.
 */
public class WSDKPreferences {

    private static final String SERVER = "waveServer";
    private static final String PROFILE_ID = "waveProfileId";
    private static final String DEBUG_LOGGING = "waveDebugLogging";
    private static final String ACTIVE_TALK_GROUPS = "wave_active_talk_groups";
    private static final String MUTED_GROUPS = "wave_muted_groups";
    /**
     * A key prefix: the channel id is appended, then the profile prefix added. Channel 12 under
     * profile "p1" is kept under "p1.wave_channel_frequency_12".
     */
    private static final String CHANNEL_FREQUENCY = "wave_channel_frequency_";
    private static final String DEFAULT_EMERGENCY_CHANNEL = "wave_default_emergency_channel";
    /**
     * Used when the interval was never set: 60000 ms, one minute.
     */
    private static final int DEFAULT_LOCATION_SHARING_INTERVAL_MS = 60000;

    @NonNull
    private final SharedPreferences preferences;
    /** Whether a cellular call is active; a state of this run, so it is not stored. */
    private volatile boolean cellularOffHook;

    public WSDKPreferences(@NonNull Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /* Session */

    @NonNull
    public String getUsername() {
        return preferences.getString("waveUsername", "");
    }

    public void setPassword(String password) {
        preferences.edit().putString("wavePassword", password).apply();
    }

    @NonNull
    public String getServer() {
        return preferences.getString(SERVER, "");
    }

    @NonNull
    public String getSelectedProfileId() {
        return preferences.getString(PROFILE_ID, "");
    }

    public void setSelectedProfile(String profileId) {
        // Copies no data. All later profileKey reads and writes use the new id.
        preferences.edit().putString(PROFILE_ID, profileId).apply();
    }

    /**
     * Copies the settings kept under the legacy id ("&lt;legacyPersistId&gt;." keys) to the current id,
     * where the current id has no value for them yet.
     */
    public void migrateOldPreferences(@NonNull String currentPersistId, @NonNull String legacyPersistId) {
        // Equal ids would map each key onto itself, so there is nothing to copy.
        if (currentPersistId.equals(legacyPersistId)) {
            return;
        }
        // The dot keeps legacy id "ab" from matching the keys of an id "abc": "abc.x" does not
        // start with "ab.".
        String legacyPrefix = legacyPersistId + ".";
        SharedPreferences.Editor editor = preferences.edit();
        // All copies go into one editor applied after the loop, so nothing is written while the
        // entries are being read.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith(legacyPrefix)) {
                continue;
            }
            // With legacy id "L" and current id "C", "L.wave_muted_groups" becomes
            // "C.wave_muted_groups".
            String key = currentPersistId + "." + entry.getKey().substring(legacyPrefix.length());
            // A value already under the current id wins. Nothing is ever overwritten, so running
            // the migration again changes nothing already copied.
            if (preferences.contains(key)) {
                continue;
            }
            Object value = entry.getValue();
            // Covers each type SharedPreferences can hold: string, int, boolean, long, float and
            // string set.
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                @SuppressWarnings("unchecked") Set<String> set = (Set<String>) value;
                editor.putStringSet(key, set);
            }
        }
        // The legacy keys are left in place. Only copies are added.
        editor.apply();
    }

    public boolean getDebugEnabled() {
        return preferences.getBoolean(DEBUG_LOGGING, false);
    }

    public void setWasLoggedInPreviously(boolean wasLoggedInPreviously) {
        putBoolean("waveWasLoggedInPreviously", wasLoggedInPreviously);
    }

    public boolean getAreBiometricsAllowed() {
        return preferences.getBoolean("waveAreBiometricsAllowed", false);
    }

    public void setAreBiometricsAllowed(boolean areBiometricsAllowed) {
        putBoolean("waveAreBiometricsAllowed", areBiometricsAllowed);
    }

    public void setSkipBiometricsOnce(boolean skipBiometricsOnce) {
        putBoolean("waveSkipBiometricsOnce", skipBiometricsOnce);
    }

    public void setIsRememberMeEnabled(boolean isRememberMeEnabled) {
        putBoolean("waveIsRememberMeEnabled", isRememberMeEnabled);
    }

    public void setRememberMe(boolean rememberMe) {
        putBoolean("waveRememberMe", rememberMe);
    }

    public void setShouldSignInFieldsBeSecure(boolean shouldSignInFieldsBeSecure) {
        putBoolean("waveShouldSignInFieldsBeSecure", shouldSignInFieldsBeSecure);
    }

    public void setIsAuthorizedUseEnabled(boolean isAuthorizedUseEnabled) {
        putBoolean("waveIsAuthorizedUseEnabled", isAuthorizedUseEnabled);
    }

    public void setAuthorizedUseMessage(String authorizedUseMessage) {
        preferences.edit().putString("waveAuthorizedUseMessage", authorizedUseMessage).apply();
    }

    /**
     * Not stored, so each new instance starts with false.
     */
    public boolean getCellularOffHook() {
        return cellularOffHook;
    }

    public void setCellularOffHook(boolean cellularOffHook) {
        this.cellularOffHook = cellularOffHook;
    }

    /* Location */

    public boolean getLocationSharingEnabled() {
        return preferences.getBoolean("waveLocationSharingEnabled", false);
    }

    public void setLocationSharingEnabled(boolean locationSharingEnabled) {
        putBoolean("waveLocationSharingEnabled", locationSharingEnabled);
    }

    public int getLocationSharingIntervalMs() {
        return preferences.getInt("waveLocationSharingIntervalMs", DEFAULT_LOCATION_SHARING_INTERVAL_MS);
    }

    public void setLocationSharingIntervalMs(int locationSharingIntervalMs) {
        preferences.edit().putInt("waveLocationSharingIntervalMs", locationSharingIntervalMs).apply();
    }

    public void setServerConfigLocationSharingEnabled(boolean enabled) {
        putBoolean("waveServerConfigLocationSharingEnabled", enabled);
    }

    /* Talk groups, per profile */

    /** The activated talk groups, or null when none were ever stored for the profile. */
    @Nullable
    public List<Channel> getActivatedChannels() {
        // Null means "never stored". A stored empty string gives an empty list instead, so an
        // activated list saved empty reads back empty, not null.
        List<ChannelId> channelIds = getChannelIds(ACTIVE_TALK_GROUPS);
        if (channelIds == null) {
            return null;
        }
        List<Channel> channels = new ArrayList<>(channelIds.size());
        for (ChannelId channelId : channelIds) {
            // Each channel carries only its id. The other constructor values are fixed here, not
            // read from storage.
            channels.add(new Channel(ChannelProperties.builder().channelId(channelId).build(), 0,
                    Channel.ActivationState.DEACTIVATED, false));
        }
        return channels;
    }

    /**
     * Only the ids are kept; any other channel state is dropped.
     */
    public void setActivatedChannels(@NonNull List<Channel> channels) {
        List<ChannelId> channelIds = new ArrayList<>(channels.size());
        for (Channel channel : channels) {
            channelIds.add(channel.channelId());
        }
        putChannelIds(ACTIVE_TALK_GROUPS, channelIds);
    }

    @NonNull
    public List<ChannelId> getMutedChannels() {
        // Never null: a missing entry gives a new empty list.
        List<ChannelId> channelIds = getChannelIds(MUTED_GROUPS);
        return channelIds != null ? channelIds : new ArrayList<>();
    }

    public void setMutedChannels(@NonNull List<ChannelId> channelIds) {
        putChannelIds(MUTED_GROUPS, channelIds);
    }

    @Nullable
    public String getChannelFrequencyId(@NonNull ChannelId channelId) {
        // Per channel and per profile. Null until setChannelFrequency stored a frequency id for
        // this channel under the current profile.
        return preferences.getString(profileKey(CHANNEL_FREQUENCY + channelId.value()), null);
    }

    public void setChannelFrequency(@NonNull ChannelId channelId, @NonNull Frequency frequency) {
        preferences.edit().putString(profileKey(CHANNEL_FREQUENCY + channelId.value()), frequency.id()).apply();
    }

    /** The default emergency talk group, or {@link ChannelManager#INVALID_CHANNEL_ID} when never set. */
    @NonNull
    public ChannelId getDefaultEmergencyChannel() {
        // The invalid id's value is the getInt default. A missing key and a stored invalid value
        // both return the INVALID_CHANNEL_ID constant itself, not a new id.
        int value = preferences.getInt(profileKey(DEFAULT_EMERGENCY_CHANNEL), ChannelManager.INVALID_CHANNEL_ID.value());
        return value == ChannelManager.INVALID_CHANNEL_ID.value() ? ChannelManager.INVALID_CHANNEL_ID
                : ChannelId.create(value);
    }

    public void setDefaultEmergencyChannel(@NonNull ChannelId channelId) {
        // Storing the invalid id's value reads back as INVALID_CHANNEL_ID.
        preferences.edit().putInt(profileKey(DEFAULT_EMERGENCY_CHANNEL), channelId.value()).apply();
    }

    /* Audio */

    public int getAudioRouting() {
        // Each gain getter in this group returns 0 when unset.
        return preferences.getInt("waveAudioRouting", 0);
    }

    public int getOPUSGain() {
        return preferences.getInt("waveOPUSGain", 0);
    }

    public int getErrorSoundGain() {
        return preferences.getInt("waveErrorSoundGain", 0);
    }

    public int getGrantSoundGain() {
        return preferences.getInt("waveGrantSoundGain", 0);
    }

    public int getGroupCallIncomingGain() {
        return preferences.getInt("waveGroupCallIncomingGain", 0);
    }

    public int getPrivateCallRingGain() {
        return preferences.getInt("wavePrivateCallRingGain", 0);
    }

    public int getEmergencyClearedSoundGain() {
        return preferences.getInt("waveEmergencyClearedSoundGain", 0);
    }

    public int getEmergencyDurationSoundGain() {
        return preferences.getInt("waveEmergencyDurationSoundGain", 0);
    }

    public int getEmergencyCallSoundGain() {
        return preferences.getInt("waveEmergencyCallSoundGain", 0);
    }

    public int getEmergencyInitiatedSoundGain() {
        return preferences.getInt("waveEmergencyInitiatedSoundGain", 0);
    }

    public int getChannelSelectedSoundGain() {
        return preferences.getInt("waveChannelSelectedSoundGain", 0);
    }

    public int getGroupMessagesSoundGain() {
        return preferences.getInt("waveGroupMessagesSoundGain", 0);
    }

    public int getPrivateMessagesSoundGain() {
        return preferences.getInt("wavePrivateMessagesSoundGain", 0);
    }

    public int getChannelSelectedTTSGain() {
        return preferences.getInt("waveChannelSelectedTTSGain", 0);
    }

    /**
     * The vibrate flags all default to true, so vibration stays on until a flag is stored as
     * false.
     */
    public boolean getChannelSelectedVibrateEnabled() {
        return preferences.getBoolean("waveChannelSelectedVibrateEnabled", true);
    }

    public boolean getEmergencyCallVibrateEnabled() {
        return preferences.getBoolean("waveEmergencyCallVibrateEnabled", true);
    }

    public boolean getEmergencyClearedVibrateEnabled() {
        return preferences.getBoolean("waveEmergencyClearedVibrateEnabled", true);
    }

    public boolean getEmergencyDurationVibrateEnabled() {
        return preferences.getBoolean("waveEmergencyDurationVibrateEnabled", true);
    }

    public boolean getEmergencyInitiatedVibrateEnabled() {
        return preferences.getBoolean("waveEmergencyInitiatedVibrateEnabled", true);
    }

    public boolean getErrorVibrateEnabled() {
        return preferences.getBoolean("waveErrorVibrateEnabled", true);
    }

    public boolean getGroupIncomingVibrateEnabled() {
        return preferences.getBoolean("waveGroupIncomingVibrateEnabled", true);
    }

    public boolean getGroupMessagesVibrateEnabled() {
        return preferences.getBoolean("waveGroupMessagesVibrateEnabled", true);
    }

    public boolean getPrivateCallVibrateEnabled() {
        return preferences.getBoolean("wavePrivateCallVibrateEnabled", true);
    }

    public boolean getPrivateMessagesVibrateEnabled() {
        return preferences.getBoolean("wavePrivateMessagesVibrateEnabled", true);
    }

    /* Bluetooth */

    public boolean getUseBluetoothPttEnabled() {
        // Bluetooth PTT is off until enabled.
        return preferences.getBoolean("waveUseBluetoothPttEnabled", false);
    }

    public void setUseBluetoothPttEnabled(boolean useBluetoothPttEnabled) {
        putBoolean("waveUseBluetoothPttEnabled", useBluetoothPttEnabled);
    }

    @Nullable
    public String getBluetoothPttDevice() {
        return preferences.getString("waveBluetoothPttDevice", null);
    }

    public void setBluetoothPttDevice(@Nullable String device) {
        preferences.edit().putString("waveBluetoothPttDevice", device).apply();
    }

    @Nullable
    public String getBluetoothPttDeviceAddress() {
        return preferences.getString("waveBluetoothPttDeviceAddress", null);
    }

    public void setBluetoothPttDeviceAddress(@Nullable String address) {
        preferences.edit().putString("waveBluetoothPttDeviceAddress", address).apply();
    }

    @Nullable
    public String getAutoPairBTDeviceAddress() {
        return preferences.getString("waveAutoPairBTDeviceAddress", null);
    }

    public void setAutoPairBTDeviceAddress(@Nullable String address) {
        preferences.edit().putString("waveAutoPairBTDeviceAddress", address).apply();
    }

    public boolean getRemovePTTV() {
        return preferences.getBoolean("waveRemovePTTV", false);
    }

    /** The learned PTT press value of a device, or null when it was not learned. */
    @Nullable
    public String getBTPressValue(String deviceName) {
        // Per-device key: "Headset" is kept under "waveBTPressValue_Headset". A null device name
        // gives "waveBTPressValue_null" through string concatenation.
        return preferences.getString("waveBTPressValue_" + deviceName, null);
    }

    public void setBTPressValue(String deviceName, @Nullable String value) {
        // Putting a null string removes the key, so the getter returns null again. The same holds
        // for each learned-value setter below.
        preferences.edit().putString("waveBTPressValue_" + deviceName, value).apply();
    }

    @Nullable
    public String getBTReleaseValue(String deviceName) {
        return preferences.getString("waveBTReleaseValue_" + deviceName, null);
    }

    public void setBTReleaseValue(String deviceName, @Nullable String value) {
        preferences.edit().putString("waveBTReleaseValue_" + deviceName, value).apply();
    }

    /**
     * Removes press and release together in one edit. The emergency and channel next and previous
     * values for the device are kept.
     */
    public void clearBTPressAndReleasePreference(String deviceName) {
        preferences.edit()
                .remove("waveBTPressValue_" + deviceName)
                .remove("waveBTReleaseValue_" + deviceName)
                .apply();
    }

    @Nullable
    public String getBTEmergencyValue(String deviceName) {
        return preferences.getString("waveBTEmergencyValue_" + deviceName, null);
    }

    public void setBTEmergencyValue(String deviceName, @Nullable String value) {
        preferences.edit().putString("waveBTEmergencyValue_" + deviceName, value).apply();
    }

    @Nullable
    public String getChannelNextValue(String deviceName) {
        return preferences.getString("waveChannelNextValue_" + deviceName, null);
    }

    public void setChannelNextValue(String deviceName, @Nullable String value) {
        preferences.edit().putString("waveChannelNextValue_" + deviceName, value).apply();
    }

    @Nullable
    public String getChannelPreviousValue(String deviceName) {
        return preferences.getString("waveChannelPreviousValue_" + deviceName, null);
    }

    public void setChannelPreviousValue(String deviceName, @Nullable String value) {
        preferences.edit().putString("waveChannelPreviousValue_" + deviceName, value).apply();
    }

    private void putBoolean(@NonNull String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @NonNull
    private String profileKey(@NonNull String key) {
        // Profile "p1" and key "wave_muted_groups" give "p1.wave_muted_groups". The profile id is
        // read at each call, not cached.
        return getSelectedProfileId() + "." + key;
    }

    /** The channel ids stored, comma separated, under the profile's key; null when none were stored. */
    @Nullable
    private List<ChannelId> getChannelIds(@NonNull String key) {
        String stored = preferences.getString(profileKey(key), null);
        if (stored == null) {
            return null;
        }
        List<ChannelId> channelIds = new ArrayList<>();
        // Empty pieces are skipped, so "3,,7" gives ids 3 and 7. A piece that is not an integer
        // makes parseInt throw NumberFormatException.
        for (String value : TextUtils.split(stored, ",")) {
            if (!value.isEmpty()) {
                channelIds.add(ChannelId.create(Integer.parseInt(value)));
            }
        }
        return channelIds;
    }

    private void putChannelIds(@NonNull String key, @NonNull List<ChannelId> channelIds) {
        List<Integer> values = new ArrayList<>(channelIds.size());
        for (ChannelId channelId : channelIds) {
            values.add(channelId.value());
        }
        // Ids 3 and 7 are stored as "3,7". An empty list stores "", which getChannelIds reads back
        // as an empty list.
        preferences.edit().putString(profileKey(key), TextUtils.join(",", values)).apply();
    }
}
