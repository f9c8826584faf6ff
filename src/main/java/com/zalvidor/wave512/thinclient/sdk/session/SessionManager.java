/*
 * Runs a sign-in session over a ConnectionManager and MessageRouter as a five-state machine.
 * signIn builds the OpenSession and SetCredentials requests and connects. On CONNECTED,
 * onConnected sends OpenSession, then SetCredentials (resent with the first offered profile if
 * none was selected), then waits for a ChannelActivity message naming this endpoint before
 * entering SIGNED_IN. Connection events, unsolicited CloseSession messages and request errors lead
 * either to RESTORING_SESSION plus a reconnect, or to SIGNING_OUT plus a disconnect, and
 * DISCONNECTED ends in SIGNED_OUT. Every state change goes through setState, which clears
 * per-session fields and notifies listeners while holding the connectionState lock that guards the
 * request fields.
 */
package com.zalvidor.wave512.thinclient.sdk.session;

import androidx.annotation.Nullable;

import io.reactivex.Maybe;
import io.reactivex.Single;

import com.zalvidor.wave512.thinclient.sdk.Utils;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.Response;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;
import com.zalvidor.wave512.thinclient.sdk.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("unused")
public class SessionManager implements ConnectionManager.ConnectionStateChangeListener {

	/**
	 * onConnected acts only in SIGNING_IN, RESTORING_SESSION or SIGNED_IN; in SIGNED_OUT or
	 * SIGNING_OUT, onConnected, RECONNECTING and signOut do nothing.
	 */
	@SuppressWarnings({"WeakerAccess", "RedundantSuppression"}) // Part of library's public API
	public enum State {
		SIGNING_IN,
		RESTORING_SESSION,
		SIGNED_IN,
		SIGNING_OUT,
		SIGNED_OUT
	}

	/**
	 * Callbacks run inside setState while the connectionState lock is held, on the thread that
	 * caused the change, and fire once per actual transition because setState drops repeats.
	 */
	public interface SessionManagerListener {
		default void onSigningIn() {}
		default void onRestoringSession() {}
		default void onSignedIn(SetCredentialsResponse setCredentialsResponse) {}
		default void onSigningOut() {}
		/**
		 * contactInfo and hashedDeviceId come from the SetCredentials error that caused this
		 * sign-out and are null when no such error was recorded.
		 */
		default void onSignedOut(SignOutReason reason, @Nullable String contactInfo, @Nullable String hashedDeviceId) {}
	}

	/**
	 * Called with the new name after a PROFILE_NAME_UPDATED config change has replaced the
	 * selected profile's entry.
	 */
	public interface SessionManagerProfileUpdatedListener {
		void onProfileNameUpdated(String profileName);
	}

	private static final String WAVE_LICENSE = "{00000000-0000-0000-0000-000000000000}";

	/**
	 * Whenever the server leaves the profile unselected or rejects the requested one, the profile
	 * at this index of the offered list is used, i.e. the first.
	 */
	private static final int DEFAULT_SELECTED_PROFILE_INDEX = 0;

	/**
	 * Sent as the OpenSession session timeout in seconds; 120 fits in a signed byte, so the cast
	 * keeps the value.
	 */
	private static final byte TIMEOUT_SESSION_SECONDS_MAX = (byte) 120;
	private static final byte AUDIO_SCALE_DEFAULT = 2;

	/**
	 * Remembers the last signIn arguments so signIn() can repeat them; after a successful sign-in
	 * or switchProfile a new instance replaces it with the updated profileId.
	 */
	private static class SignInRequest {
		private final String username;
		private final String password;
		private final String profileId;
		private final String server;

		SignInRequest(String username, String password, String profileId, String server) {
			this.username = username;
			this.password = password;
			this.profileId = profileId;
			this.server = server;
		}
	}

	private final ConnectionManager connectionManager;
	private final MessageRouter router;
	private final String deviceId;
	private final String platformString;

	/**
	 * Used only as a lock; it guards state and the request fields shared by public calls and by
	 * router and connection callbacks.
	 */
	private final Object connectionState = new Object();

