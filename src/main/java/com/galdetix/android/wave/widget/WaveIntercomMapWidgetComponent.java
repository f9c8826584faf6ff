/*
 * Keeps a map widget in step with the intercom: it tracks one active channel, stores that
 * channel's id in shared preferences under a key built from the profile id, and refreshes a text
 * label and an intercom view as session, speaker, push-to-talk and configuration events arrive.
 * onCreateWidgets must run before anything else, because it injects the managers, reads
 * preferences, builds the widgets and registers every listener; onDestroyWidgets removes most of
 * them again. Label text is never set directly: refreshWidget posts each change to the map view,
 * so callbacks from any thread only queue it. The active channel is read and written under lock,
 * set to null when its channel is deactivated or removed, and restored from the stored id when
 * channels report ready.
 */
package com.galdetix.android.wave.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.annotation.Nullable;

import androidx.annotation.NonNull;

import atakplugin.wave.SessionCallbacks;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import atakplugin.wave.IntercomWidget;
import javax.inject.Inject;
import atakplugin.wave.PluginContext;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapTextFormat;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.widgets.AbstractWidgetMapComponent;
import com.galdetix.android.widgets.ae;
import com.galdetix.android.widgets.q;
import com.galdetix.android.widgets.s;
import com.galdetix.android.widgets.y;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTTarget;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;

import java.util.List;
import java.util.Set;

