package com.zalvidor.wave512.thinclient.session;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.model.WSDKEndpointFilter;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class is used by {@link WtcClient} to build filter requests for lists
 * like recent activity, members, and map screens. It keeps track of the filters
 * sent.
 *
 * The filter request maps are synchronized, as they may be accessed from different threads.
 */
public class WSDKEndpointFilterManager {
    private final static int CHANNEL_ACTIVITY_ENDPOINT_PROPERTY_FILTER_TYPE = 3;
    private final static int PRIVATE_CALL_ENDPOINT_PROPERTY_FILTER_TYPE = 1;
    private final static int TEXT_MESSAGE_ENDPOINT_PROPERTY_FILTER_TYPE = 2;
    private final static int PRIVATE_TEXT_MESSAGE_ENDPOINT_PROPERTY_FILTER_TYPE = 4;
    private static final int EMERGENCY_ENDPOINT_PROPERTY_FILTER_TYPE = 5;
    private final static String ENDPOINT_PROPERTY_FILTER = "%EP_SPC_ID;N;CallAlias;Type;FRQ;RFEnc";
    private static final String EMERGENCY_PROPERTY_FILTER = "LOC;N;CallAlias;Type;FRQ";
    static final String PROXY_UTC_TIME_PATTERN = "yyyyMMddHHmmss";
    static final String PROXY_TIME_ZONE = "UTC";
    // address book anchors below this position are sent with before = 0 and after = 99
    public static final int ADDRESS_BOOK_FILTER_THRESHOLD = 50;
    private double lastSetMapLatitude;
    private double lastSetMapLatitudeOffset;
    private double lastSetMapLongitude;
    private double lastSetMapLongitudeOffset;
    private SessionManager sessionManager;
    private SimpleDateFormat outputFmt;

    private WtcClient client;
    @Nullable
    private ChannelId lastSentChannelID;
    @Nullable
    private ChannelId lastSetMapChannelID;

    WSDKEndpointFilter spcFilter;
    final Map<String, WSDKEndpointFilter> membersFilterMap;
    final Map<String, WSDKEndpointFilter> mapFilterMap;
    @SuppressLint("UseSparseArrays")
    final Map<Integer, WSDKEndpointFilter> addressBookFilterMap;

    /**
     * Initializes filter request map structures and sends the endpoint property filters
     * once a profile is selected.
     */
    @SuppressLint("CheckResult")
    public WSDKEndpointFilterManager(SessionManager sessionManager, MessageRouter messageRouter) {
        membersFilterMap = Collections.synchronizedMap(new HashMap<>());
        mapFilterMap = Collections.synchronizedMap(new HashMap<>());
        addressBookFilterMap = Collections.synchronizedMap(new HashMap<>());
        this.sessionManager = sessionManager;
        // One formatter instance is shared by all calls; SimpleDateFormat keeps mutable state, so
        // formatting must not run on several threads at once.
        this.outputFmt = new SimpleDateFormat(PROXY_UTC_TIME_PATTERN, WaveUtils.getDefaultLocaleForDisplay());
        // Timestamps are always formatted in UTC, whatever the device zone, as 14 digits from year
        // to second.
        this.outputFmt.setTimeZone(TimeZone.getTimeZone(PROXY_TIME_ZONE));
        messageRouter.register(SetCredentialsResponse.class)
                .subscribe(credsResponse -> {
                    if (credsResponse.isProfileSelected()) {
                        // This runs on every response with a selected profile, so the property
                        // filters are sent again after each login; setClient must have been called
                        // first, or the first call hits a null client.
                        sendEndpointPropertyFilterMessages();
                    }
                });
    }

    private String getCurrentTimeUTCFormatted() {
        // The calendar's own zone does not matter, because only its instant is used and the
        // formatter applies UTC.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        return outputFmt.format(cal.getTime());
    }