	/**
	 * Copy-on-write lists let setState iterate over a snapshot while listeners are added or
	 * removed from other threads, including from inside a callback.
	 */
	private final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
	private final List<SessionManagerProfileUpdatedListener> profileUpdatedListeners = new CopyOnWriteArrayList<>();

	/**
	 * setState never clears this, so the credentials survive sign-out and signIn() can reuse them.
	 */
	@Nullable
	private SignInRequest signInRequest;

	/**
	 * Cleared on SIGNING_OUT and SIGNED_OUT; sign-in retries and switchProfile rewrite its
	 * profile, and onConnected requires it to be non-null.
	 */
	@Nullable
	private SetCredentialsRequest setCredentialsRequest;

	/**
	 * Built by signIn and never cleared, so each reconnect resends the same OpenSession
	 * parameters.
	 */
	@Nullable
	private OpenSessionRequest openSessionRequest;

	/**
	 * Set when OpenSession succeeds and cleared on RESTORING_SESSION, SIGNING_OUT and SIGNED_OUT.
	 */
	@Nullable
	private OpenSessionResponse openSessionResponse;

	/**
	 * Only handleSignInSuccess writes this and setState never clears it, so profile getters keep
	 * returning the last response after sign-out.
	 */
	@Nullable
	private SetCredentialsResponse setCredentialsResponse;

	/**
	 * Cleared whenever the state changes to anything other than SIGNED_IN.
	 */
	@Nullable
	private String selfEndpointId;

	private State state = State.SIGNED_OUT;

	/**
	 * SIGN_OUT_CALLED also serves as the "no specific reason yet" value, which lets a DISCONNECTED
	 * event replace it with the connection failure reason.
	 */
	private SignOutReason latestSignOutReason = SignOutReason.SIGN_OUT_CALLED;

	/**
	 * Kept so onSignedOut can pass on its contact and hashed device ID; reset by signIn and
	 * onConnected.
	 */
	@Nullable
	private SetCredentialsError latestSetCredentialsError;

	public SessionManager(ConnectionManager connectionManager, MessageRouter router, String deviceId, String platformString) {
		this.connectionManager = connectionManager;
		this.router = router;
		this.deviceId = deviceId;
		this.platformString = platformString;

		// From here on, every connection state change arrives in onConnectionStateChanged.
		connectionManager.addConnectionStateListener(this);

		// Server-initiated closes are handled for the lifetime of this manager, whatever the
		// current state.
		router.register(CloseSessionUnsolicited.class)
				.subscribe(this::handleCloseSessionUnsolicited);

		// Only profile-name changes are acted on; other change types and stream errors are
		// ignored.
		router.register(ConfigChangeUnsolicited.class)
				.subscribe(msg -> {
					if (msg.changeType() == ConfigChangeType.PROFILE_NAME_UPDATED) {
						updateProfileName(msg.profileName());
					}
				}, err -> {});
	}

	/**
	 * Unlike addProfileUpdatedListener there is no duplicate check, so a listener added twice gets
	 * every callback twice.
	 */
	public void addListener(SessionManagerListener listener) {
		listeners.add(listener);
	}

	public void addProfileUpdatedListener(SessionManagerProfileUpdatedListener listener) {
		if (!profileUpdatedListeners.contains(listener)) {
			profileUpdatedListeners.add(listener);
		}
	}

	/**
	 * Emits the response only when OpenSession succeeds, and stores it in openSessionResponse. An
	 * error response first runs handleOpenSessionError, which signs out and disconnects, and then
	 * fails the Single, so onConnected's chain stops before SetCredentials is sent.
	 */
	private Single<Response<OpenSessionResponse, OpenSessionError>> getOpenSessionObservable(OpenSessionRequest openSessionRequest) {
		return router.sendRequest(openSessionRequest, OpenSessionResponse.class, OpenSessionError.class)
			.filter(response -> {
				if (response.getResponse() != null) {
					synchronized (connectionState) {
						// The request is null only after SIGNING_OUT or SIGNED_OUT cleared it
						// while OpenSession was pending; throwing here stops the sign-in chain.
						if (this.setCredentialsRequest == null) {
							throw new RuntimeException("Session opened but setCredentialsRequest == null");
						}
						openSessionResponse = response.getResponse();
					}
					return true;
				}
				if (response.getError() != null) {
					handleOpenSessionError(response.getError());
					throw new RuntimeException("Session could not be opened: " + response.getError());
				}
				throw new RuntimeException("Session opened");
			})
			.toSingle();
	}

