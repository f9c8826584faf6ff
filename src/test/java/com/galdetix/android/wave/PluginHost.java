package com.galdetix.android.wave;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.wave.plugin.R;
import com.galdetix.android.wave.plugin.WaveLifecycle;
import com.galdetix.android.wave.plugin.WaveTool;
import com.galdetix.net.b;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part of loading the plug-in, as the map application does it: its activity and map view, the WAVE server
 * setting and the user's WAVE credentials where it keeps them, then the plug-in's tool and lifecycle (plugin.xml).
 */
public final class PluginHost {

    public final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    public final MapView mapView = new MapView(activity);
    /** The plug-in's own Context, as the host makes it for the classes of plugin.xml. */
    public final Context pluginContext = new ContextThemeWrapper(activity.getApplicationContext(), 0);
    public WaveTool tool;
    public WaveLifecycle lifecycle;

    /** Stores the server (wtcp://host:port) and the user's WAVE credentials as the host keeps them. */
    public PluginHost(String server, String username, String password) {
        // a device has one; Robolectric's has none
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4a1ce0de");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("waveServer", server).commit();
        saveCredentials(username, password);
    }

    public void saveCredentials(String username, String password) {
        String type = pluginContext.getString(R.string.waveCredentials);
        b.saveCredentials(type, type, username, password);
    }

    /** Loads the plug-in through its start class, as the host does from plugin.xml. */
    public PluginHost load() {
        tool = new WaveTool(pluginContext);
        lifecycle = new WaveLifecycle(pluginContext);
        lifecycle.onCreate(activity, mapView);
        lifecycle.onStart();
        lifecycle.onResume();
        return this;
    }

    /** Unloads the plug-in (it signs out). */
    public void close() {
        lifecycle.onPause();
        lifecycle.onStop();
        lifecycle.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock (frames, delayed tasks) along with the real one, until the condition holds: the
     * network answers on other threads. At most 20 s.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
