/*
 * Checks text traffic between alice's loaded plug-in and peers on a newly started WaveServer:
 * group and private texts in both directions, the notify tone, the chat in the contact panel, and
 * the order and unseen marks of the Recent page. Setup installs a media-info provider that records
 * every data source the MediaPlayer shadow is given, starts the server, loads the plug-in and
 * waits until the data controller knows channel 101 and the self endpoint. Peers come from peer(),
 * which keeps them so that teardown closes them, then the host, then the server. texts() turns the
 * controller's events into strings the assertions compare.
 */
package com.galdetix.android.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import atakplugin.wave.PluginContext;

import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import wave.server.WaveServer;

/** Group and private texts between the plug-in and a second user, the chat, the Recent page. */
@RunWith(RobolectricTestRunner.class)
public class TextsAndRecentTest {

    private static final ChannelId ALPHA = ChannelId.create(101);

    private WaveServer server;
    private PluginHost host;
    private WSDKDataController dataController;
    /**
     * Written by the media-info provider, possibly from another thread, so a copy-on-write list is
     * used.
     */
    private final List<DataSource> tones = new CopyOnWriteArrayList<>();
    private final List<WavePeer> peers = new ArrayList<>();

    @Before
    public void startServerAndPlugin() throws Exception {
        // Every data source a MediaPlayer is given passes through here and is recorded; each
        // reports 100 ms with no delay, so tones finish quickly.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            tones.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        server = new WaveServer(WaveServer.DEFAULT_FOLDER, 0).start();
        host = new PluginHost("wtcp://localhost:" + server.getPort(), "alice", "alice-secret").load();
        dataController = PluginContext.mapComponent.getDataController();
        // Texts cannot be sent or read before channel 101 and the self endpoint are known, so
        // every test starts from this point.
        assertTrue(PluginHost.await(() -> dataController.getGroupByIdentifier(ALPHA) != null
                && dataController.getSelfEndpoint() != null));
    }

    @After
    public void stop() throws Exception {
        DropDownManager.getInstance().e(); // the host's drop-downs outlive a test
        // Peers close first so their sessions end while the server is still running.
        for (WavePeer peer : peers) {
            peer.close();
        }
        host.close();
        server.close();
    }

    private WavePeer peer(String username, String line) throws Exception {
        // Every peer joins channel 101, and peer() records it for teardown.
        WavePeer peer = new WavePeer("wtcp://localhost:" + server.getPort(), username, line, ALPHA);
        peers.add(peer);
        return peer;
    }

    @Test
    public void aGroupTextReachesTheChannelsOtherMembersAsAnEventWithTheNotifyTone() throws Exception {
        WavePeer bob = peer("bob", "1002");
        dataController.sendGroupTextMessage("Hello team", ALPHA);
        // Blocks until bob receives the group text, which shows it travelled through the server
        // with alice as sender.
        TxtmsgUnsolicited sent = bob.await(TxtmsgUnsolicited.class);
        assertEquals("alice", sent.sourceUserName());
        assertEquals("Hello team", sent.message());

        // Emptied so that only tones from bob's incoming text can match below.
        tones.clear();
        bob.router.sendRequest(TxtmsgRequest.builder().destinationChannel(ALPHA).message("Copy that").build(),
                TxtmsgResponse.class, null).subscribe(response -> { }, e -> { });
        assertTrue(PluginHost.await(() -> texts().contains("Bob Berg on Alpha: Copy that")));
        assertTrue(tones.contains(DataSource.toDataSource("android.resource://"
                + PluginContext.context.getPackageName() + "/" + com.zalvidor.wave512.thinclient.R.raw.notify)));
    }

