/*
 * Shows a paged WAVE address book when no channel is set, or a channel's member list when one is,
 * inside a drop-down view, and opens a contact panel with push-to-talk targeting for a chosen
 * person. setChannel must run first: it picks the mode, stores the preferences and builds the
 * shared view. In address book mode, loadPage and onFilterResponse chain endpoint-filter requests
 * through the message router, 100 rows at a time, until the reported count is reached. In channel
 * mode, member filters go through the filter manager, and filter callbacks are posted to a handler
 * that refreshes the adapter. Session messages clear or refresh the list and open the panel for
 * connected incoming calls.
 */
package com.galdetix.android.wave.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import io.reactivex.disposables.Disposable;
import atakplugin.wave.DirectoryAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import javax.inject.Inject;
import atakplugin.wave.PluginContext;

import com.galdetix.android.dropdown.DropDown;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.tools.ActionBarReceiver;
import com.galdetix.android.wave.WaveDropDownReceiver;
import com.galdetix.android.wave.plugin.R;
import com.galdetix.coremap.log.Log;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.EndpointManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.model.WSDKContactModel;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.Response;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the WAVE address book, or the members of a channel when one is set.
 */
public class WaveDirectoryListView extends BaseDropDownView implements AdapterView.OnItemClickListener,  WSDKDataController.OnEndpointFilterProcessedListener {
    private static final String LOG_TAG = WaveDirectoryListView.class.getSimpleName();

    @Inject MessageRouter messageRouter;
    @Inject WavePlatformManager wavePlatformManager;
    @Inject WSDKEndpointFilterManager endpointFilterManager;
    @Inject SessionManager sessionManager;
    @Inject WSDKDataController dataController;
    @Inject WtcClient client;
    @Inject ChannelManager channelManager;
    @Inject EndpointManager endpointManager;
    @Inject PTTManager pttManager;

    private ListView listView;
    private TextView directoryNameView;
    private Button contactListExtraButton;
    private Button refreshButton;

    private Group topTextGroup;
    private DirectoryAdapter directoryAdapter;
    private View rootView;

    /**
     * Null selects address book mode. Set only by setChannel, and read by nearly every path to
     * choose between address book paging and channel member refreshes.
     */
    @Nullable
    private Channel channel;
    /**
     * The drop-down currently showing a contact. The close listener nulls it, so the next show
     * request builds a fresh one.
     */
    private ContactDropDownReceiver dropDownReceiver;
    /**
     * One panel instance shared by every ContactDropDownReceiver and rebound on each show. It is
     * created in createView, so the view must be built before any drop-down is constructed.
     */
    private ContactPanel contactPanel;
    private Disposable unsolicitedSubscription;
    private Disposable filterSubscription;
    /**
     * Row index where the next address book page will start. loadPage advances it as soon as a
     * request is sent, not when the response arrives.
     */
    private short filterOffset = 0;
    private static final int PAGE_SIZE = 100;
    /**
     * Supplied by setChannel and read for the offline-contacts flag and display names, so
     * setChannel must run before either is used.
     */
    private SharedPreferences preferences;

    /**
     * Opens the panel for the call's endpoint with the notification flag set; handleMessage calls
     * this only for calls that are not outgoing.
     */
    private void onPhoneCallConnected(@NonNull WaveSessionEvent.WaveSessionEventPhoneCallConnected event) {
        Log.d(LOG_TAG, "onPhoneCallConnected");
        showEndpointDropDown(event.mPhoneCall.getEndpoint(), true);
    }

    // Requests the next page of the address book, starting at the given row
    private void loadPage(int startPosition) {
        // Dropping the previous subscription means a response to an older request can no longer
        // append its rows after a reset or a newer page request.
        if (filterSubscription != null) {
            filterSubscription.dispose();
        }

        // Filter id 4 is the same id onFilterResponse checks, so only responses to this request
        // feed the address book. The anchor asks for PAGE_SIZE rows after startPosition and none
        // before it.
        SetEndpointFilterRequest filterRequest = SetEndpointFilterRequest.builder()
                .filterId(4)
                .filterType(EndpointFilterType.ADDRESS_BOOK)
                .channel(ChannelId.SPC())
                .endpointPropertyNamesAndValuesFilter(new HashMap<String, String>() {{
                    put("N", "*");
                }})
                .endpointPropertyFilters("D;CallAlias;N;Type")
                .anchorInfo(AnchorInfo.builder()
                        .before((short) 0)
                        .after((short) PAGE_SIZE)
                        .anchorValue(startPosition)
                        .anchorType(AnchorType.ROW_INDEX)
                        .build())
                .endpointChangeNotificationThreshold((byte) 0)
                .endpointId(EndpointId.ENDPOINT_ID_ANY)
                .build();

        filterSubscription = messageRouter.sendRequest(filterRequest, SetEndpointFilterResponse.class, SetEndpointFilterError.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFilterResponse, WaveDirectoryListView::ignoreFilterError);

        // Worked example with 250 endpoints: loadPage(0) leaves the offset at 100. Each response
        // then finds the offset below 250 and loads 100 and then 200. After the third page the
        // offset is 300, so paging stops.
        filterOffset += PAGE_SIZE;
    }

