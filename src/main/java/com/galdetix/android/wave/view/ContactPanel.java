/*
 * Keeps one user's fields, set by bind or by setPrivateCallPerson (which forwards to it), and
 * draws them with render. render does nothing until onCreateView has found the text views, so
 * binding before or after the view exists both end with the view filled. The chat section lists
 * the data controller's private texts whose username matches this panel's. When the view is
 * destroyed, a call to an endpoint built from the stored fields is hung up, provided a phone
 * number is set. dispose clears the receiver, after which isShowing is false.
 */
package com.galdetix.android.wave.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import atakplugin.wave.PluginContext;

import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.wave.plugin.R;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpUserType;

/**
 * A WAVE user shown in a drop-down (private PTT while it is visible): name, alias and type, and the text messages
 * with the user when the chat is shown.
 */
public class ContactPanel extends Fragment {

    public String username;
    /** The user's name and alias, under the names of both callers. */
    public String name;
    public String internalName;
    public String phoneNumber;
    public String callAlias;
    public String userType;

    private DropDownReceiver receiver;
    private boolean showChat;

    private TextView nameView;
    private TextView detailsView;
    private TextView chatView;

    /**
     * internalName is also stored as name and callAlias as phoneNumber. onDestroyView builds the
     * hang-up endpoint from those copies.
     */
    public void bind(DropDownReceiver receiver, String username, String internalName,
            String callAlias, String userType, boolean displayChat) {
        this.receiver = receiver;
        this.username = username;
        this.name = this.internalName = internalName;
        this.phoneNumber = this.callAlias = callAlias;
        this.userType = userType;
        this.showChat = displayChat;
        render();
    }

    /**
     * Argument mapping: name goes to internalName, phoneNumber to callAlias, ptpMode to
     * displayChat.
     */
    public void setPrivateCallPerson(DropDownReceiver receiver, String username, String name,
            String phoneNumber, String userType, boolean ptpMode) {
        bind(receiver, username, name, phoneNumber, userType, ptpMode);
    }

    /** Whether the panel is shown for the user with that display name. */
    public boolean isShowing(String displayName) {
        // False when never bound or after dispose (no receiver), when the receiver is not visible,
        // or when displayName is null.
        return receiver != null && receiver.isVisible()
                && displayName != null && displayName.equals(getDisplayName());
    }

    /**
     * Changes only whether the chat section is shown, then redraws.
     */
    public void setNotification(boolean notification) {
        this.showChat = notification;
        render();
    }

    public void dispose() {
        receiver = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = LayoutInflater.from(PluginContext.context)
                .inflate(R.layout.wave_contact_panel, container, false);
        nameView = view.findViewById(R.id.wave_contact_name);
        detailsView = view.findViewById(R.id.wave_contact_details);
        chatView = view.findViewById(R.id.wave_contact_chat);
        render();
        return view;
    }

    /** The panel left the screen (closed, or hidden under another drop-down): a private call with its user ends. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WtcClientPhoneCallManager calls = PluginContext.component.get(WtcClient.class).getPhoneCallManager();
        // Skipped when there is no phone call manager or no phone number, for example when the
        // panel was never bound or was bound with a null alias.
        if (calls != null && phoneNumber != null) {
            calls.hangup(new WSDKEndpoint(null, name, phoneNumber, username, null, userType));
        }
    }

    private String getDisplayName() {
        return PluginContext.getDisplayName(PluginContext.mapComponent.getPreferences(), username);
    }

    private void render() {
        // Before onCreateView the views are null, so a bind that comes first only stores the
        // fields. onCreateView then calls render.
        if (nameView == null) {
            return;
        }
        nameView.setText(getDisplayName());
        detailsView.setText("Alias: " + (callAlias != null ? callAlias : "")
                + "\nType: " + WtcpUserType.toString(userType));

        StringBuilder chat = new StringBuilder();
        // Built only when the chat is shown and a username is known. The username match ignores
        // case.
        if (showChat && username != null) {
            for (WSDKEventModel event : PluginContext.mapComponent.getDataController().getEvents()) {
                if (event.isPrivateText() && username.equalsIgnoreCase(event.getUsername())) {
                    chat.append(event.isIsSelf() ? "Me" : getDisplayName()).append(": ")
                            .append(((WSDKTextEvent) event).getContent()).append('\n');
                }
            }
        }
        // An empty builder clears text left from an earlier render.
        chatView.setText(chat);
        chatView.setVisibility(showChat ? View.VISIBLE : View.GONE);
    }
}
