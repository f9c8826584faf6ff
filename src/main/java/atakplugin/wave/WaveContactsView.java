/*
 * Shows the data controller's recent events as a tappable text list. The events list and the
 * adapter's strings are filled in the same order, so a row position indexes both. initView has to
 * run first: it builds the views and the adapter, and it attaches the handler that later gets the
 * session messages. refresh rebuilds both lists at four points: in initView, in onCreateView, on
 * the data-changed message and after a tap. A tap marks the group's or user's events as viewed,
 * then broadcasts to the drop-down receiver to show that channel or contact.
 */
package atakplugin.wave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.wave.WaveDropDownReceiver;
import com.galdetix.android.wave.plugin.R;
import com.galdetix.android.wave.view.BaseDropDownView;
import com.galdetix.coremap.log.Log;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.model.EventType;
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Recent" page: the events WSDKDataController keeps (calls, texts, talk bursts), newest first, unseen texts
 * marked. A tap opens the event's channel or user.
 */
public class WaveContactsView extends BaseDropDownView implements AdapterView.OnItemClickListener {

    private static final String TAG = "WaveContactsView";

    /**
     * Parallel to the adapter. Index i here is row i of the list, which onItemClick relies on.
     */
    private final List<WSDKEventModel> events = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View rootView;
    private View emptyView;

    public void initView() {
        Log.d(TAG, "initView");
        // setUp fills dispatcher, so it must come before dispatcher.attach below or that call has
        // no controller.
        setUp();

        // Inflated once, with no parent. onCreateView reuses this same view each time.
        rootView = LayoutInflater.from(PluginContext.context).inflate(R.layout.wave_recent, null);
        adapter = new ArrayAdapter<>(PluginContext.context, android.R.layout.simple_list_item_1);
        ListView listView = rootView.findViewById(R.id.wave_recent_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = rootView.findViewById(R.id.wave_recent_empty);

        // Once attached, handleMessage receives the controller's messages. The base class's
        // dispose detaches it.
        handler = new WtcWeakReferenceHandler(this, WaveContactsView.class.getName());
        dispatcher.attach(handler);
        refresh();
    }

    /**
     * Both lists are rebuilt from scratch, in the same order, which keeps positions aligned. With
     * no events, the empty view is shown instead.
     */
    public void refresh() {
        events.clear();
        events.addAll(PluginContext.mapComponent.getDataController().getRecentEvents());
        adapter.clear();
        for (WSDKEventModel event : events) {
            adapter.add(describe(event));
        }
        emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A view can have only one parent. Reusing rootView in a new container without removing it
        // first would make the add fail.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        refresh();
        return rootView;
    }

    @Override
    public void handleMessage(Message message) {
        // 906: EVENT_DATA_CHANGED
        if (message.what == 906) {
            refresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because refresh fills events and the adapter in the same order.
        WSDKEventModel event = events.get(position);
        WSDKDataController dataController = PluginContext.mapComponent.getDataController();
        // An event that is neither group nor private is not opened; the list is only refreshed
        // below.
        if (event.isGroup()) {
            dataController.setEventsAsViewedForGroup(event.getGroupID());
            AtakBroadcast.getInstance().sendBroadcast(new Intent(WaveDropDownReceiver.ACTION_SHOW_CHANNEL)
                    .putExtra("id", String.valueOf(event.getGroupID().value())));
        } else if (event.isPrivate()) {
            dataController.setEventsAsViewedForUsername(event.getUsername());
            AtakBroadcast.getInstance().sendBroadcast(new Intent(WaveDropDownReceiver.ACTION_SHOW_CONTACT)
                    .putExtra("contactType", 1)
                    .putExtra("address", event.getUsername())
                    .putExtra("contactName", event.getEndpointName())
                    .putExtra("contactPhoneNumber", event.getPhoneNumber())
                    .putExtra("contactPTPMode", event.isTextMessage()));
        }
        refresh(); // the event shows as seen
    }

    /**
     * Example: an unseen text received in group "North" from endpoint "Ops" with content "hi",
     * starting at 14:05, becomes "North: Ops", then "North: Ops: hi", then "● North: Ops: hi",
     * then "14:05  ● North: Ops: hi".
     */
    private static String describe(WSDKEventModel event) {
        // Falls back to the username when the event has no endpoint name.
        String peer = event.getEndpointName() != null ? event.getEndpointName() : event.getUsername();
        String text;
        if (event.isGroup()) {
            text = event.getName() + ": " + peer;
        } else if (event.isPrivate()) {
            text = peer;
        } else {
            // Neither group nor private: the type's name, plus the event name when there is one.
            text = EventType.toString(event.getEventType()) + (event.getName() != null ? " " + event.getName() : "");
        }
        if (event instanceof WSDKTextEvent) {
            text += ": " + ((WSDKTextEvent) event).getContent();
            // Only received texts not yet viewed get the dot. Texts sent by this user are never
            // marked.
            if (!event.isIsSelf() && !((WSDKTextEvent) event).hasBeenViewed()) {
                text = "\u25CF " + text;
            }
        } else if (event.isGroupCall() || event.isPrivateCall()) {
            // Integer division truncates: a duration of 65400 gives " (65 s)".
            text += " (" + event.getDuration() / 1000 + " s)";
        }
        // The 24-hour time prefix is added only when the event has a start date.
        return (event.getStartDate() != null ? DateFormat.format("HH:mm", event.getStartDate()) + "  " : "") + text;
    }
}
