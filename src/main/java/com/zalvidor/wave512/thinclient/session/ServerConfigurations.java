package com.zalvidor.wave512.thinclient.session;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The server configuration keys the client handles, with the value each takes when the server
 * does not send it.
 */
public final class ServerConfigurations {

    private static final String DISABLED = "N";

    private static final String[][] DEFAULTS = {
            {"custom.enable_remember_me.enabled", DISABLED},
            {"custom.secure_signin_fields.enabled", DISABLED},
            {"endpoint_filter.maxnumendpoints", "0"},
            {"endpoint_filter.maxnumchanendpointsdisable", "0"},
            {"mobile_analytics.enabled", DISABLED},
            {"custom.location_sharing.enabled", DISABLED},
            {"mapprovider.esri.enabled", DISABLED},
            {"custom.mapprovider.esri.url", ""},
            {"authorized_use_screen.enabled", DISABLED},
            {"authorized_use_screen_text", ""},
            {"custom.emergency_alarm.send_enabled", DISABLED},
            {"custom.emergency_alarm.receive_enabled", DISABLED},
    };

    private ServerConfigurations() {
    }

    /** A new list with one entry, at its default value, for every handled key. */
    @NonNull
    public static ArrayList<ServerConfigurationInfo> getDefaultEnabledValuesForAllServerConfigurations() {
        ArrayList<ServerConfigurationInfo> list = new ArrayList<>(DEFAULTS.length);
        for (String[] entry : DEFAULTS) {
            list.add(new ServerConfigurationInfo(entry[0], entry[1]));
        }
        return list;
    }

    /** The key under which a server configuration key is handled; the client uses the server's keys. */
    @NonNull
    public static String getConfigurationsValueForString(@NonNull String serverKey) {
        return serverKey;
    }

    public static class ServerConfigurationInfo {
        @NonNull
        private final String key;
        @NonNull
        private String value;

        ServerConfigurationInfo(@NonNull String key, @NonNull String value) {
            this.key = key;
            this.value = value;
        }

        @NonNull
        public String getKey() {
            return key;
        }

        @NonNull
        public String getValue() {
            return value;
        }

        public void setValue(@NonNull String value) {
            this.value = value;
        }
    }
}
