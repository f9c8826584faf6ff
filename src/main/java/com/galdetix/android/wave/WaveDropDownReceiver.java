/*
 * Hosts the push-to-talk plugin's main drop-down: a three-page swipe view of channels, recent
 * items and contacts, with a header icon and a toolbar that follow the session's sign-in and mute
 * state. The constructor builds the pages once, then registers for mute and session callbacks and
 * attaches a weak-reference handler to the session controller. That handler's messages open a
 * private call panel for incoming calls, close it, and post session notifications. Broadcast
 * intents drive onReceive, which opens the drop-down, jumps to a channel or contact, or starts the
 * profile and talk-group prompts. While the private call panel is visible, its person is the
 * opened endpoint and the shared PTT controller is disabled; hiding the panel reverses both.
 */
package com.galdetix.android.wave;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;


import atakplugin.wave.SessionCallbacks;
import javax.inject.Inject;
import atakplugin.wave.PluginContext;
import atakplugin.wave.WaveContactsView;

import com.galdetix.android.dropdown.DropDown;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.gui.AlertHelper;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.tools.ActionBarView;
import com.galdetix.android.wave.plugin.WaveTool;
import com.galdetix.android.wave.plugin.R;
import com.galdetix.android.wave.view.ContactPanel;
import com.galdetix.android.wave.view.WaveChannelListView;
import com.galdetix.android.wave.view.WaveDirectoryListView;
import com.galdetix.app.AppResources;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.EndpointManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.notification.WaveNotification;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down with the WAVE channel, recent and contact pages, and the
 * private call panel for incoming calls.
 */