public class WaveIntercomMapWidgetComponent extends AbstractWidgetMapComponent
										implements SessionManager.SessionManagerListener,
													SharedPreferences.OnSharedPreferenceChangeListener,
													ChannelManager.OnChannelSpeakerListener,
													PTTManager.PTTStateListener {

	public static final String TAG = "WaveIntercomMapWidgetComponent";

	private static final String TALKING_TEXT = "12345678 talking";
	private static final String INTERCOM_WIDGET_ID = "WAVE_INTERCOM_WIDGET";
	private static final String LABEL_WIDGET_ID = "WAVE_LABEL_WIDGET";
	private static final String ACTIVE_CHANNEL_KEY_SUFFIX = ".wave512.active.channel";

	@Inject
	ChannelManager channelManager;

	@Inject
	SessionManager sessionManager;

	@Inject
	MessageRouter messageRouter;

	@Inject
	PTTManager pttManager;

	@Inject
	WSDKDataController dataController;

	private SharedPreferences preferences;
	private q container;
	private q intercomWidget;
	private ae labelWidget;
	private IntercomWidget intercomView;
	private MapTextFormat textFormat;
	private final Object lock = new Object();
	/**
	 * Guarded by lock in getActiveChannel and setActiveChannel; null means no channel is active.
	 */
	private Channel activeChannel = null;
	private Disposable configChangeSubscription;

	private void refreshVisibility() {
		// Controls visibility based on preferences
		intercomWidget.a_(
				preferences.getBoolean("waveConnectionEnabled", true) &&
				preferences.getBoolean("waveShowIntercomWidget", true));
	}

	private void onChannelsActivated(List<Channel> activated, List<Channel> deactivated) {
		Channel activeChannel = getActiveChannel();

		// Only the deactivated list matters here; newly activated channels never become active by
		// this path.
		if (activeChannel != null && deactivated.contains(activeChannel)) {
			// Our active channel got deactivated!
			Log.d(TAG, "Active Channel Deactivated: Setting Active Channel to NULL");
			setActiveChannel(null);  // Set cached active channel to NULL
		}
	}

	private static void refreshChannels() {
		// Static so it can be passed as a method reference; it goes through the instance held in
		// PluginContext.widgetComponent rather than this object.
		PluginContext.widgetComponent.restoreActiveChannel();
	}

	private void onConfigChanged(ConfigChangeUnsolicited configChangeUnsolicited) throws Exception {
		Channel activeChannel = getActiveChannel();

		// Ids are compared by their int value, so a removal event carrying id 7 clears an active
		// channel whose id is also 7, even when the two ChannelId objects differ.
		if (activeChannel != null &&
				configChangeUnsolicited.changeType() == ConfigChangeType.CHANNEL_REMOVED &&
				configChangeUnsolicited.channelId().value() == activeChannel.channelId().value()) {
			Log.d(TAG, "Active Channel Removed: Setting Active Channel to NULL");
			setActiveChannel(null);
		}
	}

	private void updateLabel(String text, int color) {
		// A null or empty text is the clear case used by clearWidget; the other branch passes text
		// and color before the visibility flag.
		if (FileSystemUtils.isEmpty(text)) {
			labelWidget.a_(false);
		}
		else {
			labelWidget.b(text);
			labelWidget.a(color);
			labelWidget.a_(true);
		}
	}

	@Override
	public void onRestoringSession() {
		Log.d(TAG, "Got CLIENT_DISCONNECTED");
		onConnectionChanged(false);
	}

	@Override
	public void onSigningIn() {
		SessionCallbacks.onSigningIn(this);
	}

	@Override
	public void onSignedIn(SetCredentialsResponse setCredentialsResponse) {
		Log.d(TAG, "Got CHANNELS_AND_ENDPOINTS_READY");
		onConnectionChanged(true);
	}

	@Override
	public void onSignedOut(SignOutReason signOutReason, String contactInfo, String hashedDeviceId) {
		SessionCallbacks.onSignedOut(this, signOutReason, contactInfo, hashedDeviceId);
	}

	@Override
	public void onSigningOut() {
		Log.d(TAG, "Got CLIENT_DISCONNECTED");
		onConnectionChanged(false);
	}

	private void onPttError() {
		clearWidget();
		intercomView.showError();
	}

	private void refreshWidget(String label, int color) {
		Log.d(TAG, "refreshWidget: " + label);
		((View) MapView.getMapView()).post(() -> updateLabel(label, color));
	}

	protected void onCreateWidgets(Context context, Intent intent, MapView mapView) {
		Log.d(TAG, "onCreateWidgets");

		// Injection has to come first: every manager field used below is null until it runs.
		PluginContext.plugin.getComponent().inject(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(((View) PluginContext.mapView).getContext());
		preferences.registerOnSharedPreferenceChangeListener(this);

		intercomView = new IntercomWidget();
		intercomView.a((s.e) intercomView);
		intercomView.a((s.f) intercomView);

		// Set the label properties
		int textSize = (preferences.getBoolean("largeTextMode", false)) ?
				16 : 4;

		textFormat = MapView.getTextFormat(Typeface.DEFAULT_BOLD, textSize);

		labelWidget = new ae("", textFormat);
		labelWidget.b(0.0f, 0.0f, 0.0f, 16.0f);
		labelWidget.e(LABEL_WIDGET_ID);
		labelWidget.a(Color.WHITE);
		labelWidget.a_(false);

		y rootLayout = (y) mapView.getComponentExtra("rootLayoutWidget");
		container = rootLayout.g(3);
		intercomWidget = new q();
		intercomWidget.e(INTERCOM_WIDGET_ID);
		intercomWidget.a(16f, 16f, 16f, 16f);
		intercomWidget.a_(false);
		intercomWidget.g(1);
		intercomWidget.a((s) intercomView);
		intercomWidget.a(labelWidget);
		container.a(intercomWidget);

		refreshVisibility();
		// The initial clear happens only while the show preference is on (default on).
		if (preferences.getBoolean("waveShowIntercomWidget", true))
			clearWidget();
		sessionManager.addListener(this);
		channelManager.addChannelSpeakersListener(this);
		channelManager.addChannelsActivatedListener(this::onChannelsActivated);
		channelManager.addChannelsReadyListener(WaveIntercomMapWidgetComponent::refreshChannels);

		// The subscription is kept so onDestroyWidgets can dispose it; observeOn makes
		// onConfigChanged run on the main thread.
		configChangeSubscription = messageRouter.register(ConfigChangeUnsolicited.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onConfigChanged);

		pttManager.addPttStateListener(this);
	}

	public void clearWidget() {
		refreshWidget(null, Color.WHITE);
	}

	@Nullable
	public Channel getActiveChannel() {
		synchronized (lock) {
			return activeChannel;
		}
	}

	@Nullable
	public ChannelId getStoredChannelId() {
		// With profile id "p1" the key is "p1.wave512.active.channel"; setActiveChannel writes the
		// same key.
		String key = preferences.getString("waveProfileId", "") + ACTIVE_CHANNEL_KEY_SUFFIX;
		ChannelId invalidChannelId = ChannelManager.INVALID_CHANNEL_ID;
		int channelValue = preferences.getInt(key, invalidChannelId.value());

		// A missing entry yields the invalid id's value, which maps to null, as does an explicit
		// invalid value written when the channel was set to null.
		return (channelValue == invalidChannelId.value()) ? null : ChannelId.create(channelValue);
	}

	public void onConnectionChanged(boolean isConnected) {
		Log.d(TAG, "onConnected: " + isConnected);
		clearWidget();
		intercomView.setConnected(isConnected);
	}

	@Override
	public void onChannelSpeakersUpdate(@NonNull Set<? extends ChannelId> speakingChannelIds) {
		// An empty set always clears the label and shows idle, whatever the active channel is.
		if (speakingChannelIds.isEmpty()) {
			Log.d(TAG, "No Speakers");
			clearWidget();
			intercomView.showIdle();

			return;
		}

		Log.d(TAG, "Speakers Speaking on " + speakingChannelIds);

		Channel channel = PluginContext.widgetComponent.getActiveChannel();

		// With channel "Ops", endpoints "Unit1" and not muted, the label becomes "Ops\nUnit1
		// speaking" in red. When there is no active channel and the set is not empty, nothing is
		// updated.
		if (channel != null && speakingChannelIds.contains(channel.channelId())) {
			String endpoints = dataController.getSpeakingEndpointsDisplayNamesForGroup(channel.channelId());
			String label = String.format("%s\n%s %s", channel.name(),
					endpoints, channel.isMuted() ? "muted" : "speaking");

			refreshWidget(label, Color.RED);
		}
		else if (channel != null){
			String label = "No Speakers";

			refreshWidget(label, Color.GREEN);
		}
	}

	@Override
	public void onPttStateChanged(PTTManager.PTTState pttState, @Nullable PTTTarget pttTarget) {
		Channel activeChannel = this.activeChannel;
		// Only a target that is a Channel with the same int id as the active channel passes; a
		// null target fails the instanceof test.
		if (activeChannel == null || !(pttTarget instanceof Channel) ||
				activeChannel.channelId().value() != ((Channel) pttTarget).channelId().value())
			return;  // Not our channel...

		// States other than these three fall through the switch with no effect.
		switch (pttState) {
			case TRANSMITTING:
				Log.d(TAG, "Got PTT Transmitting");
				showTransmitting();
				break;
			case NOT_PRESSED:
				Log.d(TAG, "Got CHANNEL_TALK_STOPPED");
				onTalkStopped();
				break;
			case ERROR:
				Log.d(TAG, "Got PTT Error");
				onPttError();
				break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key == null)
			return;

		// Only the show preference is watched; a change to the connection preference is picked up
		// on the next call that reads it.
		if (key.equals("waveShowIntercomWidget"))
			refreshVisibility();
	}

	public void onStart(android.content.Context context,
			com.galdetix.android.maps.MapView view) {
		/** Nothing to do here */
	}

	public void onPause(android.content.Context context,
			com.galdetix.android.maps.MapView view) {
		/** Nothing to do here */
	}

	public void onResume(android.content.Context context,
			com.galdetix.android.maps.MapView view) {
		/** Nothing to do here */
	}

	public void onStop(android.content.Context context,
			com.galdetix.android.maps.MapView view) {
		/** Nothing to do here */
	}
	  
	public void showTransmitting() {
		// Assumes a non-null active channel; onPttStateChanged checks this before calling.
		String channelName = getActiveChannel().name();
		refreshWidget(channelName + "\n" + "Speaking", Color.GREEN);
		intercomView.showTransmitting();
	}
	
	public void onTalkStopped() {
		clearWidget();
		intercomView.showIdle();
	}

	public void restoreActiveChannel() {
		// Only SIGNED_IN continues, so channels becoming ready before sign-in leave the active
		// channel unchanged.
		if (sessionManager.getState() != SessionManager.State.SIGNED_IN) {
			Log.d(TAG, "Refresh: Must be connected to set active channel");
			return;
		}

		Log.d(TAG, "Setting active channel...");

		List<Channel> availableChannels = channelManager.getActivatedChannelsSorted();
		if (!availableChannels.isEmpty()) {
			// Select a channel (get current/stored channel id)
			ChannelId channelId = getStoredChannelId();

			// When no id is stored the warning below is logged; a stored id missing from the
			// activated list returns with nothing logged and the active channel unchanged.
			if (channelId != null) {
				// Set active channel if stored channel is available
				for (Channel channel : availableChannels) {
					if (channelId.value() == channel.channelId().value()) { // Channel found...
						setActiveChannel(channel);
						return;
					}
				}
			}
			else {
				Log.w(TAG, "Selected channel not available");
			}
		}
	}

	public void setActiveChannel(@Nullable Channel channel) {
		// A null channel is stored as the invalid id, so a later getStoredChannelId returns null
		// instead of a stale channel.
		ChannelId channelId = (channel != null) ? channel.channelId() : ChannelManager.INVALID_CHANNEL_ID;
		Log.d(TAG, "Setting active channel: " + channelId.value());

		// Save selected channel
		String key = preferences.getString("waveProfileId", "") + ACTIVE_CHANNEL_KEY_SUFFIX;
		// The preference is written before the lock is taken; apply() writes it asynchronously.
		preferences.edit().putInt(key, channelId.value()).apply();

		// The field, the manager's selected channel, the label reset and the broadcast all happen
		// while the lock is held, so getActiveChannel never sees the new field value before this
		// block ends.
		synchronized (lock) {
			activeChannel = channel;
			Log.d(TAG, "setSelectedChannel(" + (activeChannel != null ? activeChannel.name() : "null") + ")");
			channelManager.setSelectedChannel(channel);

			clearWidget();

			// Notify that channel has been selected
			AtakBroadcast.getInstance().sendBroadcast(new Intent("com.galdetix.android.wave.WIDGET_CHANNEL_SELECTED")
					.putExtra("channel", channelId.value()));
		}
	}

	public void setWidgetEnabled(boolean enabled) {
		// Enabling passes true only when both preferences allow it; if either is off, an enable
		// request leaves the widget as it is.
		if (enabled && preferences.getBoolean("waveConnectionEnabled", true) &&
				preferences.getBoolean("waveShowIntercomWidget", true))
			intercomWidget.a_(true);
		else if (!enabled)
			intercomWidget.a_(false);
	}

	protected void onDestroyWidgets(android.content.Context context,
			com.galdetix.android.maps.MapView mapView) {
		Log.d(TAG, "onDestroyWidgets");

		// Each step is null-checked because these fields stay null if onCreateWidgets never ran or
		// stopped early.
		if (container != null)
			container.b(intercomWidget);

		if (preferences != null)
			preferences.unregisterOnSharedPreferenceChangeListener(this);

		if (configChangeSubscription != null && !configChangeSubscription.isDisposed())
			configChangeSubscription.dispose();

		if (sessionManager != null)
			sessionManager.removeListener(this);

		if (channelManager != null)
			channelManager.removeChannelSpeakersListener(this);

		if (pttManager != null)
			pttManager.removePttStateListener(this);
	}
}
