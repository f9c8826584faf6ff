/*
 * Value type holding the license, username, password and profile for a set-credentials request.
 * Instances are built through the nested Builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public
abstract class SetCredentialsRequest
{
	public abstract String license();
	public abstract String username();
	public abstract String password();
	public abstract String profile();

	/**
	 * Returns a copy in which only the profile differs; the receiver itself is left unchanged.
	 */
	public
	SetCredentialsRequest withProfile( String profile )
	{
		return toBuilder().profile( profile ).build();
	}

	public abstract Builder toBuilder();

	public static
	Builder builder()
	{
		// The generated builder requires all four fields to be set before build() succeeds.
		return new $AutoValue_SetCredentialsRequest.Builder();
	}

	@AutoValue.Builder
	public
	abstract static class Builder
	{
		public abstract Builder license( String license );
		public abstract Builder username( String username );
		public abstract Builder password( String password );
		public abstract Builder profile( String profile );
		public abstract SetCredentialsRequest build();
	}
}
