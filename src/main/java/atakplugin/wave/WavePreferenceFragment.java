package atakplugin.wave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.wave.WaveDropDownReceiver;
import com.galdetix.android.wave.plugin.R;

/**
 * The WAVE preferences of the host's Tools preferences (WaveMapComponent reacts to their keys), with the entries that
 * open the profile and talk group choices.
 */
public class WavePreferenceFragment extends PreferenceFragment {

    private final Context pluginContext;

    /** Shown by the host in its activity; the preferences are inflated from the plug-in's resources. */
    public WavePreferenceFragment(final Context pluginContext) {
        this.pluginContext = pluginContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().inflateFromResource(pluginContext, R.xml.wave_preferences,
                getPreferenceScreen()));

        findPreference("waveSelectProfile").setOnPreferenceClickListener(preference ->
                send(WaveDropDownReceiver.ACTION_SELECT_PROFILE));
        findPreference("waveSelectTalkGroups").setOnPreferenceClickListener(preference ->
                send(WaveDropDownReceiver.ACTION_SELECT_TALKGROUPS));
    }

    private static boolean send(String action) {
        AtakBroadcast.getInstance().sendBroadcast(new Intent(action));
        return true;
    }
}