	/**
	 * Called inside onConnected after SetCredentials succeeds. It skips ChannelActivity messages
	 * that flag no endpoint as self, succeeds with the ID of the first self endpoint found, and
	 * fails if the stream ends without one.
	 */
	private Single<String> getSelfEndpointIdObservable() {
		return router.register(ChannelActivityUnsolicited.class)
				.flatMapMaybe(channelActivity -> {
					for (EndpointPropInfo endpoint : channelActivity.endpoints()) {
						if (endpoint.endpointInfo().endpointFlags().isSelf()) {
							return Maybe.just(endpoint.endpointInfo().endpointId().value());
						}
					}
					return Maybe.empty();
				})
				.firstOrError()
				.doOnSuccess(endpointId -> {
					Log.d("Received profile ID: " + endpointId);
				})
				.doOnError(err -> {
					Log.w(err, "Failed to get profile ID");
				});
	}

	/**
	 * Sends SetCredentials. If the server accepts but selects no profile while offering some, a
	 * second SetCredentials with the first offered profile is sent, and that reply is emitted
	 * instead. Example: offered [A, B], none selected, so the request is resent with profile A.
	 * Error replies and replies that already select a profile pass through unchanged.
	 */
	private Single<Response<SetCredentialsResponse, SetCredentialsError>> getSignInObservable(SetCredentialsRequest setCredentialsRequest) {
		return router.sendRequest(setCredentialsRequest, SetCredentialsResponse.class, SetCredentialsError.class)
			.flatMap(response -> { // Force Wave512 to select a specific profile id.
				if (response.getResponse() != null && !response.getResponse().isProfileSelected() && !response.getResponse().profiles().isEmpty()) {
					final String selectedProfileId = response.getResponse().profiles().get(DEFAULT_SELECTED_PROFILE_INDEX).profileId();
					// Holding the lock keeps the null check and the use of setCredentialsRequest
					// together, so a concurrent sign-out cannot clear it in between.
					synchronized (connectionState) {
						if (this.setCredentialsRequest == null) {
							throw new RuntimeException("SetCredentialsRequest completed while setCredentialsRequest == null");
						}
						return router.sendRequest(this.setCredentialsRequest.withProfile(selectedProfileId), SetCredentialsResponse.class, SetCredentialsError.class);
					}
				}
				return Single.just(response);
			});
	}

	/**
	 * Handles server-initiated closes by error code. TRY_AGAIN reconnects with the same request.
	 * INVALID_PROFILE_ID replaces the requested profile with an empty one and reconnects. Any
	 * other code signs out with a reason mapped from the code.
	 */
	private void handleCloseSessionUnsolicited(CloseSessionUnsolicited unsolicited) {
		Log.e("CloseSessionUnsolicited: " + unsolicited);

		if (unsolicited.error() == ErrorCode.TRY_AGAIN) {
			// RESTORING_SESSION is set before reconnecting, so the later CONNECTED event passes
			// onConnected's state check.
			setState(State.RESTORING_SESSION);
			connectionManager.reconnect();
		} else if (unsolicited.error() == ErrorCode.INVALID_PROFILE_ID) {
			synchronized (connectionState) {
				if (setCredentialsRequest != null) {
					setCredentialsRequest = setCredentialsRequest.withProfile("");
					Log.w("Trying to sign in again without a specific profile");
					setState(State.RESTORING_SESSION);
					connectionManager.reconnect();
				} else {
					Log.wtf("CloseSessionUnsolicited for INVALID_PROFILE_ID received while setCredentialsRequest == null. Should never happen.");
				}
			}
		} else {
			// Stored before disconnecting so the SIGNED_OUT notification reports it; DISCONNECTED
			// overrides only SIGN_OUT_CALLED, so this reason survives.
			latestSignOutReason = SignOutReason.fromErrorCode(unsolicited.error());
			setState(State.SIGNING_OUT);
			connectionManager.disconnect();
		}
	}

