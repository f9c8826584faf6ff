package atakplugin.wave;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galdetix.android.wave.plugin.R;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.net.b;

/**
 * The WAVE credentials, kept in the host's credential store under the plug-in's credentials type (as type and host).
 * When the TAK server's credentials are used (waveUseTakServerCreds), those of one host are copied there. Saving
 * credentials makes the store announce CREDENTIALS_UPDATED, on which WaveMapComponent reconnects.
 */
public final class WaveCredentials {

    private static final String TAG = "WaveCredentials";
    /** The host's credentials type of its TAK servers. */
    private static final String TAK_SERVER_TYPE = "COT_SERVICE";

    /** The credentials last read from the store, until {@link #reset}. */
    private static b.Credentials credentials;

    private WaveCredentials() {
    }

    private static String type() {
        return PluginContext.getString(R.string.waveCredentials);
    }

    /** The WAVE user name and password, or null when none are saved. */
    static synchronized b.Credentials getCredentials() {
        if (credentials == null) {
            credentials = b.getCredentials(type(), type());
        }
        return credentials;
    }

    static synchronized void reset() {
        credentials = null;
    }

    /**
     * Takes the TAK server's credentials of the host waveUseTakServerCreds_host; with no host set, they are copied
     * when the host next announces its TAK server's credentials.
     */
    public static void useTakServerCredentials() {
        reset();
        final String host = PreferenceManager.getDefaultSharedPreferences(PluginContext.mapView.getContext())
                .getString("waveUseTakServerCreds_host", null);
        if (FileSystemUtils.isEmpty(host)) {
            Log.d(TAG, "No TAK server host set, waiting for its credentials");
            return;
        }
        copyTakServerCredentials(host);
    }

    /** Copies the TAK server credentials saved for {@code hostname} to the WAVE credentials. */
    public static void copyTakServerCredentials(String hostname) {
        final b.Credentials takServer = b.getCredentials(TAK_SERVER_TYPE, hostname);
        if (takServer == null) {
            Log.w(TAG, "No TAK server credentials for " + hostname);
            return;
        }
        reset();
        b.saveCredentials(type(), type(), takServer.username, takServer.password);
    }

    /** Back to the WAVE account's own credentials: asks the user for them. */
    public static void useWaveCredentials(SharedPreferences preferences) {
        reset();
        final Context context = PluginContext.mapView.getContext();
        final EditText username = new EditText(context);
        username.setHint("Username");
        final EditText password = new EditText(context);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(username);
        fields.addView(password);
        new AlertDialog.Builder(context)
                .setTitle("WAVE credentials for " + preferences.getString("waveServer", ""))
                .setView(fields)
                .setPositiveButton("OK", (dialog, which) -> b.saveCredentials(type(), type(),
                        username.getText().toString(), password.getText().toString()))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
