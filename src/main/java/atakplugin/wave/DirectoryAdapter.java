/*
 * Lists either the address book or the members of one channel, in the rows the ListView shows.
 * addressBook is the long-lived store, keyed by user name: addAddressBook fills it and
 * updateEndpoints updates its online state. refresh rebuilds rows from the address book or from
 * the channel's group in the data controller, filters out offline users, and sorts by display
 * name. The members flag that refresh sets decides whether updateEndpoints rebuilds the rows and
 * whether getContact returns anything. handleSelection is static and opens the contact or endpoint
 * panel of the directory list view.
 */
package atakplugin.wave;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galdetix.android.wave.view.WaveDirectoryListView;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.model.WSDKContactModel;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The WAVE address book (the pages of the address book filter) or, for a channel, its members, by name. Offline
 * users are listed only while waveShowOffline is on.
 */
public class DirectoryAdapter extends BaseAdapter {

    private final View emptyView;
    /** The address book by user name. */
    private final Map<String, WSDKEndpoint> addressBook = new LinkedHashMap<>();
    /**
     * The filtered and sorted rows now shown; positions from the ListView index into this list.
     */
    private final List<WSDKEndpoint> rows = new ArrayList<>();
    /**
     * True while rows hold a channel's members rather than the address book.
     */
    private boolean members;

    public DirectoryAdapter(View emptyView) {
        this.emptyView = emptyView;
    }

    public void addAddressBook(List<EndpointPropInfo> endpoints) {
        for (EndpointPropInfo info : endpoints) {
            WSDKEndpoint endpoint = new WSDKEndpoint(info);
            // A repeated user name replaces the earlier endpoint but keeps its place in the
            // LinkedHashMap; the order does not matter, because refresh sorts.
            addressBook.put(endpoint.getUsername(), endpoint);
        }
        // Always switches the view to the address book, even if a channel's members were shown.
        refresh(null);
    }

    /** Takes the dispositions (online state) of the channel activity's endpoints into the address book. */
    public void updateEndpoints(List<EndpointPropInfo> endpoints) {
        for (EndpointPropInfo info : endpoints) {
            // Matched by endpoint name against the user-name keys; names not in the address book
            // are skipped.
            WSDKEndpoint endpoint = addressBook.get(info.endpointInfo().endpointName());
            // A missing properties object or disposition leaves the stored online state as it was.
            if (endpoint != null && info.properties() != null && info.properties().disposition() != null) {
                endpoint.setDisposition(info.properties().disposition());
            }
        }
        // While members are shown, the rows are not rebuilt, so the members list is not replaced
        // by the address book.
        if (!members) {
            refresh(null);
        }
    }

    /** Lists the address book (channel null) or the channel's members. */
    public void refresh(@Nullable Channel channel) {
        members = channel != null;
        List<WSDKEndpoint> endpoints = new ArrayList<>();
        if (channel == null) {
            endpoints.addAll(addressBook.values());
        } else {
            WSDKGroupModel group = PluginContext.mapComponent.getDataController()
                    .getGroupByIdentifier(channel.channelId());
            if (group != null) {
                // Copies the values while holding the map's monitor, so writers that lock the same
                // map can't change it during the copy.
                synchronized (group.getEndpoints()) {
                    endpoints.addAll(group.getEndpoints().values());
                }
            }
        }
        // Off by default, so unless the preference is set, offline users are hidden in both views.
        boolean showOffline = PluginContext.mapComponent.getPreferences()
                .getBoolean("waveShowOffline", false);
        rows.clear();
        for (WSDKEndpoint endpoint : endpoints) {
            if (showOffline || !isOffline(endpoint)) {
                rows.add(endpoint);
            }
        }
        // Sorts without regard to case, so "alpha" comes before "Bravo".
        Collections.sort(rows, (e1, e2) -> e1.getDisplayName().compareToIgnoreCase(e2.getDisplayName()));
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the store too, so only a new addAddressBook brings the address book back.
        addressBook.clear();
        rows.clear();
        notifyDataSetChanged();
    }

    /** The members drop-down was hidden: its list is stale. */
    public void onHidden() {
        rows.clear();
        notifyDataSetChanged();
    }

    /** The address book entry at that position; null for a channel's members. */
    @Nullable
    public WSDKContactModel getContact(int position) {
        // A channel's members give no contact, so callers fall back to getEndpoint.
        if (members) {
            return null;
        }
        WSDKEndpoint endpoint = rows.get(position);
        // Builds a new contact from the endpoint's fields on each call.
        return new WSDKContactModel(endpoint.getDisplayName(), endpoint.getUsername(),
                endpoint.getUserType(), endpoint.getPhoneNumber(), endpoint.getEndpointFlags(),
                endpoint.getLocation());
    }

    public WSDKEndpoint getEndpoint(int position) {
        return rows.get(position);
    }

    /** Opens the contact panel for the chosen user, unless it is the signed-in user. */
    public static void handleSelection(String selfUsername, @Nullable WSDKContactModel contact,
            @Nullable WSDKEndpoint endpoint) {
        // The contact's user name is used when there is one, else the endpoint's.
        String username = contact != null ? contact.getUsername() : endpoint.getUsername();
        // Compared without regard to case; a null user name is not treated as the signed-in user.
        if (username != null && username.equalsIgnoreCase(selfUsername)) {
            return;
        }
        WaveDirectoryListView directory = PluginContext.mapComponent.getDropDownReceiver()
                .getDirectoryListView();
        if (contact != null) {
            directory.showContactDropDown(contact, false);
        } else {
            directory.showEndpointDropDown(endpoint, false);
        }
    }

    private static boolean isOffline(WSDKEndpoint endpoint) {
        // Offline if either the disposition is GONE or the endpoint's flags mark it gone.
        return endpoint.getDisposition() == Disposition.GONE || endpoint.getEndpointFlags().isGone();
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps the empty view in step with rows on every change.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        WSDKEndpoint endpoint = rows.get(position);

        String name = endpoint.getDisplayName();
        // The suffixes stack: the signed-in user while talking reads "name (me) (speaking)".
        if (endpoint.isSelf()) {
            name += " (me)";
        }
        if (endpoint.isSpeaking()) {
            name += " (speaking)";
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(isOffline(endpoint) ? "offline"
                : endpoint.getPhoneNumber() != null ? endpoint.getPhoneNumber() : "");
        return view;
    }
}