	private void handleOpenSessionError(OpenSessionError err) {
		Log.w("Failed to open session: " + err);
		// Every OpenSession error becomes CONNECTION_FAILED_GENERIC; the specific error is only
		// logged.
		latestSignOutReason = SignOutReason.CONNECTION_FAILED_GENERIC;
		setState(State.SIGNING_OUT);
		connectionManager.disconnect();
	}

	/**
	 * INVALID_PROFILE_ID triggers a retry: the first profile listed in the error goes into the
	 * stored request (an empty profile if none are listed) and the connection reconnects, so
	 * onConnected runs the whole sequence again. Example: error lists [P1, P2], so the reconnect
	 * uses P1. Other codes keep the error for onSignedOut and sign out.
	 */
	private void handleSignInFailure(SetCredentialsError err) {
		Log.w("Failed to sign in: " + err);

		// retry with the first offered profile
		if (err.error() == ErrorCode.INVALID_PROFILE_ID) {
			final String profileId;
			if (err.profiles() != null && !Utils.requireNonNull(err.profiles()).isEmpty()) {
				profileId = Utils.requireNonNull(err.profiles()).get(DEFAULT_SELECTED_PROFILE_INDEX).profileId();
			} else {
				profileId = "";
			}

			synchronized (connectionState) {
				if (setCredentialsRequest != null) {
					Log.w("Retrying sign in with profile: " + profileId);
					setCredentialsRequest = setCredentialsRequest.withProfile(profileId);
					// The state is left unchanged, so it is still one that onConnected acts on
					// when the connection comes back.
					connectionManager.reconnect();
				} else {
					Log.wtf("SetCredentialsRequest erred while setCredentialsRequest == null");
				}
			}
		} else {
			this.latestSignOutReason = SignOutReason.fromErrorCode(err.error());
			this.latestSetCredentialsError = err;
			setState(State.SIGNING_OUT);
			connectionManager.disconnect();
		}
	}

	/**
	 * Records the profile the server actually selected, so a later signIn() reuses it. The
	 * response is stored before setState because the SIGNED_IN notification passes
	 * setCredentialsResponse to listeners.
	 */
	private void handleSignInSuccess(SetCredentialsResponse response) {
		final String profileId = response.getSelectedProfile().profileId();
		if (signInRequest != null) {
			signInRequest = new SignInRequest(signInRequest.username, signInRequest.password, profileId, signInRequest.server);
		}
		setCredentialsResponse = response;
		setState(State.SIGNED_IN);
	}

	/**
	 * Runs OpenSession, then SetCredentials, then waits for the self endpoint ID, each stage only
	 * if the previous one succeeded. A failing stage runs its own handler (sign-out or retry) and
	 * fails the chain. Does nothing in SIGNED_OUT or SIGNING_OUT.
	 */
	private void onConnected() {
		synchronized (connectionState) {
			if (state == State.SIGNED_OUT || state == State.SIGNING_OUT) {
				Log.d("onConnected() called in wrong state: " + state + ". Ignoring");
				return;
			}

			// Outside SIGNED_OUT and SIGNING_OUT, signIn has set both requests, so a null here
			// breaks that rule and throws into the connection callback.
			if (setCredentialsRequest == null) {
				throw new IllegalStateException("onConnected while setCredentialsRequest == null. State: " + state + ", CM state: " + connectionManager.getConnectionState());
			}

			if (openSessionRequest == null) {
				throw new IllegalStateException("onConnected while openSessionRequest == null");
			}

			// Clears any error from an earlier attempt, so a later sign-out does not report its
			// contact details.
			latestSetCredentialsError = null;

			getOpenSessionObservable(openSessionRequest)
				// only if the OpenSession response was not an error
				.flatMap(ignored -> {
					// Reads the stored request at this moment, so a profile written by
					// handleSignInFailure or switchProfile before the reconnect is used.
					synchronized (connectionState) {
						if (setCredentialsRequest == null) {
							throw new RuntimeException("Failed to sign in. Session opened when setCredentialsRequest == null");
						}
						return getSignInObservable(setCredentialsRequest);
					}
				})
				.filter(r -> {
					// After handling, the error is turned into a failure so the endpoint wait
					// below is skipped.
					if (r.getError() != null) {
						handleSignInFailure(r.getError());
						throw new RuntimeException("Failed to set credentials: " + r.getError());
					}
					return true;
				})
				.toSingle()
				.flatMap(r -> // only if the SetCredentialsResponse is not an error
					getSelfEndpointIdObservable().map(endpointId -> new Pair<>(r, endpointId)))
				.doOnSuccess(responseAndEndpointId -> { // endpointId is now retrieved as well
					selfEndpointId = responseAndEndpointId.second;
					Log.d("Setting self endpoint ID to " + selfEndpointId);

					// we should only reach this point if setCredentialsResponse was not an error (otherwise we will have thrown during the previous filter)
					if (responseAndEndpointId.first.getResponse() == null) {
						throw new IllegalStateException("Sign in failure should have been handled upstream");
					}
					handleSignInSuccess(responseAndEndpointId.first.getResponse());
				})
				.doOnError(err -> {
					Log.w(err, "Failed to sign in");
				})
				.ignoreElement()
				.onErrorComplete()
				.subscribe();
		}
	}

