/*
 * Shows the talk-group channels in a drop-down list and turns taps on rows into channel detail and
 * member drop-downs. Static dialog prompts also let the user choose the widget intercom channel,
 * the session profile and the set of activated talk groups. init stores preferences, injects
 * dependencies, builds the cached view once and registers a broadcast receiver. onAttach and
 * onCreateView inject again, then register channel, mute and session listeners plus an RxJava
 * subscription to channel-activity messages. Most of these callbacks end in refresh(), while
 * signing out and session restoring clear the adapter; dispose and onDestroyView undo the
 * registrations.
 */
package com.galdetix.android.wave.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;


import atakplugin.wave.ChannelDetailView;
import atakplugin.wave.ChannelListAdapter;
import io.reactivex.disposables.Disposable;
import javax.inject.Inject;
import atakplugin.wave.PluginContext;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.galdetix.android.dropdown.DropDown;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.tools.ActionBarView;
import com.galdetix.android.wave.WaveDropDownReceiver;
import com.galdetix.app.R;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Channel Manager view, displays channels and details channel information
 *
 */
public class WaveChannelListView extends BaseDropDownView implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        ChannelManager.OnChannelsReadyListener,
        ChannelManager.OnChannelActivationStateUpdatedListener,
        ChannelManager.OnMuteListener,
        SessionManager.SessionManagerListener {

    private final static String TAG = "WaveChannelListView";
    public final static String ACTIVE_TALK_GROUPS_KEY = "wave_active_talk_groups";
    public final static String MUTED_GROUPS_KEY = "wave_muted_groups";

    /**
     * Built once in createView and then reused, so it stays null until createView runs, which is
     * why the callbacks below check it before use; channelDetail and membersView follow the same
     * rule.
     */
    private ChannelListAdapter adapter;
    private ChannelDetailView channelDetail;
    private WaveDirectoryListView membersView;

    /**
     * The four injected managers are filled by the injector call in onAttach or init and stay null
     * before either of them runs.
     */
    @Inject
    ChannelManager channelManager;
    @Inject
    SessionManager sessionManager;
    @Inject
    MessageRouter messageRouter;
    @Inject
    WSDKEndpointFilterManager filterManager;

    private android.widget.ListView listView;
    /**
     * Holds the inflated layout so that later createView calls return the same view instead of
     * inflating it again.
     */
    private View cachedView;
    /**
     * Set in onCreateView and disposed in onDestroyView.
     */
    private Disposable subscription;
    /**
     * Stored by init and handed to the members view; it stays null if init was never called.
     */
    private SharedPreferences preferences;

    /**
     * Registered in init for the widget-channel-selected action and unregistered in dispose; it
     * ignores the intent's contents and only asks the adapter to refresh.
     */
    private final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.toString());
            refresh();
        }
    };

    /**
     * Works only through PluginContext globals, so the detail toolbar's select button can call it
     * without an instance. It needs a signed-in session and offers only activated channels that
     * can transmit. The current widget channel is preselected. For example, with activated
     * channels A (transmit), B (Rx-Only) and C (transmit) and C active, the dialog lists A and C
     * with row 1 checked.
     */
    public static void promptIntercomChannelSwitch() {

        Log.d(TAG, "promptIntercomChannelSwitch");

        final SessionManager sessionManager = PluginContext.component.sessionManager();
        final ChannelManager channelManager = PluginContext.component.channelManager();

        if (sessionManager.getState() != SessionManager.State.SIGNED_IN) {
            Log.d(TAG, "Must be connected to select channel");
            Toast.makeText(PluginContext.mapView.getContext(),
                            "Connect to server first...", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The ArrayList constructor copies the activated channels, so removing Rx-Only entries
        // below leaves the manager's collection untouched.
        ArrayList<Channel> channels =
                new ArrayList<>(channelManager.getActivatedChannels());
        // Exclude Rx-Only channels from talk group selection
        ArrayList<Channel> channelsRemove = new ArrayList<>();
        // Rx-Only channels are collected first and removed in a second loop, because removing them
        // during this for-each would throw ConcurrentModificationException.
        for (Channel channel : channels) {
            if (channel.getProperties().canTransmit()) {
                continue;
            }
            channelsRemove.add(channel);
        }
        for (Channel channel : channelsRemove) {
            channels.remove(channel);
        }
        if (channels.isEmpty()) {
            Log.d(TAG, "No channels available");
            Toast.makeText(PluginContext.mapView.getContext(),
                            "No channels available", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // There may be no active widget channel; a null id leaves every row unchecked.
        Channel activeChannel = PluginContext.widgetComponent.getActiveChannel();
        ChannelId activeChannelId = activeChannel != null
                ? activeChannel.channelId()
                : null;

        // -1 tells the dialog that no row is checked. Reading getCount() just before add gives the
        // index the matching row is about to take, because the adapter rows are added in the same
        // order as the channels list.
        int checkedItem = -1;
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                PluginContext.mapView.getContext(),
                android.R.layout.select_dialog_singlechoice);
        for (final Channel channel : channels) {
            // Matches on the ids' value() rather than on Channel identity, so a separately fetched
            // Channel object for the same channel still counts as a match.
            if (activeChannelId != null
                    && activeChannelId.value() == channel.channelId()
                    .value()) {
                checkedItem = adapter.getCount();
            }
            // Each row label is the channel name followed by the member count from the data
            // controller, for example "Ops (3 users)".
            adapter.add(channel.name() + " ("
                    + PluginContext.mapComponent.getDataController().getMemberCount(channel.channelId()) + " users)");
        }

        // Tapping a row applies the choice at once through selectChannel, and Cancel only closes
        // the dialog.
        new AlertDialog.Builder(PluginContext.mapView.getContext())
                .setIcon(R.drawable.voip_icon)
                .setTitle("Select Widget Intercom Channel")
                .setSingleChoiceItems(adapter, checkedItem,
                        (dialog, which) -> selectChannel(channels, dialog,
                                which))

                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The which index points straight into channels because the dialog rows were built from that
     * list in the same order.
     */
    private static void selectChannel(ArrayList<Channel> channels,
            DialogInterface dialog, int which) {

        Channel channel = channels.get(which);
        if (channel != null) {
            PluginContext.widgetComponent.setActiveChannel(channel);
        } else {
            Log.w(TAG, "Failed to select channel: " + which);
        }
        // The dialog is dismissed whether or not a channel was set.
        dialog.dismiss();
    }

    /**
     * Runs in two steps: a single-choice list of the session's profiles, then a confirmation
     * dialog. The preferences are passed through to applyProfile so the chosen profile id can be
     * saved.
     */
    public static void promptProfileSelection(final SharedPreferences preferences) {

        final SessionManager sessionManager = PluginContext.component.sessionManager();

        if (sessionManager.getState() != SessionManager.State.SIGNED_IN) {
            Log.d(TAG, "Must be connected to select profile");
            Toast.makeText(PluginContext.mapView.getContext(),
                            "Connect to server first...", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        final List<ProfileInfo> profiles = sessionManager.getProfiles();
        final ProfileInfo selectedProfile =
                sessionManager.getSelectedProfile();
        // A null or empty profile list ends the prompt with a toast.
        if (profiles == null || profiles.size() < 1) {
            Log.d(TAG, "No profiles available");
            Toast.makeText(PluginContext.mapView.getContext(),
                            "No profiles available", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        int checkedItem = -1;
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                PluginContext.mapView.getContext(),
                android.R.layout.select_dialog_singlechoice);
        // Profile ids are compared with equals; checkedItem uses the same index-before-add scheme
        // as the intercom prompt.
        for (final ProfileInfo profileInfo : profiles) {
            if (selectedProfile != null
                    && selectedProfile.profileId()
                    .equals(profileInfo.profileId())) {
                checkedItem = adapter.getCount();
            }
            adapter.add(profileInfo.profileName());
        }

        new AlertDialog.Builder(PluginContext.mapView.getContext())
                .setIcon(R.drawable.voip_icon)
                .setTitle("Select Profile")
                .setSingleChoiceItems(adapter, checkedItem,
                        (dialog, which) -> confirmProfile(profiles,
                                preferences, dialog, which))

                .setNegativeButton("Cancel", null)
                .show();

    }

    /**
     * Rejects a null profile or one with an empty id. Otherwise it opens a second dialog, and only
     * its OK button reaches applyProfile.
     */
    private static void confirmProfile(List<ProfileInfo> profileInfos,
            SharedPreferences preferences,
            DialogInterface dialog, int which) {

        final ProfileInfo profileInfo = profileInfos.get(which);
        if (profileInfo == null
                || FileSystemUtils.isEmpty(profileInfo.profileId())) {
            Log.w(TAG, "Failed to select profile: " + which);
        } else {
            new AlertDialog.Builder(PluginContext.mapView.getContext())
                    .setIcon(R.drawable.voip_icon)
                    .setTitle("Update Profile")
                    .setMessage("Set profile "
                            + profileInfo.profileName()
                            + " and reconnect?")

                    .setPositiveButton("OK",
                            (dialog1, which1) -> applyProfile(
                                    profileInfo,
                                    preferences, dialog1, which1))
                    .setNegativeButton("Cancel", null)
                    .show();
        }

        // The selection dialog is closed in both branches, so the confirmation dialog stays on
        // screen by itself.
        dialog.dismiss();
    }

    /**
     * Saves the profile id under "waveProfileId" with apply(), which writes asynchronously, then
     * asks the session manager to switch profile and logs an analytics event.
     */
    private static void applyProfile(ProfileInfo profileInfo,
            SharedPreferences preferences,
            DialogInterface dialog, int which) {

        Log.d(TAG, "Setting profile: " + profileInfo.toString());

        preferences.edit().putString("waveProfileId",
                profileInfo.profileId()).apply();
        // re-connect to server with new profile
        PluginContext.component.sessionManager().switchProfile(
                profileInfo.profileId());
        PluginContext.analytics.logEvent("profile", "select",
                profileInfo.toString());
    }

    /**
     * Shows every available channel in a multi-choice dialog, sorted by name and pre-checked by
     * current activation. Toggles edit a working list, and OK activates that whole list only if it
     * is not empty.
     */
    public static void promptTalkGroupSelection(
            final SharedPreferences preferences) {

        // Like the other prompts, it does nothing but show a toast unless the session is signed
        // in.
        if (PluginContext.component.sessionManager().getState() != SessionManager.State.SIGNED_IN) {
            Log.d(TAG, "Must be connected to select talk groups");
            Toast.makeText(PluginContext.mapView.getContext(),
                            "Connect to server first...", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        final List<Channel> talkGroups =
                PluginContext.component.channelManager().getAvailableChannels();
        // Sorts the returned list in place with case-sensitive compareByName. For example,
        // "Bravo", "alpha", "Charlie" become "Bravo", "Charlie", "alpha", because uppercase
        // letters sort before lowercase.
        Collections.sort(talkGroups,
                (channel1, channel2) -> compareByName(channel1, channel2));
        // The checked flags and the label array run parallel to talkGroups, index for index.
        // activeTalkGroups starts with the channels that are already activated, so pressing OK
        // without any toggle keeps the current set.
        final boolean[] checkedTalkGroups = new boolean[talkGroups.size()];
        final CharSequence[] availableTalkGroupsString =
                new CharSequence[talkGroups.size()];
        final List<Channel> activeTalkGroups = new ArrayList<>();

        for (int i = 0; i < talkGroups.size(); i++) {
            final Channel talkGroup = talkGroups.get(i);
            availableTalkGroupsString[i] = talkGroup.name();
            checkedTalkGroups[i] = talkGroup.isActivated();
            if (talkGroup.isActivated()) {
                activeTalkGroups.add(talkGroup);
            }
        }

        // The lambdas capture the same list and array objects, so every toggle mutates the state
        // that the OK handler later reads.
        android.app.AlertDialog dialog = new AlertDialog.Builder(
                PluginContext.mapView.getContext())
                .setMultiChoiceItems(availableTalkGroupsString,
                        checkedTalkGroups,
                        (dialog1, which, isChecked) -> onTalkGroupToggled(
                                talkGroups, activeTalkGroups,
                                checkedTalkGroups, dialog1, which,
                                isChecked))
                .setTitle("Select Talk Groups")
                .setPositiveButton("OK",
                        (dialog1, which) -> onTalkGroupsConfirmed(
                                activeTalkGroups,
                                dialog1, which))
                .setNegativeButton("Cancel",
                        (dialog1, which) -> onTalkGroupsCancelled(
                                dialog1, which))
                .create();
        dialog.show();

        // On API 23 and later, every scroll event and scroll-state change makes each visible
        // CheckedTextView row re-evaluate its drawable state, so the check marks on reused rows
        // are redrawn.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            dialog.getListView().setOnScrollListener(
                    new AbsListView.OnScrollListener() {
                        @Override
                        public void onScroll(AbsListView view,
                                int firstVisibleItem, int visibleItemCount,
                                int totalItemCount) {
                            int c = view.getChildCount();
                            for (int i = 0; i < c; i++) {
                                View v = view.getChildAt(i);
                                if (v instanceof CheckedTextView) {
                                    v.refreshDrawableState();
                                }
                            }
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView view,
                                int scrollState) {
                            int c = view.getChildCount();
                            for (int i = 0; i < c; i++) {
                                View v = view.getChildAt(i);
                                if (v instanceof CheckedTextView) {
                                    v.refreshDrawableState();
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Adds the channel when it is checked and not already listed, so the list never holds
     * duplicates, and removes it when it is unchecked. The checked array is then updated to match
     * the dialog.
     */
    private static void onTalkGroupToggled(List<Channel> talkGroups,
            List<Channel> activeTalkGroups,
            boolean[] checkedTalkGroups, DialogInterface dialog, int which,
            boolean isChecked) {

        Channel channel = talkGroups.get(which);

        if (isChecked && !activeTalkGroups.contains(channel)) {
            activeTalkGroups.add(channel);
        } else if (!isChecked) {
            activeTalkGroups.remove(channel);
        }

        checkedTalkGroups[which] = isChecked;

    }

    /**
     * An empty selection only shows a toast; the dialog still closes because AlertDialog buttons
     * dismiss it by default. Otherwise the full selected set goes to activateChannels in one call.
     */
    private static void onTalkGroupsConfirmed(List<Channel> activeTalkGroups,
            DialogInterface dialog, int which) {
        if (activeTalkGroups.size() < 1) {
            Log.w(TAG, "Must select at lest one talk group");
            Toast.makeText(PluginContext.mapView.getContext(),
                    "Please select at least one talk group",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        PluginContext.component.channelManager().activateChannels(activeTalkGroups);
    }

    /**
     * Cancel discards the working list; nothing was activated during toggling, so there is nothing
     * to undo.
     */
    private static void onTalkGroupsCancelled(DialogInterface dialog,
            int which) {
        dialog.cancel();
    }

    /**
     * Refreshes the list whenever the view resumes, but only once the adapter exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Shared entry point for the broadcast, session, channel, mute and message-router callbacks;
     * it does nothing until createView has built the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * A row without a channel is logged and ignored; otherwise the channel detail drop-down opens.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position,
            final long id) {

        final Channel channel = this.adapter.getChannel(position);

        if (channel == null) {
            Log.w(TAG, "onItemClick channel empty");
            return;
        }

        Log.d(TAG, "onItemClick: " + channel.name());
        this.showChannelDropDown(channel);
    }

    /**
     * Rebinds the single shared members view to this channel and to the preferences stored by
     * init, then returns it.
     */
    private WaveDirectoryListView prepareMembersView(
            @NonNull final Channel channel) {
        membersView.setChannel(channel, this.preferences);

        return membersView;
    }

    /**
     * The same ChannelDetailView is reused for every channel and only rebound here.
     */
    private ChannelDetailView prepareChannelDetail(
            @NonNull final Channel channel) {
        channelDetail.setChannel(channel);
        return channelDetail;
    }

    /**
     * Returns false when the manager has no channel for the id; otherwise returns whatever
     * showChannelDropDown returns, which is always true.
     */
    public boolean showChannelById(@NonNull final ChannelId channelId) {

        final Channel channel = this.channelManager.getChannel(channelId);
        if (channel != null) {
            return this.showChannelDropDown(channel);
        }

        return false;
    }

    /**
     * Creates a fresh ChannelDropDownReceiver on every call and gives it the shared detail view
     * after binding the channel.
     */
    public boolean showChannelDropDown(@NonNull final Channel channel) {

        Log.d(TAG, "showing plugin channel drop down: " + channel.toString());
        final ChannelDropDownReceiver channelDropDownReceiver =
                new ChannelDropDownReceiver();
        channelDropDownReceiver.showChannelDetail(prepareChannelDetail(channel));

        return true;
    }

    /**
     * Returns false, leaving the long press unconsumed, when not signed in or when the row has no
     * channel. It returns true in the two dialog cases.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent,
            final View view, final int position, final long id) {

        if (sessionManager.getState() != SessionManager.State.SIGNED_IN) {
            Log.d(TAG, "onItemLongClick: Must be connected to set channels");
            Toast.makeText(PluginContext.mapView.getContext(),
                            "Connect to server first...", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        final Channel channel = this.adapter.getChannel(position);
        if (channel == null) {
            Log.w(TAG, "onItemLongClick channel empty");
            Toast.makeText(PluginContext.mapView.getContext(),
                    "Failed to find channel..", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (!channel.getProperties().canTransmit()) {
            // Rx-Only channels cannot become the intercom channel, so only an explanatory dialog
            // with an OK button is shown.
            Log.w(TAG, "onItemLongClick channel Rx-Only");
            new AlertDialog.Builder(PluginContext.mapView.getContext())
                    .setIcon(R.drawable.voip_icon)
                    .setTitle("Set Widget Intercom Channel")
                    .setMessage("Cannot set widget intercom channel "
                            + "(channel is Rx-Only): "
                            + channel.name())
                    .setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
            return true;
        }

        Log.d(TAG, "onItemLongClick: " + channel.name());

        // The widget channel changes and the analytics event is logged only when OK is pressed;
        // Cancel leaves both unchanged.
        new AlertDialog.Builder(PluginContext.mapView.getContext())
                .setIcon(R.drawable.voip_icon)
                .setTitle("Set Widget Intercom Channel")
                .setMessage("Set map widget intercom channel: "
                        + channel.name())
                .setPositiveButton("OK", (dialog, which) -> {
                    // Change intercom channel used by map widget
                    PluginContext.widgetComponent.setActiveChannel(channel);
                    PluginContext.analytics.logEvent("widget", "set channel", channel.name());
                })
                .setNegativeButton("Cancel", null)
                .show();

        return true;
    }

    /**
     * Clears the list as soon as sign-out begins, so rows from the ending session are not shown.
     */
    @Override
    public void onSigningOut() {
        Log.d(TAG, "Got Sign Out");
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Adds no behaviour of its own and defers to the listener interface's default.
     */
    @Override
    public void onSignedOut(final SignOutReason signOutReason,
            final String contactInfo,
            final String hashedDeviceId) {
        SessionManager.SessionManagerListener.super.onSignedOut(signOutReason,
                contactInfo, hashedDeviceId);
    }

    /**
     * A completed sign-in refreshes the list so the new session's channels appear.
     */
    @Override
    public void onSignedIn(final SetCredentialsResponse setCredentialsResponse) {
        /*
         * To indicate that signing IN was successful.
         */
        Log.d(TAG, "Got Signed In");
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onSigningIn() {
        SessionManager.SessionManagerListener.super.onSigningIn();
    }

    /**
     * Restoring a session empties the list in the same way as signing out; onSignedIn refills it
     * later.
     */
    @Override
    public void onRestoringSession() {
        /* indicate that the application is restoring session */
        Log.d(TAG, "Got Client Disconnect");
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Receives messages through the weak-reference handler attached in onCreateView. Only what
     * code 447 triggers a refresh, and every other code is ignored.
     */
    @Override
    public void handleMessage(final Message message) {
        int what = message.what;
        switch (what) {
            case 447:
                refresh();
                break;
            default:
                break;
        }
    }

    //==========================================================================
    // ChannelManager.OnChannelsReadyListener callbacks
    //==========================================================================
    @Override
    public void onChannelsReady() {
        // Each channel callback ignores its arguments and refreshes the whole list.
        Log.i(TAG, "Got Channels Ready callback");
        refresh();
    }

    @Override
    public void onChannelActivationStateUpdate(
            @NonNull List<Channel> channels,
            @NonNull List<Channel> channels1) {
        // Both changed-channel lists are ignored; the adapter is refreshed as a whole.
        Log.i(TAG, "Got Channel Activation State update callback");
        refresh();
    }

    @Override
    public void onChannelMuteStateUpdate(
            @NonNull List<? extends ChannelId> muted,
            @NonNull List<? extends ChannelId> unmuted) {
        // The muted and unmuted id lists are ignored; refreshing the whole list picks up the new
        // mute state.
        Log.d(TAG, "Got Channel Mute State Update");
        refresh();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Injection must happen before onCreateView, which immediately uses the injected managers.
        PluginContext.component.injector().inject(this);
    }

    public View onCreateView(final LayoutInflater layoutInflater,
            final ViewGroup viewGroup, final Bundle savedInstanceState) {

        // createView runs first so the adapter exists before any listener registered below can
        // call refresh.
        View view = createView(viewGroup);

        // The handler is created before dispatcher.attach at the end of this method, which hands
        // it to the dispatcher so messages reach handleMessage.
        super.handler = new WtcWeakReferenceHandler(this,
                WaveChannelListView.class.getName());

        // Registers this view with the channel, mute and session managers so their events reach
        // the callbacks above.
        channelManager.addChannelsReadyListener(this);
        channelManager.addChannelsActivatedListener(this);
        channelManager.addMuteListener(this);
        sessionManager.addListener(this);

        // observeOn moves each ChannelActivityUnsolicited onto the Android main thread, so refresh
        // touches the adapter on the UI thread; the Disposable is kept for onDestroyView.
        this.subscription = this.messageRouter
                .register(ChannelActivityUnsolicited.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unsolicited -> onChannelActivity(unsolicited));

        super.dispatcher.attach(super.handler);

        return view;
    }

    /**
     * Inflates the layout only on the first call. Later calls detach the cached view from its old
     * parent, because an Android View may have only one parent and adding it to a new one would
     * throw IllegalStateException.
     */
    private View createView(final ViewGroup parent) {
        Log.d(TAG, "createView");

        if (cachedView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) PluginContext.context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false, so a null parent, as passed from init, is accepted and the
            // caller decides where the view goes.
            View view = inflater.inflate(com.galdetix.android.wave.plugin.R.layout
                    .wave_channel_list, parent, false);

            // The adapter receives the empty-state view from the same layout.
            adapter = new ChannelListAdapter(
                    view.findViewById(com.galdetix.android.wave.plugin.R.id
                            .wave_channel_list_empty));

            // Reusable dropdown views
            channelDetail = new ChannelDetailView();
            // The members view is built here with the detail view and rebound per channel in
            // prepareMembersView.
            membersView = new WaveDirectoryListView();

            // Both click and long-click go to this class, wiring onItemClick and onItemLongClick.
            listView = (android.widget.ListView) view
                    .findViewById(com.galdetix.android.wave.plugin.R.id.wave_channel_list_view);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);

            // refresh is called after the adapter is set on the list and before the view is
            // cached.
            refresh();
            cachedView = view;
        } else if (cachedView.getParent() != null) {
            // The view is being reused under a new container, so it is removed from the old one
            // first.
            Log.d(TAG, "createView again");
            ((ViewGroup) cachedView.getParent()).removeView(cachedView);
        }
        return cachedView;
    }

    /**
     * Sets up the base view, injects dependencies and stores the preferences. It builds the view
     * only if none is cached, then registers the receiver that refreshes on widget channel
     * changes.
     */
    public void init(SharedPreferences preferences) {
        Log.d(TAG, "init");
        super.setUp();
        PluginContext.component.injector().inject(this);
        this.preferences = preferences;

        // Only init the cachedView if needed
        if (cachedView == null) {
            // A null parent is acceptable because the layout is inflated without attaching it.
            createView(null);
        }
        AtakBroadcast.DocumentedIntentFilter filter =
                new AtakBroadcast.DocumentedIntentFilter();
        filter.addAction("com.galdetix.android.wave.WIDGET_CHANNEL_SELECTED");
        AtakBroadcast.getInstance().registerReceiver(activityReceiver, filter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ends the channel-activity subscription created in onCreateView.
        this.subscription.dispose();
    }

    @Override
    public void dispose() {
        // Unregisters the broadcast receiver registered in init, then releases the adapter, hides
        // the members view and disposes the detail view, skipping any that were never built.
        super.dispose();
        AtakBroadcast.getInstance().unregisterReceiver(activityReceiver);

        if (adapter != null) {
            adapter.dispose();
        }

        if (membersView != null) {
            membersView.onDropDownHidden();
        }
        if (channelDetail != null) {
            channelDetail.dispose();
        }
    }

    /**
     * The message contents are ignored; any channel activity simply refreshes the list.
     */
    private void onChannelActivity(ChannelActivityUnsolicited message)
            throws Exception {
        Log.d(TAG, "Got CHANNEL_ACTIVITY");
        refresh();
    }

    /**
     * Uses case-sensitive String.compareTo, so uppercase names sort before lowercase ones.
     */
    private static int compareByName(Channel c1, Channel c2) {
        return c1.name().compareTo(c2.name());
    }

    /**
     * Drop-down that shows the shared members view and installs the generic wave toolbar. The
     * toolbar is set again each time the pane becomes visible.
     */
    public class ChannelMembersDropDownReceiver extends DropDownReceiver {

        private static final String TAG = "ChannelMembersDropDownReceiver";

        public ChannelMembersDropDownReceiver() {
            super(PluginContext.mapView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }

        public void showMembers(
                WaveDirectoryListView directoryListView) {
            // Uses the same retain setting and association key as ChannelDropDownReceiver.
            setRetain(true);
            setAssociationKey("wavePreference");

            // The toolbar is set before showDropDown so it is already in place when the pane
            // appears.
            ActionBarReceiver.getInstance().setToolView(
                    WaveDropDownReceiver.createToolbar(com.galdetix.android.wave.plugin.R.layout
                            .wave_toolbar));

            showDropDown(
                    directoryListView,
                    0.4,
                    1.00,
                    1.00,
                    0.5,
                    false,
                    true,
                    new DropDown.OnStateListener() {
                        @Override
                        public void onDropDownSelectionRemoved() {
                        }

                        @Override
                        public void onDropDownClose() {
                        }

                        @Override
                        public void onDropDownVisible(boolean v) {
                            Log.d(TAG, "onDropDownVisible: " + v);
                            // Only becoming visible reinstalls the toolbar; being hidden changes
                            // nothing.
                            if (v) {
                                ActionBarReceiver.getInstance()
                                        .setToolView(
                                                WaveDropDownReceiver
                                                        .createToolbar(
                                                                com.galdetix.android.wave.plugin.R.layout
                                                                        .wave_toolbar));
                            }
                        }

                        @Override
                        public void onDropDownSizeChanged(double width,
                                double height) {
                        }
                    });
        }

        /**
         * Nothing to release here; the members view belongs to the outer view, which hides it in
         * its own dispose.
         */
        @Override
        protected void disposeImpl() {

        }

    }

    /**
     * Inner class that uses the outer view's managers, preferences and prepareMembersView. It
     * shows the channel detail pane with a toolbar for mute, members and intercom selection, and
     * marks the channel as opened while the pane is visible.
     */
    public class ChannelDropDownReceiver extends DropDownReceiver {

        private static final String TAG = "ChannelDropDownReceiver";

        public ChannelDropDownReceiver() {
            super(PluginContext.mapView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }

        /**
         * Inflates a new toolbar each time it is called. Buttons are wired only when the detail
         * view has a channel and the layout contains the button, so a layout without one of the
         * three ids simply skips it.
         */
        private ActionBarView createToolbar(final ChannelDetailView channelDetail,
                int toolbarViewId,
                SharedPreferences prefs) {
            LayoutInflater inflater = LayoutInflater.from(PluginContext.context);

            ActionBarView toolbar = (ActionBarView) inflater
                    .inflate(toolbarViewId, null);

            final Channel channel = channelDetail.getChannel();
            if (channel != null) {
                View startView;
                startView = toolbar.findViewById(com.galdetix.android.wave.plugin.R.id
                        .wave_channel_toolbar_mute);
                if (startView != null) {
                    final ImageButton muteButton = (ImageButton) startView;
                    // The mute button's selected state mirrors channel.isMuted() at the moment the
                    // toolbar is built.
                    muteButton.setSelected(channel.isMuted());
                    startView.setOnClickListener(
                            view -> onMuteClicked(channel,
                                    muteButton, view));
                }

                startView = toolbar.findViewById(com.galdetix.android.wave.plugin.R.id
                        .wave_channel_toolbar_members);
                if (startView != null) {
                    startView.setOnClickListener(
                            view -> onMembersClicked(channel, view));
                }

                startView = toolbar.findViewById(com.galdetix.android.wave.plugin.R.id
                        .wave_channel_toolbar_select);
                if (startView != null) {
                    startView.setOnClickListener(this::onSelectClicked);
                }
            }

            return toolbar;
        }

        /**
         * Needs a signed-in session. The button's selected state is flipped only after
         * toggleChannelMute returns without throwing, so a failure leaves the button as it was.
         * For example, an unselected button logs "Mute", toggles the channel and then becomes
         * selected.
         */
        private void onMuteClicked(
                final Channel channel,
                final ImageButton muteButton,
                final View v) {

            if (sessionManager.getState()
                    != SessionManager.State.SIGNED_IN) {
                Log.d(TAG, "Must be connected to mute channel: "
                        + channel.toString());
                Toast.makeText(PluginContext.mapView.getContext(),
                                "Connect to server first...",
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            final boolean selected = muteButton.isSelected();
            final boolean newState = !selected;

            Log.d(TAG, "toggle mute channel: "
                    + (!selected ? "Mute" : "Unmute") + ", "
                    + channel.toString());

            try {
                channelManager.toggleChannelMute(channel
                        .channelId());
                muteButton.setSelected(newState);

            } catch (Exception e) {
                Log.w(TAG, "Failed to mute channel: " + channel.name(), e);
            }
        }

        /**
         * Each tap creates a new members receiver but reuses the shared members view, rebound to
         * this channel.
         */
        private void onMembersClicked(
                final Channel channel,
                final View v) {
            Log.d(TAG,
                    "showing plugin channel members drop down: "
                            + channel);
            final ChannelMembersDropDownReceiver channelMembersDropDownReceiver =
                    new ChannelMembersDropDownReceiver();
            channelMembersDropDownReceiver
                    .showMembers(prepareMembersView(channel));
        }

        /**
         * Reuses the static intercom prompt, so the same signed-in and transmit-capable rules
         * apply.
         */
        private void onSelectClicked(final View v) {
            Log.d(TAG, "wave_channel_toolbar_select");
            WaveChannelListView.promptIntercomChannelSwitch();
        }

        /**
         * Installs the detail toolbar before showing the pane, and rebuilds it whenever the pane
         * becomes visible again.
         */
        public void showChannelDetail(ChannelDetailView channelDetail) {
            setRetain(true);
            setAssociationKey("wavePreference");

            ActionBarReceiver.getInstance()
                    .setToolView(createToolbar(channelDetail,
                            com.galdetix.android.wave.plugin.R.layout
                                    .wave_channel_detail_toolbar,
                            preferences));

            showDropDown(
                    channelDetail,
                    0.4,
                    1.00,
                    1.00,
                    0.5,
                    false,
                    true,
                    new DropDown.OnStateListener() {
                        @Override
                        public void onDropDownSelectionRemoved() {
                        }

                        @Override
                        public void onDropDownClose() {
                            // Closing the pane clears the opened channel and asks the filter
                            // manager to clear its filters with the flags given here.
                            Log.d(TAG, "onDropDownClose");
                            channelManager.setOpenedChannel(null);
                            filterManager.clearAndDeleteFilters(false, false,
                                    true, false);
                        }

                        @Override
                        public void onDropDownVisible(boolean v) {
                            Log.d(TAG, "onDropDownVisible: " + v);
                            // The channel is fetched again from the manager by id so its current
                            // activation state is read rather than the bound object's.
                            Channel channel = channelDetail.getChannel();
                            if (channel != null) {
                                channel = channelManager
                                        .getChannel(channel.channelId());
                            }
                            // Nothing happens when the pane is hidden; the opened channel is
                            // cleared only when it closes.
                            if (v) {
                                ActionBarReceiver.getInstance()
                                        .setToolView(
                                                createToolbar(
                                                        channelDetail,
                                                        com.galdetix.android.wave.plugin.R.layout
                                                                .wave_channel_detail_toolbar,
                                                        WaveChannelListView.this.preferences));
                                // Only an activated channel becomes the opened channel; a
                                // deactivated one still gets its toolbar but is not marked as
                                // opened.
                                if (channel != null
                                        && channel.isActivated()) {
                                    Log.d(TAG, "setOpenedChannel("
                                            + channel.name() + ")");
                                    channelManager.setOpenedChannel(channel);
                                }
                            }
                        }

                        @Override
                        public void onDropDownSizeChanged(double width,
                                double height) {
                        }
                    });
        }

        //==========================================================================
        // DISPOSE
        //==========================================================================

        @Override
        protected void disposeImpl() {
        }
    }
}
