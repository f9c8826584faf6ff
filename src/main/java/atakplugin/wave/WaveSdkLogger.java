/*
 * Passes the SDK's log lines to the host's Log, mapping each Android log level to the matching
 * host call. Lines at DEBUG or VERBOSE are dropped unless the debug-logging preference is on. The
 * preference is read on every call, so toggling it takes effect at once.
 */
package atakplugin.wave;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdetix.android.wave.WaveMapComponent;
import com.galdetix.coremap.log.Log;

/** Writes the SDK's log to the host's; debug and verbose lines only while waveDebugLogging is on. */
public class WaveSdkLogger implements com.zalvidor.wave512.thinclient.sdk.logging.Log.Logger {

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(PluginContext.mapView.getContext());

    @Override
    public void log(int level, String tag, String message, Throwable throwable) {
        // VERBOSE and DEBUG are the two lowest Android levels, so this test covers both.
        if (level <= android.util.Log.DEBUG
                && !preferences.getBoolean(WaveMapComponent.PREF_DEBUG_LOGGING, false)) {
            return;
        }
        // For the debug and info calls, the stack trace is folded into the text.
        final String line = throwable == null ? message
                : message + '\n' + android.util.Log.getStackTraceString(throwable);
        switch (level) {
            case android.util.Log.VERBOSE:
            case android.util.Log.DEBUG:
                Log.d(tag, line);
                break;
            case android.util.Log.INFO:
                Log.i(tag, line);
                break;
            case android.util.Log.WARN:
                // WARN, and through default every other level including ERROR and unknown ones,
                // pass the message and throwable separately, so line is not used.
                Log.w(tag, message, throwable);
                break;
            default:
                Log.e(tag, message, throwable);
        }
    }
}