	/**
	 * Returns early when the state is unchanged, so listeners see each transition once. Listeners
	 * are called while the lock is held.
	 */
	private void setState(State newState) {
		synchronized (connectionState) {
			Log.d("Changing SessionManager state from " + state + " to " + newState);
			if (state == newState) {
				return;
			}

			state = newState;

			switch (state) {
				case RESTORING_SESSION:
					// A restored session must report a fresh endpoint ID and OpenSession response,
					// so the old ones are dropped.
					selfEndpointId = null;
					openSessionResponse = null;
					for (SessionManagerListener listener : listeners) {
						listener.onRestoringSession();
					}
					break;

				case SIGNING_IN:
					selfEndpointId = null;
					for (SessionManagerListener listener : listeners) {
						listener.onSigningIn();
					}
					break;

				case SIGNED_IN:
					for (SessionManagerListener listener : listeners) {
						// Checked once per listener, so a missing response is logged for each
						// listener and none of them is notified.
						if (setCredentialsResponse != null) {
							listener.onSignedIn(setCredentialsResponse);
						} else {
							Log.wtf("State set to SIGNED_IN while setCredentialsResponse not set. Should never happen");
						}
					}
					break;

				case SIGNING_OUT:
					openSessionResponse = null;
					// Clearing the request makes pending sign-in stages fail their null checks
					// instead of continuing.
					setCredentialsRequest = null;
					selfEndpointId = null;
					for (SessionManagerListener listener : listeners) {
						listener.onSigningOut();
					}
					break;

				case SIGNED_OUT:
					openSessionResponse = null;
					setCredentialsRequest = null;
					selfEndpointId = null;
					for (SessionManagerListener listener : listeners) {
						// Contact info and hashed device ID are passed only when a SetCredentials
						// error caused this sign-out.
						if (latestSetCredentialsError != null) {
							listener.onSignedOut(latestSignOutReason, latestSetCredentialsError.contact(), latestSetCredentialsError.hashedDeviceId());
						} else {
							listener.onSignedOut(latestSignOutReason, null, null);
						}
					}
					break;
			}
		}
	}

	/**
	 * Uses selectedProfile() as an index into profiles and replaces that entry with a copy
	 * carrying the new name, so the profile getters then return it. Example: selected 1 and
	 * profiles [A, B], so entry 1 becomes B with the new name. Nothing happens when no profile is
	 * selected.
	 */
	private void updateProfileName(String profileName) {
		if (setCredentialsResponse != null && setCredentialsResponse.isProfileSelected()) {
			List<ProfileInfo> profiles = setCredentialsResponse.profiles();
			byte selectedProfileId = setCredentialsResponse.selectedProfile();
			ProfileInfo selectedProfileInfo = profiles.get(selectedProfileId);
			if (selectedProfileInfo != null) {
				// replace selected profile info directly in SetCredentialsResponse object.
				profiles.set(selectedProfileId, ProfileInfo.create(selectedProfileInfo.profileId(), profileName));

				for (SessionManagerProfileUpdatedListener listener : profileUpdatedListeners) {
					listener.onProfileNameUpdated(profileName);
				}
			}
		}
	}