    private void sendEndpointPropertyFilterMessages() {
        VersionString proxyVersion = sessionManager.getProxyVersion();
        // Without a known proxy version none of the property filters are sent.
        if (proxyVersion != null) {
            client.endpointPropertyFilterSet(PRIVATE_CALL_ENDPOINT_PROPERTY_FILTER_TYPE, ENDPOINT_PROPERTY_FILTER);
            client.endpointPropertyFilterSet(TEXT_MESSAGE_ENDPOINT_PROPERTY_FILTER_TYPE, ENDPOINT_PROPERTY_FILTER);
            client.endpointPropertyFilterSet(CHANNEL_ACTIVITY_ENDPOINT_PROPERTY_FILTER_TYPE, ENDPOINT_PROPERTY_FILTER);
            // The later filter types are sent only to proxies at or above the given versions.
            if (proxyVersion.isAtLeast(VersionString.create("5.13.0.0"))) {
                client.endpointPropertyFilterSet(PRIVATE_TEXT_MESSAGE_ENDPOINT_PROPERTY_FILTER_TYPE, ENDPOINT_PROPERTY_FILTER);
            }
            if (proxyVersion.isAtLeast(VersionString.create("5.15.0.0"))) {
                client.endpointPropertyFilterSet(EMERGENCY_ENDPOINT_PROPERTY_FILTER_TYPE, EMERGENCY_PROPERTY_FILTER);
            }
        }
    }

    /**
     * Clears existing filters. Clear removes the filter from the proxy, but keeps a copy of the filter.
     */
    void clearAllFilters(boolean isAddressBookClearOn, boolean isMemberClearOn, boolean isMapClearOn, boolean isSPCClearOn) {
        if (isAddressBookClearOn) {
            // Iterating the values view of a synchronized map has to hold the map's own lock, or
            // another thread's put can break the loop.
            synchronized (addressBookFilterMap) {
                for (WSDKEndpointFilter addressBookFilter : addressBookFilterMap.values()) {
                    addressBookFilter.reset();
                    client.endpointFilterClear(addressBookFilter.getFilterID());
                }
            }
        }

        if (isMemberClearOn) {
            synchronized (membersFilterMap) {

                for (WSDKEndpointFilter memberFilter : membersFilterMap.values()) {
                    memberFilter.reset();
                    client.endpointFilterClear(memberFilter.getFilterID());
                }
            }
        }

        if (isMapClearOn) {
            synchronized (mapFilterMap) {
                for (WSDKEndpointFilter msmFilter : mapFilterMap.values()) {
                    msmFilter.reset();
                    client.endpointFilterClear(msmFilter.getFilterID());
                }
            }

            // Zeroed coordinates make the next positioned request differ from the stored state,
            // unless it asks for exactly 0.0 everywhere on the same channel.
            this.lastSetMapLatitude = 0.0;
            this.lastSetMapLongitude = 0.0;
            this.lastSetMapLatitudeOffset = 0.0;
            this.lastSetMapLongitudeOffset = 0.0;
        }

        // No SPC filter may exist yet, in which case there is nothing to clear.
        if (isSPCClearOn && spcFilter != null) {
            spcFilter.reset();
            client.endpointFilterClear(spcFilter.getFilterID());
        }
    }

    /**
     * Clears and deletes existing filters. Clear removes the filter from the proxy, but keeps a copy of the filter.
     * Delete entirely removes the stored filter.
     */
    public void clearAndDeleteAllFilters() {
        clearAndDeleteFilters(true, true, true, true);
    }

    public void clearAndDeleteFilters(boolean isAddressBookClearOn, boolean isMemberClearOn, boolean isMapClearOn, boolean isSPCClearOn) {
        // Clearing has to run before the maps are emptied, because the clear requests take their
        // filter IDs from the stored filters; emptying first would send nothing to the proxy.
        clearAllFilters(isAddressBookClearOn, isMemberClearOn, isMapClearOn, isSPCClearOn);

        if (isAddressBookClearOn) {
            addressBookFilterMap.clear();
        }

        if (isMemberClearOn) {
            membersFilterMap.clear();
        }

        if (isMapClearOn) {
            mapFilterMap.clear();
        }

        // The stored SPC filter is dropped only after clearAllFilters has sent its clear request.
        if (isSPCClearOn && spcFilter != null) {
            spcFilter = null;
        }
    }

