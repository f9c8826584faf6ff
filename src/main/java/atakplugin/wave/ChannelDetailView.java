/*
 * A fragment that shows one channel's name and a multi-line block of its details. setChannel can
 * run before or after the views exist: render returns early until both the views and a channel are
 * set, and onCreateView renders again, so either order ends with the text filled in. Users and
 * speakers are read from the map component's data controller on each render, so the text is only
 * as fresh as the last setChannel or view creation. dispose drops the channel but leaves the text
 * as it was.
 */
package atakplugin.wave;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.channel.Channel;

/**
 * A channel's details, shown in the channel drop-down: users, state, mute, transmit and who is speaking.
 */
public class ChannelDetailView extends Fragment {

    @Nullable
    private Channel channel;
    private TextView nameView;
    private TextView infoView;

    public void setChannel(Channel channel) {
        this.channel = channel;
        render();
    }

    @Nullable
    public Channel getChannel() {
        return channel;
    }

    public void dispose() {
        channel = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates through the plug-in's own Context instead of the given inflater, because the
        // layout id comes from the plug-in's resources.
        View view = LayoutInflater.from(PluginContext.context)
                .inflate(R.layout.wave_channel_detail, container, false);
        nameView = view.findViewById(R.id.wave_channel_detail_name);
        infoView = view.findViewById(R.id.wave_channel_detail_info);
        render();
        return view;
    }

    private void render() {
        // Only nameView is checked, because infoView is found in the same onCreateView step.
        if (nameView == null || channel == null) {
            return;
        }
        // Can be null; it is then shown as an empty Speaking line.
        String speakers = PluginContext.mapComponent.getDataController()
                .getSpeakingEndpointsDisplayNamesForGroup(channel.channelId());
        nameView.setText(channel.name());
        // The member count is looked up by channel id on each render and is not kept in the
        // channel.
        infoView.setText("Users: " + PluginContext.mapComponent.getDataController().getMemberCount(channel.channelId())
                + "\nState: " + channel.getState()
                + "\nMuted: " + (channel.isMuted() ? "yes" : "no")
                + "\nTransmit: " + (channel.getProperties().canTransmit() ? "yes" : "no (Rx-Only)")
                + "\nSpeaking: " + (speakers != null ? speakers : ""));
    }
}
