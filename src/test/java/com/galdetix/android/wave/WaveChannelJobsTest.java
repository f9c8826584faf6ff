/*
 * Robolectric tests that start a local server, load the plug-in into a PluginHost signed in as
 * alice, and then drive the profile, talk-group and widget-channel choices through broadcasts,
 * shadow dialogs, the channel list and the action-bar tool view. The client works asynchronously,
 * so each check waits with PluginHost.await before it reads the ChannelManager's activated
 * channels, the widget's active channel or the values stored in the default SharedPreferences.
 * Setup returns only once Alpha is activated, and teardown closes the host before the server. The
 * helpers open the channel list, read the tool view by reflection and turn a broadcast into the
 * dialog it shows.
 */
package com.galdetix.android.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import atakplugin.wave.PluginContext;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import wave.server.WaveServer;

/** The channel jobs, from the plug-in's start in the host stand-in, against the WAVE server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WaveChannelJobsTest {

    private WaveServer server;
    private PluginHost host;
    private SharedPreferences preferences;
    private ChannelManager channelManager;

    @Before
    public void signIn() throws Exception {
        // Port 0 is passed, and the address is built from getPort, so the URL names whatever port
        // the server reports.
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        host = new PluginHost("wtcp://localhost:" + server.getPort(), "alice", "alice-secret").load();
        preferences = PreferenceManager.getDefaultSharedPreferences(host.activity);
        channelManager = PluginContext.mapComponent.getChannelManager();
        // Waiting for Alpha means sign-in and the channel list have arrived before any test opens
        // a dialog; without this wait, the dialogs could list no channels.
        assertTrue(PluginHost.await(() -> activated().contains("Alpha")));
    }

    @After
    public void stop() throws Exception {
        host.close();
        server.close();
    }

    @Test
    public void aSelectedProfileIsKeptAndTheClientReconnectsWithItsChannels() throws Exception {
        // The profile dialog is the second one after the confirmation, so the helper's reset keeps
        // this dialog from being confused with an older one.
        AlertDialog profiles = broadcast(WaveDropDownReceiver.ACTION_SELECT_PROFILE);
        assertEquals("Select Profile", shadowOf(profiles).getTitle());
        // Item 1 is the second profile, which the confirmation message names as Logistics.
        shadowOf(profiles).clickOnItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set profile Logistics and reconnect?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the reconnect only Supply is activated, so the channel set follows the new
        // profile, whose id "2" is kept both in preferences and in the session manager.
        assertTrue(PluginHost.await(() -> activated().equals(List.of("Supply"))));
        assertEquals("2", preferences.getString("waveProfileId", null));
        assertEquals("2", PluginContext.mapComponent.getSessionManager().getSelectedProfile().profileId());
    }

    @Test
    public void checkedTalkGroupsAreActivatedAndKeptForTheProfileAndTheListAndWidgetFollow() throws Exception {
        // Index 1 of the sorted list Alpha, Bravo, Command is Bravo, so unchecking that same row
        // later must clear the widget's channel.
        PluginContext.widgetComponent.setActiveChannel(channelManager.getChannel(
                channelManager.getActivatedChannelsSorted().get(1).channelId())); // Bravo
        AlertDialog talkGroups = broadcast(WaveDropDownReceiver.ACTION_SELECT_TALKGROUPS);
        // The dialog's items are CharSequences, so they are mapped to Strings for the comparison
        // with List.of.
        assertEquals(List.of("Alpha", "Bravo", "Command"), List.of(shadowOf(talkGroups).getItems()).stream()
                .map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
        shadowOf(talkGroups).clickOnItem(1); // uncheck Bravo
        talkGroups.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The widget's channel becomes null because its channel, Bravo, is no longer activated.
        assertTrue(PluginHost.await(() -> PluginContext.widgetComponent.getActiveChannel() == null));
        assertEquals(List.of("Alpha", "Command"), activated());
        // The key is prefixed with profile id 1, and the ids are joined with commas: Alpha 101 and
        // Command 103 remain, and Bravo's 102 is gone.
        assertEquals("101,103", preferences.getString("1.wave_active_talk_groups", null));
        assertEquals(2, openChannelList().getAdapter().getCount());
    }

    @Test
    public void theWidgetChannelIsChosenBySelectOrLongPressKeptForTheProfileAndRestoredAtSignIn() throws Exception {
        ListView list = openChannelList();
        // A row's second line starts with its user count once presence arrives; here only alice is
        // signed in.
        assertTrue(PluginHost.await(() -> ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(android.R.id.text2)).getText().toString().startsWith("1 users"))); // alice
        // The reset keeps the select dialog apart from any dialog shown earlier in the test.
        ShadowAlertDialog.reset();
        ((android.view.View) toolView().findViewById(R.id.wave_toolbar_select)).performClick();
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Widget Intercom Channel", shadowOf(select).getTitle());
        assertEquals("Alpha (1 users)", select.getListView().getAdapter().getItem(0)); // as the list says
        // Item 1 is Bravo, whose id 102 is then stored under the key prefixed with profile 1.
        shadowOf(select).clickOnItem(1);
        assertEquals("Bravo", PluginContext.widgetComponent.getActiveChannel().name());
        assertEquals(102, preferences.getInt("1.wave512.active.channel", 0));

        // A long press on row 0 asks for confirmation, and the positive button makes Alpha the
        // widget's channel.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PluginHost.await(() -> true);
        assertEquals("Alpha", PluginContext.widgetComponent.getActiveChannel().name());
        assertEquals(101, preferences.getInt("1.wave512.active.channel", 0));

        // A full disconnect and reconnect shows that the stored id 101 is read again at sign-in
        // and restored as the widget's push-to-talk target.
        PluginContext.mapComponent.getWaveClient().disconnect();
        assertTrue(PluginHost.await(() -> !PluginContext.mapComponent.getWaveClient().isConnected()));
        PluginContext.mapComponent.getWaveClient().connect(false);
        assertTrue(PluginHost.await(() -> channelManager.getPTTTarget(PTTManager.InputSource.WIDGET) != null));
        assertEquals("Alpha", ((Channel) channelManager.getPTTTarget(PTTManager.InputSource.WIDGET)).name());
        assertEquals("Alpha", PluginContext.widgetComponent.getActiveChannel().name());
    }

    private ListView openChannelList() throws InterruptedException {
        host.tool.onActivate();
        // The list view exists in mapView only after the drop-down has inflated it, so the wait
        // must come before the lookup.
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_channel_list_view) != null));
        return host.mapView.findViewById(R.id.wave_channel_list_view);
    }

    /** The tool view the plug-in put in the host's action bar. */
    private static android.view.View toolView() throws ReflectiveOperationException {
        // toolView is a private field, so it is read by reflection; getDeclaredField throws if the
        // field is absent.
        Field toolView = ActionBarReceiver.class.getDeclaredField("toolView");
        toolView.setAccessible(true);
        return (android.view.View) toolView.get(ActionBarReceiver.getInstance());
    }

    private List<String> activated() {
        List<String> names = new ArrayList<>();
        // Names keep the order that getActivatedChannelsSorted returns, so the tests that compare
        // with List.of also check the order.
        for (Channel channel : channelManager.getActivatedChannelsSorted()) {
            names.add(channel.name());
        }
        return names;
    }

    /** Sends the drop-down receiver's intent and returns the dialog it shows. */
    private AlertDialog broadcast(String action) throws InterruptedException {
        // Without the reset, an earlier dialog would satisfy the wait at once and be returned
        // instead of the new one.
        ShadowAlertDialog.reset();
        AtakBroadcast.getInstance().sendBroadcast(new Intent(action));
        assertTrue(PluginHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