	@SuppressWarnings("unused") // Part of library's public API
	@Nullable
	public List<ProfileInfo> getProfiles() {
		// Returns the last list even after sign-out; null only before the first successful
		// sign-in.
		if (setCredentialsResponse != null) {
			return setCredentialsResponse.profiles();
		}

		Log.w("getProfiles() called when no setCredentialsResponse set");
		return null;
	}

	@Nullable
	public VersionString getProxyVersion() {
		// Non-null only between a successful OpenSession and the next restore or sign-out.
		if (openSessionResponse != null) {
			return openSessionResponse.serverVersion();
		}
		return null;
	}

	@SuppressWarnings("unused") // Part of library's public API
	@Nullable
	public ProfileInfo getSelectedProfile() {
		if (setCredentialsResponse != null && setCredentialsResponse.isProfileSelected()) {
			return setCredentialsResponse.getSelectedProfile();
		}

		Log.w("getSelectedProfile() called when setCredentialsResponse or selected profile not set");
		return null;
	}

	@Nullable
	public String getSelfEndpointID() {
		// Null until the self endpoint has been seen after SetCredentials, and again after any
		// transition away from SIGNED_IN.
		if (selfEndpointId != null) {
			return selfEndpointId;
		}

		Log.e("getSelfEndpointID() called when no stored sign in parameters present");
		return null;
	}

	/**
	 * The only getter that takes the lock, so callers see state changes made on other threads.
	 */
	public State getState() {
		synchronized (connectionState) {
			return state;
		}
	}

	@Nullable
	public String getUsername() {
		// Still returns the last signIn username after sign-out, since signInRequest is never
		// cleared.
		if (signInRequest != null) {
			return signInRequest.username;
		}

		Log.e("getUsername() called when no stored sign in parameters present");
		return null;
	}

	/**
	 * CONNECTED starts the sign-in chain, RECONNECTING becomes RESTORING_SESSION, DISCONNECTING
	 * becomes SIGNING_OUT and DISCONNECTED becomes SIGNED_OUT.
	 */
	@Override
	public void onConnectionStateChanged(ConnectionManager.State oldState, ConnectionManager.State newState, ConnectionManager.Reason reason) {
		switch (newState) {
			case CONNECTED:
				onConnected();
				break;

			case RECONNECTING:
				synchronized (connectionState) {
					if (state == State.SIGNED_OUT || state == State.SIGNING_OUT) {
						Log.i("Connection state changed to RECONNECTING while " + state + ". Ignoring");
						return;
					}
					setState(State.RESTORING_SESSION);
				}
				break;

			case DISCONNECTED:
				// A reason is replaced with one derived from the connection reason only while it
				// is SIGN_OUT_CALLED, so a reason set by an error handler before disconnecting is
				// kept.
				if (latestSignOutReason == SignOutReason.SIGN_OUT_CALLED) {
					latestSignOutReason = SignOutReason.fromConnectionFailureReason(reason);
				}
				// There is no state guard, so DISCONNECTED ends in SIGNED_OUT from any state.
				setState(State.SIGNED_OUT);
				break;

			case DISCONNECTING:
				synchronized (connectionState) {
					// Unlike RECONNECTING, this also proceeds from SIGNING_OUT, where setState
					// drops it as a repeat.
					if (state == State.SIGNED_OUT) {
						Log.i("Connection state changed to DISCONNECTING while " + state + ". Ignoring");
						return;
					}
					setState(State.SIGNING_OUT);
				}
				break;
		}
	}

	public void removeListener(SessionManagerListener listener) {
		listeners.remove(listener);
	}

	public void removeProfileUpdatedListener(SessionManagerProfileUpdatedListener listener) {
		profileUpdatedListeners.remove(listener);
	}