    /**
     * Creates an address book filter anchored at anchor and sends it to the proxy.
     * The anchor position denotes the first endpoint to be returned.
     *
     * The before_anchor and after_anchor sent in the request are as follows:
     *
     * if (anchorPosition < ADDRESS_BOOK_FILTER_THRESHOLD)
     *     before_anchor = 0
     *     after_anchor = 2 * ADDRESS_BOOK_FILTER_THRESHOLD - 1
     * else
     *     before_anchor = ADDRESS_BOOK_FILTER_THRESHOLD
     *     after_anchor = ADDRESS_BOOK_FILTER_THRESHOLD
     */
    public void createAndSendAddressBookFilters(int anchorPosition) {
        int anchor_before_count;
        int anchor_after_count;

        // Anchor 10 gives before 0 and after 99; anchor 60 gives before 50 and after 50.
        if (anchorPosition < ADDRESS_BOOK_FILTER_THRESHOLD) {
            Log.d("createAndSendAddressBookFilters(anchor=" + anchorPosition + "): before = " + 0 + ", after = " + (2 * ADDRESS_BOOK_FILTER_THRESHOLD));
            anchor_before_count = 0;
            anchor_after_count = 2 * ADDRESS_BOOK_FILTER_THRESHOLD - 1;
        } else {
            Log.d("createAndSendAddressBookFilters(anchor=" + anchorPosition + "): before = " + ADDRESS_BOOK_FILTER_THRESHOLD + ", after = " + ADDRESS_BOOK_FILTER_THRESHOLD);
            anchor_before_count = ADDRESS_BOOK_FILTER_THRESHOLD;
            anchor_after_count = ADDRESS_BOOK_FILTER_THRESHOLD;
        }

        WtcInt32 filterID = new WtcInt32(3);
        WtcpAnchorInfo wtcpAnchor = new WtcpAnchorInfo(anchorPosition, 1, anchor_before_count, anchor_after_count);
        WtcpStringList epPropertiesFilter = new WtcpStringList(new String[]{"N", "*"});
        String jClientEndpointPropertyFilters = "D;CallAlias;N;Type";
        WtcInt8 epDisplayGroup = new WtcInt8(1);
        WSDKEndpointFilter addressBookFilter = new WSDKEndpointFilter(null,
                filterID,
                null,
                epPropertiesFilter,
                jClientEndpointPropertyFilters,
                null,
                epDisplayGroup,
                wtcpAnchor);

        Log.d("createAndSendAddressBookFilters(anchor=" + anchorPosition + "): addressBookFilter=" + addressBookFilter);
        // Only one address book filter is kept, under key 4, which resendAddressBookFilter reads;
        // each call replaces the previous one.
        addressBookFilterMap.put(4, addressBookFilter);
        client.endpointFilterSet(addressBookFilter);
    }

    /**
     * Creates a worldwide map filter for a channel and sends it to the proxy.
     * An already stored map filter is updated and resent instead.
     *
     * @param lastSentChannelID The channelID that should receive the filter.
     * @throws IllegalArgumentException if the channel ID denotes the SPC
     */
    public void createAndSendGroupMapFilter(ChannelId lastSentChannelID) {
        Log.i("createAndSendGroupMapFilter(worldwide)");
        // equals is called on the SPC id, so a null argument passes this check and fails later
        // when its value is read.
        if (ChannelId.SPC().equals(lastSentChannelID)) {
            throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter) or null");
        }

        // Both map methods store their filter under the key "3", so a worldwide filter and a
        // positioned one replace each other.
        WSDKEndpointFilter endpointFilter = mapFilterMap.get(Integer.toString(3));

        WtcInt16 filterID = new WtcInt16(3);                                                                 // Filter ID
        WtcInt32 filterSource = new WtcInt32(2);                                                             // Source
        WtcInt32 channelID = WtcInt32.valueOf(lastSentChannelID.value(), true);                             // denotes individual channels
        WtcpStringList epPropertiesAndValuesFilter = new WtcpStringList(new String[]{"LOC", "*", "N", "*"});    // epProps filter
        String jClientEndpointPropertyFilters = "%EP_SPC_ID;N;LOC;Type";                                             // Endpoint Properties for the filter
        String epId = EndpointId.SPC.value();                                                               // Endpoint ID
        WtcInt8 epDisplayGroup = new WtcInt8(1);                                                                      // The Endpoints Display Group for the filter being set
        WtcpAnchorInfo wtcpAnchor = new WtcpAnchorInfo();                                                   // Anchor for paging