    /**
     * Does nothing in address book mode or when the channel id equals the invalid marker, so no
     * members filter is created without a real channel.
     */
    private void refreshMembersFilter() {
        if (channel != null && channel.channelId() != ChannelManager.INVALID_CHANNEL_ID) {
            endpointFilterManager.createAndSendMembersFilters(channel.channelId());
        }
    }

    /**
     * Points push-to-talk at one person instead of the selected channel. It returns false and
     * changes nothing unless the session is signed in and either a username or a call alias is
     * given.
     */
    private boolean setPttPerson(@Nullable String username, @NonNull String internalName, @NonNull String callAlias, @NonNull String userType) {
        if(sessionManager.getState() != SessionManager.State.SIGNED_IN) {
            Log.d(LOG_TAG, "setPTTPerson: Must be connected to make PTP");
            return false;
        }
        if(username == null && callAlias == null) {
            Log.w(LOG_TAG, "setPTTPerson: username AND phoneNumber cannot be null");
            return false;
        }
        // Turning off channel selection here and opening the endpoint on the next line switch the
        // push-to-talk target together; clearPttPerson reverses both.
        PluginContext.pttSelection.setChannelSelected(false);
        WSDKEndpoint sendTo = new WSDKEndpoint(null, internalName, callAlias, username, null, userType);
        endpointManager.setOpenedEndpoint(sendTo);
        return true;
    }

    /**
     * Called when the contact drop-down becomes hidden, returning push-to-talk to the selected
     * channel.
     */
    private void clearPttPerson() {
        Log.d(LOG_TAG, "clearPTTPerson");

        endpointManager.setOpenedEndpoint(null);
        PluginContext.pttSelection.setChannelSelected(true);
    }

