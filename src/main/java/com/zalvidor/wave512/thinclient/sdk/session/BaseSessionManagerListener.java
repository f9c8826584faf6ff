/*
 * Gives session listeners an abstract base whose five callbacks all do nothing, so a subclass
 * overrides only the session events it cares about.
 */
package com.zalvidor.wave512.thinclient.sdk.session;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;

public abstract class BaseSessionManagerListener implements SessionManager.SessionManagerListener {

	@Override
	public void onRestoringSession() {
		/* empty */
	}

	@Override
	public void onSignedIn(SetCredentialsResponse result) {
		/* empty */
	}

	@Override
	public void onSignedOut(SignOutReason reason, @Nullable String contactInfo, @Nullable String hashedDeviceId) {
		/* empty */
	}

	@Override
	public void onSigningIn() {
		/* empty */
	}

	@Override
	public void onSigningOut() {
		/* empty */
	}
}