        // A new filter is built only when none is stored or the stored one is for another channel;
        // otherwise the stored filter keeps its other fields and only its property lists are
        // replaced.
        if (endpointFilter == null || endpointFilter.getChannelID().value != channelID.value) {
            endpointFilter = new WSDKEndpointFilter(filterID,
                    filterSource, channelID, epPropertiesAndValuesFilter,
                    jClientEndpointPropertyFilters, epId,
                    epDisplayGroup, wtcpAnchor);

            endpointFilter.setSent();
            mapFilterMap.put(Integer.toString(endpointFilter.getFilterID().value), endpointFilter);
        } else {
            endpointFilter.setEndpointPropertiesAndValuesFilter(epPropertiesAndValuesFilter);
            endpointFilter.setEndpointPropertyFilters(jClientEndpointPropertyFilters);
        }

        this.lastSentChannelID = lastSentChannelID;
        client.endpointFilterSet(endpointFilter);

        // Dropping the last positioned request, channel included, makes the next positioned call
        // send again even with the same arguments.
        this.lastSetMapLatitude = 0.0;
        this.lastSetMapLongitude = 0.0;
        this.lastSetMapLatitudeOffset = 0.0;
        this.lastSetMapLongitudeOffset = 0.0;
        this.lastSetMapChannelID = null;
    }

    /**
     * Creates a channel filter for 'Channel Members' and sends it to the proxy.
     *
     * @param channelID The channelID denoting 'Channel Members' that should receive the filter.
     * @throws IllegalArgumentException if the channel ID is not valid
     */
    public void createAndSendMembersFilters(ChannelId channelID) {
        // A null channel ID throws NullPointerException here instead of the documented exception.
        if (channelID.isValid()) {
            WtcInt16 filterID = new WtcInt16(2);
            WtcInt32 filterSource = new WtcInt32(2);
            WtcInt32 chan = WtcInt32.valueOf(channelID.value(), true);
            WSDKEndpointFilter endpointFilter = new WSDKEndpointFilter(filterID,
                    filterSource, chan, null);

            endpointFilter.setSent();
            // Members filters are stored under the key "2", which onEndpointFilterCountChanged
            // reads.
            membersFilterMap.put(Integer.toString(endpointFilter.getFilterID().value), endpointFilter);

            this.lastSentChannelID = channelID;
            client.endpointFilterSet(endpointFilter);
        } else {
            throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter)");
        }
    }

    public void createAndSendGroupMapFilter(
            ChannelId channelID, double latitude, double longitude,
            double latitudeOffset, double longitudeOffset) {

        if (ChannelId.SPC().equals(channelID)) {
            throw new IllegalArgumentException("Cannot create channel filters for channels with ID of 0 (This ID denotes a SPC filter) or null");
        }

        // Skips the send when channel, centre and offsets all equal the last positioned request;
        // the doubles are compared exactly, so any tiny change resends.
        if (channelID.equals(this.lastSetMapChannelID) &&
                this.lastSetMapLatitudeOffset == latitudeOffset &&
                this.lastSetMapLongitudeOffset == longitudeOffset &&
                this.lastSetMapLatitude == latitude &&
                this.lastSetMapLongitude == longitude) {
            return;
        }

        WtcInt16 filterID = new WtcInt16(3);                                                                    // Filter ID
        WtcInt32 filterSource = new WtcInt32(2);                                                                // Source
        WtcInt32 channel = WtcInt32.valueOf(channelID.value(), true);

        // Double.toString is used, so latitude 12.5 and longitude -3.25 give "t=<14
        // digits>,la=12.5,lo=-3.25,a=0.0,v=0.0,h=0.0".
        String test = "t=" + getCurrentTimeUTCFormatted()+",la=" + latitude + ",lo=" + longitude + ",a=0.0,v=0.0,h=0.0";

        WtcpStringList epPropertiesAndValuesFilter = new WtcpStringList(new String[]{
                "LOC", test,
                "LACD", latitudeOffset + "",
                "LOND", longitudeOffset + "",
                "N", "*"});                                         // epProps filter
        String jClientEndpointPropertyFilters = "%EP_SPC_ID;N;Type;LOC";                                                     // Endpoint Properties for the filter
        String epId = EndpointId.SPC.value();                                                                       // Endpoint ID
        WtcInt8 epDisplayGroup = new WtcInt8(1);                                                                         // The Endpoints Display Group for the filter being set
        WtcpAnchorInfo wtcpAnchor = new WtcpAnchorInfo();                                                           // Anchor for paging

        WSDKEndpointFilter filter = new WSDKEndpointFilter(filterID,
                filterSource, channel, epPropertiesAndValuesFilter,
                jClientEndpointPropertyFilters, epId,
                epDisplayGroup, wtcpAnchor);

        filter.setSent();
        mapFilterMap.put(Integer.toString(filter.getFilterID().value), filter);

        lastSentChannelID = channelID;
        client.endpointFilterSet(filter);

        // The dedupe state is stored only after the filter has been handed to the client.
        this.lastSetMapLatitude = latitude;
        this.lastSetMapLongitude = longitude;
        this.lastSetMapLatitudeOffset = latitudeOffset;
        this.lastSetMapLongitudeOffset = longitudeOffset;
        this.lastSetMapChannelID = channelID;
    }

    /**
     * Creates a supplementary call alias filter and sends it to the proxy.
     *
     * @param regexp the user name the filter matches
     */
    public void createAndSendSPCFilter(@NonNull final String regexp) {
        // Replace special characters with regex-escaped versions, as an SPC will never have special characters in it.
        String escapedRegexp = regexp.replaceAll("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\u200c\u200b\\?\\*\\+\\.\\>]","\\\\$0");
        WtcpStringList epPropertyFilters = new WtcpStringList(new String[]{"UN", "^" + escapedRegexp + "$"});
        WSDKEndpointFilter supEndpointFilter = new WSDKEndpointFilter(new WtcInt16(1),
                new WtcInt32(1),
                null,
                "");
        supEndpointFilter.setEndpointPropertiesAndValuesFilter(epPropertyFilters);
        supEndpointFilter.setEndpointPropertyFilters("%EP_SPC_ID;N;UN;CallAlias;Type;LOC");
        // spcFilter is replaced only when the new filter is valid; on the exception the previous
        // one stays stored.
        if (supEndpointFilter.isValidFilter()) {
            spcFilter = supEndpointFilter;
            supEndpointFilter.setSent();

            client.endpointFilterSet(supEndpointFilter);
        } else {
            throw new IllegalArgumentException("Endpoint Filter has NULL values, must be structured with no NULL values.");
        }
    }
    /**
     * After a call to EndpointFilterSet one needs to know which filters for which channel were sent, as responses
     * come in asynchronously. This call tells one the last filter sent.
     *
     * @return The last sent filter's channel ID
     */
    @Nullable
    public ChannelId getLastSentFilterChannelID() {
        return lastSentChannelID;
    }

    /**
     * If the AnchorPosition is over 9 in Recents or Members, the members filter is resent with a fresh anchor.
     */
    void onEndpointFilterCountChanged(WtcpEndpointCountChanged epCountChanges) {
        int channelID = epCountChanges.getFilterID();
        // Filter IDs 2 and 3 are the members and map filters built in this class; a change on
        // either one resends only the members filter.
        if (channelID == 2 ||
                channelID == 3) {
            // An anchor beyond 9 resets the members filter to a default anchor before it is
            // resent.
            if (epCountChanges.getAnchorPosition() > 9) {
                WSDKEndpointFilter memberFilter = membersFilterMap.get(Integer.toString(2));
                if (memberFilter != null) {
                    memberFilter.setAnchorInfo(new WtcpAnchorInfo());
                    // Responses are matched to the last sent channel, so it is moved to the
                    // members filter's channel before the resend.
                    lastSentChannelID = ChannelId.create(memberFilter.getChannelID().value);
                    client.endpointFilterSet(memberFilter);
                }
            }
        }
    }

    /**
     * Resends the stored address book filter, if any.
     */
    public void resendAddressBookFilter() {
        WSDKEndpointFilter addressBookFilter = addressBookFilterMap.get(4);
        if (addressBookFilter != null) {
            client.endpointFilterSet(addressBookFilter);
        }
    }

    /**
     * Sets the client used to send filter requests.
     *
     * @param fixup The client
     */
    public void setClient(WtcClient fixup) {
        // Every send goes through this client, so it must be set before filters are created or the
        // profile is selected.
        client = fixup;
    }
}
