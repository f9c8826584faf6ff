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
import com.zalvidor.wave512.thinclient.media.OpusMediaCodec;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The host's part of loading the plug-in, as the map application does it: its activity and map view, the WAVE server
 * setting and the user's WAVE credentials where it keeps them, then the plug-in's tool and lifecycle (plugin.xml).
 */
public final class PluginHost {

    /**
     * Built and set up first: the map view and the plug-in context below are made from it, so the
     * field order matters.
     */
    public final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    public final MapView mapView = new MapView(activity);
    /** The plug-in's own Context, as the host makes it for the classes of plugin.xml. */
    public final Context pluginContext = new ContextThemeWrapper(activity.getApplicationContext(), 0);
    /**
     * Both stay null until load(), so close() must come after load().
     */
    public WaveTool tool;
    public WaveLifecycle lifecycle;

    /** Stores the server (wtcp://host:port) and the user's WAVE credentials as the host keeps them. */
    public PluginHost(String server, String username, String password) {
        // a device has one; Robolectric's has none
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4a1ce0de");
        // commit() writes before returning, so the server setting is stored before load() lets the
        // plug-in read it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("waveServer", server).commit();
        saveCredentials(username, password);
    }

    public void saveCredentials(String username, String password) {
        // The type is read from the plug-in's own resources, so it follows the name the plug-in
        // uses, and it is passed as both of the first two arguments. This can be called again
        // after construction to replace what is stored.
        String type = pluginContext.getString(R.string.waveCredentials);
        b.saveCredentials(type, type, username, password);
    }

    /** Loads the plug-in through its start class, as the host does from plugin.xml. */
    public PluginHost load() {
        tool = new WaveTool(pluginContext);
        lifecycle = new WaveLifecycle(pluginContext);
        // The callbacks run in Android's order (create, start, resume), and close() runs them in
        // reverse.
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
        // Runs what the teardown posted to the main looper, so the sign-out goes out before a
        // caller closes the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock (frames, delayed tasks) along with the real one, until the condition holds: the
     * network answers on other threads. At most 20 s.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each pass moves the looper's clock 20 ms and sleeps 20 ms of real time, so both timers
        // and network replies advance. The deadline is real time, so the condition is tested fewer
        // than 1,000 times. On timeout this returns false instead of throwing; callers either
        // assert on it or ignore it.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** A microphone that hears a 440 Hz tone, in real time (16 kHz). */
    public static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
            try {
                // This paces the reads: 320 samples at 16 kHz take 20 ms. If interrupted, the read
                // returns 0 samples.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return 0;
            }
            // The phase starts again at 0 on every read. An amplitude of 8000 stays well inside
            // the short range.
            for (int i = 0; i < size; i++) {
                samples[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            }
            return size;
        }
    };

    /** The n-th 20 ms of the same tone, Opus encoded. */
    public static byte[] tone(OpusMediaCodec codec, int n) {
        // 320 samples at 16 kHz make 20 ms. Using the index n * 320 + i carries the phase on from
        // frame to frame, so frames 0, 1, 2… join into one unbroken tone.
        short[] pcm = new short[320];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * pcm.length + i) / 16000.0));
        }
        // 640 bytes, the PCM size, is the room given to the encoder; the copy is cut to the length
        // encode returns.
        byte[] encoded = new byte[pcm.length * 2];
        return Arrays.copyOf(encoded, codec.encode(pcm, encoded));
    }

    /** The value of a field the object's class or a superclass declares. */
    public static Object field(Object owner, String name) {
        // The walk goes from the runtime class upward, so a field in a subclass hides a same-named
        // one above it. If no class declares the field, an AssertionError is thrown.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // a superclass's
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