	/**
	 * Accepted only when the connection is DISCONNECTED and the session is SIGNED_OUT; otherwise
	 * the call is logged and ignored. It stores the parameters and builds the two requests that
	 * every reconnect reuses. It then enters SIGNING_IN before connecting, so onConnected finds a
	 * state it acts on.
	 */
	public void signIn(String username, String password, String profileId, String server) {
		ConnectionManager.State connState = connectionManager.getConnectionState();
		if (connState != ConnectionManager.State.DISCONNECTED) {
			Log.w("signIn() called while not disconnected (connection state: " + connState + "). Ignoring call.");
			return;
		}
		synchronized (connectionState) {
			if (state != State.SIGNED_OUT) {
				Log.w("signIn() called while not signed out (state: " + state + "). Ignoring call.");
				return;
			}
		}

		signInRequest = new SignInRequest(username, password, profileId, server);

		openSessionRequest = OpenSessionRequest.builder()
				.audioType(AudioType.OPUS_NB_VOICE)
				.audioScale(AUDIO_SCALE_DEFAULT)
				.sessionTimeout(TIMEOUT_SESSION_SECONDS_MAX)
				.platformString(platformString)
				.deviceId(deviceId)
				.build();

		setCredentialsRequest = SetCredentialsRequest.builder()
				.username(username)
				.password(password)
				.profile(profileId)
				.license(WAVE_LICENSE)
				.build();

		// Resetting to SIGN_OUT_CALLED lets a later DISCONNECTED fill in the connection failure
		// reason, and drops error details from an earlier attempt.
		latestSignOutReason = SignOutReason.SIGN_OUT_CALLED;
		latestSetCredentialsError = null;
		setState(State.SIGNING_IN);
		connectionManager.connect(server);
	}

	/**
	 * Ignored while signed out or signing out. Otherwise it enters SIGNING_OUT first, which clears
	 * setCredentialsRequest so pending sign-in stages stop, then sends CloseSession and
	 * disconnects; the DISCONNECTED event then reaches SIGNED_OUT.
	 */
	public void signOut() {
		synchronized (connectionState) {
			if (state == State.SIGNED_OUT || state == State.SIGNING_OUT) {
				Log.d("signOut() called in wrong state: " + state);
				return;
			}
		}

		Log.d("signOut() called");
		latestSignOutReason = SignOutReason.SIGN_OUT_CALLED;
		setState(State.SIGNING_OUT);

		router.sendRequest(CloseSessionRequest.create(), null, null).subscribe((response, err) -> {})
			.dispose();

		connectionManager.disconnect();
	}

	/**
	 * Switch to a given profile (must be available for the user in question).
	 * Will cause the {@link SessionManager} to disconnect and reconnect with the given profile (provided it is available to the user).
	 *
	 * @param profileId the id of the profile to switch to
	 */
	@SuppressWarnings("unused") // Part of library's public API
	public void switchProfile(String profileId) {
		Log.i("Switching profile to " + profileId);

		// Updates both the remembered parameters and the live request, so the reconnect and any
		// later signIn() use the new profile. When setCredentialsRequest is null only
		// signInRequest changes, yet the reconnect still happens.
		if (signInRequest != null) {
			signInRequest = new SignInRequest(signInRequest.username, signInRequest.password, profileId, signInRequest.server);
		}

		synchronized (connectionState) {
			if (setCredentialsRequest != null) {
				setCredentialsRequest = setCredentialsRequest.withProfile(profileId);
			}
		}

		connectionManager.reconnect();
	}

	/**
	 * Attempt to sign in with the stored sign in parameters.
	 * Will fail if {@link SessionManager#signIn(String, String, String, String)} has not previously been called.
	 *
	 * @return true if an attempt to sign in was actually made. False if no stored credentials were present
	 */
	@SuppressWarnings("WeakerAccess") // Part of library's public API
	public boolean signIn() {
		// Repeats signIn with the remembered parameters, including the profile from the last
		// successful sign-in. It returns true even when that call ignores itself because of the
		// connection or session state.
		if (signInRequest != null) {
			signIn(signInRequest.username, signInRequest.password, signInRequest.profileId, signInRequest.server);
			return true;
		}

		Log.w("signIn() called when no stored sign in parameters present");

		return false;
	}
}
