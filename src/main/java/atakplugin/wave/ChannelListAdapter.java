/*
 * Holds a snapshot of the activated channels, copied from the channel manager in its sorted order.
 * refresh and clear post their work to the main looper, so the list and the ListView notifications
 * change only on the main thread, even when the session's or the channels' threads call them. Each
 * row reads the member count, speakers and intercom channel live when it is bound, not from the
 * snapshot. The empty view is shown whenever the snapshot is empty.
 */
package atakplugin.wave;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.channel.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The activated channels, by name: users, mute state, speakers and the intercom widget's channel.
 */
public class ChannelListAdapter extends BaseAdapter {

    private final View emptyView;
    private final List<Channel> channels = new ArrayList<>();
    /**
     * Bound to the main looper, so posted work runs on the UI thread in the order it was posted;
     * the last refresh or clear wins.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ChannelListAdapter(View emptyView) {
        this.emptyView = emptyView;
    }

    /** Called on the session's and the channels' threads too: the list changes on the main thread. */
    public void refresh() {
        mainThread.post(() -> {
            // Replaces the whole snapshot, so channels that were deactivated drop out of the list.
            channels.clear();
            channels.addAll(PluginContext.mapComponent.getChannelManager().getActivatedChannelsSorted());
            notifyDataSetChanged();
        });
    }

    public void clear() {
        mainThread.post(() -> {
            channels.clear();
            notifyDataSetChanged();
        });
    }

    public void dispose() {
        // Posted like clear, so the list empties later, on the main thread.
        clear();
    }

    @Nullable
    public Channel getChannel(int position) {
        // Returns null outside the list, for example at position -1 when nothing is selected.
        return position >= 0 && position < channels.size() ? channels.get(position) : null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Overridden so every change, including those from refresh and clear, also updates the
        // empty view.
        emptyView.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one and inflates the platform's two-line item
        // only otherwise.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        Channel channel = channels.get(position);

        String name = channel.name();
        // Marks the channel the intercom widget is bound to; a null active channel marks none.
        if (channel.equals(PluginContext.widgetComponent.getActiveChannel())) {
            name += " (intercom)";
        }
        String info = PluginContext.mapComponent.getDataController().getMemberCount(channel.channelId()) + " users";
        if (channel.isMuted()) {
            info += ", muted";
        }
        String speakers = PluginContext.mapComponent.getDataController()
                .getSpeakingEndpointsDisplayNamesForGroup(channel.channelId());
        // An empty or null speaker string adds nothing, so a row reads like "3 users, muted" or "3
        // users, speaking: " followed by the names.
        if (speakers != null && !speakers.isEmpty()) {
            info += ", speaking: " + speakers;
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(info);
        return view;
    }
}