public class WaveDropDownReceiver extends DropDownReceiver implements
        ChannelManager.OnMuteListener, SessionManager.SessionManagerListener,
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget {
    public static final String TAG = "WaveDropDownReceiver";

    /**
     * Broadcast actions. onReceive matches SHOW_CHANNEL_LIST, SHOW_CONTACT, SHOW_CHANNEL,
     * SELECT_PROFILE and SELECT_TALKGROUPS. The toolbar's dropdown button and the channel help
     * confirm both send SHOW_CHANNEL_LIST.
     */
    public static final String ACTION_SHOW_CHANNEL_LIST = "com.galdetix.android.wave.SHOW_CHANNEL_LIST";
    public static final String ACTION_SHOW_CONTACT = "com.galdetix.android.wave.SHOW_CONTACT";
    public static final String ACTION_WIDGET_CHANNEL_SELECTED = "com.galdetix.android.wave.WIDGET_CHANNEL_SELECTED";
    public static final String ACTION_SHOW_CHANNEL = "com.galdetix.android.wave.SHOW_CHANNEL";
    public static final String ACTION_SELECT_PROFILE = "com.galdetix.android.wave.SELECT_PROFILE";
    public static final String ACTION_SELECT_TALKGROUPS = "com.galdetix.android.wave.SELECT_TALKGROUPS";
    /**
     * Fraction of the screen width given to both this drop-down and the private call drop-down.
     */
    public static final double DROPDOWN_WIDTH_RATIO = 0.4;
    /**
     * Notification channel id, created again and used each time a SHOW_NOTIFICATION message
     * arrives.
     */
    private static final String NOTIFICATION_CHANNEL = "wave";

    /**
     * Carries session controller messages to handleMessage. It is attached at the end of the
     * constructor and detached in disposeImpl, so messages stop arriving after dispose.
     */
    private final WtcWeakReferenceHandler weakReferenceHandler = new WtcWeakReferenceHandler(
            this, this.getClass().getSimpleName());

    /**
     * Inflated once by setupViews; once it is non-null, a second setupViews call returns at once.
     */
    private View rootView;
    private WavePagerAdapter pagerAdapter;
    private ViewPager pager;
    private TextView titleView;
    private ImageView iconView;
    /**
     * Page indicator dots; for positions 0 to 2, showPage marks exactly one of them selected.
     */
    private View startDot;
    private View middleDot;
    private View endDot;

    private SharedPreferences preferences;

    private WaveChannelListView channelListView;
    private WaveContactsView contactsView;
    private WaveDirectoryListView directoryListView;
    /**
     * Set when an incoming call opens the private call drop-down; set back to null when that
     * drop-down hides.
     */
    private PrivateCallDropDownReceiver privateCallReceiver;
    /**
     * A new panel is made for each incoming call. It must exist before PrivateCallDropDownReceiver
     * is built, because that constructor binds the caller into it. Its username, name, phone
     * number and user type fields later feed setPttPerson.
     */
    private ContactPanel privateCallView;

    /**
     * Index of the page last passed to showPage.
     */
    private int currentPage;

    /**
     * These injected fields are read inside the constructor: refreshHeader reads sessionManager
     * via setupViews, and then the listener registration runs. So injection must be complete
     * before those calls.
     */
    @Inject
    ChannelManager channelManager;

    @Inject
    SessionManager sessionManager;

    @Inject
    WaveSessionController sessionController;

    @Inject
    EndpointManager endpointManager;

    @Inject
    WavePlatformManager platformManager;

    /**
     * Order matters. The tool is first marked disconnected. setupViews then builds the pages and
     * calls refreshHeader, which sets the real state. Only after that does the receiver start
     * listening for mute changes, session changes and controller messages.
     */
    public WaveDropDownReceiver(@NonNull final SharedPreferences preferences) {
        super(PluginContext.mapView);
        PluginContext.waveSdk.getCallbacks().register(this);

        this.preferences = preferences;

        final WaveTool tool = WaveTool.getInstance();
        if (tool != null) {
            tool.setConnected(false);
        }

        // setup components
        setupViews();

        channelManager.addMuteListener(this);
        sessionManager.addListener(this);
        sessionController.attach(weakReferenceHandler);
    }

    /**
     * Shows a hint about tap versus long tap. Confirming it broadcasts SHOW_CHANNEL_LIST, which
     * comes back to onReceive and opens the drop-down if it is hidden. showPage calls this on
     * every switch to page 0, including during setup.
     */
    private void showChannelHelp() {
        AlertHelper.showAlert(
                PluginContext.mapView.getContext(),
                PluginContext.getString(R.string.app_name),
                "Tap on a channel to see details, long tap to set it as the active channel\n\n",
                "plugin.wave.channellongpress", new AlertHelper.Listener() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onConfirm() {
                        AtakBroadcast.getInstance().sendBroadcast(
                                new Intent(ACTION_SHOW_CHANNEL_LIST));
                    }
                });
    }

    /**
     * Undoes setPttPerson: drops the opened endpoint and re-enables the shared PTT controller.
     */
    private void clearPttPerson(final ContactPanel contactPanel) {
        Log.d(TAG, "clearPTTPerson");

        endpointManager.setOpenedEndpoint(null);

        PluginContext.pttController.setEnabled(true);
    }

    /**
     * Static, so it reads the managers from PluginContext.waveSdk rather than the injected fields.
     * Each call inflates a fresh toolbar, so callers replace the tool view instead of updating it.
     * Buttons are looked up by id and skipped when a layout lacks them, which lets the visible and
     * not-visible layouts share this code.
     */
    public static ActionBarView createToolbar(final int toolbarId) {
        final ActionBarView toolbarView = (ActionBarView) LayoutInflater.from(
                PluginContext.context).inflate(toolbarId, null);

        // Mute Channels Button
        final ImageButton muteChannels = (ImageButton) toolbarView.findViewById(
                R.id.wave_toolbar_mute);
        if (muteChannels != null) {
            final SessionManager sessionManager = PluginContext.waveSdk.getSessionManager();
            final ChannelManager channelManager = PluginContext.waveSdk.getChannelManager();
            // Selected only when signed in and all active channels are muted. For example, a
            // signed-out session with every channel muted still shows the button unselected.
            final boolean isMuted = sessionManager.getState() == SessionManager.State.SIGNED_IN
                    && channelManager.areAllActiveChannelsMuted();
            muteChannels.setSelected(isMuted);

            // The listener captures these managers and this button, so a toggle only changes this
            // toolbar instance's selected state.
            muteChannels.setOnClickListener(v -> toggleMuteAllChannels(sessionManager, muteChannels, channelManager, v));
        }

        // Select
        final ImageButton select = (ImageButton) toolbarView.findViewById(
                R.id.wave_toolbar_select);
        if (select != null) {
            select.setOnClickListener(v -> onSelectButtonClick(v));
        }

        // Dropdown
        final ImageButton dropdownButton = (ImageButton) toolbarView.findViewById(
                R.id.wave_toolbar_dropdown);
        if (dropdownButton != null) {
            dropdownButton.setOnClickListener(v -> onDropdownButtonClick(v));
        }

        return toolbarView;
    }

    /**
     * Builds the three page fragments, inflates the layout, wires the pager and its adapter, then
     * shows page 0. The list order here fixes what showPage titles each page: channel list at 0 is
     * Channels, contacts view at 1 is Recent, directory list at 2 is Contacts.
     */
    private void setupViews() {
        if (rootView != null) {
            return;
        }

        channelListView = new WaveChannelListView();
        channelListView.init(preferences);

        contactsView = new WaveContactsView();
        contactsView.initView();

        directoryListView = new WaveDirectoryListView();
        directoryListView.setChannel(null, preferences);

        rootView = ((LayoutInflater) PluginContext.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wave_layout, null);
        // The map view's context must be a FragmentActivity; the cast throws otherwise.
        pagerAdapter = new WavePagerAdapter(((FragmentActivity) getMapView()
                .getContext()).getSupportFragmentManager());

        pager = rootView.findViewById(R.id.wave_detailPager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);

        final List<Fragment> pages = new ArrayList<>();
        pages.add(channelListView);
        pages.add(contactsView);
        pages.add(directoryListView);
        pagerAdapter.setPages(pages);

        titleView = (TextView) rootView.findViewById(R.id.wave_title);
        iconView = (ImageView) rootView.findViewById(R.id.wave_icon);

        // iconView is assigned just above, so this call sets the header icon; refreshHeader skips
        // the icon while iconView is null.
        refreshHeader();

        // These initial selections are overwritten right away by showPage(0), which also raises
        // the channel help.
        startDot = rootView.findViewById(R.id.wave_viewpager_start_dot);
        startDot.setSelected(true);
        middleDot = rootView.findViewById(R.id.wave_viewpager_middle_dot);
        middleDot.setSelected(false);
        endDot = rootView.findViewById(R.id.wave_viewpager_end_dot);
        endDot.setSelected(false);
        showPage(0);
    }

    /**
     * Refuses with a toast unless signed in. Otherwise it flips the button's selected state at
     * once and asks the channel manager to toggle. onChannelMuteStateUpdate later rebuilds the
     * toolbar from the manager's state while the drop-down is visible.
     */
    private static void toggleMuteAllChannels(SessionManager sessionManager, ImageButton muteChannels, ChannelManager channelManager, View v) {
        if (sessionManager.getState() != SessionManager.State.SIGNED_IN) {
            Log.d(TAG, "Must be connected to mute channels");
            Toast.makeText(PluginContext.mapView.getContext(), "Connect to server first...",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "toggle mute all channels");
        muteChannels.setSelected(!muteChannels.isSelected());

        channelManager.muteOrUnmuteAllActiveChannels();
    }

    private static void onSelectButtonClick(View v) {
        Log.d(TAG, "wave_toolbar_select");
        WaveChannelListView.promptIntercomChannelSwitch();
    }

    private static void onDropdownButtonClick(View v) {
        Log.d(TAG, "wave_toolbar_dropdown");
        AtakBroadcast.getInstance().sendBroadcast(
                new Intent(ACTION_SHOW_CHANNEL_LIST));
    }

    private static void openAdvancedSettings(DialogInterface dialog, int which) {
        AtakBroadcast.getInstance().sendBroadcast(
                new Intent("com.galdetix.app.ADVANCED_SETTINGS"));
    }

    /** The header's icon and WaveTool's, as the session's state is. */
    public void refreshHeader() {
        // Connected means the state is exactly SIGNED_IN; every other state counts as disconnected
        // for both the tool and the header icon.
        final boolean connected = sessionManager
                .getState() == SessionManager.State.SIGNED_IN;
        final WaveTool tool = WaveTool.getInstance();
        if (tool != null) {
            tool.setConnected(connected);
        } else {
            Log.w(TAG, "refreshHeader: tool not set");
        }
        if (iconView != null) {
            iconView.setImageResource(connected
                    ? R.drawable.wave_connected
                    : R.drawable.wave_disconnected);
        }
    }

    /**
     * Opens a direct call target. It returns false with no side effects when not signed in, or
     * when username and phone number are both null. Otherwise it disables the shared PTT
     * controller, builds a new endpoint from the arguments, and makes it the opened endpoint.
     * clearPttPerson reverses both steps.
     */
    private boolean setPttPerson(@Nullable final String username,
            @NonNull final String name, @NonNull final String phoneNumber,
            @NonNull final String userType) {
        if (sessionManager.getState() != SessionManager.State.SIGNED_IN) {
            Log.d(TAG,
                    "setPTTPerson: Must be connected to make PTP");
            return false;
        }

        if (username == null && phoneNumber == null) {
            Log.w(TAG,
                    "setPTTPerson: username AND phoneNumber cannot be null");
            return false;
        }

        PluginContext.pttController.setEnabled(false);

        WSDKEndpoint ep = new WSDKEndpoint(null, name, phoneNumber, username,
                null, userType);

        endpointManager.setOpenedEndpoint(ep);

        return true;
    }

    /**
     * Positions above 2 are logged and ignored. Positions 0 to 2 go to showPage; for example,
     * swiping to 1 selects the middle dot and titles the header Recent.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position > 2) {
                Log.w(TAG, "Unable to select position: " + position);
                return;
            }

            showPage(position);
        }
    };

    /**
     * Keeps the dots and title in step with the pager. Any position other than 1 or 2 gets the
     * Channels title, and that branch also shows the channel help every time.
     */
    private void showPage(int position) {
        this.currentPage = position;

        startDot.setSelected(position == 0);
        middleDot.setSelected(position == 1);
        endDot.setSelected(position == 2);

        switch (position) {
            case 1:
                titleView.setText("Recent");
                break;
            case 2:
                titleView.setText("Contacts");
                break;
            case 0:
            default:
                titleView.setText("Channels");
                showChannelHelp();
                break;
        }
    }

    /**
     * Disposes each page and the private call panel where they were created, then detaches the
     * handler so controller messages no longer reach handleMessage.
     */
    @Override
    public void disposeImpl() {
        if (channelListView != null) {
            channelListView.dispose();
        }

        if (contactsView != null) {
            contactsView.dispose();
        }

        if (directoryListView != null) {
            directoryListView.dispose();
        }

        if (privateCallView != null) {
            privateCallView.dispose();
        }

        sessionController.detach(weakReferenceHandler);
    }

    /**
     * Dispatches on the intent action. SHOW_CHANNEL_LIST opens the main drop-down, SHOW_CONTACT
     * and SHOW_CHANNEL jump to an entry, and the two select actions start the channel list's
     * static prompts. Other actions do nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_SHOW_CHANNEL_LIST)) {
            final boolean waveEnabled = preferences
                    .getBoolean("waveConnectionEnabled", true);
            // The preference defaults to true, so a missing value counts as enabled. When it is
            // false the dialog below is shown, but nothing returns, so the drop-down still opens
            // behind it.
            if (!waveEnabled) {
                // alert-dialog first if the connection is disabled
                new AlertDialog.Builder(PluginContext.mapView.getContext())
                        .setIcon(AppResources.drawable.voip_icon)
                        .setTitle("Configure WAVE Settings")
                        .setMessage(
                                "Connection is disabled. Configure now?")
                        .setPositiveButton("Configure", (dialog, which) -> openAdvancedSettings(dialog, which))
                        .setNegativeButton("Cancel", null).create().show();
            }
            Log.d(TAG, "showing plugin wave drop down");

            // The toolbar is rebuilt on every request, even when the drop-down is already open, so
            // the mute button is recomputed from current state.
            setAssociationKey("wavePreference");
            ActionBarReceiver.getInstance().setToolView(createToolbar(R.layout.wave_toolbar));

            // setRetain applies every time. showDropDown and the volume hint run only when the
            // drop-down is not already visible, so a repeat request just refreshes the toolbar.
            setRetain(true);
            if (!isVisible()) {
                showDropDown(rootView, DROPDOWN_WIDTH_RATIO, 1, 1, .5,
                        false, true, new DropDown.OnStateListener() {
                            // Swaps the toolbar layout as visibility changes; each swap inflates a
                            // new toolbar.
                            @Override
                            public void onDropDownVisible(boolean v) {
                                if (v) {
                                    ActionBarReceiver.getInstance().setToolView(createToolbar(R.layout.wave_toolbar));
                                } else {
                                    ActionBarReceiver.getInstance().setToolView(createToolbar(R.layout.wave_toolbar_notvisible));
                                }
                            }

                            @Override
                            public void onDropDownSizeChanged(double width,
                                    double height) {
                            }

                            @Override
                            public void onDropDownSelectionRemoved() {
                            }

                            @Override
                            public void onDropDownClose() {
                            }
                        });

                // show switcher quick hint
                if (preferences
                        .getBoolean("volumemapswitcher", true)) {
                    AlertHelper
                            .showAlert(
                                    PluginContext.mapView.getContext(),
                                    PluginContext
                                            .getString(R.string.app_name),
                                    "By default "
                                            + PluginContext.mapView.getContext()
                                                    .getString(
                                                            AppResources.string.app_name)
                                            +
                                            " uses the volume hard keys to toggle map sources. You may choose to use the volume keys to control WAVE intercom volume.\n\n",
                                    "plugin.wave.volumehint",
                                    new AlertHelper.Listener() {
                                        @Override
                                        public void onDismiss() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                            new AlertDialog.Builder(
                                                    PluginContext.mapView
                                                            .getContext())
                                                    .setIcon(
                                                            AppResources.drawable.voip_icon)
                                                    .setTitle(
                                                            "Configure Volume Hard Keys")
                                                    .setMessage(
                                                            "Would you like to use the volume keys to control volume instead of map sources?")
                                                    .setPositiveButton(
                                                            "OK",
                                                            (dialog, which) -> {
                                                                // commit writes synchronously, so the preference is
                                                                // stored before the callback returns.
                                                                preferences
                                                                        .edit()
                                                                        .putBoolean(
                                                                                "volumemapswitcher",
                                                                                false)
                                                                        .commit();
                                                            })
                                                    .setNegativeButton(
                                                            "Cancel", null)
                                                    .show();
                                        }
                                    });
                }
            }
        } else if (intent.getAction().equals(ACTION_SHOW_CONTACT)) {
            // contact type 0 is a channel, anything else a user
            final int contactType = intent.getIntExtra("contactType", 0);
            final String address = intent.getStringExtra("address");
            final String name = intent.getStringExtra("contactName");
            // Declared final without initialisers, so both branches below must assign each of
            // them; channels get null phone number and user type and no PTP mode.
            final String userType;
            final String phoneNumber;
            final boolean ptpMode;

            ChannelId channelId = null;
            if (contactType == 0) {
                // For channels the address must be a decimal integer string, since parseInt throws
                // on null or non-numeric text. For example, "12" becomes channel id 12.
                channelId = ChannelId.create(Integer.parseInt(address));
                phoneNumber = null;
                userType = null;
                ptpMode = false;
            } else {
                userType = intent.getStringExtra("contactUserType");
                phoneNumber = intent.getStringExtra("contactPhoneNumber");
                ptpMode = intent
                        .getBooleanExtra("contactPTPMode", false);
            }

            if (contactType == 0) {
                // When the channel cannot be shown, the user gets a toast and the channel list is
                // refreshed.
                if (channelListView.showChannelById(channelId)) {
                    Log.d(TAG,
                            "com.galdetix.android.wave.SHOW_CHANNEL: "
                                    + address);
                } else {
                    Log.w(TAG, "Unable to show: " + address);
                    Toast.makeText(context, "Unavailable: " + address, Toast.LENGTH_SHORT).show();
                    channelListView.refresh();
                }
            } else {
                // The directory list is refreshed only when the details drop-down opened; a false
                // result produces no message.
                if (directoryListView.showDropDownForDetails(address, name, phoneNumber, userType, ptpMode)) {
                    Log.d(TAG,
                            "com.galdetix.android.wave.SHOW_CONTACT: "
                                    + address);
                    directoryListView.refresh();
                }
            }
        } else if (intent.getAction().equals(ACTION_SHOW_CHANNEL)) {
            // Same integer rule as SHOW_CONTACT, read from the id extra. The boolean result is not
            // checked, so an unknown channel gives no toast here.
            String id = intent.getStringExtra("id");
            Log.d(TAG, "com.galdetix.android.wave.SHOW_CHANNEL: " + id);
            channelListView.showChannelById(ChannelId.create(Integer.parseInt(id)));
        } else if (ACTION_SELECT_PROFILE.equals(intent.getAction())) {
            Log.d(TAG, "com.galdetix.android.wave.SELECT_PROFILE");
            WaveChannelListView.promptProfileSelection(preferences);
        } else if (ACTION_SELECT_TALKGROUPS.equals(intent.getAction())) {
            Log.d(TAG, "com.galdetix.android.wave.SELECT_TALKGROUPS");
            WaveChannelListView.promptTalkGroupSelection(preferences);
        }
    }

    public WaveDirectoryListView getDirectoryListView() {
        return directoryListView;
    }

    /**
     * Rebuilds the toolbar only while the drop-down is visible, which recomputes the mute button
     * from the channel manager. The two lists passed in are not read here.
     */
    @Override
    public void onChannelMuteStateUpdate(
            @NonNull List<? extends ChannelId> activeChannels,
            @NonNull List<? extends ChannelId> mutedChannels) {
        Log.d(TAG, "Got Channel Mute State Update");

        if (isVisible()) {
            ActionBarReceiver.getInstance().setToolView(createToolbar(R.layout.wave_toolbar));
        }
    }

    @Override
    public void onSigningIn() {
        // Signing in, signing out and signed out are delegated to SessionCallbacks with this
        // receiver. Restoring and signed in refresh the header directly, which also updates
        // WaveTool.
        SessionCallbacks.handleSigningIn(this);
    }

    @Override
    public void onSigningOut() {
        SessionCallbacks.handleSigningOut(this);
    }

    @Override
    public void onRestoringSession() {
        Log.d(TAG, "Got Restoring Session Callback");

        refreshHeader();
    }

    @Override
    public void onSignedIn(SetCredentialsResponse setCredentialsResponse) {
        Log.d(TAG, "Got Signed In Callback");

        refreshHeader();
    }

    @Override
    public void onSignedOut(SignOutReason reason, String contactInfo,
            String hashedDeviceId) {
        SessionCallbacks.handleSignedOut(this, reason, contactInfo, hashedDeviceId);
    }

    @Override
    public void handleMessage(Message msg) {
        // 121: phone call connected, 123: close the private call drop-down
        if (msg.what == 121) {
            // The payload is cast without a check, so this message must carry a
            // phone-call-connected event. Outgoing calls are ignored; only incoming calls open the
            // panel.
            final WaveSessionEvent.WaveSessionEventPhoneCallConnected event = (WaveSessionEvent.WaveSessionEventPhoneCallConnected) msg.obj;
            if (event.mPhoneCall.isOutgoingCall()) {
                return;
            }

            WSDKEndpoint endpoint = event.mPhoneCall.getEndpoint();

            // The panel is created first because the receiver's constructor binds the call's
            // endpoint into privateCallView. Both replace any earlier panel and receiver.
            privateCallView = new ContactPanel();
            privateCallReceiver = new PrivateCallDropDownReceiver(endpoint, true);
            privateCallReceiver.showPrivateCall();
        } else if (msg.what == 123) {
            // Disposes the receiver but keeps the reference; the hide callback in showPrivateCall
            // is the place that sets it to null.
            if (privateCallReceiver != null) {
                privateCallReceiver.dispose();
            }
        } else if (msg.what == WaveSessionController.Messages.SHOW_NOTIFICATION) {
            // the session's notification (text); the ongoing one (101) goes to the foreground service
            final Context context = PluginContext.mapView.getContext();
            // The channel is created on every notification message before posting, so it exists on
            // first use; on Android, creating an existing channel id again does not change its
            // importance.
            NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                    NOTIFICATION_CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName(PluginContext.getString(R.string.app_name)).build());
            // arg1 is the notification id and obj is its text. The notification is ongoing only
            // when arg1 equals the controller's ONGOING id.
            platformManager.showNotification(new WaveNotification(msg.arg1,
                    new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(PluginContext.getString(R.string.app_name))
                            .setContentText((String) msg.obj)
                            .setOngoing(msg.arg1 == WaveSessionController.Notifications.ONGOING)
                            .build()));
        }
    }

    /**
     * An inner class, not static: it reads and clears the outer receiver's privateCallView and
     * privateCallReceiver, and it calls setPttPerson and clearPttPerson as its drop-down shows and
     * hides.
     */
    public class PrivateCallDropDownReceiver extends DropDownReceiver {
        private static final String TAG = "ContactDropDownReceiver";

        /**
         * Binds the endpoint's username, name, phone number and user type into the outer
         * privateCallView, which must already exist.
         */
        public PrivateCallDropDownReceiver(@NonNull WSDKEndpoint endpoint, boolean ptpMode) {
            super(PluginContext.mapView);

            bindPrivateCall(this, endpoint.getUsername(), endpoint.getName(),
                    endpoint.getPhoneNumber(), endpoint.getUserType(), ptpMode);

        }

        /**
         * Passes this receiver along so the panel can refer back to it, and returns the outer
         * panel it bound.
         */
        private ContactPanel bindPrivateCall(PrivateCallDropDownReceiver receiver,
                final String username,
                final String name,
                final String phoneNumber,
                final String userType,
                final boolean ptpMode) {
            privateCallView.setPrivateCallPerson(receiver, username, name, phoneNumber, userType, ptpMode);
            return privateCallView;
        }

        /**
         * Retains and shows the outer panel with the same width ratio and association key as the
         * main drop-down, and resets the toolbar to the visible layout.
         */
        public void showPrivateCall() {
            setRetain(true);

            setAssociationKey("wavePreference");
            ActionBarReceiver.getInstance().setToolView(createToolbar(R.layout.wave_toolbar));

            showDropDown(privateCallView, DROPDOWN_WIDTH_RATIO, 1, 1, .5, false, true, new DropDown.OnStateListener() {
                @Override
                public void onDropDownSelectionRemoved() {
                }

                @Override
                public void onDropDownClose() {
                    Log.d(TAG, "onDropDownClose");
                }

                @Override
                public void onDropDownVisible(boolean t) {
                    Log.d(TAG, "onDropDownVisible: " + t);
                    if (t) {
                        ActionBarReceiver.getInstance().setToolView(createToolbar(R.layout.wave_toolbar));
                        try {
                            setPttPerson(privateCallView.username, privateCallView.name, privateCallView.phoneNumber, privateCallView.userType);
                        } catch (NullPointerException e) {
                            Log.e(TAG, "error has occured in the wave library", e);
                        }
                    } else {
                        clearPttPerson(privateCallView);
                        if (privateCallReceiver != null) {
                            privateCallReceiver.dispose();
                            privateCallReceiver = null;
                        }
                    }
                }

                @Override
                public void onDropDownSizeChanged(double width, double height) {
                }
            });
        }

        /**
         * Nothing to release here; the panel is disposed by the outer disposeImpl.
         */
        @Override
        protected void disposeImpl() {

        }

        /**
         * Ignores any broadcast delivered to it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Serves the page list to the pager. getCount is fixed at 3, matching the three pages
     * setupViews supplies. getItem returns null before setPages, for an empty list, or for a
     * position past the list's end.
     */
    static class WavePagerAdapter extends FragmentPagerAdapter {
        List<Fragment> pages;

        public WavePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Swaps in the list and notifies the pager. Because getItemPosition returns POSITION_NONE,
         * each existing fragment is then treated as gone and fetched again.
         */
        synchronized void setPages(final List<Fragment> pages) {
            this.pages = pages;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            if (FileSystemUtils.isEmpty(pages) || position >= pages.size()) {
                return null;
            }

            return pages.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * POSITION_NONE makes the pager drop and re-request every item on each data change instead
         * of keeping cached positions.
         */
        @Override
        public int getItemPosition(Object item) {
            return POSITION_NONE;
        }
    }
}