    @Test
    public void aPrivateTextReachesItsOneRecipientAndTheContactPanelShowsTheChat() throws Exception {
        WavePeer bob = peer("bob", "1002");
        WavePeer carol = peer("carol", "1003");
        dataController.sendPrivateTextMultimediaMessage(new WSDKEndpoint(null, "Bob Berg", "1002", "bob", null, "1"),
                "Just you, Bob");
        // bob receives the private text as a private media message; carol is checked at the end.
        MediamsgprivUnsolicited received = bob.await(MediamsgprivUnsolicited.class);
        assertEquals("Just you, Bob", received.dataAsString());
        // bob's reply goes through the same request form as privateText, addressed to alice.
        bob.router.sendRequest(privateText("bob", "alice", "Got it"), MediamsgprivResponse.class, null)
                .subscribe(response -> { }, e -> { });
        assertTrue(PluginHost.await(() -> texts().contains("Bob Berg to me: Got it")));

        // The broadcast opens the contact panel for bob as a point-to-point contact.
        AtakBroadcast.getInstance().sendBroadcast(new Intent(WaveDropDownReceiver.ACTION_SHOW_CONTACT)
                .putExtra("contactType", 1).putExtra("address", "bob").putExtra("contactName", "Bob Berg")
                .putExtra("contactPhoneNumber", "1002").putExtra("contactPTPMode", true));
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_contact_chat) != null));
        // The chat lists both messages in order, alice's own under "Me".
        assertEquals("Me: Just you, Bob\nBob Berg: Got it\n",
                ((TextView) host.mapView.findViewById(R.id.wave_contact_chat)).getText().toString());
        // carol has received no private message, so the text went to bob alone.
        assertNull(carol.first(MediamsgprivUnsolicited.class));
    }

    @Test
    public void theRecentPageListsTheEventsNewestFirstAndMarksTheUnseenOnes() throws Exception {
        WavePeer bob = peer("bob", "1002");
        bob.router.sendRequest(TxtmsgRequest.builder().destinationChannel(ALPHA).message("On my way").build(),
                TxtmsgResponse.class, null).subscribe(response -> { }, e -> { });
        // Each text is awaited before the next is sent, which fixes the order the Recent page
        // should show.
        assertTrue(PluginHost.await(() -> texts().size() == 1));
        bob.router.sendRequest(privateText("bob", "alice", "Call me"), MediamsgprivResponse.class, null)
                .subscribe(response -> { }, e -> { });
        assertTrue(PluginHost.await(() -> texts().size() == 2));

        host.tool.onActivate();
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_detailPager) != null));
        ((ViewPager) host.mapView.findViewById(R.id.wave_detailPager)).setCurrentItem(1);
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_recent_list_view) != null));
        ListView list = host.mapView.findViewById(R.id.wave_recent_list_view);
        // Newest first; a leading dot marks an unseen event, and the CONNECTED event from sign-in
        // is the oldest.
        assertEquals(Arrays.asList("\u25CF Bob Berg: Call me", "\u25CF Alpha: Bob Berg: On my way", "CONNECTED"),
                rows(list));

        // Clicking row 0 marks it seen, so its dot goes away, and opens the contact panel.
        list.performItemClick(null, 0, 0); // seen, and shown in the contact panel
        assertTrue(PluginHost.await(() -> host.mapView.findViewById(R.id.wave_contact_chat) != null));
        assertEquals(Arrays.asList("Bob Berg: Call me", "\u25CF Alpha: Bob Berg: On my way", "CONNECTED"),
                rows(list));
        bob.router.sendRequest(TxtmsgRequest.builder().destinationChannel(ALPHA).message("Here").build(),
                TxtmsgResponse.class, null).subscribe(response -> { }, e -> { });
        assertTrue(PluginHost.await(() -> rows(list).size() == 4));
        // The new group text goes to the top as unseen, and the earlier rows keep their states.
        assertEquals(Arrays.asList("\u25CF Alpha: Bob Berg: Here", "Bob Berg: Call me",
                "\u25CF Alpha: Bob Berg: On my way", "CONNECTED"), rows(list));
    }

    /** The Recent page's rows, without their time of day. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Strips a leading "HH:MM  " time, for example "09:41  CONNECTED" becomes "CONNECTED";
            // rows without that prefix are left as they are.
            rows.add(list.getAdapter().getItem(i).toString().replaceFirst("^\\d\\d:\\d\\d  ", ""));
        }
        return rows;
    }

    private static MediamsgprivRequest privateText(String from, String to, String text) {
        // Builds a private text from one user to another in conversation "1", with both users
        // listed as participants.
        return MediamsgprivRequest.builder()
                .conversationId("1")
                .conversationLabel("Private Text from " + from + " to " + to)
                .metadata(MediamsgMetadata.builder().build())
                .participants(Arrays.asList(from, to))
                .mimeType(MimeType.TEXT)
                .data(text)
                .build();
    }

    /** The texts among the data controller's events: "sender on channel: text" or "sender to me: text". */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Iterates over a copy, because events can be added to the controller's list while the
        // loop runs.
        for (WSDKEventModel event : new ArrayList<>(dataController.getEvents())) {
            // alice's own texts are skipped, so only texts she received are listed.
            if (event instanceof WSDKTextEvent && !event.isIsSelf()) {
                // For example, a group text gives "sender on Alpha: text" and a private one gives
                // "sender to me: text".
                texts.add(event.getEndpointName() + (event.isGroup() ? " on " + event.getName() : " to me") + ": "
                        + ((WSDKTextEvent) event).getContent());
            }
        }
        return texts;
    }
}