    /**
     * The layout is inflated once and reused. On later calls it only detaches the root from its
     * old parent, because Android rejects adding a view that already has a parent. A null
     * container, as passed by setChannel, is allowed.
     */
    private View createView(ViewGroup container) {
        if (rootView == null) {
            Log.d(LOG_TAG, "createView");

            LayoutInflater inflater = (LayoutInflater) PluginContext.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.wave_directory_list,
                    container, false);

            directoryAdapter = new DirectoryAdapter(rootView.findViewById(R.id.wave_directory_list_empty));
            listView = rootView.findViewById(R.id.wave_directory_list_view);
            listView.setAdapter(directoryAdapter);
            listView.setOnItemClickListener(this);

            topTextGroup = rootView.findViewById(R.id.members_top_text_group);
            directoryNameView = rootView.findViewById(R.id.wave_directory_name);
            contactListExtraButton = rootView.findViewById(R.id.wave_contactlist_item_extraBtn);
            refreshButton = rootView.findViewById(R.id.wave_contactlist_item_extraBtn_refresh);

            contactPanel = new ContactPanel();
            // Fills the new adapter for the current mode straight away; channel may already be set
            // when setChannel triggers this call.
            refresh();
        } else {
            if (rootView.getParent() != null) {
                Log.d(LOG_TAG, "createView again");

                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Flips the stored offline flag, so the label reads "Hide offline" when offline contacts are
     * now shown. It then clears the list and reloads the address book from row 0.
     */
    private void toggleOfflineContacts(View view) {
        boolean showOffline = preferences.getBoolean("waveShowOffline", false);
        showOffline = !showOffline;
        Log.d(LOG_TAG, "Toggling offline contacts: " + showOffline);
        preferences.edit().putBoolean("waveShowOffline", showOffline).apply();
        contactListExtraButton.setText((showOffline ? "Hide" : "Display") + " offline");
        directoryAdapter.clear();
        filterOffset = 0;
        loadPage(0);
    }

    /**
     * The label stays "Refreshing..." until onFilterResponse sees the last page and sets it back
     * to "Refresh".
     */
    private void onRefreshClicked(View view) {
        refreshButton.setText("Refreshing...");
        directoryAdapter.clear();
        filterOffset = 0;
        loadPage(0);
    }

    /**
     * In address book mode the adapter patches its endpoints in place from the event. In channel
     * mode the whole member list is rebuilt instead.
     */
    private void onChannelActivity(ChannelActivityUnsolicited response) throws Exception {
        Log.d(LOG_TAG, "Got CHANNEL_ACTIVITY");

        if (channel == null) {
            if (directoryAdapter != null) {
                directoryAdapter.updateEndpoints(response.endpoints());
            }
        } else  {
            refresh();
        }
    }

    private static void ignoreUnsolicitedError(Throwable throwable) throws Exception {
    }

    private void refreshAndNotify() {
        refresh();
        directoryAdapter.notifyDataSetChanged();
    }

    /**
     * Each page is added to the list, then the next page is requested while the offset is below
     * the total endpoint count. The last page restores the refresh button label.
     */
    private void onFilterResponse(Response response) throws Exception {
        if (((SetEndpointFilterResponse) response.getResponse()).filterId() == 4) {
            SetEndpointFilterResponse filterResponse =
                    (SetEndpointFilterResponse) response.getResponse();
            loadAddressBook(filterResponse.endpointPropertyInfo());
            if (filterOffset < filterResponse.endpointCount()) {
                loadPage(filterOffset);
            } else {
                refreshButton.setText("Refresh");
            }
        }
    }

    private static void ignoreFilterError(Throwable throwable) throws Exception {
    }

    /**
     * Empty pages are skipped. Pages that arrive after a channel has been set are dropped, so the
     * member list is not mixed with address book rows.
     */
    private void loadAddressBook(List<EndpointPropInfo> endpointPropInfoList) {
        if (endpointPropInfoList.size() == 0) {
            Log.w(LOG_TAG, "loadAddressBook empty");

            return;
        }

        if (channel == null) {
            directoryAdapter.addAddressBook(endpointPropInfoList);
        } else {
            Log.d(LOG_TAG, "Ignoring loadAddressBook");
        }
    }

    /**
     * Safe to call before the view exists, because the adapter check makes it a no-op then.
     */
    public void refresh() {
        Log.d(LOG_TAG, "refresh");
        if(directoryAdapter != null) {
            directoryAdapter.refresh(channel);
        }
    }

    /**
     * All three show methods share one flow and always return true. If the same person's panel is
     * already visible, only its notification flag is updated. Otherwise a new receiver rebinds the
     * shared panel and shows it.
     */
    public boolean showContactDropDown(@NonNull WSDKContactModel contact, boolean isNotification) {
        String displayName = PluginContext.getDisplayName(preferences, contact.getUsername());
        if(dropDownReceiver != null
                && dropDownReceiver.isVisible()
                && contactPanel != null
                && contactPanel.isShowing(displayName)) {
            Log.d(LOG_TAG, "Already showing plugin contact drop down for: " + displayName);

            contactPanel.setNotification(isNotification);
            return true;
        }

        Log.d(LOG_TAG, "Showing plugin contact drop down for: " + displayName);
        dropDownReceiver = new ContactDropDownReceiver(
                contact.getUsername(),
                contact.getName(),
                contact.getPhoneNumber(),
                contact.getUserType(),
                isNotification);

        dropDownReceiver.show();
        return true;
    }

    public boolean showEndpointDropDown(@NonNull WSDKEndpoint endpoint, boolean isNotification) {
        String displayName = PluginContext.getDisplayName(preferences, endpoint.getUsername());
        if(dropDownReceiver != null
                && dropDownReceiver.isVisible()
                && contactPanel != null
                && contactPanel.isShowing(displayName)) {
            Log.d(LOG_TAG, "Already showing plugin contact drop down for: "  + displayName);

            contactPanel.setNotification(isNotification);
            return true;
        }

        Log.d(LOG_TAG, "Showing plugin contact drop down for: "  + displayName);

        dropDownReceiver = new ContactDropDownReceiver(
                endpoint.getUsername(),
                endpoint.getName(),
                endpoint.getPhoneNumber(),
                endpoint.getUserType(),
                isNotification);

        dropDownReceiver.show();
        return true;
    }

    /**
     * Like the other two show methods, but it takes the person's details as plain strings instead
     * of a model object.
     */
    public boolean showDropDownForDetails(String username, String internalName, String callAlias, String userType, boolean isNotification) {
        String displayName = PluginContext.getDisplayName(preferences, username);
        if(dropDownReceiver != null && dropDownReceiver.isVisible() && contactPanel != null && contactPanel.isShowing(displayName)) {
            Log.d(LOG_TAG, "Already showing plugin contact drop down for: " + displayName);
            contactPanel.setNotification(isNotification);
            return true;
        }

        Log.d(LOG_TAG, "Showing plugin contact drop down for: " + displayName);
        dropDownReceiver = new ContactDropDownReceiver(username, internalName, callAlias, userType, isNotification);
        dropDownReceiver.show();
        return true;
    }


    /**
     * A drop-down that hosts the shared contact panel and keeps push-to-talk targeting in step
     * with the panel's visibility.
     */
    public class ContactDropDownReceiver extends DropDownReceiver {
        private static final String TAG = "ContactDropDownReceiver";
        /**
         * Binds the panel while it is being constructed, so outer contactPanel must already exist.
         */
        public ContactDropDownReceiver(String username, String internalName, String callAlias, String userType, boolean showChat) {
            super(PluginContext.mapView);
            updateContactPanel(this, username, internalName, callAlias, userType, showChat);
        }

        private ContactPanel updateContactPanel(ContactDropDownReceiver dropDownReceiver, String username, String internalName, String callAlias, String userType, boolean displayChat) {
            contactPanel.bind(dropDownReceiver, username, internalName, callAlias, userType, displayChat);
            return contactPanel;
        }

        @Override
        public void onReceive(Context context, Intent intent) { }

        /**
         * The toolbar is installed both now and on every later visible event, so it is restored
         * when the drop-down reappears.
         */
        public void show() {
            setRetain(true);
            setAssociationKey("wavePreference");
            ActionBarReceiver.getInstance().setToolView(WaveDropDownReceiver.createToolbar(R.layout.wave_toolbar));
            showDropDown(contactPanel, 0.40, 1.0, 1.0, 0.5, false,
                    true, new DropDown.OnStateListener() {
                        @Override
                        public void onDropDownSelectionRemoved() {
                        }

                        @Override
                        public void onDropDownClose() {
                            Log.d(TAG, "onDropDownClose");
                            // Refers to the outer view's field. Disposing and clearing it makes
                            // the next show request build a new receiver instead of reusing a
                            // closed one.
                            if (dropDownReceiver != null) {
                                dropDownReceiver.dispose();
                                dropDownReceiver = null;
                            }
                        }

                        @Override
                        public void onDropDownSizeChanged(double width, double height) {
                        }

                        @Override
                        public void onDropDownVisible(boolean visible) {
                            Log.d(TAG, "onDropDownVisible: " + visible);
                            // Becoming visible targets the person bound in the panel; becoming
                            // hidden hands push-to-talk back to the channel.
                            if (visible) {
                                ActionBarReceiver.getInstance().setToolView(WaveDropDownReceiver.createToolbar(R.layout.wave_toolbar));
                                // A NullPointerException raised while setting the target is
                                // logged, so the drop-down still opens.
                                try {
                                    setPttPerson(contactPanel.username, contactPanel.internalName, contactPanel.callAlias, contactPanel.userType);
                                } catch (NullPointerException e) {
                                    Log.e(TAG, "error has occurred in the WAVE library", e);
                                }
                            } else {
                                clearPttPerson();
                            }
                        }
                    });
        }

        protected void disposeImpl() { }
    }

    /**
     * Passes the hidden event on to the adapter after the base class has handled it.
     */
    @Override
    public void onDropDownHidden() {
        super.onDropDownHidden();
        if (directoryAdapter != null) {
            directoryAdapter.onHidden();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Both codes count as a client disconnect and empty the list without sending a new
            // request.
            case 101:
            case 300:
                Log.d(LOG_TAG, "Got CLIENT_DISCONNECTED");

                if (directoryAdapter != null) {
                    directoryAdapter.clear();
                }
                break;
            case 908:
                Log.d(LOG_TAG, "Got PEOPLE_DATA_CHANGED");

                refresh();
                break;
            case 121:
                // phone call connected
                WaveSessionEvent.WaveSessionEventPhoneCallConnected event = ((WaveSessionEvent.WaveSessionEventPhoneCallConnected) message.obj);
                boolean outgoingCall = event.mPhoneCall.isOutgoingCall();
                // Only incoming calls open the contact panel; outgoing calls are left alone here.
                if(!outgoingCall) {
                    onPhoneCallConnected(event);
                }
                break;
            case 122:
                wavePlatformManager.soundPlayPrivateCallConnectedAndVibrate();
                break;
        }
    }

    /**
     * Injects dependencies once, tracked by whether channelManager is still null, then clears
     * every existing filter before loading. In address book mode it starts paging from the current
     * offset and subscribes to channel activity.
     */
    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (channelManager == null) {
            PluginContext.injector.getComponent().inject(this);
        }
        endpointFilterManager.clearAndDeleteFilters(true, true, true, true);
        if (channel == null) {
            // The offset is 0 here on a fresh view because onDestroyView resets it, so the list
            // always starts from the first row.
            loadPage(filterOffset);
            unsolicitedSubscription = messageRouter.register(ChannelActivityUnsolicited.class)
                    .subscribe(
                            this::onChannelActivity,
                            WaveDirectoryListView::ignoreUnsolicitedError);
        }

        return createView(container);
    }

    /**
     * Releases both router subscriptions, the filter listener and the message handler registered
     * for this view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unsolicitedSubscription != null) {
            unsolicitedSubscription.dispose();
        }

        if (filterSubscription != null) {
            filterSubscription.dispose();
        }

        if (dataController != null) {
            dataController.removeEndpointFilterProcessedListener(this);
        }
        handlerHolder.detach(handler);
    }

    /**
     * Resetting before the base teardown makes a recreated view page the address book again from
     * row 0.
     */
    @Override
    public void onDestroyView() {
        filterOffset = 0;
        super.onDestroyView();
    }

    /**
     * The list is refreshed later through the handler created in setChannel rather than in this
     * callback. This listener is registered only in channel mode.
     */
    @Override
    public void onEndpointFilterProcessed(@NonNull ArrayList<WSDKEndpoint> endpoints) {
        handler.post(this::refreshAndNotify);
    }

    /**
     * A row with no contact username is treated as an endpoint row and skipped when it is the
     * user's own endpoint. Contact rows are compared with the signed-in username, ignoring case.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                            long id) {
        WSDKContactModel contact = directoryAdapter.getContact(pos);
        WSDKEndpoint endpoint = directoryAdapter.getEndpoint(pos);

        // ignore clicks on the signed-in user
        if (contact == null || contact.getUsername() == null) {
            if (!endpoint.isSelf()) {
                DirectoryAdapter.handleSelection(sessionManager.getUsername(), null, endpoint);
            }
        } else {
            if (!contact.getUsername().equalsIgnoreCase(sessionManager.getUsername())) {
                DirectoryAdapter.handleSelection(sessionManager.getUsername(), contact, null);
            }
        }
    }

    /**
     * In channel mode the filters are cleared while paused, and onResume recreates the members
     * filter and refreshes the list.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (channel != null) {
            endpointFilterManager.clearAndDeleteFilters(true, true, true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (channel != null) {
            refreshMembersFilter();
            refresh();
        }
    }

    /**
     * Sets the mode and must be called before the view is shown. It injects dependencies and
     * builds the view if needed, then shows the channel title group and hides the offline and
     * refresh buttons in channel mode, or the reverse in address book mode.
     */
    public void setChannel(@Nullable Channel channel, @NonNull SharedPreferences preferences) {
        prepare();
        if (channelManager == null) {
            PluginContext.injector.getComponent().inject(this);
        }
        this.channel = channel;
        this.preferences = preferences;
        if (rootView == null) {
            createView(null);
        }
        directoryNameView.setText(this.channel != null ? channel.name() : "");
        topTextGroup.setVisibility(this.channel != null ? View.VISIBLE : View.GONE);
        contactListExtraButton.setVisibility(this.channel != null ? View.GONE : View.VISIBLE);
        refreshButton.setVisibility(this.channel == null ? View.VISIBLE : View.GONE);
        // Channel mode attaches a fresh handler and registers for filter-processed callbacks.
        // onDestroy detaches and unregisters both.
        if (this.channel != null) {
            directoryAdapter.refresh(this.channel);
            handler = new WtcWeakReferenceHandler(this, getClass().getName() + hashCode());
            handlerHolder.attach(handler);
            dataController.addEndpointFilterProcessedListener(this);
        } else {
            // Address book mode reads the stored flag so the toggle label matches it before any
            // click, for example "Display offline" when the flag is absent.
            boolean showOffline = this.preferences.getBoolean("waveShowOffline", false);
            contactListExtraButton.setText((showOffline ? "Hide" : "Display") + " offline");
            contactListExtraButton.setOnClickListener(this::toggleOfflineContacts);
            refreshButton.setOnClickListener(this::onRefreshClicked);
        }
    }
}
