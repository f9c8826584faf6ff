/*
 * Drives the plug-in's contacts page, a channel's member list, the contact panel's private call
 * and an incoming call through the host's views, with alice signed in to a local WAVE server
 * before each test. Other users join as WavePeer clients created through peer, which records them
 * so that stop can close them. Views are found with shown, which walks the view tree under the map
 * view and returns only a visible match. rows reads list contents as "first: second" strings, and
 * awaitEquals polls until such a value matches, because views and lists fill in asynchronously.
 */
package com.galdetix.android.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import atakplugin.wave.PluginContext;

import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLine;
import com.zalvidor.wave512.thinclient.media.OpusMediaCodec;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import wave.server.WaveServer;

/** The Contacts page, channel members, the contact panel with its private call, incoming calls. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndCallsTest {

    /**
     * Samples per frame the peer encodes; the encoded buffer holds two bytes per sample.
     */
    private static final int FRAME = 320;
    private static final ChannelId ALPHA = ChannelId.create(101);

    private WaveServer server;
    private PluginHost host;
    /**
     * Every peer made during a test, closed in stop before the host and the server.
     */
    private final List<WavePeer> peers = new ArrayList<>();

    @Before
    public void startServerAndPlugin() throws Exception {
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        host = new PluginHost("wtcp://localhost:" + server.getPort(), "alice", "alice-secret").load();
        // Each test starts with alice's client connected.
        assertTrue(PluginHost.await(() -> PluginContext.mapComponent.getWaveClient().isConnected()));
    }

    @After
    public void stop() throws Exception {
        // Clears the microphone source set by the call test, so later tests start without it.
        ShadowAudioRecord.clearSource();
        DropDownManager.getInstance().e(); // the host's drop-downs outlive a test
        // Peers are closed before the host and the server, while their server is still up.
        for (WavePeer peer : peers) {
            peer.close();
        }
        host.close();
        server.close();
    }

    private WavePeer peer(String username, String line, ChannelId... channels) throws Exception {
        WavePeer peer = new WavePeer("wtcp://localhost:" + server.getPort(), username, line, channels);
        peers.add(peer);
        return peer;
    }

    @Test
    public void contactsPageShowsOnlineUsersTheOfflineOnesOnTheToggleReloadsOnRefreshAndOpensATappedUser()
            throws Exception {
        // Activating the tool opens the plug-in's drop-down; the test reads page index 2 of its
        // pager as the contacts page.
        host.tool.onActivate();
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_detailPager) != null));
        ((ViewPager) host.mapView.findViewById(R.id.wave_detailPager)).setCurrentItem(2);
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_directory_list_view) != null));
        ListView list = host.mapView.findViewById(R.id.wave_directory_list_view);
        awaitEquals(Arrays.asList("Alice Andersson: 1001"), () -> rows(list));

        // The extra button adds the offline users, who show "offline" in place of a line.
        host.mapView.findViewById(R.id.wave_contactlist_item_extraBtn).performClick();
        awaitEquals(Arrays.asList("Alice Andersson: 1001", "Bob Berg: offline", "Carol Carlsson: offline"),
                () -> rows(list));

        peer("bob", "1002");
        host.mapView.findViewById(R.id.wave_contactlist_item_extraBtn_refresh).performClick();
        awaitEquals(Arrays.asList("Alice Andersson: 1001", "Bob Berg: 1002", "Carol Carlsson: offline"),
                () -> rows(list));

        // Position 1 is bob's row in the list above; tapping it must open his contact panel.
        list.performItemClick(null, 1, 1);
        awaitEquals("Bob Berg", () -> text(R.id.wave_contact_name));
    }

    @Test
    public void theMembersButtonOfAChannelsDetailsListsItsMembersAndWhoSpeaks() throws Exception {
        WavePeer bob = peer("bob", "1002", ALPHA);
        // Bob asks for the floor on Alpha and ignores the outcome, so that he shows as speaking
        // among the members.
        bob.router.sendRequest(PTTRequest.builder().channels(Arrays.asList(ALPHA)).isEmergency(false).build(),
                PTTResponse.class, null).subscribe(response -> { }, e -> { });
        host.tool.onActivate();
        assertTrue(PluginHost.await(() -> shown(R.id.wave_channel_list_view) != null));
        ListView channels = shown(R.id.wave_channel_list_view);
        // All three channel rows must be present before the tap on position 0.
        assertTrue(PluginHost.await(() -> channels.getAdapter().getCount() == 3));
        channels.performItemClick(null, 0, 0); // Alpha
        assertTrue(PluginHost.await(() -> ActionBarReceiver.getInstance().getToolView()
                .findViewById(R.id.wave_channel_toolbar_members) != null));

        ActionBarReceiver.getInstance().getToolView().findViewById(R.id.wave_channel_toolbar_members).performClick();
        // Alice is marked "(me)" and bob "(speaking)", each followed by their line.
        awaitEquals(Arrays.asList("Alice Andersson (me): 1001", "Bob Berg (speaking): 1002"),
                () -> rows(shown(R.id.wave_directory_list_view)));
    }

    @Test
    public void contactPanelTargetsPttAtItsUserWhoseClientAnswersAudioGoesBothWaysAndClosingHangsUp()
            throws Exception {
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Captures every buffer written to an AudioTrack, to count the audio alice plays.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone reads PluginHost's source, so alice's transmission produces media.
        ShadowAudioRecord.setSource(PluginHost.MICROPHONE);
        // Gives every tone a 100 ms duration and no preparation delay, so each one finishes.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        WavePeer bob = peer("bob", "1002");
        // The call needs alice's first phone line to be activated.
        awaitPhoneLine();

        AtakBroadcast.getInstance().sendBroadcast(new Intent(WaveDropDownReceiver.ACTION_SHOW_CONTACT)
                .putExtra("contactType", 1).putExtra("address", "bob").putExtra("contactName", "Bob Berg")
                .putExtra("contactPhoneNumber", "1002").putExtra("contactUserType", "1"));
        awaitEquals("Bob Berg", () -> text(R.id.wave_contact_name));
        assertTrue(text(R.id.wave_contact_details).startsWith("Alias: 1002\nType: "));

        PTTManager pttManager = PluginContext.mapComponent.getPttManager();
        // With the panel on bob, the UI press sends bob a call offer, and alice's TRANSMITTING
        // state is awaited after bob answers with that call id.
        pttManager.onButtonPress(PTTManager.InputSource.UI);
        int callId = bob.await(CallOfferUnsolicited.class).callId();
        bob.send(OpCode.CALL_ANSWER, callId);
        assertTrue(PluginHost.await(() -> pttManager.getPttState() == PTTManager.PTTState.TRANSMITTING));
        // At least three media messages must reach bob before the release.
        assertTrue(PluginHost.await(() -> bob.media.size() >= 3));
        pttManager.onButtonRelease(PTTManager.InputSource.UI);

        // the call's floor is bob's once alice's release has reached the server; then the media that follow
        assertTrue(PluginHost.await(() -> bob.router.sendRequest(PTTOnRequest.create(callId), PTTOnResponse.class,
                PTTOnError.class).blockingGet().getError() == null));
        // Bob sends five encoded frames of silence, and at least three must be played on alice's
        // side.
        OpusMediaCodec codec = new OpusMediaCodec();
        for (int n = 0; n < 5; n++) {
            byte[] encoded = new byte[FRAME * 2];
            // encode fills the buffer and returns the number of bytes it used, and only that many
            // are sent.
            int length = codec.encode(new short[FRAME], encoded);
            bob.router.sendMediaMessage(encoded, length);
        }
        assertTrue(PluginHost.await(() -> played.size() >= 3));
        // Bob gives up the floor before the panel is closed.
        bob.send(OpCode.PTT_OFF, callId);

        DropDownManager.getInstance().e();
        // The hangup bob receives must carry the same call id as the offer.
        assertEquals(callId, bob.await(CallHangupUnsolicited.class).callId());
    }

    @Test
    public void anOutgoingCallWithoutASessionIsRefused() throws Exception {
        WavePeer bob = peer("bob", "1002");
        // The wait for SIGNED_OUT happens before the panel opens, so the press is made without a
        // session.
        PluginContext.mapComponent.getWaveClient().disconnect();
        assertTrue(PluginHost.await(() -> PluginContext.mapComponent.getSessionManager().getState()
                == SessionManager.State.SIGNED_OUT));

        PluginContext.mapComponent.getDropDownReceiver().getDirectoryListView()
                .showDropDownForDetails("bob", "Bob Berg", "1002", "1", false);
        PTTManager pttManager = PluginContext.mapComponent.getPttManager();
        pttManager.onButtonPress(PTTManager.InputSource.UI);
        // The press must fail into ERROR at once; the state is checked without waiting.
        assertEquals(PTTManager.PTTState.ERROR, pttManager.getPttState());
        // Allows 300 ms for any offer to reach bob, after which he must have none.
        Thread.sleep(300);
        assertNull(bob.first(CallOfferUnsolicited.class));
        pttManager.onButtonRelease(PTTManager.InputSource.UI);
    }

    @Test
    public void anIncomingCallOpensThePanelForTheCallerAndClosingItHangsUp() throws Exception {
        WavePeer bob = peer("bob", "1002");
        awaitPhoneLine();

        bob.send(OpCode.CALL_MAKE, (byte) 2, "1002", "1001");
        int callId = bob.await(CallMakeResponse.class).callId();
        // After the response and a progress message, alice's panel must show the caller's name.
        bob.await(CallProgressUnsolicited.class);
        awaitEquals("Bob Berg", () -> text(R.id.wave_contact_name));

        DropDownManager.getInstance().e();
        assertEquals(callId, bob.await(CallHangupUnsolicited.class).callId());
    }

    private void awaitPhoneLine() throws InterruptedException {
        WtcClient client = PluginContext.component.get(WtcClient.class);
        assertTrue(PluginHost.await(() -> {
            WtcClientPhoneLine line = client.getPhoneLineManager() != null
                    ? client.getPhoneLineManager().getPhoneLine(0) : null;
            return line != null && line.getIsActivated();
        }));
    }

    /** Waits for the value (null while its view is missing) to equal the expected one. */
    private static void awaitEquals(Object expected, Supplier<Object> actual) throws InterruptedException {
        // The result of the wait is ignored, so after a timeout assertEquals still runs and
        // reports the expected and actual values.
        PluginHost.await(() -> expected.equals(actual.get()));
        assertEquals(expected, actual.get());
    }

    /** The text of the shown view of that id, or null. */
    private String text(int id) {
        TextView view = shown(id);
        return view != null ? view.getText().toString() : null;
    }

    /** The shown view of that id over the map (hidden drop-downs keep theirs), or null. */
    @SuppressWarnings("unchecked")
    private <T extends View> T shown(int id) {
        // Breadth-first walk: children are appended to the list being iterated, so the index loop
        // visits every view under the map view.
        List<View> views = new ArrayList<>(Arrays.asList(host.mapView));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // A match that is not shown is skipped, but its children are still searched.
            if (view.getId() == id && view.isShown()) {
                return (T) view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return null;
    }

    /** Each row of the list: its two lines, as "first: second". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A missing list gives null, which awaitEquals treats as not yet equal.
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so the result does
            // not depend on what the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + ": "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }
}
