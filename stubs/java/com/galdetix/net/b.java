// Stand-in for the host map application's credential store (renamed b): user names and passwords by credentials type
// and host. Saving broadcasts CREDENTIALS_UPDATED (extras type and host) through AtakBroadcast.
package com.galdetix.net;

import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b {

    private static final String CREDENTIALS_UPDATED = "com.galdetix.android.network.ui.CREDENTIALS_UPDATED";

    public static class Credentials {
        public final String username;
        public final String password;

        Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    private static final Map<List<String>, Credentials> store = new HashMap<>();

    /** The credentials saved for a type and host, or null. */
    public static synchronized Credentials getCredentials(String type, String host) {
        return store.get(Arrays.asList(type, host));
    }

    public static void saveCredentials(String type, String host, String username, String password) {
        synchronized (b.class) {
            store.put(Arrays.asList(type, host), new Credentials(username, password));
        }
        AtakBroadcast.getInstance().sendBroadcast(
                new Intent(CREDENTIALS_UPDATED).putExtra("type", type).putExtra("host", host));
    }

    /** Deletes the credentials of a type and host. */
    public static synchronized void b(String type, String host) {
        store.remove(Arrays.asList(type, host));
    }
}
