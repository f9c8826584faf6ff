/*
 * Robolectric tests that start a local server and load the plug-in as alice before each test, then
 * check the automatic sign-in, the tool and header icons, the drop-down's three pages, the channel
 * list rows, and how a channel's details open. Sign-in and view creation happen asynchronously, so
 * every check waits with PluginHost.await and looks views up in host.mapView by resource id.
 * openDropDown first waits for a connection and then activates the tool; rows and shownDetail read
 * the text views that the assertions compare.
 */
package com.galdetix.android.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import atakplugin.wave.PluginContext;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.channel.Channel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wave.server.WaveServer;

/** The plug-in's start in the host stand-in, signed in to the WAVE server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WaveStartTest {

    private WaveServer server;
    private PluginHost host;

    @Before
    public void startServerAndPlugin() throws Exception {
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        host = new PluginHost("wtcp://localhost:" + server.getPort(), "alice", "alice-secret").load();
    }

    @After
    public void stop() throws Exception {
        host.close();
        server.close();
    }

    @Test
    public void signsInAutomaticallyShowsConnectedAndPublishesTheVoipAddress() throws Exception {
        // The saSipAddress preference becoming "alice" is taken as the sign that sign-in completed
        // and the user's address was published.
        assertTrue(PluginHost.await(() -> "alice".equals(
                PreferenceManager.getDefaultSharedPreferences(host.activity).getString("saSipAddress", null))));
        // Drawables are compared by the resource id they were created from, which the shadow
        // records.
        assertEquals(R.drawable.wave_connected, shadowOf(host.tool.getIcon()).getCreatedFromResId());

        host.tool.onActivate();
        PluginHost.await(() -> host.mapView.findViewById(R.id.wave_icon) != null);
        ImageView header = host.mapView.findViewById(R.id.wave_icon);
        assertEquals(R.drawable.wave_connected, shadowOf(header.getDrawable()).getCreatedFromResId());

        // signed out: the header and the tool agree
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putBoolean("waveConnectionEnabled", false).commit();
        // Turning off waveConnectionEnabled makes the client disconnect, and the header has to
        // switch to the disconnected drawable in the same wait.
        assertTrue(PluginHost.await(() -> !PluginContext.mapComponent.getWaveClient().isConnected()
                && shadowOf(header.getDrawable()).getCreatedFromResId() == R.drawable.wave_disconnected));
        assertEquals(R.drawable.wave_disconnected, shadowOf(host.tool.getIcon()).getCreatedFromResId());
    }

    /** Taps the WAVE tool and waits for the drop-down's pages. */
    private ViewPager openDropDown() throws InterruptedException {
        // Waiting for the connection first means the drop-down opens on a signed-in client.
        assertTrue(PluginHost.await(() -> PluginContext.mapComponent.getWaveClient().isConnected()));
        host.tool.onActivate();
        // The channel list view is the sign that the drop-down has been inflated; the pager is
        // then looked up from the same mapView.
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_channel_list_view) != null));
        return host.mapView.findViewById(R.id.wave_detailPager);
    }

    @Test
    public void theDropDownPagesThroughChannelsRecentAndContacts() throws Exception {
        ViewPager pager = openDropDown();
        TextView title = host.mapView.findViewById(R.id.wave_title);
        assertEquals("Channels", title.getText().toString());
        // Page 1 is Recent and page 2 is Contacts, and the title has to follow the current page.
        pager.setCurrentItem(1);
        assertTrue(PluginHost.await(() -> "Recent".equals(title.getText().toString())
                && host.mapView.findViewById(R.id.wave_recent_list_view).isShown()));
        pager.setCurrentItem(2);
        // The third page's views can be absent until the pager creates that page, so the null
        // check comes before isShown.
        assertTrue(PluginHost.await(() -> "Contacts".equals(title.getText().toString())
                && host.mapView.findViewById(R.id.wave_directory_list_view) != null
                && host.mapView.findViewById(R.id.wave_directory_list_view).isShown()));
    }

    @Test
    public void theChannelListShowsTheActivatedChannels() throws Exception {
        ListView list = openDropDown().findViewById(R.id.wave_channel_list_view);
        // the server stand-in's profile 1; with no talk groups stored, all are activated
        assertTrue(PluginHost.await(() -> List.of("Alpha", "Bravo", "Command").equals(rows(list))));
        // The rows are compared with the ChannelManager's sorted order as well as with the fixed
        // names.
        List<String> activated = new ArrayList<>();
        for (Channel channel : PluginContext.mapComponent.getChannelManager().getActivatedChannelsSorted()) {
            activated.add(channel.name());
        }
        assertEquals(activated, rows(list));
    }

    @Test
    public void showChannelOrATapOnAChannelOpensItsDetails() throws Exception {
        // The wait for three activated channels makes sure that id 102 can be resolved before the
        // broadcast is sent.
        assertTrue(PluginHost.await(() -> PluginContext.mapComponent.getWaveClient().isConnected()
                && PluginContext.mapComponent.getChannelManager().getActivatedChannels().size() == 3));
        // The id extra is passed as the String "102", and the details must then show Bravo.
        AtakBroadcast.getInstance().sendBroadcast(
                new Intent(WaveDropDownReceiver.ACTION_SHOW_CHANNEL).putExtra("id", "102"));
        assertTrue(PluginHost.await(() -> "Bravo".equals(shownDetail())));

        ListView list = openDropDown().findViewById(R.id.wave_channel_list_view);
        // Tapping row 0 opens Alpha's details, replacing Bravo's.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(PluginHost.await(() -> "Alpha".equals(shownDetail())));
    }

    /** The name of the channel whose details are shown, if any. */
    private String shownDetail() {
        TextView name = host.mapView.findViewById(R.id.wave_channel_detail_name);
        // Returns null while the name view is missing or hidden, so an await on this value keeps
        // polling.
        return name != null && name.isShown() ? name.getText().toString() : null;
    }

    /** The channel names of the list's rows (more than the small screen shows at once). */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds every row from the adapter, including rows
            // that are not laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }
}
